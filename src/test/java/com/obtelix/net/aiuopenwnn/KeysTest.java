/*
 * Tests the soft keyboard's editing keys, modes, modifiers, custom sheets, hardware keys, feedback
 * and hide request by working OpenWnnJAJP through ImeHarness, then checking the editor text, the
 * selection, the reading and the views after each step. Each test builds a fresh harness. Tests
 * that depend on settings first write the default shared preferences or the resource
 * configuration, because the service reads them as it is created and started. Small helpers build
 * touch events by key code, set and read the selection, record the key events that reach the
 * editor, and record hide requests. Native graphics mode gives real drawing into bitmaps, which
 * the close-button test compares.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Editing keys, modes and modifiers, custom keyboards, the hardware keyboard, key feedback (issue 5). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeysTest {
    /** An event at the centre of the key moved by (dx, dy), ms after the touch began. */
    static MotionEvent ev(KeyboardView v, int code, int action, long ms, int dx, int dy) {
        // Takes the last key with this first code and adds no view padding, unlike the harness. An
        // unknown code leaves k null and throws NullPointerException. The down time is now and the
        // event time is ms later.
        Keyboard.Key k = null;
        for (Keyboard.Key x : v.getKeyboard().getKeys()) if (x.codes[0] == code) k = x;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t + ms, action, k.x + k.width / 2f + dx, k.y + k.height / 2f + dy, 0);
    }

    static void set(ImeHarness h, String s, int cursor) {
        // The cursor must lie within the new text, from 0 to its length.
        h.edit.setText(s);
        h.edit.setSelection(cursor);
    }

    static String sel(ImeHarness h) {
        // The start is the anchor and may be larger than the end: "1-0" is a selection anchored at
        // 1 that reaches back to 0.
        return h.edit.getSelectionStart() + "-" + h.edit.getSelectionEnd();
    }

    static boolean shown(View v, View top) {
        // Walks up the parents from v to top. top must be v or one of its ancestors, or the walk
        // leaves the view tree and fails.
        for (; v != top; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return top.getVisibility() == View.VISIBLE;
    }

    static String label(ImeHarness h) {
        // The label of the second key identifies the shown sheet: あ, ア, @-/, 1, or a QWERTY letter
        // in the tests below.
        return String.valueOf(h.keyboard().getKeyboardView().getKeyboard().getKeys().get(1).label);
    }

    @Test
    public void backspaceInReadingAndEditorAndUndo() {
        ImeHarness h = new ImeHarness();
        h.tap(-201, -202, -214);               // in the reading: the editor keeps the rest composed
        assertEquals("あ", h.text());
        assertEquals(1, h.ime.getmComposingText().size(1));
        h.tap(-214);                           // the last of the reading
        assertEquals("", h.text());
        assertEquals(0, h.ime.getmComposingText().size(1));
        set(h, "abcd", 3);
        // With the caret after c, two backspaces remove c and then b, which leaves ad.
        h.tap(-214, -214);                     // in the editor
        assertEquals("ad", h.text());
        h.tap(-219);                           // 戻 with no reading undoes: back what the backspaces took
        assertEquals("abcd", h.text());
        // The undo brings back both deleted letters and returns the caret to 3, where it stood
        // before the backspaces.
        assertEquals("3-3", sel(h));
    }

    @Test
    public void editingKeys() {
        ImeHarness h = new ImeHarness();
        h.tap(-201, -216);                     // enter commits the reading
        assertEquals("あ", h.text());
        assertEquals(0, h.ime.getmComposingText().size(1));
        h.tap(-216);                           // enter without a reading: new line
        // With no reading, a plain tap on space types a half-width space. The text becomes あ, new
        // line, half space, full space, half space: five characters, with the caret at 5.
        h.tap(-215);
        h.touch(-215, 0, -200);                // space up: full-width space
        h.touch(-215, 200, 0);                 // space right: half-width space
        assertEquals("あ\n 　 ", h.text());
        h.tap(-218, -218, -217);               // left, left, right
        // From 5, left, left, right ends at 4.
        assertEquals("4-4", sel(h));
        h.touch(-218, 0, -200);                // ◀ up, down: home, end of the line
        // Home is 2, just after the new line, and end is 5.
        assertEquals("2-2", sel(h));
        h.touch(-218, 0, 200);
        assertEquals("5-5", sel(h));
        h.touch(-218, 0, -200);
        // From 2, the forward delete removes the half-width space at 2.
        h.touch(-214, 200, 0);                 // BS right: delete forward
        assertEquals("あ\n　 ", h.text());
        h.hold(-219, 0, -200);                 // 戻 held up: the line key selects the line
        // Once that space is gone, the line after the new line runs from 2 to 4.
        assertEquals("2-4", sel(h));
        // The caret goes after あ, so the next reading starts there.
        h.edit.setSelection(1);
        h.tap(-201, -201, -219);               // reverse steps the toggled kana back
        assertEquals("あ", h.ime.getmComposingText().toString(1));
        h.tap(-218);                           // left in the reading moves its cursor
        // The reading is one kana, so one step left puts its cursor at 0.
        assertEquals(0, h.ime.getmComposingText().getCursor(1));
        KeyboardView kv = h.keyboard().getKeyboardView();
        // Built by hand rather than with hold. The move at 20 ms starts the flick, and idling 350
        // ms moves the looper clock so the key's delayed tasks run while it is held. A later move
        // and the up at 600 ms end it.
        kv.dispatchTouchEvent(ev(kv, -214, MotionEvent.ACTION_DOWN, 0, 0, 0));
        kv.dispatchTouchEvent(ev(kv, -214, MotionEvent.ACTION_MOVE, 20, -200, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(350, java.util.concurrent.TimeUnit.MILLISECONDS);
        kv.dispatchTouchEvent(ev(kv, -214, MotionEvent.ACTION_MOVE, 600, -200, 0));
        kv.dispatchTouchEvent(ev(kv, -214, MotionEvent.ACTION_UP, 600, -200, 0));
        ImeHarness.idle();                     // backspace flicked left, held past the repeat: composing clear
        // Nothing outside the reading was deleted: the text is the same as it was before the two
        // taps that built the reading.
        assertEquals("あ\n　 ", h.text());
        // Changed on the live EditorInfo after start; the enter tap below still sees it.
        h.ime.getCurrentInputEditorInfo().imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH;
        List<Integer> acts = new ArrayList<>();
        // The lambda returns the result of add, which is true, so the action counts as handled.
        h.edit.setOnEditorActionListener((v, a, e) -> acts.add(a));
        h.tap(-216);                           // the editor's action
        // 3 is the value of IME_ACTION_SEARCH, so enter sent the editor's own action and typed
        // nothing.
        assertEquals("[3]", acts.toString());
        assertEquals("あ\n　 ", h.text());
        h.touch(-215, -200, 0);                // space flicked left, nothing composing: selects to the left
        // The anchor stays at the caret, 1, and the selection end moves to 0.
        assertEquals("1-0", sel(h));
    }

    @Test
    public void deletePopupClearsAllBeforeAfter() {
        ImeHarness h = new ImeHarness();
        DefaultSoftKeyboard k = h.keyboard();
        // Codes and expected texts pair by index. Each pass starts again from ab with the caret at
        // 2, so when the popup opens the text is ab, then the reading あ, then de.
        int[] codes = {-145, -146, -147};
        String[] want = {"", "de", "abあ"};
        for (int i = 0; i < 3; i++) {
            set(h, "ab", 2);
            h.tap(-201);                       // a reading in the middle: committed first
            h.edit.getText().append("de");
            h.touch(-214, 0, -200);            // backspace up-flick opens the popup
            assertTrue(k.mPopupDel.isShowing());
            assertEquals("abあde", h.text());
            // The first code empties the text, the second keeps only what follows the caret (de),
            // and the third keeps only what comes before it (abあ).
            ImeHarness.tap((KeyboardView) k.mPopupDel.getContentView().findViewById(R.id.keyboardview), codes[i]);
            assertFalse(k.mPopupDel.isShowing());
            assertEquals(want[i], h.text());
        }
    }

    @Test
    public void modeKeysCycleAndShowTheirSheets() {
        ImeHarness h = new ImeHarness();
        DefaultSoftKeyboard k = h.keyboard();
        assertEquals("あ", label(h));
        // The mode key cycles from hiragana to half alphabet, to half number, and back to
        // hiragana. In half alphabet, -202 types a.
        h.tap(-114);
        assertEquals(DefaultSoftKeyboard.KEYMODE_JA_HALF_ALPHABET, k.getKeyMode());
        assertEquals("@-/", label(h));
        h.tap(-202);
        assertEquals("a", h.text());
        h.tap(-114);
        assertEquals(DefaultSoftKeyboard.KEYMODE_JA_HALF_NUMBER, k.getKeyMode());
        assertEquals("1", label(h));
        h.tap(-114);
        assertEquals(DefaultSoftKeyboard.KEYMODE_JA_FULL_HIRAGANA, k.getKeyMode());
        assertEquals("あ", label(h));
        h.touch(-114, 0, -200);                // up: hanzen, hiragana -> full katakana
        assertEquals("ア", label(h));
        // A right flick from full katakana shows half number, and a second right flick returns to
        // hiragana, not katakana.
        h.touch(-114, 200, 0);                 // right: half number and back
        assertEquals("1", label(h));
        h.touch(-114, 200, 0);
        assertEquals("あ", label(h));
        BaseKeyboardView kv = (BaseKeyboardView) k.getKeyboardView();
        // A down, a 20 px upward drag at 20 ms, then a full second on the looper clock: well past
        // the long-press time, yet no popup opens.
        kv.dispatchTouchEvent(ev(kv, -114, MotionEvent.ACTION_DOWN, 0, 0, 0));
        kv.dispatchTouchEvent(ev(kv, -114, MotionEvent.ACTION_MOVE, 20, 0, -20));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(kv.mPopupKeyboard.isShowing());  // a long press after a drag opens nothing
        // The cancel ends this gesture, so the next popup starts from an idle view.
        kv.dispatchTouchEvent(ev(kv, -114, MotionEvent.ACTION_CANCEL, 1000, 0, -20));
        h.popup(-114, -104);                   // the next one does: to QWERTY, romaji
        // On the romaji QWERTY sheet, k then a forms か after the a typed earlier.
        h.tap('k', 'a');
        assertEquals("aか", h.text());
        h.tap(-1);                             // shift (caps): the shifted sheet stays for two letters
        h.tap('Q', 'W');
        assertEquals("W", label(h));
        assertEquals("aかQW", h.text());
        h.tap(-1);
        // A second shift tap returns to the lower-case sheet.
        assertEquals("w", label(h));
        h.tap(-221);                           // back to the 12-key
        assertEquals("あ", label(h));
    }

    /** The key-down events that reach the editor, as "code/meta"; keys with a modifier stop here. */
    static List<String> keys(ImeHarness h) {
        // Replaces any earlier key listener on the editor. It consumes an event only when its meta
        // state is nonzero, so modified keys never edit the text while plain keys still do.
        List<String> keys = new ArrayList<>();
        h.edit.setOnKeyListener((v, c, e) -> {
            if (e.getAction() == KeyEvent.ACTION_DOWN) keys.add(c + "/" + e.getMetaState());
            return e.getMetaState() != 0;
        });
        return keys;
    }

    @Test
    public void ctrlAndAltSendKeyEventsWithTheirMeta() {
        // Committed before the harness exists, because the service picks its sheet as it is
        // created and started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("keyboard_port", "4").putString("keyboard_qt_type", "2").commit();
        ImeHarness h = new ImeHarness();             // the full QWERTY sheet with Ctrl and Alt
        List<String> keys = keys(h);
        h.tap(-7);                             // Ctrl held: a goes out as Ctrl+A
        h.tap('a', -218);
        h.tap(-101);                           // enter and backspace keep their modifier too
        h.tap(-7);
        h.tap(-6);                             // Alt held: Alt+Z
        h.tap('z');
        h.tap(-100);
        h.tap(-6);
        h.tap('a');
        // Each modifier's own key-down goes out first with meta 0, then the keys tapped while it
        // is on carry its meta state. The second tap on a modifier sends nothing, and the plain a
        // after Alt is turned off becomes the reading あ, not a key event.
        assertEquals("[113/0, 29/12288, 21/12288, 66/12288, 57/0, 54/18, 67/18]", keys.toString());
        assertEquals("あ", h.text());
    }

    static void write(File f, String s) throws Exception {
        try (FileWriter w = new FileWriter(f)) {
            w.write(s);
        }
    }

    @Test
    public void customKeyboardFileRunsItsCommands() throws Exception {
        // Custom sheets are XML files in the folder named by the custom_ivm_folder_path
        // preference; this writes one file per sheet under the app's files directory.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kbd");
        dir.mkdirs();
        // A hold time of 5000 ms keeps every touch on this sheet, whose moves come at 20 ms, far
        // short of a hold. The touches below show which attribute each gesture uses: flick0 for a
        // tap, flick1 for left, flick2 for up, flick3 for right and flick4 for down.
        String row = "<Keyboard keyWidth=\"25%p\" keyHeight=\"50dp\" holdtime=\"5000\"><Row>"
                + "<Key codes=\"-201\" keyLabel=\"K\" flick0=\"x\" flick2=\"[enter]\" flick1=\"[ctrl+]:29\" flick3=\"[bogus]\" flick4=\"[androidcode]:zz\"/>"
                + "<Key codes=\"-114\" keyLabel=\"M\"/><Key codes=\"-216\" keyLabel=\"E\" keyOutputText=\"[aiucode]\"/>"
                + "<Key codes=\"-202\" keyLabel=\"S\" flick1=\"[androidcode]\" flick2=\"z\"/></Row></Keyboard>";
        write(new File(dir, "port_hiragana.xml"), row);
        // A key held: its hold command (at 310 ms), and a release soon after types no tap text.
        write(new File(dir, "port_half_alphabet.xml"), "<Keyboard keyWidth=\"25%p\" keyHeight=\"50dp\" holdtime=\"300\"><Row>"
                + "<Key codes=\"-204\" keyLabel=\"D\" flick0=\"x\" hold0=\"[nopreconv]:おはよう\"/></Row></Keyboard>");
        // Committed before the harness is built, so the service loads the custom manager when it
        // is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("custom_ivm_folder_path", dir.getPath()).commit();
        ImeHarness h = new ImeHarness();
        assertTrue(h.ime.getCustomIVMFlag());
        assertTrue(h.keyboard() instanceof com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardCustom);
        assertEquals("K", String.valueOf(h.key(-201).label));
        h.tap(-201);                           // flick0 text: romaji in the reading
        assertEquals("x", h.ime.getmComposingText().toString(1));
        h.touch(-201, 0, -200);                // up: [enter] commits, then a new line
        assertEquals(0, h.ime.getmComposingText().size(1));
        // The second up-flick, with no reading left to commit, adds the new line.
        h.touch(-201, 0, -200);
        assertEquals("x\n", h.text());
        List<String> keys = keys(h);
        h.touch(-201, -200, 0);                // left: [ctrl+]:29 = Ctrl+A
        // These first two events equal the first two of the Ctrl test above, where Ctrl was tapped
        // and then a.
        assertEquals("113/0, 29/12288", String.join(", ", keys.subList(0, 2)));
        keys.clear();
        h.touch(-201, 200, 0);                 // an unknown command is typed as its text
        assertEquals("x\n[bogus]", h.text());
        // [androidcode] with zz as its argument sends no key and types nothing.
        h.touch(-201, 0, 200);                 // a bad argument sends nothing
        assertEquals("x\n[bogus]", h.text());
        h.touch(-202, -200, 0);                // a command without its argument sends nothing
        h.touch(-202, 0, -200);                // and the attributes after it still count
        // Only the up-flick's z reaches the text; the left flick, a bare [androidcode], typed and
        // sent nothing.
        assertEquals("x\n[bogus]z", h.text());
        // The last three flicks sent no key events at all.
        assertEquals("[]", keys.toString());
        // The mode key moves to half alphabet, whose sheet is port_half_alphabet.xml with its 300
        // ms hold time.
        h.tap(-114);
        KeyboardView kv = h.keyboard().getKeyboardView();
        kv.dispatchTouchEvent(ev(kv, -204, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving the clock 340 ms passes the 300 ms hold time, so the hold command runs while the
        // key is down. The up at 340 ms then adds no x from flick0.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(340, java.util.concurrent.TimeUnit.MILLISECONDS);
        kv.dispatchTouchEvent(ev(kv, -204, MotionEvent.ACTION_UP, 340, 0, 0));
        ImeHarness.idle();
        assertEquals("x\n[bogus]zおはよう", h.text());
    }

    @Test
    public void hardwareKeyboard() {
        ImeHarness h = new ImeHarness();
        // k a k: ka forms か and the trailing k stays unconverted in the reading, all of it shown
        // in the editor.
        for (int c : new int[] {KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_K}) hard(h, c, 0);
        assertEquals("かk", h.text());
        // Delete takes the trailing k out of the reading.
        hard(h, KeyEvent.KEYCODE_DEL, 0);
        assertEquals("か", h.ime.getmComposingText().toString(1));
        hard(h, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals("か", h.text());
        assertEquals(0, h.ime.getmComposingText().size(1));
        // A key the service does not handle returns false, so it goes on to the system.
        assertFalse(h.ime.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        hard(h, KeyEvent.KEYCODE_A, 0);
        hard(h, KeyEvent.KEYCODE_SPACE, 0);    // space converts: a candidate is focused
        assertNotNull(h.ime.getcandView().getFocusedCandidate());
        // Enter with a focused candidate commits it and empties the reading.
        hard(h, KeyEvent.KEYCODE_ENTER, 0);
        assertEquals(0, h.ime.getmComposingText().size(1));
    }

    @Test
    public void hardwareKeyboardShowsTheIndicatorRow() {
        android.content.res.Resources r = RuntimeEnvironment.getApplication().getResources();
        // A copy of the app's configuration with a hardware keyboard present. It is applied before
        // the harness so the input view is built for it.
        android.content.res.Configuration c = new android.content.res.Configuration(r.getConfiguration());
        c.hardKeyboardHidden = android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO;
        r.updateConfiguration(c, r.getDisplayMetrics());
        ImeHarness h = new ImeHarness();
        android.widget.TextView mode = h.inputView.findViewById(R.id.mode), shift = h.inputView.findViewById(R.id.shift);
        assertTrue(shown(mode, h.inputView));
        // The indicator row is shown and the soft keyboard view is not.
        assertFalse(shown(h.keyboard().getKeyboardView(), h.inputView));
        mode.performClick();                   // a tap on the mode, before any key, switches to half alphabet
        assertEquals(DefaultSoftKeyboard.KEYMODE_JA_HALF_ALPHABET, h.keyboard().getKeyMode());
        // Shift's indicator colour is read before, during and after a Shift press. The test checks
        // only that it changes and changes back, not any particular colour.
        int off = shift.getCurrentTextColor();
        h.ime.onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, KeyEvent.META_SHIFT_ON));
        assertTrue(off != shift.getCurrentTextColor());
        h.ime.onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(off, shift.getCurrentTextColor());
        // In half alphabet the service does not consume a plain hardware A.
        assertFalse(h.ime.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        // After the switch, the mode label names half alphabet.
        assertEquals(String.valueOf(mode.getText()), r.getString(R.string.key_12key_switch_half_alphabet));
    }

    @Test
    public void fullScreenShowsTheExtractViewWithGo() {
        // Full screen in portrait is turned on before the harness is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("full_port", true).commit();
        ImeHarness h = new ImeHarness();
        set(h, "abc", 3);
        // showWindow(true), and the idle after it, bring up the window in full screen with the
        // extract view.
        h.ime.showWindow(true);
        ImeHarness.idle();
        assertTrue(h.ime.isFullscreenMode() && h.ime.isExtractViewShown());
        View root = h.ime.getWindow().getWindow().getDecorView();
        // The extract editor shows the editor's text.
        assertEquals("abc", ((android.widget.TextView) root.findViewById(android.R.id.inputExtractEditText)).getText().toString());
        List<Integer> acts = new ArrayList<>();
        h.edit.setOnEditorActionListener((v, a, e) -> acts.add(a));
        android.widget.Button go = root.findViewById(R.id.exButton);
        assertEquals("Go", go.getText().toString());
        h.tap(-202);
        h.send(-124);                          // the outside-candidate popup shows below the extract view
        View pop = h.keyboard().mCanPop.getContentView().getRootView();
        // Expected y of the popup: the height of the Go button's parent row plus the height of the
        // candidates view.
        int below = ((View) go.getParent()).getHeight() + h.ime.mCandidatesViewManager.getCurrentView().getHeight();
        assertEquals(below, ((android.view.WindowManager.LayoutParams) pop.getLayoutParams()).y);
        go.performClick();
        ImeHarness.idle();
        // The Go button sends an editor action to the editor, and the listener records 6.
        assertEquals("[6]", acts.toString());
    }

    /**
     * Down and up share one timestamp and one meta state. The idle lets posted work finish before
     * the next key.
     */
    static void hard(ImeHarness h, int code, int meta) {
        long t = SystemClock.uptimeMillis();
        h.ime.onKeyDown(code, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0, meta));
        h.ime.onKeyUp(code, new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0, meta));
        ImeHarness.idle();
    }

    @Test
    public void keyFeedbackAndPreviews() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_vibration", true).putBoolean("key_sound", true).commit();
        // Robolectric's media player needs media info for each source it loads. Every source here
        // gets a 100 ms duration and no preparation delay, so the key sound can play.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(d -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        ImeHarness h = new ImeHarness();
        h.ime.showWindow(true);                // the input view in its window, where previews can show
        ImeHarness.idle();
        DefaultSoftKeyboard k = h.keyboard();
        KeyboardView v = k.getKeyboardView();
        android.os.Vibrator vib = (android.os.Vibrator) h.ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // The down alone starts the vibration and the sound and shows the flick preview.
        v.dispatchTouchEvent(ev(v, -202, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(shadowOf(vib).isVibrating());
        assertTrue(k.mSound.isPlaying());
        assertEquals(View.VISIBLE, k.mPop.getVisibility());   // flick preview of the key
        v.dispatchTouchEvent(ev(v, -202, MotionEvent.ACTION_MOVE, 20, -80, 0));
        assertEquals(View.VISIBLE, k.mPop.getVisibility());
        // Released 80 px above the centre, which is an up-flick: it types き and hides the preview.
        v.dispatchTouchEvent(ev(v, -202, MotionEvent.ACTION_UP, 40, -80, 0));
        ImeHarness.idle();
        assertEquals(View.INVISIBLE, k.mPop.getVisibility());
        assertEquals("き", h.text());
        h.popup(-114, -104);                   // key preview on QWERTY
        // The same view object now holds the QWERTY sheet, so ev finds the q key in it.
        v.dispatchTouchEvent(ev(v, 'q', MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The latest popup window the app created is the key preview.
        android.widget.PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        assertEquals("q", ((android.widget.TextView) pw.getContentView()).getText().toString());
        v.dispatchTouchEvent(ev(v, 'q', MotionEvent.ACTION_UP, 40, 0, 0));
        // The up hides the preview.
        assertFalse(pw.isShowing());
    }

    @Test
    public void closeButtonLabelIsPaintedOnce() {
        ImeHarness h = new ImeHarness();
        android.graphics.Bitmap[] b = new android.graphics.Bitmap[2];
        for (int i = 0; i < 2; i++) {
            // A fresh button on each pass: the first with a label resource, the second with none.
            CandCloseButton c = new CandCloseButton(h.activity);
            c.setBackgroundColor(android.graphics.Color.WHITE);
            c.mtextColor = android.graphics.Color.TRANSPARENT;   // its own paint leaves no mark
            c.mresid = i == 0 ? R.string.key_yasita : 0;
            c.setLayoutParams(new android.view.ViewGroup.LayoutParams(80, 80));
            c.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
            c.layout(0, 0, 80, 80);
            b[i] = android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888);
            c.draw(new android.graphics.Canvas(b[i]));
            // Drawn twice onto the same bitmap, so a label painted only on a later pass would show
            // as well.
            c.draw(new android.graphics.Canvas(b[i]));
        }
        assertTrue(b[0].sameAs(b[1]));         // so nothing else drew the label
    }

    /** Stands in for the system end of requestHideSelf: records the flags of each request. */
    static void systemHides(ImeHarness h, List<Integer> hides) throws Exception {
        // The interface is loaded by name, since it is internal to the platform.
        Class<?> ops = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
        // hideMySoftInput records its flags from argument 1 and completes the future in argument
        // 3, so the service waiting on it can go on. Every other call returns null.
        Object proxy = java.lang.reflect.Proxy.newProxyInstance(ops.getClassLoader(), new Class<?>[] {ops}, (p, m, a) -> {
            if (m.getName().equals("hideMySoftInput")) {
                hides.add((Integer) a[1]);
                ((java.util.concurrent.CompletableFuture<?>) a[3]).complete(null);
            }
            return null;
        });
        // The proxy replaces the operations held in the service's mPrivOps, through the set method
        // of its mOps holder, so hide requests reach the list.
        java.lang.reflect.Field f = android.inputmethodservice.InputMethodService.class.getDeclaredField("mPrivOps");
        f.setAccessible(true);
        Object priv = f.get(h.ime);
        java.lang.reflect.Field o = priv.getClass().getDeclaredField("mOps");
        o.setAccessible(true);
        Object holder = o.get(priv);
        java.lang.reflect.Method set = holder.getClass().getDeclaredMethod("set", ops);
        set.setAccessible(true);
        set.invoke(holder, proxy);
    }

    @Test
    public void hideKeyAndSettingsKey() throws Exception {
        ImeHarness h = new ImeHarness();
        h.hold(-216, 0, -200);                 // enter held up: settings
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenWnnControlPanelJAJP.class.getName(), i.getComponent().getClassName());
        // NEW_TASK is set because the activity is started from the service, which is not an
        // activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        List<Integer> hides = new ArrayList<>();
        // Installed before the hold on the hide gesture, so that request is recorded.
        systemHides(h, hides);
        h.hold(-216, -200, 0);                 // enter held left: hide
        // Exactly one request, with flags 0.
        assertEquals("[0]", hides.toString());
    }
}
