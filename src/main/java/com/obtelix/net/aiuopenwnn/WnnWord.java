/*
 * Carries one word between the dictionary, the conversion engine and the IME, as public mutable
 * fields with no checks on them.
 */
package com.obtelix.net.aiuopenwnn;

/**
 * 辞書・変換エンジンとIMEの間で受け渡す単語(候補)
 */
public class WnnWord {
    /** 候補(表記) */
    public String candidate;
    /** 読み */
    public String stroke;
    /** 頻度 */
    public int frequency;
    /** 品詞 */
    public WnnPOS partOfSpeech;
    /** 種別(ユーザ辞書 0, 学習辞書 1 など) */
    public int type;
    /** 前の単語の読み(学習辞書) */
    public String prestroke;
    /** 前の単語の表記(学習辞書) */
    public String precandidate;

    /**
     * No constructor sets type or the previous-word fields, so type starts at 0 and prestroke and
     * precandidate start as null.
     */
    public WnnWord() {
        this("", "", new WnnPOS(), 0);
    }

    /**
     * The argument order is candidate first, then stroke; the edit screen accordingly builds its
     * new word as (c, r).
     */
    public WnnWord(String candidate, String stroke) {
        this(candidate, stroke, new WnnPOS(), 0);
    }

    public WnnWord(String candidate, String stroke, WnnPOS posTag, int frequency) {
        this.candidate = candidate;
        this.stroke = stroke;
        this.partOfSpeech = posTag;
        this.frequency = frequency;
    }
}
