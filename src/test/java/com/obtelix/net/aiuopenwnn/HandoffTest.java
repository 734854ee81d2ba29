/*
 * Robolectric tests of the IME's exchanges with other apps and screens. They cover outside
 * candidates requested with an "AIU_GAPI" broadcast and answered with "AIU_CAND", replacement text
 * sent out in an Intent and returned with "AIU_MUSH", the MyEditFull full-screen editor, and the
 * AIUGvoice voice screen. ImeHarness drives the service and its keys, bind attaches it to an
 * editor, and send delivers a broadcast from an installed app that may or may not hold
 * ANSWER_PERMISSION. Each test asserts the editor text that results.
 */
package com.obtelix.net.aiuopenwnn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obtelix.net.gvoice.AIUGvoice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J13-J15: candidates and replacements from outside, the full-screen editor, voice input. */
@RunWith(RobolectricTestRunner.class)
public class HandoffTest {
    /**
     * There are two reading parts: か with candidates 下 and 可, and な with 名. Each choice replaces
     * only its own part of the reading.
     */
    private static final String JSON = "[[\"か\",[\"下\",\"可\"]],[\"な\",[\"名\"]]]";

    /** Binds the service to an editor of another app as the system does (package and field id set). */
    private static void bind(ImeHarness h, EditText e, int field) {
        // The package name and fieldId let the service tell editors apart; the replacement test
        // binds fieldId 1 and 2 to different boxes.
        EditorInfo ei = new EditorInfo();
        ei.inputType = InputType.TYPE_CLASS_TEXT;
        ei.packageName = "com.example.notes";
        ei.fieldId = field;
        h.ime.onCreateInputMethodInterface().startInput(e.onCreateInputConnection(ei), ei);
        // Running the queued work ensures the binding is complete before the test goes on.
        ImeHarness.idle();
    }

    /** Sends from another installed app, as the plug-ins do; only a holder of the answer permission is heard. */
    private static void send(ImeHarness h, Intent it) {
        send("com.example.plugin", true, it);
    }

