/*
 * Drives the input method through ImeHarness with key codes, flicks and candidate taps, then
 * checks the editor text, whether a composing span remains, and the candidate list. Other tests
 * call the romaji converter, the conversion engine and the dictionary directly, without the
 * keyboard. Within one test, each commit feeds learning, so later assertions depend on the choices
 * made earlier in that test. Some tests write shared preferences or the static
 * OpenWnnDictionaryImpl.limitHigh flag before they build their harness or search.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Typing Japanese: 12-key kana, romaji, prediction, conversion and symbols. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypingTest {
    /**
     * Flick offsets for touch: horizontal ones go in the second argument and vertical ones in the
     * third, with 0 meaning no move on that axis.
     */
    private static final int UP = -100, LEFT = -101, RIGHT = 100, DOWN = 101;

    /** Taps the candidate button showing cand. */
    private static void click(ImeHarness h, String cand) {
        ArrayList<View> l = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains cand, ignoring case, so a
        // longer candidate such as 感じ猫 would also be found; the loop below keeps only an exact
        // match.
        h.ime.mCandidatesViewManager.getCurrentView().findViewsWithText(l, cand, View.FIND_VIEWS_WITH_TEXT);
        for (View v : l) {
            if (((TextView) v).getText().toString().equals(cand)) {
                v.performClick();
                // Lets the work posted by the click run before the caller reads the text or the
                // candidates.
                ImeHarness.idle();
                return;
            }
        }
        // The message lists the candidates on screen, so a failing test shows what was offered
        // instead.
        throw new AssertionError("no candidate " + cand + " in " + h.candidates());
    }

    private static boolean composing(ImeHarness h) {
        android.text.Spannable s = h.edit.getText();
        // getComposingSpanStart gives -1 when the text has no composing span, so false means
        // everything typed has been committed.
        return android.view.inputmethod.BaseInputConnection.getComposingSpanStart(s) >= 0;
    }

    /** Types かんじ on the 12-key keyboard. */
    private static void kanji12(ImeHarness h) {
        h.tap(-202, -210, -210, -210, -203, -203);
        h.touch(-213, RIGHT, 0);
    }

    @Test
    public void j2TwelveKeyKana() {
        ImeHarness h = new ImeHarness();
        // Three taps on one key cycle to う and leave it composing, not committed.
        h.tap(-201, -201, -201);
        assertEquals("う", h.text());
        assertTrue(composing(h));
        h.tap(-202, -202);
        h.touch(-204, 0, UP);
        assertEquals("うきつ", h.text());
        h.touch(-213, RIGHT, 0);
        h.tap(-216);
        // After the flick and -216, nothing is left composing, so the next kana starts a new
        // composition.
        assertTrue(!composing(h));
        h.touch(-114, 0, UP);
        h.tap(-201, -201, -216);
        assertEquals("うきづイ", h.text());
    }

    @Test
    public void j3Romaji() {
        ImeHarness h = new ImeHarness();
        // After this popup choice, letter keys go through romaji conversion, which is why kanji
        // reads back as かんじ.
        h.popup(-114, -104);
        h.tap('k', 'a', 'n', 'j', 'i');
        assertEquals("かんじ", h.text());
        assertTrue(composing(h));
        assertTrue(h.candidates().containsAll(java.util.Arrays.asList("漢字", "カンジ")));
        // Two presses move the selection to the second conversion, 感じ, which replaces the reading
        // in the editor.
        h.tap(12288, 12288);
        assertEquals("感じ", h.text());
        h.tap(-101);
        assertEquals("感じ", h.text());
        assertTrue(!composing(h));
    }

    @Test
    public void j4PredictionLearnsAndFollows() {
        ImeHarness h = new ImeHarness();
        kanji12(h);
        assertEquals("かんじ", h.text());
        List<String> c = h.candidates();
        // Before any learning, 漢字 ranks ahead of 感じ and the katakana form is offered too.
        assertTrue(c.contains("カンジ") && c.indexOf("漢字") >= 0 && c.indexOf("漢字") < c.indexOf("感じ"));
        click(h, "感じ");
        assertEquals("感じ", h.text());
        assertTrue(!composing(h));
        h.tap(-205, -205, -205, -205, -202, -202, -202, -202, -202);
        click(h, "猫");
        kanji12(h);
        assertEquals("感じ", h.candidates().get(0));
        click(h, "感じ");
        // 猫 is offered right after 感じ because it was committed straight after 感じ earlier in this
        // test.
        assertTrue(h.candidates().contains("猫"));
        click(h, "猫");
        assertEquals("感じ猫感じ猫", h.text());
    }

    @Test
    public void j5Conversion() {
        ImeHarness h = new ImeHarness();
        kanji12(h);
        h.tap(-215);
        assertEquals("漢字", h.text());
        // Two more presses of -215 step past 漢字, and -218 then lands on 感じ.
        h.tap(-215, -215);
        h.tap(-218);
        assertEquals("感じ", h.text());
        h.tap(-216);
        assertEquals("感じ", h.text());
        assertTrue(!composing(h));
        kanji12(h);
        // The choice committed through conversion is learned just like one picked from the
        // candidate list.
        assertEquals("感じ", h.candidates().get(0));
        h.tap(-216);
        // -216 commits the reading as typed, even though 感じ is the top candidate.
        assertEquals("感じかんじ", h.text());
        assertTrue(!composing(h));
    }

    @Test
    public void j8FaceMarksAndEmoji() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("uni_emoji", true).putString("carrier_num", "1").commit();
        ImeHarness h = new ImeHarness();
        h.touch(-222, RIGHT, 0);
        List<String> c = h.candidates();
        assertTrue(c.size() > 3);
        // Taking the third entry, not the first, makes the later check meaningful: it must move to
        // the front after use.
        click(h, c.get(2));
        assertEquals(c.get(2), h.text());
        h.touch(-222, RIGHT, 0);
        assertEquals(c.get(2), h.candidates().get(0));
        h.tap(-148);
        List<String> e = h.candidates();
        click(h, e.get(0));
        assertEquals(c.get(2) + e.get(0), h.text());
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            h.tap(-148);                       // again: the Unicode list, the carrier's two, the first again
            firsts.add(h.candidates().get(0));
        }
        // Four more presses return to e.get(0), so -148 rotates through four lists in all.
        assertEquals(java.util.Arrays.asList("🐱", "☀", "🍙", e.get(0)), firsts);
    }

    @Test
    public void kanaTablesAndChanges() {
        ImeHarness h = new ImeHarness();
        // Eleven taps on one key end on あ, so the key's cycle wraps around rather than stopping at
        // its last kana.
        for (int i = 0; i < 11; i++) h.tap(-201);
        h.tap(-202);
        // -213 changes the kana just typed (か to が) instead of adding a character; the next -202
        // starts a new か.
        h.tap(-213);
        h.tap(-202);
        assertEquals("あがか", h.text());
        h.touch(-210, LEFT, 0);
        h.touch(-210, 0, UP);
        h.touch(-213, LEFT, 0);
        h.touch(-213, RIGHT, 0);
        h.touch(-213, 0, DOWN);
        h.touch(-210, RIGHT, 0);
        assertEquals("あがかをんー", h.text());
        h.tap(-208, -208, -208);
        h.touch(-213, LEFT, 0);
        h.touch(-213, LEFT, 0);
        h.tap(-206, -206);
        h.touch(-213, 0, DOWN);
        h.tap(-213);
        assertEquals("あがかをんーよひ", h.text());
        h.tap(-204, -204, -204);
        h.tap(-219);
        assertEquals("あがかをんーよひち", h.text());
        // After -114, five taps on the same key give the Latin letter b, so -114 has switched away
        // from kana.
        h.tap(-114, -202, -202, -202, -202, -202);
        assertEquals("あがかをんーよひちb", h.text());
    }

    @Test
    public void longVowelKeyFlickedDownOnQwertyTypesTheWaveDash() throws Exception {
        android.content.SharedPreferences p = android.preference.PreferenceManager.getDefaultSharedPreferences(
                org.robolectric.RuntimeEnvironment.getApplication());
        p.edit().putString("keyboard_port", "4").commit();             // QWERTY (type 2)
        ImeHarness h = new ImeHarness();
        h.touch(12540, 0, DOWN);
        assertEquals("〜", h.text());
        java.io.File dir = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "kbd");
        dir.mkdirs();
        // A one-key custom layout whose only key sends 12540 with the label ー, so the flick is
        // tested on a keyboard read from that folder.
        KeysTest.write(new java.io.File(dir, "port_hiragana.xml"),
                "<Keyboard keyWidth=\"25%p\" keyHeight=\"50dp\"><Row><Key codes=\"12540\" keyLabel=\"ー\"/></Row></Keyboard>");
        p.edit().putString("custom_ivm_folder_path", dir.getPath()).commit();
        // The path preference is committed before this second harness is built.
        h = new ImeHarness();                  // the same on a custom keyboard
        h.touch(12540, 0, DOWN);
        assertEquals("〜", h.text());
    }

    private static String romaji(String keys, boolean end) {
        com.obtelix.net.aiuopenwnn.JAJP.Romkan r = new com.obtelix.net.aiuopenwnn.JAJP.Romkan();
        ComposingText ct = new ComposingText();
        for (char c : keys.toCharArray()) {
            ct.insert(ComposingText.LAYER1, String.valueOf(c));
            // Converting after every character mimics typing, so rules that wait for the next
            // letter (っ from a doubled consonant, ん before a consonant) are exercised.
            r.convert(ct, false);
        }
        // end=true flushes whatever is still pending, such as a final n; with false, an unfinished
        // sequence like sh or the trailing N of KAN stays as typed.
        if (end) r.convert(ct, true);
        return ct.toString(ComposingText.LAYER1);
    }

    @Test
    public void romajiRules() {
        String[][] cases = {{"kanji", "かんじ"}, {"kka", "っか"}, {"tcha", "っちゃ"}, {"nna", "んな"}, {"nnka", "んか"},
            {"n'a", "んあ"}, {"nya", "にゃ"}, {"nka", "んか"}, {"xtu", "っ"}, {"ltsu", "っ"}, {"ra-", "らー"},
            {"KAN", "かN"}, {"sh", "sh"}, {"kyo", "きょ"}};
        for (String[] c : cases) assertEquals(c[0], c[1], romaji(c[0], false));
        assertEquals("ほん", romaji("hon", true));
        // Both hon and honn finish as ほん: a doubled n makes one ん, not two.
        assertEquals("ほん", romaji("honn", true));
    }

    @Test
    public void userWordsByPrefixAndExactReading() {
        ImeHarness h = new ImeHarness();
        com.obtelix.net.aiuopenwnn.JAJP.OpenWnnEngineJAJP e = h.ime.mConverterJAJP;
        WnnWord u = new WnnWord("環境変数T", "かんきょうへんすう");
        e.addWord(u);
        try {
            assertTrue(cands(e, "かんきょう", false).contains("環境変数T"));
            assertTrue(cands(e, "かんきょうへんすう", true).contains("環境変数T"));
            // Conversion needs the whole reading, so a prefix finds the word only by prediction.
            assertTrue(!cands(e, "かんきょう", true).contains("環境変数T"));
        } finally {
            // Removed in finally so that a failed assertion does not leave the user word in the
            // dictionary.
            e.deleteWord(u);
        }
        // Checks that deleteWord really removed it, not just that the word was hidden from
        // conversion.
        assertTrue(!cands(e, "かんきょう", false).contains("環境変数T"));
    }

    private static List<String> cands(WnnEngine e, String reading, boolean convert) {
        ComposingText ct = new ComposingText();
        ct.insert(ComposingText.LAYER1, reading);
        if (convert) e.convert(ct);
        else e.predict(ct, 0, -1);
        List<String> c = new ArrayList<>();
        // Drains the engine until it returns null, keeping only the candidate strings.
        for (WnnWord w; (w = e.getNextCandidate()) != null;) c.add(w.candidate);
        return c;
    }

    /** The Japanese dictionary opened on its own, with only the user (-1) or learn (-2) dictionary on. */
    private static OpenWnnDictionaryImpl dic(int source, int frequency) {
        // The harness is discarded; it is built only for its side effects before the dictionary
        // file is opened.
        new ImeHarness();
        OpenWnnDictionaryImpl d = new OpenWnnDictionaryImpl("lib", "writableJAJP.dic");
        d.setInUseState(true, 1);
        d.clearDictionary();
        // Turns on only the chosen dictionary, with frequencies ranging from 10 up to frequency.
        d.setDictionary(source, 10, frequency);
        return d;
    }

    @Test
    public void learnedWordsByPrefixFiveOrFifty() {
        OpenWnnDictionaryImpl d = dic(-2, 600);
        for (int i = 0; i < 6; i++) d.learnWord(new WnnWord("字" + i, "じ" + i));
        // The list ends on false, so the static limitHigh is left off for the tests that run after
        // this one.
        for (boolean wide : new boolean[] {false, true, false}) {
            OpenWnnDictionaryImpl.limitHigh = wide;
            d.searchWord(1, 0, "じ");
            int n = 0;
            for (WnnWord w; (w = d.getNextWord()) != null;) n += w.candidate.startsWith("字") ? 1 : 0;
            // Six words were learned with the prefix じ, but only five come back unless limitHigh
            // is set.
            assertEquals(wide ? 6 : 5, n);
        }
        d.dbclose();
    }

    @Test
    public void searchesKeepToTheirOwnKeyAndPreviousWord() {
        OpenWnnDictionaryImpl d = dic(-1, 500);
        d.addWordToUserDictionary(new WnnWord("字", "じ"));
        OpenWnnDictionaryImpl.limitHigh = true;
        d.searchWord(1, 0, "じ");
        d.searchWord(1, 0, "か");              // a narrow search: the words of じ are gone
        // Every word returned must begin with か, which proves the second search replaced the
        // results of the first.
        for (WnnWord w; (w = d.getNextWord()) != null;) assertTrue(w.stroke, w.stroke.startsWith("か"));
        // a previous word without a part of speech gets one; a given one is kept
        WnnWord none = new WnnWord("感じ", "かんじ");
        none.partOfSpeech = null;
        d.searchWord(2, 0, "ね", none);
        WnnWord given = new WnnWord("感じ", "かんじ", new WnnPOS(5, 6), 0);
        d.searchWord(2, 0, "ね", given);
        // The part of speech passed in with the previous word is kept rather than replaced.
        assertEquals(5, given.partOfSpeech.left);
        d.dbclose();
    }
}
