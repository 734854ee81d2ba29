/*
 * Exercises the dictionary tool screens, where words are added, edited, deleted, bulk-registered
 * and capped, and checks the typed candidates that result. Screens are chained the way Android
 * chains them: follow takes the intent an activity started last and builds that activity with it.
 * rows reads a list screen through the "r" and "c" map keys of its adapter. setUp makes AsyncTask
 * work run at once on the calling thread, so a registration is stored when the click returns; its
 * posted results still need ImeHarness.idle. Several tests stop the input method first so that the
 * screens must create their own.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsListEN;
import com.obtelix.net.aiuopenwnn.EN.UserDictionarydicEditEN;
import com.obtelix.net.aiuopenwnn.JAJP.UserDictionaryToolsListJAJP;
import com.obtelix.net.aiuopenwnn.JAJP.UserDictionarydicEditJAJP;
import com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsEdit;
import com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsList;
import com.obtelix.net.aiuopenwnn.Symbol.UserDictionarydicEditSymbol;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J22 word lists and J23 bulk registration, through the dictionary tool screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Replaced by a new harness whenever a test needs the input method to read the dictionaries
     * again.
     */
    private ImeHarness h;

    @Before
    public void setUp() {
        h = new ImeHarness();
        // Runnable::run executes each AsyncTask body directly, so background work is finished by
        // the time performClick returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Starts the screen the activity started last, as Android would. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Activity a) throws Exception {
        // This fails with a NullPointerException if the activity started nothing since the last
        // call.
        Intent i = shadowOf(a).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
    }

    private static Activity click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        ImeHarness.idle();
        return a;
    }

    /** The rows of a list screen as "reading/word". */
    @SuppressWarnings("unchecked")
    private static List<String> rows(Activity l) {
        ListView v = l.findViewById(R.id.list_words);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            // Each adapter item is a map whose "r" entry is the reading and whose "c" entry is the
            // word.
            Map<String, String> m = (Map<String, String>) v.getAdapter().getItem(i);
            out.add(m.get("r") + "/" + m.get("c"));
        }
        return out;
    }

    /** Add (or, from a row, edit) through the edit screen: fill both fields, OK. */
    private static Activity save(Activity edit, String read, String cand) throws Exception {
        ((TextView) edit.findViewById(R.id.edit_read)).setText(read);
        ((TextView) edit.findViewById(R.id.edit_candidate)).setText(cand);
        // The edit screen is returned, not the list, so the caller can check that it finished and
        // then follow it.
        return click(edit, R.id.edit_ok);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wordListsAddEditDeleteEachInItsOwnDictionary() throws Exception {
        Class<?>[] lists = {UserDictionaryToolsListJAJP.class, UserDictionaryToolsListEN.class, SymbolDictionaryToolsList.class};
        String[][] words = {{"あ", "亜空間"}, {"ab", "abcde"}, {"あ", "(=^.^=)"}};
        // With the input method destroyed, each screen has to open its dictionary itself.
        h.ime.onDestroy(); // the input method not running: the screens make their own
        for (int n = 0; n < 3; n++) {
            @SuppressWarnings("unchecked")
            Activity list = start((Class<Activity>) lists[n], new Intent());
            assertEquals(List.of(), rows(list));
            Activity edit = follow(click(list, R.id.list_add));
            save(edit, words[n][0], words[n][1]);
            assertTrue(edit.isFinishing());
            Activity back = follow(edit);
            // The list the finished edit screen starts again shows exactly the one word just
            // saved.
            assertEquals(List.of(words[n][0] + "/" + words[n][1]), rows(back));
            // a duplicate and an empty field are refused
            Activity again = follow(click(back, R.id.list_add));
            save(again, words[n][0], words[n][1]);
            assertEquals(again.getString(R.string.user_dictionary_edit_duplicate), toast());
            save(again, words[n][0], "");
            assertEquals(again.getString(R.string.user_dictionary_edit_empty), toast());
            // The refused saves keep the edit screen open, and the instance now in use is one the
            // screens made, not h.ime.
            assertTrue(!again.isFinishing() && OpenWnnJAJP.getInstance() != h.ime);
        }
        // the words are offered while typing their reading
        h = new ImeHarness();
        h.tap(-201);
        assertTrue(h.candidates().toString(), h.candidates().contains("亜空間"));
        h.touch(-222, 60, 0); // the face-mark list of the reading
        assertEquals("(=^.^=)", h.candidates().get(0));
        // edit then delete the Japanese word from its row
        Activity list = start(UserDictionaryToolsListJAJP.class, new Intent());
        ((ListView) list.findViewById(R.id.list_words)).performItemClick(null, 0, 0);
        // Item 0 of the row's menu opens the edit screen, and item 1 deletes the word; both are
        // used below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Activity edit = follow(list);
        assertEquals("亜空間", ((TextView) edit.findViewById(R.id.edit_candidate)).getText().toString());
        // Saving from a row replaces that word instead of adding a second one.
        list = follow(save(edit, "あ", "亜"));
        assertEquals(List.of("あ/亜"), rows(list));
        ((ListView) list.findViewById(R.id.list_words)).performItemClick(null, 0, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(List.of(), rows(list));
        // the other two dictionaries kept their words
        assertEquals(List.of("ab/abcde"), rows(start(UserDictionaryToolsListEN.class, new Intent())));
        assertEquals(List.of("あ/(=^.^=)"), rows(start(SymbolDictionaryToolsList.class, new Intent())));
    }

    @Test
    public void faceMarkScreensOpenWithoutTheInputMethod() throws Exception {
        h.ime.onDestroy();
        // the edit screen brought back on its own, as after a restart of the process
        save(start(SymbolDictionaryToolsEdit.class, new Intent()), "にこ", "(^_^)");
        // A new instance is created and destroyed again, so the list can only show what was kept
        // in storage.
        new ImeHarness().ime.onDestroy();
        assertEquals(List.of("にこ/(^_^)"), rows(start(SymbolDictionaryToolsList.class, new Intent())));
    }

    @Test
    public void wordsAddedOneByOneAreOfferedByTheirPrefix() throws Exception {
        Activity list = start(UserDictionaryToolsListJAJP.class, new Intent());
        for (String w : "ひまわり/向日葵 かざぐるま/風車 ひまつぶし/暇潰し".split(" ")) {
            // Each pass goes list, then add, then edit screen, then save, and keeps the list that
            // the save starts.
            list = follow(save(follow(click(list, R.id.list_add)), w.split("/")[0], w.split("/")[1]));
        }
        h.tap(-206, -206, -207);
        assertTrue(h.candidates().toString(), h.candidates().containsAll(List.of("向日葵", "暇潰し")));
    }

    /** Registers the box's text (with the given expression, null: the default) and returns the list it goes back to. */
    private static Activity register(Activity dic, String text, String reg) throws Exception {
        // A null argument leaves the box as it is, whether it was filled by a file, by another app
        // or by the default expression.
        if (text != null) ((TextView) dic.findViewById(R.id.csvtext)).setText(text);
        if (reg != null) ((TextView) dic.findViewById(R.id.regextext)).setText(reg);
        return follow(click(dic, R.id.inButton));
    }

    private static File file(String name, String text, String enc) throws Exception {
        // The file is written into the app's files folder in the given encoding, so the Shift_JIS
        // case really has to be decoded.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(text.getBytes(enc));
        }
        return f;
    }

    @Test
    public void bulkRegistrationFromTextFileAndOtherApps() throws Exception {
        // typed into the box opened from the Japanese list
        Activity list = start(UserDictionaryToolsListJAJP.class, new Intent());
        Activity dic = follow(click(list, R.id.list_in));
        assertTrue(dic instanceof UserDictionarydicEditJAJP);
        // Comma and space both separate reading from word, and the list shows the rows ordered by
        // reading.
        assertEquals(List.of("あした/明日", "いぬ/犬"), rows(register(dic, "いぬ,犬\nあした 明日\n", null)));
        h = new ImeHarness();
        h.tap(-201);
        assertTrue(h.candidates().toString(), h.candidates().contains("明日"));
        // a Shift_JIS file chosen from the face-mark list, into the face-mark dictionary
        File sj = file("kao.txt", "にこ\t(^_^) 顔文字\nえがお,(^o^)\n", "Shift_JIS"); // its trailing label dropped
        list = start(SymbolDictionaryToolsList.class, new Intent());
        ((FileOpenDialogListener) list).onFileSelected(sj);
        OpenWnnControlPanelDic cpd = (OpenWnnControlPanelDic) follow(list);
        ((ListPreference) cpd.findPreference("txt_code")).setValue("Shift_JIS");
        Preference face = cpd.findPreference("dic_face");
        face.getOnPreferenceClickListener().onPreferenceClick(face);
        dic = follow(cpd);
        assertTrue(dic instanceof UserDictionarydicEditSymbol);
        ImeHarness.idle();
        // The box shows each line of the file ending in \r\n.
        assertEquals("にこ\t(^_^)\r\nえがお,(^o^)\r\n", ((TextView) dic.findViewById(R.id.csvtext)).getText().toString());
        assertEquals(List.of("えがお/(^o^)", "にこ/(^_^)"), rows(register(dic, null, null)));
        // a file (VIEW, no encoding given: UTF-8) and a text (SEND) from another app, into the English dictionary
        dic = start(UserDictionarydicEditEN.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file("en.txt", "gm good morning\n", "UTF-8"))));
        ImeHarness.idle();
        register(dic, null, null);
        dic = start(UserDictionarydicEditEN.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "ty thank you"));
        assertEquals(List.of("gm/good morning", "ty/thank you"), rows(register(dic, null, null)));
        // the English words are offered while typing their reading in the half alphabet mode
        h.tap(-114);
        h.ime.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, 'g'));
        assertTrue(h.candidates().toString(), h.candidates().contains("good morning"));
        // The English and face-mark registrations left the Japanese dictionary exactly as it was.
        assertEquals(List.of("あした/明日", "いぬ/犬"), rows(start(UserDictionaryToolsListJAJP.class, new Intent())));
    }

    @Test
    public void splittingLengthLimitsAndSizeCap() throws Exception {
        Intent in = new Intent("ACTION_IN");
        // Exactly 30 letters; adding ま makes 31, which is over the reading limit.
        String w30 = "あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほ";
        // one field a line: the word is its own reading; the 31-letter reading is skipped
        register(start(UserDictionarydicEditJAJP.class, in), "ほし\n" + w30 + "\n" + w30 + "ま\n", null);
        // a (...) expression, mistyped first: the screen says so and stays
        Activity dic = start(UserDictionarydicEditJAJP.class, in);
        ((TextView) dic.findViewById(R.id.csvtext)).setText("そら=空\nうみ=海\n");
        ((TextView) dic.findViewById(R.id.regextext)).setText("(\\S+)=(\\S+");
        click(dic, R.id.inButton);
        assertEquals(dic.getString(R.string.user_dictionary_regex_error), toast());
        // The same screen is kept and registered again with the corrected expression.
        List<String> got = rows(register(dic, null, "(\\S+)=(\\S+)"));
        assertEquals(List.of(w30 + "/" + w30, "うみ/海", "そら/空", "ほし/ほし"), got);
        // the edit screen cuts the fields at the limits
        Activity edit = follow(click(start(SymbolDictionaryToolsList.class, new Intent()), R.id.list_add));
        // A 31-letter reading is cut to w30 by the edit screen instead of being refused.
        save(edit, w30 + "ま", "x");
        assertEquals(List.of(w30 + "/x"), rows(follow(edit)));
        // the size cap the settings set (usermax): registration stops there and the list refuses to add
        OpenWnnDictionaryImpl.setMax(5);
        UserDictionaryToolsList.setMax(5);
        try {
            // Four words are already stored, so under a cap of 5 ゆき is added as the fifth and あめ
            // is not.
            Activity list = register(start(UserDictionarydicEditJAJP.class, in), "ゆき\nあめ\n", null);
            assertEquals(5, rows(list).size());
            assertTrue(rows(list).contains("ゆき/ゆき"));
            click(list, R.id.list_add);
            assertEquals(list.getString(R.string.user_dictionary_full), toast());
            // A full dictionary shows a toast and starts no edit screen.
            assertEquals(null, shadowOf(list).getNextStartedActivity());
        } finally {
            OpenWnnDictionaryImpl.setMax(30000);
            UserDictionaryToolsList.setMax(30000);
        }
    }

    @Test
    public void leavingWhileRegisteringKeepsTheWords() throws Exception {
        ActivityController<UserDictionarydicEditJAJP> c =
                Robolectric.buildActivity(UserDictionarydicEditJAJP.class, new Intent("ACTION_IN")).setup();
        ((TextView) c.get().findViewById(R.id.csvtext)).setText("ねこ,猫\n");
        // With the executor running the task at once, only its posted progress and end are still
        // pending.
        c.get().findViewById(R.id.inButton).performClick();   // its progress and its end still to come
        c.pause();                                            // the user leaves
        ImeHarness.idle();
        // Nothing is started after the user has left, yet the next line shows the word was stored.
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        assertEquals(List.of("ねこ/猫"), rows(start(UserDictionaryToolsListJAJP.class, new Intent())));
    }

    @Test
    public void wordsFromAnIndexToTheEnd() {
        com.obtelix.net.aiuopenwnn.JAJP.OpenWnnEngineJAJP e = h.ime.mConverterJAJP;
        e.addWord(new WnnWord("亜", "あ"));
        e.addWord(new WnnWord("井", "い"));
        // The first argument is the start index, here 1. The assertions expect every word from
        // that index to the end, which here is only 井.
        WnnWord[] w = e.getUserDictionaryWords(1, 0);
        assertEquals(1, w.length);
        assertEquals("井", w[0].candidate);
    }
}