    private static void send(String app, boolean holds, Intent it) {
        // The sender is installed as a package so the service's permission check can see it. When
        // holds is false the requested list is empty, and the single granted flag matches nothing.
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = app;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = app;
        pi.requestedPermissions = holds ? new String[] {AIUOpenWnn.ANSWER_PERMISSION} : new String[0];
        pi.requestedPermissionsFlags = new int[] {android.content.pm.PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
        try {
            // Broadcasting from the package's own context makes that app the sender.
            RuntimeEnvironment.getApplication().createPackageContext(app, 0).sendBroadcast(it);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ImeHarness.idle();
    }

    private static boolean popShown(ImeHarness h) {
        // mCanPop is the keyboard's outside-candidate popup.
        return h.keyboard().mCanPop.isShowing();
    }

    /** The button of the outside-candidate popup with this text. */
    private static View cand(ImeHarness h, String text) {
        return find(h.keyboard().mCanPop.getContentView().findViewById(R.id.baselist), text);
    }

    private static View find(ViewGroup l, String text) {
        // This is a linear search by button text; a missing text fails the test at once.
        for (int i = 0; i < l.getChildCount(); i++) {
            if (((TextView) l.getChildAt(i)).getText().toString().equals(text)) return l.getChildAt(i);
        }
        throw new AssertionError("no candidate " + text);
    }

    private static Intent started() {
        // Each call takes the next started activity, so repeated calls see later starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void outsideCandidatesCommitInPlaceOfTheirReading() {
        ImeHarness h = new ImeHarness();
        h.tap(-202, -205);
        h.send(-124);
        // The request broadcast carries the whole reading in "gapi_key", and the popup opens
        // before any answer arrives.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("AIU_GAPI", ask.getAction());
        assertEquals("かな", ask.getStringExtra("gapi_key"));
        assertTrue(popShown(h));
        send(h, new Intent("AIU_CAND").putExtra("candidate_key", JSON));
        // 可 replaces か, giving 可な; 名 then replaces な, and once every part is chosen the popup
        // closes.
        cand(h, "可").performClick();
        assertEquals("可な", h.text());
        cand(h, "名").performClick();
        assertEquals("可名", h.text());
        assertFalse(popShown(h));
        h.tap(-202);
        // Typing か again shows 可 as the first candidate, which is the choice just made.
        ViewGroup rows = h.ime.getcandView().getCurrentView().findViewById(R.id.candview_list);
        assertEquals("可", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());
        // the first button commits the first candidates of all parts
        h.tap(-205);
        send(h, new Intent("AIU_CAND").putExtra("candidate_key", JSON));
        // 下 and 名 are the first candidates, so the joined button adds 下名 after 可名.
        cand(h, "下名").performClick();
        assertEquals("可名下名", h.text());
        assertFalse(popShown(h));
        // close cancels; a late answer stays away until the next request
        h.tap(-202);
        h.send(-124);
        h.keyboard().mCanPop.getContentView().findViewById(R.id.closeButton).performClick();
        // Closing clears mGapi2 as well as hiding the popup.
        assertFalse(popShown(h) || h.ime.mGapi2);
        send(h, new Intent("AIU_CAND").putExtra("candidate_key", JSON));
        assertFalse(popShown(h));
        // The late answer is ignored, so the typed か stays as plain text after 可名下名.
        assertEquals("可名下名か", h.text());
    }

    @Test
    public void brokenBroadcastsChangeNothing() {
        ImeHarness h = new ImeHarness();
        h.tap(-202);
        // A truncated array and a pair without its candidate list are both dropped without opening
        // the popup.
        for (String bad : new String[] {"[[", "[[\"か\"]]"}) {
            send(h, new Intent("AIU_CAND").putExtra("candidate_key", bad));
            assertFalse(bad, popShown(h));
        }
        // A replacement Intent without "replace_key", or a candidate Intent without
        // "candidate_key", shows the toast "error" and leaves the text as it was.
        send(h, new Intent("AIU_MUSH").putExtra("other", "x"));
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        send(h, new Intent("AIU_CAND"));
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals("か", h.text());
    }

    @Test
    public void answersFromAnAppWithoutThePermissionAreRefused() {
        ImeHarness h = new ImeHarness();
        h.tap(-202, -205);
        h.send(-124);
        send("com.example.other", false, new Intent("AIU_CAND").putExtra("candidate_key", JSON));
        send("com.example.other", false, new Intent("AIU_MUSH").putExtra("replace_key", "X"));
        assertEquals(1, ((ViewGroup) h.keyboard().mCanPop.getContentView().findViewById(R.id.baselist)).getChildCount()); // WAIT! alone
        assertEquals("かな", h.text());
        // The refused answers changed nothing, and the same answer from a holder of the permission
        // is then accepted.
        send(h, new Intent("AIU_CAND").putExtra("candidate_key", JSON));
        cand(h, "可").performClick();
        assertEquals("可な", h.text());
    }

    @Test
    public void replacementGoesToTheEditorItWasMeantFor() {
        ImeHarness h = new ImeHarness();
        h.edit.setText("abc");
        h.edit.selectAll();
        bind(h, h.edit, 1);
        h.touch(-222, 0, -200);                // 記号 up: the mushroom key
        // The selected text goes out in "replace_key" when the key starts the outside app.
        assertEquals("abc", started().getStringExtra("replace_key"));
        EditText other = new EditText(h.activity);
        bind(h, other, 2);
        // The answer arrives while another field, fieldId 2, is bound, and that field is left
        // untouched.
        send(h, new Intent("AIU_MUSH").putExtra("replace_key", "ABC"));
        assertEquals("", other.getText().toString());
        bind(h, h.edit, 1);
        // Rebinding the field the request came from applies the stored replacement over its
        // selection.
        assertEquals("ABC", h.text());
        bind(h, other, 2);
        bind(h, h.edit, 1);
        // Binding back a second time does not apply the replacement twice.
        assertEquals("ABC", h.text());
        send(h, new Intent("AIU_MUSH").putExtra("replace_key", "!"));
        // A later answer goes straight into the bound field; with nothing selected it lands after
        // ABC.
        assertEquals("ABC!", h.text());
    }

    @Test
    public void fullScreenEditorPutsTheTextBack() {
        ImeHarness h = new ImeHarness();
        h.edit.setText("古い文");
        bind(h, h.edit, 1);
        h.hold(-219, 200, 0);                  // 戻 held right: the full-screen editor
        Intent it = started();
        // The whole text of the field goes to MyEditFull in the "alltxt" extra.
        assertEquals("古い文", it.getCharSequenceExtra("alltxt").toString());
        ActivityController<MyEditFull> c = Robolectric.buildActivity(MyEditFull.class, it).setup();
        EditText box = c.get().findViewById(R.id.myeditfull_text);
        assertEquals("古い文", box.getText().toString());
        box.setText("新しい文章");
        // Pausing the editor finishes it and writes its text back in place of the old field text,
        // not after it.
        c.pause();
        assertTrue(c.get().isFinishing());
        assertEquals("新しい文章", h.text());
    }

    /** Opens the voice screen from the voice key and plays the recognizer's answer. */
    private static AIUGvoice voice(ImeHarness h, int result, String... heard) {
        // The popup and touch select the voice key, and the started Intent must carry the voice
        // screen's action.
        h.popup(-114, -104);
        h.touch(-106, -200, 0);                // QWERTY 記号 left: the voice key
        Intent it = started();
        assertEquals("com.obtelix.net.gvoice.AIU_ACTION", it.getAction());
        AIUGvoice gv = Robolectric.buildActivity(AIUGvoice.class, it).setup().get();
        // The looper is advanced 200 ms before the recognizer request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ShadowActivity.IntentForResult ask = shadowOf(gv).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.intent.getAction());
        assertEquals("en-US", ask.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Only RESULT_OK carries results; any other code arrives with no data.
        shadowOf(gv).receiveResult(ask.intent, result, result != Activity.RESULT_OK ? null
                : new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
        return gv;
    }

    /** A touch on the view held for ms milliseconds (up, or a still move past the hold time). */
    private static void press(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A press longer than 200 ms ends with MOVE instead of UP, so the hold is seen while the
        // touch is still down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, ms > 200 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static View voiceCand(AIUGvoice gv, String text) {
        return find(gv.findViewById(R.id.baselist), text);
    }

    @Test
    public void voiceResultsBecomeCandidatesAndOkCommits() {
        ImeHarness h = new ImeHarness();
        // The gvoice_lang preference is written before the voice key is used; with it, the
        // recognizer request asks for en-US.
        h.ime.getPref().edit().putString("gvoice_lang", "0,1,1,0").commit();
        bind(h, h.edit, 1);
        AIUGvoice gv = voice(h, Activity.RESULT_OK, "good day", "今日は");
        // Short presses append candidates to the voice screen's text box. "good day" is offered as
        // "Good day", and nothing reaches the editor until OK is pressed.
        press(voiceCand(gv, "Good day"), 50);
        press(voiceCand(gv, "今日は"), 50);
        assertEquals("Good day今日は", ((TextView) gv.findViewById(R.id.gvoice_text)).getText().toString());
        assertEquals("", h.text());
        press(gv.findViewById(R.id.okButton), 50);
        assertTrue(gv.isFinishing());
        assertEquals("Good day今日は", h.text());
    }

    @Test
    public void voiceHoldCommitsAndCloseHomeOrSilenceCommitNothing() {
        ImeHarness h = new ImeHarness();
        h.ime.getPref().edit().putString("gvoice_lang", "0,1,1,0").commit();
        bind(h, h.edit, 1);
        AIUGvoice gv = voice(h, Activity.RESULT_OK, "good day");
        // Holding the single-word candidate "day" commits it at once and closes the screen.
        press(voiceCand(gv, "day"), 300);
        assertTrue(gv.isFinishing());
        assertEquals("day", h.text());
        gv = voice(h, Activity.RESULT_OK, "night");
        // Close, and likewise the system close-dialogs broadcast, each finish the screen without
        // committing anything.
        press(gv.findViewById(R.id.closeButton), 50);
        assertTrue(gv.isFinishing());
        gv = voice(h, Activity.RESULT_OK, "night");
        gv.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        ImeHarness.idle();
        assertTrue(gv.isFinishing());
        for (int r : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // A canceled result and an OK result with nothing heard both leave the candidate list
            // empty.
            gv = voice(h, r);
            assertEquals(0, ((ViewGroup) gv.findViewById(R.id.baselist)).getChildCount());
        }
        // Only the held "day" ever reached the editor.
        assertEquals("day", h.text());
    }
}
