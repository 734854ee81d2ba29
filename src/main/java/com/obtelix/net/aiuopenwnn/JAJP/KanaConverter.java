/*
 * Builds the kana and alphanumeric variants of a reading. Hiragana become katakana, and ASCII
 * becomes full width and back, by fixed code-point shifts. Half-width katakana come from two
 * index-aligned tables after NFD splits off voicing marks. forms() puts the variants in a fixed
 * order, and the static flags set by setType and setKeyMode are shared by every caller and decide
 * which variants it adds.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import java.text.Normalizer;
import java.util.ArrayList;

/**
 * 読みから かな・英数の候補(ひらがな、カタカナ、半角カタカナ、全角・半角英数)を作る
 */
public class KanaConverter {
    /**
     * HALF must keep the same order and length as FULL, because a character found at some index in
     * FULL is written as the character at that index in HALF.
     */
    private static final String FULL = "ァアィイゥウェエォオカキクケコサシスセソタチッツテトナニヌネノハヒフヘホマミムメモャヤュユョヨラリルレロワヲンー、。「」・";
    private static final String HALF = "ｧｱｨｲｩｳｪｴｫｵｶｷｸｹｺｻｼｽｾｿﾀﾁｯﾂﾃﾄﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎﾏﾐﾑﾒﾓｬﾔｭﾕｮﾖﾗﾘﾙﾚﾛﾜｦﾝｰ､｡｢｣･";

    /** 半角カタカナの候補も作るか(設定 number3) */
    private static boolean mHalfKana = true;
    /** キーボードの種類(設定 keyboard_port/land。3,4 は QWERTY) */
    private static int mKeyboardType;

    public static void setType(boolean halfKana) {
        mHalfKana = halfKana;
    }

    public static void setKeyMode(int keyboardType) {
        mKeyboardType = keyboardType;
    }

    /** ひらがなをカタカナにする */
    public static String toKatakana(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // Shifts U+3041..U+3096 by 0x60 into katakana, e.g. あ U+3042 becomes ア U+30A2; every
            // other character stays.
            if (c >= 'ぁ' && c <= 'ゖ') sb.setCharAt(i, (char) (c + 0x60));
        }
        return sb.toString();
    }

    /** ひらがな・カタカナを半角カタカナ(濁点・半濁点は ﾞ ﾟ)にする */
    public static String toHalfKatakana(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : toKatakana(str).toCharArray()) {
            // NFD splits a voiced kana into base plus combining mark, e.g. ガ into カ and U+3099,
            // which is written as ｶﾞ, and パ gives ﾊﾟ. Characters whose base is not in FULL, or
            // that decompose any other way, are kept as they are.
            String d = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD);
            int i = FULL.indexOf(d.charAt(0));
            if (i < 0 || d.length() > 2 || (d.length() == 2 && d.charAt(1) != '\u3099' && d.charAt(1) != '\u309a')) {
                sb.append(c);
            } else {
                sb.append(HALF.charAt(i));
                if (d.length() == 2) sb.append(d.charAt(1) == '\u3099' ? 'ﾞ' : 'ﾟ');
            }
        }
        return sb.toString();
    }

    /** 半角英数記号と空白を全角にする */
    public static String toFullWidth(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // Printable ASCII 0x21..0x7E moves by 0xFEE0 into U+FF01..U+FF5E, e.g. 'A' 0x41
            // becomes Ａ U+FF21; the space becomes the ideographic space U+3000.
            if (c > ' ' && c < 0x7f) sb.setCharAt(i, (char) (c + 0xfee0));
            else if (c == ' ') sb.setCharAt(i, '\u3000');
        }
        return sb.toString();
    }

    /** 全角英数記号と空白を半角にする */
    public static String toHalfWidth(String str) {
        StringBuilder sb = new StringBuilder(str);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= 0xff01 && c <= 0xff5e) sb.setCharAt(i, (char) (c - 0xfee0));
            else if (c == '\u3000') sb.setCharAt(i, ' ');
        }
        return sb.toString();
    }

    /**
     * 読み reading の かな候補。QWERTY では打ったキー typed (ローマ字)の半角・全角も加える
     */
    static ArrayList<String> forms(String reading, String typed) {
        ArrayList<String> list = new ArrayList<String>();
        // The order is reading, katakana, half-width katakana, typed keys, then full-width typed
        // keys, e.g. あい typed as ai gives あい, アイ, ｱｲ, ai, ａｉ. Duplicates are not removed here.
        list.add(reading);
        list.add(toKatakana(reading));
        if (mHalfKana) list.add(toHalfKatakana(reading));
        if ((mKeyboardType == 3 || mKeyboardType == 4) && typed != null && typed.length() > 0) {
            list.add(typed);
            list.add(toFullWidth(typed));
        }
        return list;
    }
}
