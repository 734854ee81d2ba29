/*
 * Turns the reading in layer 1 of a ComposingText into a list of candidate words. Dictionary
 * results come first and kana forms from KanaConverter follow, deduplicated by candidate text and
 * handed out one at a time by getNextCandidate. The native dictionary is opened lazily by dic(),
 * which every dictionary call goes through; backUp and dbclose make the next call reconfigure or
 * reopen it. mPreviousWord links each learned word to the one learned before it.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtelix.net.aiuopenwnn.AIUOpenWnn;
import com.obtelix.net.aiuopenwnn.ComposingText;
import com.obtelix.net.aiuopenwnn.OpenWnnDictionaryImpl;
import com.obtelix.net.aiuopenwnn.WnnEngine;
import com.obtelix.net.aiuopenwnn.WnnWord;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 日本語(または英語)の変換エンジン
 * <p>
 * 学習辞書・ユーザー辞書・システム辞書(OpenWnnDictionaryImpl)から候補を作り、かなの候補を後ろに加える。
 */
public class OpenWnnEngineJAJP implements WnnEngine {
    /** 言語: 日本語 */
    public static final int LANG_JA = 1;
    /** 言語: 英語 */
    public static final int LANG_EN = 2;

    private static final String LIB_PATH = "/data/data/com.obtelix.net.aiuopenwnn/lib/libaiuopenwnndict.so";
    /** 辞書から取り出す候補の上限 */
    private static final int MAX_WORDS = 200;

    private final int mLang;
    private OpenWnnDictionaryImpl mDic;
    private boolean mInUse;
    private final ArrayList<WnnWord> mCands = new ArrayList<WnnWord>();
    private final HashSet<String> mCandTable = new HashSet<String>();
    private int mOutputNum;
    private WnnWord mPreviousWord;

    public OpenWnnEngineJAJP(Context context) {
        this(context, LANG_JA);
    }

    /**
     * @param context IME (辞書は AIUOpenWnn.getCurrentIme() で開く)
     * @param lang LANG_JA または LANG_EN
     */
    public OpenWnnEngineJAJP(Context context, int lang) {
        mLang = lang;
    }

    /** 辞書を開く(開いていれば何もしない) */
    private OpenWnnDictionaryImpl dic() {
        // A missing or inactive dictionary is replaced, and a fresh object needs the setup below,
        // so mInUse is reset.
        if (mDic == null || !mDic.isActive()) {
            mDic = new OpenWnnDictionaryImpl(LIB_PATH, mLang == LANG_EN ? "writableEN.dic" : "writableJAJP.dic");
            mInUse = false;
        }
        if (!mInUse) {
            mDic.setInUseState(true, mLang);
            mDic.clearDictionary();
            mDic.setDictionary(0, 100, 400);
            mDic.setDictionary(-1, 10, 500);
            mDic.setDictionary(-2, 10, 600);
            // mInUse stays false while no IME instance exists, so without one the dictionary set
            // is cleared and set up again on every call.
            mInUse = AIUOpenWnn.getCurrentIme() != null;
        }
        return mDic;
    }

    private void clearCandidates() {
        mCands.clear();
        mCandTable.clear();
        mOutputNum = 0;
    }

    private void addCandidate(WnnWord word) {
        // HashSet.add is false for a candidate text already listed, so the first word with that
        // text keeps its place and later ones are dropped; null and empty texts are skipped.
        if (word.candidate != null && word.candidate.length() > 0 && mCandTable.add(word.candidate)) {
            mCands.add(word);
        }
    }

    /** 辞書の検索結果を加える(完全一致なら読みが key のもの、前方一致なら key で始まるもの) */
    private void addWords(String key, boolean exact) {
        WnnWord w;
        // Reads from the search the caller started with searchWord. MAX_WORDS caps reads, not
        // additions, so words filtered out also count toward it.
        for (int i = 0; i < MAX_WORDS && (w = mDic.getNextWord()) != null; i++) {
            if (key == null || (w.stroke != null && (exact ? w.stroke.equals(key) : w.stroke.startsWith(key)))) {
                addCandidate(w);
            }
        }
    }

    /** かな(英語では入力のまま)の候補を加える */
    private void addForms(ComposingText ct, String key) {
        if (mLang == LANG_EN) {
            addCandidate(new WnnWord(key, key));
            return;
        }
        // Layer 0 is passed as the typed keys, which KanaConverter adds only for keyboard types 3
        // and 4.
        for (String s : KanaConverter.forms(key, ct.toString(ComposingText.LAYER0))) {
            addCandidate(new WnnWord(s, key));
        }
    }

