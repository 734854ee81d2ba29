/*
 * Turns touches on the soft keyboard into flick directions and flick directions into key codes.
 * onTouch records the press point on ACTION_DOWN, and on every move and release it calls
 * mukiHantei. mukiHantei compares the finger's offset with a size threshold, stores the direction
 * in mMuki and refreshes the direction popup. During a move, holding Enter, Backspace, Reverse or
 * Undo longer than mTime sets mAction and may call onKey at once. onKey reads the direction
 * through flickSelectKey and rewrites mKeycode, mOnCode and sometimes primaryCode before handing
 * primaryCode to the parent's onKey. setPreferences fills mTime and mOneFlick; until it runs they
 * stay 0 and false.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.obtelix.net.aiuopenwnn.Keyboard;
import com.obtelix.net.aiuopenwnn.KeyboardView;
import com.obtelix.net.aiuopenwnn.R;

/**
 * In this class, flick input is supported.
 * 
 */
public class DefaultSoftKeyboardFlick extends DefaultSoftKeyboardJAJP {

    /**
     * Hold threshold in milliseconds, built by setPreferences and compared in onTouch with the
     * time since the finger went down.
     */
    private int            mTime;                          // long touch time
    /**
     * When true, mukiHantei keeps the first direction it detects for the rest of the press instead
     * of recomputing it on every move.
     */
    private boolean        mOneFlick;

