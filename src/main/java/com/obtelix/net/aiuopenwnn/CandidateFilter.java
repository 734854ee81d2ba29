/*
 * Decides whether a candidate may be shown: null words and strings never pass, and when filter is
 * 2 any character above 0x7f rejects the string, so only pure-ASCII candidates remain.
 */
package com.obtelix.net.aiuopenwnn;

/**
 * 候補のフィルタ
 * <p>
 * filter が 2 のときは ASCII だけからなる候補を通し、日本語などを含む候補を通さない。0 なら何でも通す。
 */
public class CandidateFilter {
    /** フィルタの種類 */
    public int filter = 0;

    public boolean isAllowed(WnnWord word) {
        return word != null && isAllowed(word.candidate);
    }

    public boolean isAllowed(String str) {
        if (str == null) {
            return false;
        }
        if (filter == 2) {
            for (int i = 0; i < str.length(); i++) {
                if (str.charAt(i) > 0x7f) {
                    return false;
                }
            }
        }
        return true;
    }
}
