/*
 * Declares the dictionary engine used for conversion and for upkeep of the user dictionary. A
 * search is a two-step exchange: setDictionary picks the dictionaries and their frequency range,
 * searchWord starts the search, and getNextWord is then called repeatedly until it returns null.
 * getSize is meaningful only after getUserDictionaryWords has run, and the add and remove calls
 * take whole arrays of words.
 */
package com.obtelix.net.aiuopenwnn;

/**
 * Wnn辞書のインターフェース
 * <p>
 * 検索モード 0:完全一致 1:前方一致 2:つながり、辞書番号 -1:ユーザー辞書 -2:学習辞書
 */
public interface WnnDictionary {
    /** 辞書が使用可能か */
    public boolean isActive();

    /** 全辞書を無効にする */
    public int clearDictionary();

    /** 辞書を頻度の範囲つきで有効にする */
    public int setDictionary(int index, int base, int high);

    /** 読みで検索する */
    public int searchWord(int operation, int order, String key);

    /** 前の単語に続く単語を読みで検索する */
    public int searchWord(int operation, int order, String key, WnnWord prev);

    /** 前の単語に続いて学習した単語を検索する */
    public int searchWord(WnnWord previous);

    /** 検索結果を一語ずつ取り出す(なければnull) */
    public WnnWord getNextWord();

    /** ユーザー辞書の単語を first から size 語取り出す(0なら全部) */
    public WnnWord[] getUserDictionaryWords(int first, int size);

    /** ユーザー辞書の単語数(getUserDictionaryWords の後で有効) */
    public int getSize();

    public void clearApproxPattern();

    public int setApproxPattern(String src, String dst);

    public int setApproxPattern(int pattern);

    /** あいまい検索の有無 */
    public void setAimaiFlag(boolean aimai);

    public byte[][] getConnectMatrix();

    public WnnPOS getPOS(int type);

    public int clearUserDictionary();

    public int addWordToUserDictionary(WnnWord[] words);

    public int removeWordFromUserDictionary(WnnWord[] words);

    /** 辞書を整理する (0:ユーザー辞書と学習辞書 1:学習辞書と追加待ちの単語) */
    public void groupbyDictionary(int types);

    /** バックアップ・復元のために辞書を開き直す */
    public int backUp(int lang);
}