    /*
     * pop up
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only a move can set this to true, so down, up and cancel events, and events from other
        // views, always return false.
        boolean ret = false;
        // Read once so every check in this call uses the same hold threshold.
        int flickTime = mTime;

        // Events from any other view are ignored and reported as not handled.
        if ( v instanceof KeyboardView ) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared to -1 so the popup comparison in mukiHantei starts over for this press.
                mPreMuki = -1;
                // Press feedback plays when the vibration timing is 1 or 2 and vibration is still
                // allowed, and separately whenever mSound is set.
                if (mVibTiming == 1 || mVibTiming == 2) {// key press
                    if (mVibOk == true) {
                        playSoundAndVibration();
                    }
                }
                if (mSound != null) { // key press
                    playSoundAndVibration();
                }
                // New press: mDown marks the press as live for the one-shot long-hold codes in
                // onKey, mAction stays clear until a hold passes mTime, and mScflag stays false
                // until the first move or release.
                mDown = true;
                mAction = false;
                mScflag = false;
                // Start point in view coordinates; mukiHantei measures every later offset from it,
                // and the offsets are reset here.
                mScevX1 = event.getX();
                mScevY1 = event.getY();
                mX = 0;
                mY = 0;
                // No direction yet, which also lets mukiHantei compute a fresh one even in
                // one-flick mode.
                mMuki = FLICK_NON;
                {
                    // Also keeps the press point in window coordinates, found by adding the
                    // keyboard view's window offset to the local position.
                    int[] loc = new int[2];
                    mKeyboardView.getLocationInWindow(loc);
                    mOnevX = loc[0] + event.getX();
                    mOnevY = loc[1] + event.getY();
                }
                // Drops any MSG_INVISIBLE still queued from an earlier release and hides the popup
                // at once, so the new press starts with no popup and no pending hide.
                mHandler.removeMessages(MSG_INVISIBLE);
                mPop.setVisibility(View.INVISIBLE);
                mPoptable = null;
                // Re-arms the single vibration that mukiHantei plays when the finger first leaves
                // the dead zone.
                mVibOk = true;
                break;
            case MotionEvent.ACTION_UP:
                // The final direction is settled from the release point before actionUp runs.
                mScflag = true;
                mukiHantei(event.getX(), event.getY());
                actionUp();
                // After a long press the hide goes through the handler as an MSG_INVISIBLE message
                // posted with zero delay from a short-lived thread; otherwise the popup is hidden
                // here directly.
                if (mPreLong) {
                    // pop image
                    Thread mPopThre = new Thread(new Runnable() {
                        public void run() { // pop image
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVISIBLE), 0);
                        }
                    });
                    mPopThre.start();
                } else { // pop image
                    mPop.setVisibility(View.INVISIBLE);
                }
                break;
            // While the finger moves, the direction is refreshed, and a few keys fire an early
            // action once the hold time has passed.
            case MotionEvent.ACTION_MOVE:
                mScflag = true;
                mukiHantei(event.getX(), event.getY());

                switch (mMuki) {
                case FLICK_NON:
                    break;
                case FLICK_HIDARI:
                    switch (mOnCode) {
                    case KEYCODE_JP12_ENTER:
                    case KEYCODE_QWERTY_ENTER:
                        {
                            // The time since the press, in milliseconds, since both values come
                            // from the same MotionEvent clock. Example: with mTime at 200, a left
                            // flick on Enter still held 250 ms after the press calls
                            // onKey(KEYCODE_JP12_ENTER) once, and mAction blocks any repeat for
                            // the rest of this press.
                            long utime = event.getEventTime();
                            long dtime = event.getDownTime();
                            long sa = utime - dtime;
                            if (sa > flickTime) {
                                if (mAction == false) {
                                    mAction = true;
                                    onKey(KEYCODE_JP12_ENTER, null);
                                    ret = true;
                                }
                            }
                        }
                        break;
                    // Backspace only arms mAction here; onKey later turns a left flick with
                    // mAction set into COMP_CLEAR instead of KEYCODE_CANCEL.
                    case KEYCODE_JP12_BACKSPACE:
                    case KEYCODE_QWERTY_BACKSPACE:
                        {
                            long utime = event.getEventTime();
                            long dtime = event.getDownTime();
                            long sa = utime - dtime;
                            if (sa > flickTime) {
                                mAction = true;
                                ret = true;
                            }
                        }
                        break;
                    }
                    break;
                // Up on Reverse, Undo or Enter works like the left case: one onKey call per press
                // after the hold time. onKey then sees mAction and mDown both set, emits the
                // long-hold code and clears mDown, so any later onKey for this press gets
                // KEYCODE_CANCEL.
                case FLICK_UE:
                    switch (mOnCode) {
                    case KEYCODE_JP12_REVERSE:
                    case KEYCODE_UNDO:
                        {
                            long utime = event.getEventTime();
                            long dtime = event.getDownTime();
                            long sa = utime - dtime;
                            if (sa > flickTime) {
                                if (mAction == false) {
                                    mAction = true;
                                    onKey(KEYCODE_JP12_REVERSE, null);
                                    ret = true;
                                }
                            }
                        }
                        break;
                    case KEYCODE_JP12_ENTER:
                    case KEYCODE_QWERTY_ENTER:
                        {
                            long utime = event.getEventTime();
                            long dtime = event.getDownTime();
                            long sa = utime - dtime;
                            if (sa > flickTime) {
                                if (mAction == false) {
                                    mAction = true;
                                    onKey(KEYCODE_JP12_ENTER, null);
                                    ret = true;
                                }
                            }
                        }
                        break;
                    }
                    break;
                // Right has an early action only for Reverse and Undo.
                case FLICK_MIGI:
                    switch (mOnCode) {
                    case KEYCODE_JP12_REVERSE:
                    case KEYCODE_UNDO:
                        {
                            long utime = event.getEventTime();
                            long dtime = event.getDownTime();
                            long sa = utime - dtime;
                            if (sa > flickTime) {
                                if (mAction == false) {
                                    mAction = true;
                                    onKey(KEYCODE_JP12_REVERSE, null);
                                    ret = true;
                                }
                            }
                        }
                        break;
                    }
                    break;
                default:
                    break;
                }


                // The result is then set by key and keyboard type. The mode key on keyboard type 2
                // reports false, and any other key on a keyboard type other than 0 reports true.
                // Other cases keep the value from the direction checks above.
                switch (mOnCode) {
                case KEYCODE_QWERTY_MODE:
                        if (getKeyboardType() == 2) {
                            ret = false;
                        }
                    break;
                default:
                    if (getKeyboardType() != 0) {
                        ret = true;
                    }
                    break;
                }
                break; 
            // A cancelled gesture just closes the popup without resolving a direction.
            case MotionEvent.ACTION_CANCEL:
                dismissPopup();
                break;
            }
        }
        return ret;
    }

    /*
     * flick direction recognition
     */
    private void mukiHantei(float x, float y) {
        // Sets mMuki from the offset between the press point and (x, y). The offset is start minus
        // current, so the signs are reversed: moving right or down gives a negative value. The
        // axis with the larger magnitude wins, and a tie picks X for mDai.
        final float mDaiSize;
        float size;

        // Runs only after a move or release has set mScflag. In one-flick mode a direction already
        // found is kept until the next ACTION_DOWN resets mMuki.
        if (mScflag == true) {
            if (mOneFlick == false || mMuki == FLICK_NON) { // judgment from start
                mX = mScevX1 - x;
                mY = mScevY1 - y;
                // Example: a press at (100, 200) with the finger now at (160, 210) gives mX = -60
                // and mY = -10, so mDai = -60. If the threshold is below 60, the direction becomes
                // FLICK_MIGI.
                if (Math.abs(mX) >= Math.abs(mY)) {
                    mDai = mX;
                }
                else {
                    mDai = mY;
                }
                
                // The function keys listed here use the threshold mHansize2; every other key uses
                // mHansize.
                switch (mOnCode) {
                case KEYCODE_JP12_DOWN:
                case KEYCODE_JP12_UP:
                case KEYCODE_JP12_DEL:
                case KEYCODE_JP12_EMOJI:
                case KEYCODE_JP12_REVERSE:
                case KEYCODE_JP12_LEFT:
                case KEYCODE_JP12_RIGHT:
                case KEYCODE_JP12_ENTER:
                case KEYCODE_JP12_SPACE:
                case KEYCODE_JP12_BACKSPACE:
                case KEYCODE_QWERTY_DEL:
                case KEYCODE_UNDO:
                case KEYCODE_QWERTY_MODE:
                case KEYCODE_QWERTY_EMOJI:
                case KEYCODE_QWERTY_ENTER:
                case KEYCODE_QWERTY_BACKSPACE:
                case CODE_HANSPE:
                case KEYCODE_CONV:
                    size = mHansize2;
                    break;

                default:
                    size = mHansize;
                    break;
                }

                mDaiSize = Math.abs(mDai);
                // Only an offset strictly beyond the threshold counts as a flick; at or below it
                // the direction is FLICK_NON.
                if (mDaiSize > size) {
                    // mVibOk is cleared after one vibration, so crossing the threshold again
                    // during the same press stays silent until ACTION_DOWN re-arms it.
                    if (mVibTiming == 1 || mVibTiming == 2) {// When vibrating: vibration is not generated continuously
                        if (mVibOk == true) {
                            playSoundAndVibration();
                            mVibOk = false;
                        }
                    }
                    // When mX and mY are equal, mDai matches both, and the later Y test wins,
                    // giving FLICK_SITA or FLICK_UE; with opposite signs only the X test matches.
                    if (mDai < 0) {// minus
                        if (mDai == mX) {
                            mMuki = FLICK_MIGI;
                        }
                        if (mDai == mY) {
                            mMuki = FLICK_SITA;
                        }
                    }
                    else {// plus
                        if (mDai == mX) {
                            mMuki = FLICK_HIDARI;
                        }
                        if (mDai == mY) {
                            mMuki = FLICK_UE;
                        }
                    }
                }
                else {// When it is within fixed value: 0 point
                    mMuki = FLICK_NON;
                }
                
                // Backspace rebuilds its popup on every call. Other keys rebuild it only when the
                // direction differs from the last one shown, which is tracked in mPreMuki.
                switch ( mOnCode ) {
                case KEYCODE_JP12_BACKSPACE:
                case KEYCODE_QWERTY_BACKSPACE:
                    makePopup2( mMuki );
                    break;
                default:
                    if ( mPreMuki != mMuki ) {
                        mPreMuki = mMuki;
                        makePopup( mMuki );
                    }
                    break;
                }
            }
        }
    }

