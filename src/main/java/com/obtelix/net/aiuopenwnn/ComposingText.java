/*
 * Holds the text being composed in three layers, each a StringBuilder with its own cursor that
 * setCursor keeps within 0..length. Edits to layer 1 also change layer 0: insert appends the same
 * text there and delete copies layer 1 over it, each leaving layer 0's cursor at its end. Layer
 * indexes outside 0–2 throw.
 */
package com.obtelix.net.aiuopenwnn;

/**
 * 入力中の文字列(プレエディット)
 * <p>
 * レイヤ0: キー入力そのもの、レイヤ1: 読み(かな)、レイヤ2: 変換結果。
 * 各レイヤは文字列とカーソル位置を持つ。
 */
public class ComposingText {
    /** キー入力のレイヤ */
    public static final int LAYER0 = 0;
    /** 読みのレイヤ */
    public static final int LAYER1 = 1;
    /** 変換結果のレイヤ */
    public static final int LAYER2 = 2;

    private final StringBuilder[] mString = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
    private final int[] mCursor = new int[3];

    /** 全レイヤを空にする */
    public void clear() {
        for (int i = 0; i < 3; i++) {
            mString[i].setLength(0);
            mCursor[i] = 0;
        }
    }

    /** レイヤの文字数 */
    public int size(int layer) {
        return mString[layer].length();
    }

    public int getCursor(int layer) {
        return mCursor[layer];
    }

    /** カーソルを置く(範囲外は端に寄せる) */
    public int setCursor(int layer, int pos) {
        // With length 5, pos 7 gives 5 and -2 gives 0.
        mCursor[layer] = Math.max(0, Math.min(pos, mString[layer].length()));
        return mCursor[layer];
    }

    /** カーソルを動かす */
    public int moveCursor(int layer, int diff) {
        return setCursor(layer, mCursor[layer] + diff);
    }

    public String toString(int layer) {
        return mString[layer].toString();
    }

    public String toString(int layer, int from, int to) {
        return mString[layer].substring(from, to);
    }

    /** レイヤのカーソル位置に挿入する。レイヤ1への入力はレイヤ0にもキー入力として残る */
    public void insert(int layer, String str) {
        mString[layer].insert(mCursor[layer], str);
        mCursor[layer] += str.length();
        if (layer == LAYER1) {
            // Appended at the end of layer 0 wherever layer 1's cursor is.
            mString[LAYER0].append(str);
            mCursor[LAYER0] = mString[LAYER0].length();
        }
    }

    /** カーソルの前(forward が false)または後ろの1文字を消す */
    public boolean delete(int layer, boolean forward) {
        // Backward from cursor 3 removes index 2 and leaves the cursor at 2; at either end nothing
        // changes and false is returned.
        int pos = forward ? mCursor[layer] : mCursor[layer] - 1;
        if (pos < 0 || pos >= mString[layer].length()) {
            return false;
        }
        mString[layer].deleteCharAt(pos);
        mCursor[layer] = pos;
        if (layer == LAYER1) {
            // Layer 0 becomes a copy of layer 1, so key input that differed from the reading is
            // lost.
            mString[LAYER0].setLength(0);
            mString[LAYER0].append(mString[LAYER1]);
            mCursor[LAYER0] = mString[LAYER0].length();
        }
        return true;
    }

    /** レイヤの from から to までを str に置き換え、カーソルを置き換えた文字列の後ろに置く */
    public void replace(int layer, int from, int to, String str) {
        mString[layer].replace(from, to, str);
        // Not clamped; replacing 1..3 with "abc" puts the cursor at 4.
        mCursor[layer] = from + str.length();
    }
}