    private int search(int mode, String key) {
        clearCandidates();
        // An empty reading clears the list and returns 0 without touching the dictionary.
        if (key == null || key.length() == 0) {
            return 0;
        }
        // 前方一致ではユーザー辞書も引けるように広く検索する
        OpenWnnDictionaryImpl.limitHigh = mode == 1;
        dic().searchWord(mode, 0, key);
        addWords(key, mode == 0);
        return mCands.size();
    }

    public int predict(ComposingText ct, int minLen, int maxLen) {
        // minLen and maxLen are ignored; prediction is a prefix search (mode 1) on the whole
        // reading.
        return candidates(1, ct);
    }

    public int convert(ComposingText ct) {
        return candidates(0, ct);
    }

    /** 読み(レイヤ1)の辞書の候補、続けてかなの候補 */
    private int candidates(int mode, ComposingText ct) {
        String key = ct.toString(ComposingText.LAYER1);
        search(mode, key);
        // Kana forms are added after the dictionary words, so a form equal to a dictionary
        // candidate is not repeated and dictionary order wins.
        if (key.length() > 0) {
            addForms(ct, key);
        }
        return mCands.size();
    }

    public int makeCandidateListOf(int index) {
        return 0;
    }

    public WnnWord getNextCandidate() {
        return mOutputNum < mCands.size() ? mCands.get(mOutputNum++) : null;
    }

    public int searchWords(String stroke) {
        return search(1, stroke);
    }

    /** 確定した単語のあとに学習した単語 */
    public int searchWords(WnnWord ww) {
        clearCandidates();
        if (ww == null || ww.stroke == null) {
            return 0;
        }
        // 空の読みの検索で前の検索結果を捨ててから、続く単語だけを取り出す
        dic().searchWord(0, 0, "");
        mDic.searchWord(ww);
        // A null key accepts every result of the follow-up search.
        addWords(null, false);
        return mCands.size();
    }

    public boolean learn(WnnWord word) {
        // The dictionary receives this word together with the previously learned one; this word
        // then becomes the previous word for the next call. A return of 0 from the dictionary
        // means success.
        int ret = dic().learnWord(word, mPreviousWord);
        mPreviousWord = word;
        return ret == 0;
    }

    public boolean learns(WnnWord[] words, WnnWord[] prevs) {
        return dic().learnWords(words, prevs) == 0;
    }

    public boolean learns2(WnnWord[] words, WnnWord[] prevs) {
        return dic().learnWords2(words, prevs) == 0;
    }

    public boolean deletelearn(WnnWord word) {
        return dic().removeWordFromlearnDictionary2(word) > 0;
    }

    public int addWord(WnnWord word) {
        return dic().addWordToUserDictionary(word);
    }

    /** ユーザー辞書の表を読みの順に並べ直す(前方一致の検索はこの順に頼る) */
    public void indexMake() {
        dic().indexMake();
    }

    public boolean deleteWord(WnnWord word) {
        return dic().removeWordFromUserDictionary(word) > 0;
    }

    public WnnWord[] getUserDictionaryWords(int first, int size) {
        return dic().getUserDictionaryWords(first, size);
    }

    public boolean initializeDictionary(int dicType) {
        switch (dicType) {
        // Only the learning and user dictionaries can be cleared; any other type returns false.
        case DICTIONARY_TYPE_LEARN:
            dic().clearLearnDictionary();
            return true;
        case DICTIONARY_TYPE_USER:
            dic().clearUserDictionary();
            return true;
        default:
            return false;
        }
    }

    public boolean initializeDictionary(int dicType, int maxLen) {
        return initializeDictionary(dicType);
    }

    /** 辞書を整理する */
    public void groupbyDictionary() {
        dic().groupbyDictionary(0);
    }

    /** バックアップ・復元のために辞書を開き直す(次に使うときに開き直す) */
    public int backUp(int lang) {
        int ret = dic().backUp(lang);
        // Forces the next dic() call to clear and set up the dictionary set again.
        mInUse = false;
        return ret;
    }

    /** 辞書を閉じる(次に使うときに開き直す) */
    public void dbclose() {
        if (mDic != null) {
            mDic.dbclose();
            // Dropping the object makes the next dic() call create a new one.
            mDic = null;
        }
    }

    public void init() {
        clearCandidates();
        clearPreviousWord();
    }

    public void close() {
        dbclose();
        clearCandidates();
    }

    public void clearPreviousWord() {
        mPreviousWord = null;
    }

    public void breakSequence() {
        clearPreviousWord();
    }

    public void setPreword(WnnWord ww) {
        mPreviousWord = ww;
    }

    public WnnWord setPreword2(WnnWord ww) {
        mPreviousWord = ww;
        return ww;
    }

    public WnnWord getPreWW() {
        return mPreviousWord;
    }

    public void setPreferences(SharedPreferences pref) {
    }

    public void setKaoDic(boolean flag) {
    }

    public void notClear(boolean flag) {
    }

    public void setMaxlen(int ml) {
    }
}