    /**
     * Loads the flick settings after the parent's preferences. one_flick sets mOneFlick.
     * kidou_time is parsed as an integer and scaled to mTime = value * 10 + 150 milliseconds, so
     * "5" gives 200 and "0" gives 150. A stored string that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    @Override
    public void setPreferences(SharedPreferences pref, EditorInfo editor) {
        super.setPreferences(pref, editor);
        
        mOneFlick = pref.getBoolean("one_flick", false);
        
        // When no value is stored, the string resource kidou_time_id_default supplies it and goes
        // through the same scaling.
        String time = pref.getString("kidou_time",
                mWnn.getResources().getString(R.string.kidou_time_id_default));
        mTime = Integer.parseInt(time) * 10 + 150;
    }
    
    /*
     * key judgement
     */
    @Override
    public void onKey(int primaryCode, Keyboard.Key key) {
        // Resolves the key in two passes. The first switch handles function keys by mOnCode and
        // sets mkettei when it has chosen a code. When mkettei is still false, the second pass
        // handles letter keys. Most branches read the direction into fmuki with flickSelectKey and
        // reset fmuki to FLICK_NON afterwards.
        boolean mkettei = false;
        int code = primaryCode;
        int androcode = 0;

        // mKeycode starts as the incoming code and is overwritten only where a branch picks
        // another one.
        mKeycode = primaryCode;

        /* alt / ctrl key */
        if (mAltOn == 1 || mCtrlOn == 1) {
            // With Alt or Ctrl on, letters map to Android key codes: 'A' (65) minus 36 and 'a'
            // (97) minus 68 both give 29, KeyEvent.KEYCODE_A, and the following letters follow in
            // order.
            if (65 <= code && 90 >= code) { // upper-case letter
                androcode = code - 36;
            } else if (97 <= code && 122 >= code) { // lower-case letter
                androcode = code - 68;
            } else {

                // Arrow keys map to D-pad codes and other keys are looked up in ASCII_KEYCODE; a
                // code not found stays 0.
                androcode = 0;
                switch (code) {
                case KEYCODE_JP12_DOWN:
                    androcode = KeyEvent.KEYCODE_DPAD_DOWN;
                    break;
                case KEYCODE_JP12_UP:
                    androcode = KeyEvent.KEYCODE_DPAD_UP;
                    break;
                case KEYCODE_JP12_LEFT:
                    androcode = KeyEvent.KEYCODE_DPAD_LEFT;
                    break;
                case KEYCODE_JP12_RIGHT:
                    androcode = KeyEvent.KEYCODE_DPAD_RIGHT;
                    break;
                default:
                	if(ASCII_KEYCODE.containsKey(code)) {
                		androcode = ASCII_KEYCODE.get(code);
                	}
                	break;
                }
            }

            // A mapped code that sendMetaMix accepts ends the call here, without reaching the
            // parent's onKey. A zero code or a false result falls through to normal handling.
            if ((androcode != 0) && sendMetaMix(androcode, 0, 0, 0)) {
                return;
            }
        }

        // For mType 7 to 10, the first key outside the KEYCODE_JP12_0 to KEYCODE_JP12_1 range only
        // closes the popup and sets m2Flag. Unless mKoteiKbd is set, it also calls setKt(null,
        // null) and redraws all keys. The key itself is not passed on, and later keys are handled
        // normally while m2Flag stays true.
        if (!(KEYCODE_JP12_0 <= mOnCode && KEYCODE_JP12_1 >= mOnCode) && mType >= 7 && mType <= 10 && (m2Flag == false)) {
            super.dismissPopup();
            if (mKoteiKbd == false) {
                mKeyboardView.setKt(null, null);
                mKeyboardView.invalidateAllKeys();
            }
            m2Flag = true;
            return;
        } else {
            switch (mOnCode) {
            case KEYCODE_JP12_DOWN:
            case KEYCODE_JP12_UP:
                // Once a flick has set mCancel, further calls for these keys return at once and
                // never reach the parent; the same guard appears on several keys below.
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Direction values 0 to 4 leave the arrow code as it is. Any other value removes
                // the repeat callback, marks the key as non-repeating and sets mCancel.
                switch (fmuki) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_EMOJI:
                mkettei = true;
                fmuki = flickSelectKey();
                // Up opens AIU_MUSH and right opens SYM_KAO; other directions keep the plain emoji
                // code.
                switch (fmuki) {
                case FLICK_UE:
                    mKeycode = AIU_MUSH;
                    break;
                case FLICK_MIGI:
                    mKeycode = SYM_KAO;
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_REVERSE:
            case KEYCODE_UNDO:
                mkettei = true;
                fmuki = flickSelectKey();
                // Up and right give their long-hold codes only while mAction and mDown are both
                // set, which onTouch arranges after the hold time. Clearing mDown makes this
                // happen once per press, and later calls get KEYCODE_CANCEL.
                switch (fmuki) {
                case FLICK_NON:
                case FLICK_HIDARI:
                case FLICK_SITA:
                    break;
                case FLICK_UE:
                    if (mAction && mDown) {
                        mDown = false;
                        mKeycode = KEYCODE_LINETXT;
                    } else {
                        mKeycode = KEYCODE_CANCEL;
                    }
                    break;
                case FLICK_MIGI:
                    if (mAction && mDown) {
                        mDown = false;
                        mKeycode = KEYCODE_FULL;
                    } else {
                        mKeycode = KEYCODE_CANCEL;
                    }
                    break;
                default:
                    mKeycode = KEYCODE_CANCEL;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_LEFT:
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Left arrow: up is Home and down is End. Right gives a right arrow outside
                // keyboard types 2 and 3; on those types it gives End when mHomeend_flag is 1 and
                // a down arrow otherwise. A left flick stops the repeat and sets mCancel.
                switch (fmuki) {
                case FLICK_NON:
                    break;
                case FLICK_UE:
                    mKeycode = KEYCODE_KEY_HOME;
                    break;
                case FLICK_MIGI:
                    if (getKeyboardType() != 2 && getKeyboardType() != 3) {
                        mKeycode = KEYCODE_JP12_RIGHT;
                    } else if (mHomeend_flag == 1) {
                        mKeycode = KEYCODE_KEY_END;
                    } else {
                        mKeycode = KEYCODE_JP12_DOWN;
                    }
                    break;
                case FLICK_SITA:
                    mKeycode = KEYCODE_KEY_END;
                    break;
                default:
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_RIGHT:
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Mirror of the left arrow. A left flick gives a left arrow outside types 2 and 3;
                // on those types it gives End when mHomeend_flag is 2 and a down arrow otherwise.
                // A right flick stops the repeat.
                switch (fmuki) {
                case FLICK_NON:
                    break;
                case FLICK_HIDARI:
                    if (getKeyboardType() != 2 && getKeyboardType() != 3) {
                        mKeycode = KEYCODE_JP12_LEFT;
                    } else if (mHomeend_flag == 2) {
                        mKeycode = KEYCODE_KEY_END;
                    } else {
                        mKeycode = KEYCODE_JP12_DOWN;
                    }
                    break;
                case FLICK_UE:
                    mKeycode = KEYCODE_KEY_HOME;
                    break;
                case FLICK_SITA:
                    mKeycode = KEYCODE_KEY_END;
                    break;
                default:
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_ENTER:
            case KEYCODE_QWERTY_ENTER:
                if (mCancel) {
                    return;
                }
                fmuki = flickSelectKey();
                // Only left and up are decided here; each gives its literal code once per long
                // hold and KEYCODE_CANCEL otherwise. A tap, right or down keeps the Enter code,
                // and a value outside the five directions gives KEYCODE_CANCEL.
                switch (fmuki) {
                case FLICK_NON:
                case FLICK_MIGI:
                case FLICK_SITA:
                    break;
                case FLICK_HIDARI:
                    mkettei = true;
                    if (mAction && mDown) {
                        mDown = false;
                        mKeycode = 8181;
                    } else {
                        mKeycode = KEYCODE_CANCEL;
                    }
                    break;
                case FLICK_UE:
                    mkettei = true;
                    if (mAction && mDown) {
                        mDown = false;
                        mKeycode = -301;
                    } else {
                        mKeycode = KEYCODE_CANCEL;
                    }
                    break;
                default:
                    mKeycode = KEYCODE_CANCEL;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            // The half-width space key joins the space-key handling only in
            // KEYMODE_JA_HALF_ALPHABET; in other modes it leaves mkettei false.
            case CODE_HANSPE:
                if (getKeyMode() != KEYMODE_JA_HALF_ALPHABET) {
                    break;
                }
                // fall through: shared flick handling in mode 4
            case KEYCODE_JP12_SPACE:
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Left selects KEYCODE_CONV_HIDARI and leaves repeating allowed. Up, right and
                // down select their space variants and stop the repeat.
                switch (fmuki) {
                case FLICK_HIDARI:
                    mKeycode = KEYCODE_CONV_HIDARI;
                    break;
                case FLICK_UE:
                    mKeycode = KEYCODE_JP12_SPACE_UE;
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                case FLICK_MIGI:
                case FLICK_SITA:
                    mKeycode = KEYCODE_JP12_SPACE_SITA;
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_JP12_BACKSPACE:
            case KEYCODE_QWERTY_BACKSPACE:
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Left clears the composition with COMP_CLEAR only after a long hold and cancels
                // otherwise. Up cancels and stops the repeat, and right or down turns backspace
                // into KEYCODE_JP12_DEL.
                switch (fmuki) {
                case FLICK_HIDARI:
                    if (mAction && mDown) {
                        mDown = false;
                        mKeycode = COMP_CLEAR;
                        mHandler.removeCallbacks(repeatOnkey);
                        mNonrepeat = true;
                        mCancel = true;
                    } else {
                        mKeycode = KEYCODE_CANCEL;
                    }
                    break;
                case FLICK_UE:
                    mKeycode = KEYCODE_CANCEL;
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                case FLICK_MIGI:
                case FLICK_SITA:
                    mKeycode = KEYCODE_JP12_DEL;
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case ATO_ZEN_DEL:
            case MAE_ZEN_BS:
            case ZEN_CLEAR:
            case KEYCODE_CANCEL:
                // Keys from the delete popup close that popup and pass their own code through.
                dismissDelPopup();
                mkettei = true;
                mKeycode = mOnCode;
                break;
            case WORD_GROUPBY:
                fmuki = flickSelectKey();
                // Any flick turns this key into KEYCODE_CANCEL; a plain tap keeps its code.
                switch (fmuki) {
                case FLICK_NON:
                    break;
                default:
                    mKeycode = KEYCODE_CANCEL;
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_QWERTY_MODE:
                mkettei = true;
                fmuki = flickSelectKey();
                // Right gives AIU_NUM_OPEN when the incoming primaryCode was KEYCODE_JP12_LEFT,
                // since mKeycode still holds it here, and KEYCODE_QWERTY_MODE_MIGI otherwise.
                switch (fmuki) {
                case FLICK_UE:
                    mKeycode = KEYCODE_QWERTY_MODE_UP;
                    break;
                case FLICK_MIGI:
                    if (mKeycode == KEYCODE_JP12_LEFT) {
                        mKeycode = AIU_NUM_OPEN;
                    } else {
                        mKeycode = KEYCODE_QWERTY_MODE_MIGI;
                    }
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_QWERTY_EMOJI:
                mkettei = true;
                fmuki = flickSelectKey();
                // Left and down both open AIU_GVOICE; up and right match the 12-key emoji key.
                switch (fmuki) {
                case FLICK_HIDARI:
                    mKeycode = AIU_GVOICE;
                    break;
                case FLICK_UE:
                    mKeycode = AIU_MUSH;
                    break;
                case FLICK_MIGI:
                    mKeycode = SYM_KAO;
                    break;
                case FLICK_SITA:
                    mKeycode = AIU_GVOICE;
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case KEYCODE_QWERTY_SHIFT:
                // Shift flicks act only in the two alphabet modes, where up sends
                // KEYCODE_JP12_ASTER_UE; elsewhere mkettei stays false.
                if (getKeyMode() != KEYMODE_JA_HALF_ALPHABET && getKeyMode() != KEYMODE_JA_FULL_ALPHABET) {
                    break;
                }
                fmuki = flickSelectKey();
                switch (fmuki) {
                case FLICK_UE:
                    mKeycode = KEYCODE_JP12_ASTER_UE;
                    mkettei = true;
                    break;
                default:
                    break;
                }
                break;
            case CODE_DOT:
                // In half-width alphabet mode, a left or right flick on the dot key replaces
                // primaryCode with CODE_HANSPE and picks DELW_CODE or W_CODE. In hiragana mode
                // with mPlusConv at 0 or 1, any touch gives PLUS_CONV.
                if (getKeyMode() == KEYMODE_JA_HALF_ALPHABET) {
                    fmuki = flickSelectKey();
                    switch (fmuki) {
                    case FLICK_HIDARI:
                        primaryCode = CODE_HANSPE;
                        mKeycode = DELW_CODE;
                        mkettei = true;
                        break;
                    case FLICK_MIGI:
                        primaryCode = CODE_HANSPE;
                        mKeycode = W_CODE;
                        mkettei = true;
                        break;
                    default:
                        break;
                    }
                } else if (getKeyMode() == KEYMODE_JA_FULL_HIRAGANA && (mPlusConv == 0 || mPlusConv == 1)) {
                    mKeycode = PLUS_CONV;
                    mkettei = true;
                }
                break;
            case KEYCODE_CONV:
                if (mCancel) {
                    return;
                }
                mkettei = true;
                fmuki = flickSelectKey();
                // Conversion key: left matches the space key's left flick, up stops the repeat,
                // and right or down send the literal code -305.
                switch (fmuki) {
                case FLICK_HIDARI:
                    mKeycode = KEYCODE_CONV_HIDARI;
                    break;
                case FLICK_UE:
                    mKeycode = KEYCODE_CONV_UE;
                    mHandler.removeCallbacks(repeatOnkey);
                    mNonrepeat = true;
                    mCancel = true;
                    break;
                case FLICK_MIGI:
                case FLICK_SITA:
                    mKeycode = -305;
                    break;
                default:
                    break;
                }
                fmuki = FLICK_NON;
                break;
            case CODE_BICKRI:
            case CODE_HATENA:
                mkettei = true;
                // These two keys are always decided here; in hiragana mode with mPlusConv at 0 or
                // 1 they become PLUS_CONV.
                if (getKeyMode() == KEYMODE_JA_FULL_HIRAGANA
                        && (mPlusConv == 0 || mPlusConv == 1)) {
                    mKeycode = PLUS_CONV;
                }
                break;
            default:
                // Keys from KEYCODE_JP12_ASTER to KEYCODE_JP12_1 are skipped while mCancel or
                // mRelkey is set. A tap, right or down sends the key itself. Up on the asterisk
                // gives KEYCODE_JP12_ASTER_UE, and up on other keys falls into the left case. Left
                // on the asterisk in an alphabet mode becomes KEYCODE_QWERTY_SHIFT; any other key
                // keeps its code.
                if (KEYCODE_JP12_ASTER <= mOnCode && KEYCODE_JP12_1 >= mOnCode) {
                    if (mCancel || mRelkey != 0) {
                        return;
                    }
                    mkettei = true;
                    fmuki = flickSelectKey();
                    switch (fmuki) {
                    case FLICK_NON:
                    case FLICK_MIGI:
                    case FLICK_SITA:
                        mKeycode = mOnCode;
                        break;
                    case FLICK_UE:
                        if (mOnCode == KEYCODE_JP12_ASTER) {
                            mKeycode = KEYCODE_JP12_ASTER_UE;
                            break;
                        }
                        // fall through
                    case FLICK_HIDARI:
                        if (mOnCode == KEYCODE_JP12_ASTER && (getKeyMode() == KEYMODE_JA_HALF_ALPHABET || getKeyMode() == KEYMODE_JA_FULL_ALPHABET)) {
                            mKeycode = KEYCODE_QWERTY_SHIFT;
                        } else {
                            mKeycode = mOnCode;
                        }
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
        }

        if (mkettei == false) {
            // Second pass for lowercase ASCII letters and CODE_CHOUON, skipped entirely when
            // mRelkey is set.
            if ((97 <= mOnCode && 122 >= mOnCode) || (mOnCode == CODE_CHOUON)) {// lower-key
                if (mRelkey != 0) {
                    return;
                }
                if (getKeyMode() == KEYMODE_JA_HALF_ALPHABET) {// English
                    fmuki = flickSelectKey();
                    // Half-width alphabet: up sends the letter as ALFA_INPUT. Right swaps
                    // primaryCode for CODE_HANSPE with W_CODE and flips the letter's case when
                    // shift is on. Down turns some letters into digits, by a table that depends on
                    // keyboard type.
                    switch (fmuki) {
                    case FLICK_UE:
                        mKeycode = ALFA_INPUT;
                        break;
                    case FLICK_MIGI:
                        primaryCode = CODE_HANSPE;
                        if (mShiftOn == 1) {
                            if (Character.isUpperCase(mOnCode)) {
                                mOnCode = Character.toLowerCase(mOnCode);
                            } else {
                                mOnCode = Character.toUpperCase(mOnCode);
                            }
                        }
                        mKeycode = W_CODE;
                        break;
                    case FLICK_SITA:
                        // Keyboard type 0 uses this table; a letter not listed keeps its code
                        // under ALFA_INPUT. On other keyboard types outside 2 and 3, down leaves
                        // mKeycode unchanged.
                        if (getKeyboardType() == 0) {
                            mKeycode = ALFA_INPUT;
                            switch (mOnCode) {
                            case 'c':
                                mOnCode = '3';
                                break;
                            case 'f':
                                mOnCode = '2';
                                break;
                            case 'l':
                                mOnCode = '0';
                                break;
                            case 'm':
                                mOnCode = '6';
                                break;
                            case 'p':
                                mOnCode = '1';
                                break;
                            case 'q':
                                mOnCode = '4';
                                break;
                            case 'r':
                                mOnCode = '8';
                                break;
                            case 'w':
                                mOnCode = '9';
                                break;
                            case 'x':
                                mOnCode = '5';
                                break;
                            case 'y':
                                mOnCode = '7';
                                break;
                            default:
                                break;
                            }
                        } else if (getKeyboardType() == 2 || getKeyboardType() == 3) {
                            // On keyboard types 2 and 3, each top-row letter of a QWERTY layout
                            // becomes the digit above it, so 'q' gives '1' and 'p' gives '0'.
                            mKeycode = ALFA_INPUT;
                            switch (mOnCode) {
                            case 'e':
                                mOnCode = '3';
                                break;
                            case 'i':
                                mOnCode = '8';
                                break;
                            case 'o':
                                mOnCode = '9';
                                break;
                            case 'p':
                                mOnCode = '0';
                                break;
                            case 'q':
                                mOnCode = '1';
                                break;
                            case 'r':
                                mOnCode = '4';
                                break;
                            case 't':
                                mOnCode = '5';
                                break;
                            case 'u':
                                mOnCode = '7';
                                break;
                            case 'w':
                                mOnCode = '2';
                                break;
                            case 'y':
                                mOnCode = '6';
                                break;
                            default:
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                    }
                } else { // Japanese input
                    // Japanese on keyboard type 0 switches on mKeycode, which still holds
                    // primaryCode. A vowel key skips flick handling and gets W_CODE only when it
                    // differs from mOnCode; any other key reads the direction.
                    if (getKeyboardType() == 0) {
                        switch (mKeycode) {
                        case 'a':
                        case 'i':
                        case 'u':
                        case 'e':
                        case 'o':
                            // The normal key processing
                            if (mOnCode != mKeycode) { // In the case of long push
                                mKeycode = W_CODE;
                            }
                            break;
                        default:
                            // Left turns CODE_CHOUON into a fixed replacement code; other keys
                            // send primaryCode 'y' with W_CODE. Up does the same 'y' step for
                            // vowels, for 'b' only when mDansuu is 4 and for 'g' only when it is
                            // 5. Other letters under up use the digit table from alphabet mode.
                            fmuki = flickSelectKey();
                            switch (fmuki) {
                            case FLICK_HIDARI:
                                if (mOnCode == CODE_CHOUON) {
                                    mKeycode = ALFA_INPUT;
                                    mOnCode = 8208;
                                } else {
                                    // The normal key processing + y
                                    primaryCode = 'y';
                                    mKeycode = W_CODE;
                                }
                                break;
                            case FLICK_UE:
                                mKeycode = ALFA_INPUT;
                                switch (mOnCode) {
                                case 'a':
                                case 'e':
                                case 'i':
                                case 'o':
                                case 'u':
                                    primaryCode = 'y';
                                    mKeycode = W_CODE;
                                    break;
                                case 'b':
                                    if (mDansuu == 4) {
                                        primaryCode = 'y';
                                        mKeycode = W_CODE;
                                    }
                                    break;
                                case 'c':
                                    mOnCode = '3';
                                    break;
                                case 'f':
                                    mOnCode = '2';
                                    break;
                                case 'g':
                                    if (mDansuu == 5) {
                                        primaryCode = 'y';
                                        mKeycode = W_CODE;
                                    }
                                    break;
                                case 'l':
                                    mOnCode = '0';
                                    break;
                                case 'm':
                                    mOnCode = '6';
                                    break;
                                case 'p':
                                    mOnCode = '1';
                                    break;
                                case 'q':
                                    mOnCode = '4';
                                    break;
                                case 'r':
                                    mOnCode = '8';
                                    break;
                                case 'w':
                                    mOnCode = '9';
                                    break;
                                case 'x':
                                    mOnCode = '5';
                                    break;
                                case 'y':
                                    mOnCode = '7';
                                    break;
                                case CODE_CHOUON:
                                    mOnCode = 8211;
                                    break;
                                default:
                                    break;
                                }
                                break;
                            case FLICK_MIGI:
                                // Right always sends the key itself as primaryCode with W_CODE.
                                primaryCode = mOnCode;
                                mKeycode = W_CODE;
                                break;
                            case FLICK_SITA:
                                // Down sends the key itself with W_CODE for vowels and, under the
                                // same mDansuu rules, for 'b' and 'g'. CODE_CHOUON becomes another
                                // fixed code with ALFA_INPUT, and other letters keep the initial
                                // mKeycode.
                                switch (mOnCode) {
                                case 'a':
                                case 'e':
                                case 'i':
                                case 'o':
                                case 'u':
                                    primaryCode = mOnCode;
                                    mKeycode = W_CODE;
                                    break;
                                case 'b':
                                    if (mDansuu == 4) {
                                        primaryCode = mOnCode;
                                        mKeycode = W_CODE;
                                    }
                                    break;
                                case 'g':
                                    if (mDansuu == 5) {
                                        primaryCode = mOnCode;
                                        mKeycode = W_CODE;
                                    }
                                    break;
                                case CODE_CHOUON:
                                    mKeycode = ALFA_INPUT;
                                    mOnCode = 12316;
                                    break;
                                default:
                                    break;
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        }
                    } else if (getKeyboardType() == 2 || getKeyboardType() == 3) {
                        // Japanese on keyboard types 2 and 3 always sets ALFA_INPUT, even for a
                        // plain tap. Flicks only swap CODE_CHOUON for fixed codes, and a down
                        // flick applies the QWERTY digit table.
                        fmuki = flickSelectKey();
                        mKeycode = ALFA_INPUT;
                        switch (fmuki) {
                        case FLICK_HIDARI:
                            if (mOnCode == CODE_CHOUON) {
                                mOnCode = 8208;
                            }
                            break;
                        case FLICK_UE:
                            if (mOnCode == CODE_CHOUON) {
                                mOnCode = 8211;
                            }
                            break;
                        case FLICK_SITA:
                            mKeycode = ALFA_INPUT;
                            switch (mOnCode) {
                            case 'e':
                                mOnCode = '3';
                                break;
                            case 'i':
                                mOnCode = '8';
                                break;
                            case 'o':
                                mOnCode = '9';
                                break;
                            case 'p':
                                mOnCode = '0';
                                break;
                            case 'q':
                                mOnCode = '1';
                                break;
                            case 'r':
                                mOnCode = '4';
                                break;
                            case 't':
                                mOnCode = '5';
                                break;
                            case 'u':
                                mOnCode = '7';
                                break;
                            case 'w':
                                mOnCode = '2';
                                break;
                            case 'y':
                                mOnCode = '6';
                                break;
                            case CODE_CHOUON:
                                mKeycode = ALFA_INPUT;
                                mOnCode = 12316;
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            } else if ((65345 <= mOnCode && 65370 >= mOnCode) || (65313 <= mOnCode && 65338 >= mOnCode)) {
                // Codes in the two ranges above are handled only while mRelkey is clear and only
                // in KEYMODE_JA_FULL_ALPHABET. There, up and down convert the code with
                // Character.toUpperCase and Character.toLowerCase, and right swaps primaryCode for
                // CODE_HANSPE with W_CODE.
                if (mRelkey != 0) {
                    return;
                }
                // wide large lowercase
                if (getKeyMode() == KEYMODE_JA_FULL_ALPHABET) {
                    fmuki = flickSelectKey();
                    switch (fmuki) {
                    case FLICK_UE:
                        mKeycode = ALFA_INPUT;
                        mOnCode = Character.toUpperCase(mOnCode);
                        break;
                    case FLICK_MIGI:
                        primaryCode = CODE_HANSPE;
                        mKeycode = W_CODE;
                        break;
                    case FLICK_SITA:
                        mKeycode = ALFA_INPUT;
                        mOnCode = Character.toLowerCase(mOnCode);
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // Every path that did not return early ends here with the possibly replaced primaryCode;
        // the chosen result is left in mKeycode and mOnCode.
        super.onKey(primaryCode, key);
    }

}
