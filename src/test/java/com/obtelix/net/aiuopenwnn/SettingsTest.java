/*
 * Drives the settings screen under Robolectric the way a user does, by tapping its list entries,
 * dialog buttons and list rows, and then checks three things: the shared preferences, the static
 * word limits, and the keyboard the input method builds next. Each helper finds its target by
 * identity or label and drains the main looper with ImeHarness.idle after every tap, so dialogs
 * and posted results have settled before the next step. Tests write images, icon folders and
 * keyboard XML into external storage for the screen's pickers to list. Dictionary words go through
 * OpenWnnJAJP events, so an input method instance must exist first. The static state of the
 * singleton, the picker flag and both limits is reset around each test.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsListEN;
import com.obtelix.net.aiuopenwnn.Symbol.OpenWnnDicSymbol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

/** J16-J21: the entries of the settings screen, tapped as a user taps them (issue 6). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SettingsTest.Picker.class)
public class SettingsTest {
    /** Notes that the input-method picker was asked for. */
    @Implements(InputMethodManager.class)
    public static class Picker extends ShadowInputMethodManager {
        /**
         * Set by the shadow and never cleared in this class; only one test reads it, and only to
         * assert that it became true.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    /**
     * The folder the screen's file pickers list, and where the backup entries write under AIU, so
     * the files a test writes here are the rows it can pick.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * The same store the screen's entries write and the keyboard reads, so a value asserted here
     * is what the input method will see.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** No input method left from another test: the screen makes its own unless a test starts one. */
    @Before
    public void noIme() throws Exception {
        // The field is private and static: setAccessible is required, and set is given a null
        // target.
        Field f = OpenWnnJAJP.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The size limit is static: back to its default for the other tests. */
    @After
    public void defaultLimit() {
        // Both limits are restored together, because the usermax entry moves them both and later
        // tests compare each one against 30000.
        OpenWnnDictionaryImpl.setMax(30000);
        UserDictionaryToolsList.setMax(30000);
    }

    /**
     * setup() takes the activity through create, start and resume, so the preference list and its
     * root adapter are filled before click searches them.
     */
    private static OpenWnnControlPanelJAJP open() {
        return Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup().get();
    }

    /** Taps the entry in the screen's list. */
    private static void click(OpenWnnControlPanelJAJP cp, String key) {
        // Positions come from the root adapter rather than from preference order, because that
        // adapter is what the list view indexes. Items are matched by reference (==) to the found
        // preference.
        ListAdapter a = cp.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) == cp.findPreference(key)) {
                // Only the position matters to the list's item handling here, so a null view and
                // the position as id are enough.
                cp.getListView().performItemClick(null, i, i);
                ImeHarness.idle();
                return;
            }
        }
        // The key was not among the root adapter's items, for example because it sits inside a
        // nested screen.
        throw new AssertionError(key);
    }

    /** Taps an entry that runs on the screen's worker thread and waits until its spinner closes. */
    private static void work(OpenWnnControlPanelJAJP cp, String key) throws Exception {
        click(cp, key);
        // The dialog shown last is taken to be the spinner the entry opened; it is read before
        // polling begins.
        Dialog d = ShadowDialog.getLatestDialog();
        // The loop polls up to 500 times at 10 ms, about five seconds, idling the looper each pass
        // so the worker's result posted back to the main thread can close the spinner.
        for (int i = 0; d.isShowing() && i < 500; i++) {
            Thread.sleep(10);
            ImeHarness.idle();
        }
        // If the spinner is still open after the limit, the test fails here instead of hanging.
        assertFalse(d.isShowing());
    }

    /** Taps a button of the dialog shown last. */
    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the button's listener and any dialog it opens next finish before the caller
        // reads ShadowDialog.getLatestDialog again.
        ImeHarness.idle();
    }

    /** Confirms a dialog entry with its OK button. */
    private static void ok(OpenWnnControlPanelJAJP cp, String key) {
        // This assumes the entry opens an AlertDialog; button casts the latest dialog without
        // checking.
        click(cp, key);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the row with this label in the list dialog shown last. */
    private static void pick(String label) {
        ListView v = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < v.getCount(); i++) {
            // Rows are matched by the exact toString of the adapter item, so folder rows must be
            // given with their trailing slash, as in "icons/".
            if (label.equals(v.getItemAtPosition(i).toString())) {
                v.performItemClick(null, i, i);
                ImeHarness.idle();
                return;
            }
        }
        // No row carried this label.
        throw new AssertionError(label);
    }

    /** The keyboard shows again, as it does for the next editor. */
    private static void show(ImeHarness h) {
        EditorInfo ei = new EditorInfo();
        // A plain text editor with restarting false makes the input method lay out a keyboard from
        // the current preferences, which is how settings changes reach the later assertions.
        ei.inputType = InputType.TYPE_CLASS_TEXT;
        h.ime.onStartInputView(ei, false);
        ImeHarness.idle();
    }

    /**
     * Opens the screen, sets each entry as a user does (a list entry: the row with that label; a
     * text entry: typed in and OK; a check box: tapped) and leaves the screen.
     */
    private static void choose(String... keyAndValue) {
        ActivityController<OpenWnnControlPanelJAJP> c = Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup();
        // Arguments come in key and value pairs. A check box only needs the tap, so its value slot
        // is ignored and may be null, as in the key_top_change pair of
        // sizeAndColourChangeTheDrawnKeyboard.
        for (int i = 0; i < keyAndValue.length; i += 2) {
            click(c.get(), keyAndValue[i]);
            Preference p = c.get().findPreference(keyAndValue[i]);
            if (p instanceof ListPreference) {
                pick(keyAndValue[i + 1]);
            } else if (p instanceof EditTextPreference) {
                ((EditTextPreference) p).getEditText().setText(keyAndValue[i + 1]);
                button(DialogInterface.BUTTON_POSITIVE);
            }
        }
        // Only pause is called; the keyboard tests that follow show that pausing alone is enough
        // for the input method to pick up the changes.
        c.pause();
    }

    private static byte[] png(int color) {
        // An 8×8 image filled with one colour and saved as lossless PNG, so any pixel read back,
        // such as (1, 1), equals the colour exactly.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        return o.toByteArray();
    }

    private static void write(File f, byte[] b) throws Exception {
        // mkdirs creates nested folders such as icons/ and kbd/ before the file is opened.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(b);
        }
    }

    /** Adds a word to a dictionary (0 Japanese, 1 English, 2 face marks) as the dictionary tools do. */
    private static void add(int dic, String stroke, String cand) {
        // getInstance must be non-null, so a screen or a harness has to exist first.
        // SELECT_DICTIONARY comes first because ADD_WORD goes to whichever dictionary is selected.
        OpenWnnJAJP w = OpenWnnJAJP.getInstance();
        w.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, dic));
        w.onEvent(new OpenWnnEvent(OpenWnnEvent.ADD_WORD, new WnnWord(cand, stroke)));
    }

    /** The words of a dictionary, as the dictionary tools list them. */
    private static String words(int dic) {
        OpenWnnJAJP w = OpenWnnJAJP.getInstance();
        w.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, dic));
        StringBuilder s = new StringBuilder();
        // Candidates are joined by spaces and trimmed, so an empty dictionary yields "".
        for (WnnWord x : w.getUserDictionaryWords()) s.append(x.candidate).append(' ');
        return s.toString().trim();
    }

    /**
     * A one-row keyboard of two half-width keys: -201 takes its icon from the icon folder as
     * myicon, and -202 is labelled か. It is used as port_hiragana.xml in a custom keyboard folder.
     */
    private static final String KBD = "<Keyboard keyWidth=\"50%p\" keyHeight=\"40dp\"><Row>"
            + "<Key codes=\"-201\" keyIcon=\"@drawable/myicon\"/><Key codes=\"-202\" keyLabel=\"か\"/></Row></Keyboard>";

    /** The icon of the shown key as a pixel colour. */
    private static int icon(ImeHarness h, int code) {
        // The cast to BaseKeyboard.BaseKey exposes mIcon; pixel (1, 1) lies inside the
        // single-colour images made by png.
        return ((BaseKeyboard.BaseKey) h.key(code)).mIcon.getBitmap().getPixel(1, 1);
    }

    @Test
    public void entriesStoreWhatTheKeyboardReads() throws Exception {
        write(new File(ext, "bg.png"), png(Color.BLUE));
        write(new File(ext, "icons/myicon.png"), png(Color.GREEN));
        write(new File(ext, "kbd/port_hiragana.xml"), KBD.getBytes("UTF-8"));
        ImeHarness h = new ImeHarness();
        OpenWnnControlPanelJAJP cp = open();

        click(cp, "input_sele");
        assertTrue(Picker.shown);

        // portrait background from the image picker
        Uri uri = Uri.parse("content://pics/1");
        // The stub cursor answers "red" for every column, which the screen stores as the image
        // title.
        shadowOf(cp.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int i) { return "red"; }
            @Override public void close() { }
        });
        // The content resolver now serves a red PNG for the uri, which is what the keyboard
        // background is later checked against.
        shadowOf(cp.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(Color.RED)));
        click(cp, "kbd_bg_image_port");
        button(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(cp).getNextStartedActivityForResult().intent;
        Intent pickIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK + " image/*", pickIntent.getAction() + " " + pickIntent.getType());
        // receiveResult hands the uri back as if the gallery had returned it, and the screen
        // stores both path and title.
        shadowOf(cp).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        ImeHarness.idle();
        assertEquals(uri.toString(), pref.getString("bg_image_path_port", ""));
        assertEquals("red", pref.getString("bg_image_title_port", ""));
        // landscape background from a file
        click(cp, "kbd_bg_image_land");
        // The negative button takes the file route instead, which lists files under external
        // storage.
        button(DialogInterface.BUTTON_NEGATIVE);
        pick("bg.png");
        assertEquals(new File(ext, "bg.png").getPath(), pref.getString("bg_image_path_land", ""));
        // the folders
        click(cp, "icon_folder");
        pick("icons/");
        click(cp, "custom_ivm_folder");
        pick("kbd/");
        assertEquals(new File(ext, "kbd").getPath(), pref.getString("custom_ivm_folder_path", ""));
        // voice languages: the first one off
        click(cp, "gvoice_lang");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0,1,1,1,", pref.getString("gvoice_lang", ""));
        // size limit, in both places
        ((ListPreference) cp.findPreference("usermax")).setValue("5");
        assertEquals(5000, OpenWnnDictionaryImpl.MAX_WORDS_IN_USER_DICTIONARY);
        Field max = UserDictionaryToolsList.class.getDeclaredField("mMax");
        max.setAccessible(true);
        assertEquals(5000, max.get(null));

        // the keyboard draws them once the screen is opened again and left
        pref.edit().putBoolean("use_customized_background", true).commit();
        Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup().pause();
        show(h);
        // The custom keyboard class is used because kbd/ holds port_hiragana.xml.
        assertTrue(h.keyboard() instanceof com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardCustom);
        assertEquals(Color.GREEN, icon(h, -201));
        View sfv = h.keyboard().getCurrentView().findViewById(R.id.sfv);
        assertEquals(View.VISIBLE, sfv.getVisibility());
        // mBgBitmap is private; its red pixel shows the portrait image chosen through the picker
        // was loaded.
        Field bg = MySurfaceView.class.getDeclaredField("mBgBitmap");
        bg.setAccessible(true);
        assertEquals(Color.RED, ((Bitmap) bg.get(sfv)).getPixel(1, 1));
        // The key drawn with the green icon still types あ.
        h.tap(-201);
        assertEquals("あ", h.text());
    }

    @Test
    public void iconFolderIconsReachTheKeysTheQwertyVariantSwaps() throws Exception {
        write(new File(ext, "icons/key_12key_right_b.png"), png(Color.GREEN));
        // The two values pick a QWERTY variant whose key -217 takes an icon from the folder by
        // file name.
        pref.edit().putString("keyboard_port", "4").putString("keyboard_qt_type", "1").commit();
        ImeHarness h = new ImeHarness();
        OpenWnnControlPanelJAJP cp = open();
        click(cp, "icon_folder");
        pick("icons/");
        Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup().pause();
        show(h);
        assertEquals(Color.GREEN, icon(h, -217));
        assertEquals(null, h.key(-217).label);     // shown as ▶ only, without the sheet's 変換
    }

    @Test
    public void tidyMergesStagedWordsAndKeepsTheOthers() throws Exception {
        OpenWnnControlPanelJAJP cp = open();
        add(0, "てすと", "手巣都");
        add(1, "test", "test");
        // bulk registration stages the face marks, twice the same
        OpenWnnJAJP w = OpenWnnJAJP.getInstance();
        w.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 2));
        WnnWord t = new WnnWord("(^^)", "かお");
        // ADD_WORDS with the same word twice leaves both copies staged, as the next line shows.
        w.onEvent(new OpenWnnEvent(OpenWnnEvent.ADD_WORDS, 2, new WnnWord[] {t, t}));
        assertEquals("(^^) (^^)", words(2));
        // Tidying must collapse the two copies to one without touching the Japanese or English
        // words.
        work(cp, "db_seiri");
        assertEquals("手巣都", words(0));
        assertEquals("test", words(1));
        assertEquals("(^^)", words(2));
    }

    /** The settings screen, counting its stops. */
    public static class Watched extends OpenWnnControlPanelJAJP {
        /**
         * The count of onStop calls; settingsBackupAndRestore uses it to check how many times the
         * screen was stopped.
         */
        int stops;

        @Override
        protected void onStop() {
            super.onStop();
            stops++;
        }
    }

    @Test
    public void settingsBackupAndRestore() throws Exception {
        ImeHarness h = new ImeHarness();
        ActivityController<Watched> c = Robolectric.buildActivity(Watched.class).setup();
        Watched cp = c.get();
        pref.edit().putBoolean("full_port", true).commit();
        work(cp, "pref_backup");
        // Success is judged by the AIU folder no longer being empty; file names are not checked.
        assertTrue(new File(ext, "AIU").list().length > 0);
        pref.edit().putBoolean("full_port", false).commit();
        // full_port is cleared between backup and restore, so reading true afterwards can only
        // come from the restored settings.
        work(cp, "pref_restore");
        assertTrue(pref.getBoolean("full_port", false));
        // The screen finishes itself after restoring.
        assertTrue(cp.isFinishing());
        c.pause().stop();                      // stopped once, by Android, as it closes
        assertEquals(1, cp.stops);
        show(h);
        // The restored full_port setting reaches the running input method on its next start as
        // mFullmode.
        assertTrue(h.ime.mFullmode);
    }

    @Test
    public void dictionaryBackupAndRestore() throws Exception {
        OpenWnnControlPanelJAJP cp = open();
        add(0, "まえ", "前");
        add(2, "かお", "(^^)");
        ok(cp, "dictionary_backup");
        // Words added after the backup must be gone once the restore has run, in both
        // dictionaries.
        add(0, "あと", "後");
        add(2, "かお", "(;_;)");
        ok(cp, "dictionary_restore");
        assertEquals("前", words(0));
        assertEquals("(^^)", words(2));
    }

    @Test
    public void faceMarkDictionaryTakesWordsAfterItsBackup() {
        new ImeHarness();
        OpenWnnDicSymbol d = new OpenWnnDicSymbol();
        d.setInUseState(true);
        // Backing up leaves the dictionary unable to take words until setInUseState is called
        // again; after that the add must return 0 and store one word.
        d.backUp(1);
        d.setInUseState(true);
        assertEquals(0, d.addWordToUserDictionary(new WnnWord("(^^)", "かお")));
        assertEquals(1, d.getUserDictionaryWords(0, 0).length);
    }

    @Test
    public void eachClearEmptiesOnlyItsOwnDictionary() {
        OpenWnnControlPanelJAJP cp = open();
        add(0, "てすと", "手巣都");
        add(1, "test", "test");
        add(2, "かお", "(^^)");
        // Opening the English list leaves another dictionary selected, so each clear must select
        // its own dictionary before emptying it.
        Robolectric.buildActivity(UserDictionaryToolsListEN.class).setup(); // the English list opened last
        ok(cp, "clear_user_dictionary");
        assertEquals("", words(0));
        assertEquals("test", words(1));
        assertEquals("(^^)", words(2));
        ok(cp, "clear_symbol_dictionary");
        assertEquals("", words(2));
        assertEquals("test", words(1));
    }

    @Test
    public void customKeyboardFilesAreTakenIn() throws Exception {
        // The source file lives under AIU/xml in external storage and carries the label 取, to tell
        // it apart from KBD.
        File src = new File(ext, "AIU/xml/port_hiragana.xml");
        write(src, KBD.replace("keyLabel=\"か\"", "keyLabel=\"取\"").getBytes("UTF-8"));
        ImeHarness h = new ImeHarness();
        OpenWnnControlPanelJAJP cp = open();
        work(cp, "custom_xml_get");
        assertTrue(pref.getBoolean("custom_xml_getflag", false));
        // The source is deleted before the keyboard is built, so the label can only come from the
        // copy in the app's data folder.
        src.delete();
        assertTrue(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "port_hiragana.xml").exists());
        Robolectric.buildActivity(OpenWnnControlPanelJAJP.class).setup().pause();
        show(h);
        assertEquals("取", h.key(-202).label.toString());
    }

    @Test
    public void failuresLeaveThingsAsTheyWere() throws Exception {
        OpenWnnControlPanelJAJP cp = open();
        // restore without a backup: the settings and the words stay
        pref.edit().putBoolean("full_port", true).commit();
        add(0, "てすと", "手巣都");
        // No backup was made in this test, so the restore has nothing to apply and the word must
        // remain.
        ok(cp, "dictionary_restore");
        assertEquals("手巣都", words(0));
        work(cp, "pref_restore");
        // A failed settings restore keeps full_port as it was set just before.
        assertTrue(pref.getBoolean("full_port", false));
    }

    @Test
    public void twoTouchTypesAKanaWithTwoTaps() {
        ImeHarness h = new ImeHarness();
        // The values are the labels of the list rows, not the stored values.
        choose("keyboard_port", "2タッチ");
        show(h);
        h.tap(-202, -203);                     // the か row, then its third: く
        assertEquals("く", h.text());
        choose("kbd_2t_type", "2タッチ");
        show(h);
        h.tap(-114, -203, -207);               // half alphabet: the def row, then its second upper case
        assertEquals("くE", h.text());
    }

    @Test
    public void keyboardChoicesShowTheirSheetsAndKeys() {
        ImeHarness h = new ImeHarness();
        choose("keyboard_port", "50音");
        show(h);
        h.tap('ぬ');                           // a key per kana
        choose("kbd_num_type", "記号キーボード(AIU)");
        show(h);
        h.tap(-114, -114, '$');                // half alphabet, half number: the symbol sheet
        choose("keyboard_port", "QWERTY(種類を選ぶ)", "keyboard_qt_type", "縦 → 入力 (数字)");
        show(h);
        h.tap('1');                            // the number row of that mode
        assertEquals("ぬ$1", h.text());
        assertTrue(h.key(-101).height > h.key('q').height);    // 縦: enter two rows tall at the right edge
        choose("keyboard_qt_type", "横 → 入力");
        show(h);
        assertEquals(h.key('q').height, h.key(-101).height);   // 横: enter in the bottom row
        choose("keyboard_qt_type", "フルキー(Ctrl・Alt付き)");
        show(h);
        List<String> keys = KeysTest.keys(h);
        h.tap(-7, 'a');                        // Ctrl held: Ctrl+A
        // The recorded key events show what the Ctrl-held tap sent.
        assertEquals("[113/0, 29/12288]", keys.toString());
    }

    /** Pixels of the drawn keyboard in this colour. */
    private static int pixels(ImeHarness h, int color) throws Exception {
        // The image written to disk is only for looking at; the count comes from a fresh draw into
        // a bitmap of the view's size.
        ImeHarness.png(h.inputView, "target/settings-keyboard.png");
        Bitmap b = Bitmap.createBitmap(h.inputView.getWidth(), h.inputView.getHeight(), Bitmap.Config.ARGB_8888);
        h.inputView.draw(new android.graphics.Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                // Only exact matches count, so blended edge pixels are left out.
                if (b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    @Test
    public void sizeAndColourChangeTheDrawnKeyboard() throws Exception {
        // The default keyboard must draw no pure red, otherwise the later check would prove
        // nothing.
        assertEquals(0, pixels(new ImeHarness(), Color.RED));
        // key_top_change is a check box, hence null; ffff0000 is the ARGB hex for opaque red.
        choose("key_12height", "30", "key_top_change", null, "key_top_color", "ffff0000");
        ImeHarness h = new ImeHarness();       // the keyboard as the input method starts next
        assertEquals(30, h.key(-201).height);
        assertTrue(pixels(h, Color.RED) > 0);
    }

    @Test
    public void userLimitHoldsFromTheStart() throws Exception {
        // The row labelled 10000 is picked in the list dialog and the screen is left.
        choose("usermax", "10000");
        OpenWnnDictionaryImpl.setMax(30000);   // the limits a new start of the program begins with
        UserDictionaryToolsList.setMax(30000);
        // A new harness must read usermax from the preferences and set both limits again.
        new ImeHarness();
        assertEquals(10000, OpenWnnDictionaryImpl.MAX_WORDS_IN_USER_DICTIONARY);
        Field max = UserDictionaryToolsList.class.getDeclaredField("mMax");
        max.setAccessible(true);
        assertEquals(10000, max.get(null));
    }
}
