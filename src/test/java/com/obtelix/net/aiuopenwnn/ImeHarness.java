/*
 * Drives the input method under Robolectric the way the system would, so tests can work it through
 * its real views. The constructor builds an activity holding one focused EditText and creates the
 * OpenWnnJAJP service, then start binds the service to that editor and builds its views. Tests
 * then send touch events to the shown keyboard view, call its listener directly, or tap a popup
 * keyboard, and read the result back from the editor text or the candidate buttons. Every action
 * ends with idle, so work posted to the main looper is done before the test checks anything.
 */
package com.obtelix.net.aiuopenwnn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Runs the input method as Android does: service created, bound to an editor, its views shown. */
public class ImeHarness {
    public final Activity activity;
    public final EditText edit;
    public final OpenWnnJAJP ime;
    public View inputView;
    public View candidatesView;

    public ImeHarness() {
        // setup() takes the activity through its whole start-up, so the editor can be attached to
        // the window and focused.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        edit = new EditText(activity);
        // The id is passed on as the EditorInfo fieldId in start, so it must be set before start
        // runs.
        edit.setId(1);
        activity.setContentView(edit);
        edit.requestFocus();
        edit.getViewRootImpl().windowFocusChanged(true); // the editor's window has focus, as on a device
        // Only create() is run on the service; binding it to the editor is left to start, not to
        // the service lifecycle.
        ime = Robolectric.buildService(OpenWnnJAJP.class).create().get();
        start();
    }

    /** Binds the service to the editor and shows its input and candidate views. */
    public void start() {
        // A fresh EditorInfo on each call; onCreateInputConnection fills in the editor's options
        // and returns the connection that startInput hands to the service.
        EditorInfo ei = new EditorInfo();
        ei.inputType = InputType.TYPE_CLASS_TEXT;
        InputConnection ic = edit.onCreateInputConnection(ei);
        ei.packageName = activity.getPackageName(); // the system names the editor's app and field
        ei.fieldId = edit.getId();
        // startInput is called on this interface, as the system calls it, rather than on the
        // service's own callbacks.
        android.view.inputmethod.InputMethod im = ime.onCreateInputMethodInterface();
        // The token is set before startInput and before any view is built, so the service's window
        // already has one when input starts, as on a device.
        attachToken();
        im.startInput(ic, ei);
        // The views are built in the order the system asks for them: candidates first, then input.
        // The candidates view may be null.
        candidatesView = ime.onCreateCandidatesView();
        inputView = ime.onCreateInputView();
        // The host frame is never attached to a window; it only gives each view a parent. A view
        // that already has a parent is left alone, since a view can have only one.
        FrameLayout host = new FrameLayout(activity);
        if (candidatesView != null && candidatesView.getParent() == null) host.addView(candidatesView);
        if (inputView.getParent() == null) host.addView(inputView);
        // false marks this as a first start, not a restart of the same editor.
        ime.onStartInputView(ei, false);
        // Runs what the calls above posted to the main looper, so the views are settled when start
        // returns.
        idle();
    }

