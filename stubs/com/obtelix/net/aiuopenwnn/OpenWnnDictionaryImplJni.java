/*
 * Keeps numbered work records in a static map and loads the tab-separated word list once, on first
 * use. searchWord matches each key code point exactly or through that work's approximate
 * alternatives, then sorts the hits by frequency or by reading. getNextWord steps a cursor through
 * those hits, and the field getters read the word under it. The set, select and connection calls
 * return fixed values, and getFrequency maps the stored 0..100 frequency into the work's
 * base..high range.
 */
package com.obtelix.net.aiuopenwnn;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A pure-Java stand-in for the native dictionary library (aiuopenwnndict), which is not in this
 * repo. It has exactly the methods OpenWnnDictionaryImpl calls. Its system dictionary is the
 * small tab-separated list systemdic.tsv beside this class (reading, word, frequency, left and
 * right part of speech). It has no connection data, so link searches find nothing.
 */
public class OpenWnnDictionaryImplJni {
    private static final HashMap<Long, Work> WORKS = new HashMap<Long, Work>();
    private static long mNextWork = 1;
    private static List<String[]> mWords;

    private static class Work {
        HashMap<Integer, List<Integer>> approx = new HashMap<Integer, List<Integer>>();
        List<String[]> result = new ArrayList<String[]>();
        int pos;
        String[] word;
        boolean on = true;
        int base = 0, high = 100;
    }

    private static final Comparator<String[]> BY_FREQUENCY = new Comparator<String[]>() {
        public int compare(String[] a, String[] b) {
            return Integer.parseInt(b[2]) - Integer.parseInt(a[2]);
        }
    };
    private static final Comparator<String[]> BY_STROKE = new Comparator<String[]>() {
        public int compare(String[] a, String[] b) {
            return a[0].compareTo(b[0]);
        }
    };

    private static synchronized Work work(long w) {
        return WORKS.get(w);
    }

