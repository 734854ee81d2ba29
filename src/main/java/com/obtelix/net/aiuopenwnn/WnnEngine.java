/*
 * Interface for the conversion engine the input method drives: convert, predict and searchWords
 * build a set of candidates, and getNextCandidate returns them one at a time from the first. The
 * remaining methods add, delete and learn words, list user dictionary words and manage
 * dictionaries. The DICTIONARY_TYPE_ constants are the dicType values for initializeDictionary and
 * pick the learning, user or symbol dictionary. close shuts the engine down, as when its state
 * should be saved, and init starts it up.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.SharedPreferences;

/**
 * Wnnエンジンのインターフェーススキーマ
 * 
 * Wnnエンジンの機能のうちIMEで共通的に使用されるもののについて定義する
 * 
 * 
 */
public interface WnnEngine {
    /** 辞書タイプ：学習辞書 */
    public static final int DICTIONARY_TYPE_LEARN = 0x01;
    /** 辞書タイプ：ユーザー辞書 */
    public static final int DICTIONARY_TYPE_USER = 0x02;
    /** 辞書タイプ：記号辞書 */
    public static final int DICTIONARY_TYPE_SYMBOL = 0x03;
    /**
     * 入力された文字列から変換候補を作成する
     * 
     * @param ct the ct
     * 
     * @return the int
     */

    public int convert(ComposingText ct);

    /**
     * Make candidate list of.
     * 指定した変換データから候補を作成する。
     * @param index 候補を作成する範囲の開始文字位置
     * 
     * @return 見つかった候補の一番最初の位置
     */
    public int makeCandidateListOf(int index);

    /**
     * Predict.
     * 指定した変換データから予測変換候補を取り出す。
     * @param ct 予測変換対象とする変換データ
     * @param minLen 最小長
     * @param maxLen 最大長
     * 
     * @return 見つかった候補の一番最初の位置
     */
    public int predict(ComposingText ct, int minLen, int maxLen);

    /** 候補の先頭から順に候補を取り出す */
    public WnnWord getNextCandidate();

    /**
     * Deletes the learned word.
     * 
     * @param ww the word
     * 
     * @return true, if successful
     */
    public boolean deletelearn(WnnWord ww);

    /**
     * Deletes the word.
     * 
     * @param word the word
     * 
     * @return true, if successful
     */
    public boolean deleteWord(WnnWord word);

    /**
     * Search words.
     * 
     * @param stroke the stroke
     * 
     * @return the int
     */
    public int searchWords(String stroke);

    /**
     * Search words.
     * 
     * @param ww the ww
     * 
     * @return the int
     */
    public int searchWords(WnnWord ww);

    /**
     * Gets the user dictionary words.
     * 
     * @param first the index of the first word
     * @param size how many words at most
     * 
     * @return the user dictionary words
     */
    public WnnWord[] getUserDictionaryWords(int first, int size);

    /**
     * 前の単語をクリアする
     */
    public void clearPreviousWord();

    /** エンジンを初期化する */
    public void init();

    /** エンジンをクローズする (エンジンをクローズして保存したい場合等に使用する) */
    public void close();

    /**
     * 指定したタイプの辞書を初期化する
     * @param dicType 辞書タイプ
     * @return trueなら初期化成功
     */
    public boolean initializeDictionary(int dicType);
    public void setKaoDic(boolean clean);
    public void breakSequence();

    /**
     * Learn.
     * 
     * @param word the word
     * 
     * @return true, if successful
     */
    public boolean learn(WnnWord word);
    /**
     * Array forms of learn that take the words together with an array of previous words.
     */
    public boolean learns(WnnWord[] wordsArray, WnnWord[] previousWords);
    public boolean learns2(WnnWord[] wordsArray, WnnWord[] previousWords);
    public WnnWord getPreWW();
    public void setMaxlen(int ml) ;
    public void notClear(boolean flag);
    /**
     * Variant of initializeDictionary that also takes maxLen; dicType takes the same
     * DICTIONARY_TYPE_ values.
     */
    public boolean initializeDictionary(int dicType, int maxLen);
    /**
     * Adds a single word and returns an int, unlike the boolean returned by learn and deleteWord.
     */
    public int addWord(WnnWord word);
    public WnnWord setPreword2(WnnWord ww);
    public void setPreferences(SharedPreferences pref);
    public void setPreword(WnnWord ww);
}