    /** What the system does when it binds an input method: hands its window a token. */
    private void attachToken() {
        try {
            android.os.Binder token = new android.os.Binder();
            // Sets private fields of InputMethodService by reflection: the window's setToken gets
            // a new Binder, and mToken gets the same Binder, so both hold one token. A missing
            // field or method fails the test with an AssertionError.
            java.lang.reflect.Field w = android.inputmethodservice.InputMethodService.class.getDeclaredField("mWindow");
            w.setAccessible(true);
            Object window = w.get(ime);
            java.lang.reflect.Method set = window.getClass().getDeclaredMethod("setToken", android.os.IBinder.class);
            set.setAccessible(true);
            set.invoke(window, token);
            java.lang.reflect.Field t = android.inputmethodservice.InputMethodService.class.getDeclaredField("mToken");
            t.setAccessible(true);
            t.set(ime, token);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs the tasks that are already due on the main looper without moving its clock. Delayed
        // tasks stay queued until a caller advances time, as popup does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public DefaultSoftKeyboard keyboard() {
        // Throws ClassCastException when the service's input view manager is any other class.
        return (DefaultSoftKeyboard) ime.mInputViewManager;
    }

    /** The key with this code on the shown keyboard. */
    public Keyboard.Key key(int code) {
        // Compares only the first code of each key and returns the first match, so a key that
        // lists this code in a later place is not found.
        for (Keyboard.Key k : keyboard().getKeyboardView().getKeyboard().getKeys()) {
            if (k.codes[0] == code) return k;
        }
        throw new AssertionError("no key " + code);
    }

    /** A touch on the key: down, an optional move by (dx, dy), up. */
    public void touch(int code, int dx, int dy) {
        touch(code, dx, dy, 20);
    }

    /** A flick held past the hold time (kidou_time) before the finger moves by (dx, dy). */
    public void hold(int code, int dx, int dy) {
        touch(code, dx, dy, 1000);
    }

    /**
     * Key positions leave out the view's padding, so it is added: a key at x 100, 60 wide, with
     * padding 8 is touched at 138. Down comes at t, the move at t+moveAt and the up 20 ms later,
     * so touch gives 20 and 40 ms and hold gives 1000 and 1020 ms. These gaps exist only in the
     * event times, because the looper clock is not moved.
     */
    private void touch(int code, int dx, int dy, long moveAt) {
        View v = keyboard().getKeyboardView();
        Keyboard.Key k = key(code);
        float x = k.x + k.width / 2f + v.getPaddingLeft(), y = k.y + k.height / 2f + v.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // With no offset no move is sent and the view sees a plain tap. The up still lands at the
        // offset point.
        if (dx != 0 || dy != 0) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + moveAt, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + moveAt + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Long-presses a key and taps a key of the popup keyboard it opens. */
    public void popup(int code, int popCode) {
        BaseKeyboardView v = (BaseKeyboardView) keyboard().getKeyboardView();
        Keyboard.Key k = key(code);
        float x = k.x + k.width / 2f + v.getPaddingLeft(), y = k.y + k.height / 2f + v.getPaddingTop();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the looper clock one second lets the long-press timer posted by the down fire and
        // open the popup keyboard.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Read again after the clock has moved, so the up is stamped after the long press and not
        // at the time of the down.
        t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The popup keyboard's view is found by its id in the popup window's content.
        tap((KeyboardView) v.mPopupKeyboard.getContentView().findViewById(R.id.keyboardview), popCode);
    }

    /** A tap on the key with this code of a keyboard view: the shown sheet or a popup keyboard. */
    public static void tap(KeyboardView v, int code) {
        for (Keyboard.Key k : v.getKeyboard().getKeys()) {
            if (k.codes[0] == code) {
                float x = k.x + k.width / 2f + v.getPaddingLeft(), y = k.y + k.height / 2f + v.getPaddingTop();
                long t = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // 40 ms between down and up, with no move in between and no change to the clock.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
                idle();
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /** A key the shown sheet lacks, through the view's listener as the view calls it. */
    public void send(int code) {
        DefaultSoftKeyboard l = keyboard();
        // The arrays of key codes are passed as null. The three calls come in the order a real
        // touch produces them.
        l.onPress(code, null);
        l.onKey(code, null);
        l.onRelease(code, null);
        idle();
    }

    public void tap(int... codes) {
        // Each code is its own tap, with its own idle, taken in order.
        for (int c : codes) touch(c, 0, 0);
    }

    /** The texts of the candidate buttons shown. */
    public java.util.List<String> candidates() {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(ime.mCandidatesViewManager.getCurrentView(), out);
        return out;
    }

    private static void collect(View v, java.util.List<String> out) {
        // Depth-first, each parent before its children and children in index order, so the list
        // follows the view tree.
        if (v instanceof CandidateViewButton) out.add(((CandidateViewButton) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    public String text() {
        return edit.getText().toString();
    }

    /** Writes a PNG of the view. */
    public static void png(View v, String path) throws Exception {
        android.util.DisplayMetrics dm = v.getResources().getDisplayMetrics();
        // The width is always exactly the display width. The height is left unspecified only when
        // the view has no parent but its root view is some other view; otherwise it may take at
        // most the display height.
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                v.getParent() == null && v.getRootView() != v
                        ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        : View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
        // At least 1 pixel high, because createBitmap rejects a height of zero.
        v.layout(0, 0, v.getMeasuredWidth(), Math.max(1, v.getMeasuredHeight()));
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        idle(); // the keyboard view draws its keys into its buffer on the pass after a layout
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