    private static synchronized List<String[]> words() {
        if (mWords == null) {
            mWords = new ArrayList<String[]>();
            try (InputStream in = OpenWnnDictionaryImplJni.class.getResourceAsStream("systemdic.tsv")) {
                BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = r.readLine()) != null;) {
                    String[] f = line.split("\t");
                    if (f.length >= 5) mWords.add(f);
                }
            } catch (Exception e) {}
        }
        return mWords;
    }

    public static synchronized long createWnnWork(String libFilePath) {
        WORKS.put(mNextWork, new Work());
        return mNextWork++;
    }

    public static synchronized int freeWnnWork(long w) {
        return WORKS.remove(w) != null ? 0 : -1;
    }

    public static int clearDictionaryParameters(long w) {
        Work k = work(w);
        if (k == null) return -1;
        k.on = false;
        return 0;
    }

    /** Only dictionary 0 (the word list) exists. Its frequencies are mapped into base..high. */
    public static int setDictionaryParameter(long w, int index, int base, int high) {
        Work k = work(w);
        if (k == null || index != 0) return -1;
        k.on = base >= 0 && high >= base;
        k.base = base;
        k.high = high;
        return 0;
    }

    public static void clearResult(long w) {
        Work k = work(w);
        if (k != null) {
            k.result.clear();
            k.word = null;
        }
    }

    /** Operation 0 exact, 1 prefix, 2 link; order 0 by frequency, else by reading. */
    public static int searchWord(long w, final int operation, int order, String key) {
        Work k = work(w);
        if (k == null) return -1;
        clearResult(w);
        if (key == null || key.length() == 0 || operation == 2 || !k.on) return 0;
        int[] kc = key.codePoints().toArray();
        for (String[] f : words()) {
            int[] sc = f[0].codePoints().toArray();
            if (sc.length < kc.length || (operation == 0 && sc.length != kc.length)) continue;
            boolean ok = true;
            for (int i = 0; i < kc.length && ok; i++) {
                List<Integer> alt = k.approx.get(kc[i]);
                ok = sc[i] == kc[i] || (alt != null && alt.contains(sc[i]));
            }
            if (ok) k.result.add(f);
        }
        Collections.sort(k.result, order == 0 ? BY_FREQUENCY : BY_STROKE);
        k.pos = 0;
        return k.result.size();
    }

    public static int getNextWord(long w, int length) {
        Work k = work(w);
        if (k == null) return -1;
        while (k.pos < k.result.size()) {
            String[] f = k.result.get(k.pos++);
            if (length <= 0 || f[0].length() == length) {
                k.word = f;
                return 1;
            }
        }
        k.word = null;
        return 0;
    }

    private static String field(long w, int i) {
        Work k = work(w);
        return (k == null || k.word == null) ? null : k.word[i];
    }

    public static String getStroke(long w) {
        return field(w, 0);
    }

    public static String getCandidate(long w) {
        return field(w, 1);
    }

    public static int getFrequency(long w) {
        Work k = work(w);
        return (k == null || k.word == null) ? 0 : k.base + (k.high - k.base) * Integer.parseInt(k.word[2]) / 100;
    }

    public static int getLeftPartOfSpeech(long w) {
        String s = field(w, 3);
        return s == null ? 0 : Integer.parseInt(s);
    }

    public static int getRightPartOfSpeech(long w) {
        String s = field(w, 4);
        return s == null ? 0 : Integer.parseInt(s);
    }

    /** The previous-word record is not used, since there is no connection data. */
    public static int setStroke(long w, String stroke) {
        return 0;
    }

    public static int setCandidate(long w, String candidate) {
        return 0;
    }

    public static int setLeftPartOfSpeech(long w, int pos) {
        return 0;
    }

    public static int setRightPartOfSpeech(long w, int pos) {
        return 0;
    }

    public static int selectWord(long w) {
        return 0;
    }

    public static void clearApproxPatterns(long w) {
        Work k = work(w);
        if (k != null) k.approx.clear();
    }

    /** src may also match dst; both one character, at most 6 alternatives per character. */
    public static int setApproxPattern(long w, String src, String dst) {
        Work k = work(w);
        if (k == null || src == null || dst == null || src.codePointCount(0, src.length()) != 1
                || dst.codePointCount(0, dst.length()) != 1) return -1;
        List<Integer> alt = k.approx.get(src.codePointAt(0));
        if (alt == null) k.approx.put(src.codePointAt(0), alt = new ArrayList<Integer>());
        if (alt.contains(dst.codePointAt(0))) return 0;
        if (alt.size() >= 6) return -1;
        alt.add(dst.codePointAt(0));
        return 0;
    }

    /** Pattern 0: a-z also match A-Z; pattern 1: A-Z also match a-z. */
    public static int setApproxPattern(long w, int pattern) {
        if (work(w) == null || pattern < 0 || pattern > 1) return -1;
        for (char c = 'a'; c <= 'z'; c++) {
            String lo = String.valueOf(c), up = lo.toUpperCase();
            setApproxPattern(w, pattern == 0 ? lo : up, pattern == 0 ? up : lo);
        }
        return 0;
    }

    public static int getNumberOfLeftPOS(long w) {
        return 0;
    }

    public static byte[] getConnectArray(long w, int leftPos) {
        return new byte[1];
    }

    public static int getLeftPartOfSpeechSpecifiedType(long w, int type) {
        return 0;
    }

    public static int getRightPartOfSpeechSpecifiedType(long w, int type) {
        return 0;
    }

    /**
     * A WHERE fragment over column: for each position 1..maxLen a group of maxPatterns+1 GLOB
     * tests, so it holds maxLen*(maxPatterns+1) placeholders.
     */
    public static String createQueryStringBase(long w, int maxLen, int maxPatterns, String column) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= maxLen; i++) {
            sb.append(i > 1 ? " and (" : "(");
            for (int j = 0; j <= maxPatterns; j++) {
                sb.append(j > 0 ? " or " : "").append("substr(").append(column).append(',').append(i).append(",1) glob ?");
            }
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * The values for createQueryStringBase: per position the key character and its approximate
     * alternatives (the rest repeat the character); positions past the key match anything.
     */
    public static String[] createBindArray(long w, String key, int maxLen, int maxPatterns) {
        Work k = work(w);
        String[] a = new String[maxLen * (maxPatterns + 1)];
        int[] kc = key == null ? new int[0] : key.codePoints().toArray();
        for (int i = 0; i < maxLen; i++) {
            List<Integer> alt = (k == null || i >= kc.length) ? null : k.approx.get(kc[i]);
            for (int j = 0; j <= maxPatterns; j++) {
                int c = i >= kc.length ? -1 : (alt != null && j > 0 && j <= alt.size()) ? alt.get(j - 1) : kc[i];
                a[i * (maxPatterns + 1) + j] = c < 0 ? "*" : c == '*' ? "[*]" : c == '?' ? "[?]" : c == '[' ? "[[]"
                        : new String(Character.toChars(c));
            }
        }
        return a;
    }
}
