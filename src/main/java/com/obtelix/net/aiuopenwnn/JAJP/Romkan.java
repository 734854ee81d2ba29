/*
 * Converts the run of roman letters just before the layer-1 cursor into hiragana and writes it
 * back with ComposingText.replace, leaving text outside that run alone. The static TABLE maps keys
 * of up to four letters to kana. convert matches the longest key at each position and falls back
 * to rules for ん, っ and unfinished keys.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.SharedPreferences;

import com.obtelix.net.aiuopenwnn.ComposingText;
import com.obtelix.net.aiuopenwnn.LetterConverter;

import java.util.HashMap;

/**
 * ローマ字をひらがなにする(レイヤ1のカーソルより前の英字)
 */
public class Romkan implements LetterConverter {
    private static final HashMap<String, String> TABLE = new HashMap<String, String>();
    static {
        String[] rows = ("_ k s t n h m y r w g z d b p x l ky sy ty ny hy my ry gy zy jy dy by py"
                + " sh ch j f ts v th dh xy ly c q").split(" ");
        String[] kana = ("あいうえお かきくけこ さしすせそ たちつてと なにぬねの はひふへほ まみむめも や い ゆ いぇ よ"
                + " らりるれろ わ うぃ う うぇ を がぎぐげご ざじずぜぞ だぢづでど ばびぶべぼ ぱぴぷぺぽ ぁぃぅぇぉ ぁぃぅぇぉ"
                + " きゃ きぃ きゅ きぇ きょ しゃ しぃ しゅ しぇ しょ ちゃ ちぃ ちゅ ちぇ ちょ にゃ にぃ にゅ にぇ にょ"
                + " ひゃ ひぃ ひゅ ひぇ ひょ みゃ みぃ みゅ みぇ みょ りゃ りぃ りゅ りぇ りょ ぎゃ ぎぃ ぎゅ ぎぇ ぎょ"
                + " じゃ じぃ じゅ じぇ じょ じゃ じぃ じゅ じぇ じょ ぢゃ ぢぃ ぢゅ ぢぇ ぢょ びゃ びぃ びゅ びぇ びょ"
                + " ぴゃ ぴぃ ぴゅ ぴぇ ぴょ しゃ し しゅ しぇ しょ ちゃ ち ちゅ ちぇ ちょ じゃ じ じゅ じぇ じょ"
                + " ふぁ ふぃ ふ ふぇ ふぉ つぁ つぃ つ つぇ つぉ ゔぁ ゔぃ ゔ ゔぇ ゔぉ てゃ てぃ てゅ てぇ てょ"
                + " でゃ でぃ でゅ でぇ でょ ゃぃゅぇょ ゃぃゅぇょ かしくせこ くぁ くぃ く くぇ くぉ").split(" ");
        int k = 0;
        for (String row : rows) {
            String r = row.equals("_") ? "" : row;
            // 5文字の組は1字ずつ、そうでなければ空白区切りの5語を母音 a i u e o に当てる
            String[] five = kana[k].length() == 5 ? kana[k++].split("") : new String[] { kana[k++], kana[k++], kana[k++], kana[k++], kana[k++] };
            for (int v = 0; v < 5; v++) {
                TABLE.put(r + "aiueo".charAt(v), five[v]);
            }
        }
        String[] extra = "xtu っ ltu っ xtsu っ ltsu っ xwa ゎ lwa ゎ n' ん - ー".split(" ");
        for (int i = 0; i < extra.length; i += 2) {
            TABLE.put(extra[i], extra[i + 1]);
        }
    }

    public void setPreferences(SharedPreferences pref) {
    }

    /**
     * カーソルの前の英字をかなにする。flag が true なら入力の終わりとして、残った n, nn も ん にする
     *
     * @return 文字列を変えたら true
     */
    public boolean convert(ComposingText text, boolean flag) {
        int end = text.getCursor(ComposingText.LAYER1);
        String s = text.toString(ComposingText.LAYER1, 0, end);
        int start = end;
        while (start > 0 && isRoman(s.charAt(start - 1))) {
            start--;
        }
        if (start == end) return false;
        // org keeps the case of the letters for any that are copied back unconverted; r is
        // lowercased for the table lookups.
        String org = s.substring(start), r = org.toLowerCase();
        StringBuilder out = new StringBuilder();
        int i = 0;
        loop:
        while (i < r.length()) {
            // Longest match first: for "kya" the three-letter key gives きゃ before shorter keys are
            // tried.
            for (int len = Math.min(4, r.length() - i); len > 0; len--) {
                String kana = TABLE.get(r.substring(i, i + len));
                if (kana != null) {
                    out.append(kana);
                    i += len;
                    continue loop;
                }
            }
            char c = r.charAt(i);
            char next = i + 1 < r.length() ? r.charAt(i + 1) : 0;
            char after = i + 2 < r.length() ? r.charAt(i + 2) : 0;
            // For example, "kan" with flag false gives かn, and with flag true gives かん.
            if (c == 'n' && (next == 0 || (next == 'n' && after == 0))) {
                // 終わりの n, nn は次の文字が来るまで待つ(nna は んな、nni は んに)
                if (!flag) break;
                out.append('ん');
                i = r.length();
            } else if (c == 'n' && next == 'n') {
                out.append('ん');
                // Before a vowel or y only one n is consumed, so "nna" is ん then な; otherwise both
                // are consumed, so "nnk" is ん then k.
                i += (after == 'y' || "aiueo".indexOf(after) >= 0) ? 1 : 2;
            } else if (c == 'n' && ((isConsonant(next) && next != 'y') || next == '-')) {
                out.append('ん');
                i++;
            } else if ((c == next || (c == 't' && next == 'c')) && isConsonant(c)) {
                out.append('っ');
                i++;
            } else if (isPrefix(r.substring(i))) {
                // A tail that begins some table key, e.g. a final "ky", is left in roman letters
                // to wait for more keys.
                break;
            } else {
                out.append(org.charAt(i++));
            }
        }
        out.append(org.substring(i));
        // An unchanged run returns false without calling replace.
        if (out.toString().equals(org)) return false;
        text.replace(ComposingText.LAYER1, start, end, out.toString());
        return true;
    }

    private static boolean isRoman(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '\'' || c == '-';
    }

    private static boolean isConsonant(char c) {
        return c >= 'a' && c <= 'z' && "aeiou".indexOf(c) < 0;
    }

    private static boolean isPrefix(String s) {
        // A linear scan over every table key.
        for (String key : TABLE.keySet()) {
            if (key.startsWith(s)) return true;
        }
        return false;
    }
}
