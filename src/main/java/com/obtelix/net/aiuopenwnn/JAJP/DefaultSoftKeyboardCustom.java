/*
 * Extends the Japanese soft keyboard with per-key hold, flick and long-tap commands read from
 * BaseKeyboard.BaseKey fields, Shift/Alt/Ctrl combinations, and many flick remappings of function
 * and letter keys. A touch goes through onTouch. ACTION_DOWN records the start point and schedules
 * a hold message on mHandlerCustom. ACTION_MOVE resolves the flick direction in mukiHantei and may
 * fire the hold or a flick action early, and ACTION_UP cancels the hold timer and lets the parent
 * finish the key. onKey then turns the direction into a command in the shared mKeycode, mString
 * and mOnCode fields before handing it to the parent, and checkKeyCode runs bracketed commands
 * that carry a list of codes. The hold, repeat and flick timing fields are only set in
 * changeKeyboard, so they stay 0 until it has run.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.obtelix.net.aiuopenwnn.BaseKeyboard;
import com.obtelix.net.aiuopenwnn.Keyboard;
import com.obtelix.net.aiuopenwnn.R;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class DefaultSoftKeyboardCustom extends DefaultSoftKeyboardJAJP  {
	/**
	 * Message codes for mHandlerCustom: MSG_SENDONKEY fires the hold command after the hold delay,
	 * and MSG_POPCANCEL cancels the key view's popup 350 ms after a hold.
	 */
	protected static final int MSG_SENDONKEY = 4;
	protected static final int MSG_POPCANCEL = 5;
	/**
	 * Delay in ms from touch-down to the hold command, taken from the current keyboard in
	 * changeKeyboard; also the elapsed-time threshold for firing a hold early during a flick.
	 */
	private int mHoldTime;
	/**
	 * Key-repeat interval from the keyboard; 0 turns auto-repeat off in onPress.
	 */
	private int mRepTime;
	/**
	 * Delay in ms before the first repeat of a repeatable key is posted.
	 */
	private int mStartTime;
	/**
	 * Flick setting from the keyboard; any value other than 90 sets mCustomFlick, which stops
	 * mukiHantei from assigning directions or showing flick popups.
	 */
	private double mFlickDo;
	private boolean mCustomFlick;
	/**
	 * Set once the hold has fired for the current touch; getHoldSt returns a command only while it
	 * is true, and ACTION_DOWN clears it.
	 */
	private boolean mHold;
	/**
	 * One-flick preference: when on, the first direction found in a touch is kept and later moves
	 * do not change it.
	 */
	private boolean mOneFlick;
	/**
	 * Popup text of the command chosen last by getHoldSt, getFlickSt or onLongTap; reset to null
	 * before each lookup.
	 */
	private CharSequence mPopCs;
	/**
	 * Minimum time in ms after touch-down before a flick on enter, backspace, reverse or undo acts
	 * during the move; set from the kidou_time preference.
	 */
	private int mTime;

	/**
	 * Handles hold and popup-cancel messages on the thread that created it. A hold fires only when
	 * the pressed key is a BaseKey and no action has happened yet in this touch.
	 */
	Handler mHandlerCustom = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SENDONKEY:
				boolean b = false;
				if (mPressKey!=null&&( mPressKey instanceof BaseKeyboard.BaseKey) && (!mAction)) {
					mHold = true;
					b = getHoldCode(((BaseKeyboard.BaseKey)mPressKey));
				}
				// sendOnkey runs only when the key has a hold command for the current direction;
				// otherwise the touch goes on as a normal press.
				if (b) sendOnkey();
				break;
			case MSG_POPCANCEL:
				getKeyboardView().setCancel();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Maps bracketed command tags to integer codes. Several codes used in onKey appear here: 8181
	 * as [hide], -301 as [set] and -305 as [eisukana].
	 */
	public static final Map<String,Integer> mKeyCodeMap = new HashMap<String,Integer>() {
		{
			put("[reverse]",-219);
			put("[undo1]",-117);
			put("[undo2]",-134);
			put("[full]",-144);
			put("[line]",-139);
			put("[kigou]",-222);
			put("[kao]",-142);
			put("[mush]",-127);
			put("[aiunum]",-135);
			put("[mojichange]",-114);
			put("[hanzen]",-115);
			put("[hannum]",-118);
			put("[backspace]",-214);
			put("[del]",-233);
			put("[compclear]",-140);
			put("[zenclear]",-145);
			put("[maeclear]",-146);
			put("[atoclear]",-147);
			put("[gapi]",-124);
			put("[zenspace]",-130);
			put("[hanspace]",-131);
			put("[eisukana]",-305);
			put("[reversesele]",-125);
			put("[enter]",-216);
			put("[hide]",8181);
			put("[set]",-301);
			put("[dicseiri]",-138);
			put("[direct]",-231);
			put("[gvoice]",-149);
			put("[daku]",-505);
			put("[handaku]",-506);
			put("[daishou]",-507);
			put("[left]",-218);
			put("[right]",-217);
			put("[up]",-234);
			put("[down]",-235);
			put("[home]",-508);
			put("[end]",-509);
			put("[alfainput]",-133);
			put("[inputchange]",-121);
			put("[aiucode]",-501);
			put("[nopreconv]",-503);
			put("[androidcode]",-500);
			put("[caps]",-1);
			put("[shift]",-5);
			put("[alt]",-6);
			put("[ctrl]",-7);
			put("[shift+]",-510);
			put("[alt+]",-511);
			put("[ctrl+]",-512);
			put("[alt_ctrl]",-515);
			put("[shift_alt]",-513);
			put("[shift_ctrl]",-514);
			put("[shift_alt_ctrl]",-516);
			put("[alt_ctrl+]",-519);
			put("[shift_alt+]",-517);
			put("[shift_ctrl+]",-518);
			put("[shift_alt_ctrl+]",-520);
		}
	};

	/**
	 * Runs the meta and raw-code commands held in mKeycode, using mString as the argument. It
	 * returns true when the command was fully handled here, so the caller must send nothing else.
	 * Any other mKeycode returns false and is left unchanged.
	 */
	private boolean checkKeyCode() {
		boolean flag = false;
		int acode;
		String[] st;
		switch (mKeycode) {
		// The '+' variants read mString as comma-separated integers and send each non-negative one
		// with the named meta keys; for example, "29,-1,30" sends 29 and 30 and skips -1. A
		// non-number ends the loop inside the try, so codes before it have already been sent. Meta
		// is switched on before the first send. After the last send, meta is cleared and the
		// keyboard is reset to type 0. When nothing is sent (null, empty or all negative), false
		// is returned.
		case SHIFT_PLUS://"[shift+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(1,0,0);
							}
							sendMetaMix(acode,1,0,0);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		case ALT_PLUS://"[alt+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(0,1,0);
							}
							sendMetaMix(acode,0,1,0);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		case CTRL_PLUS://"[ctrl+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(0,0,1);
							}
							sendMetaMix(acode,0,0,1);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		// The combination toggles clear meta if every named meta is already on, and otherwise
		// switch them all on; they always report the command as handled.
		case SHIFT_ALT://"[shift_alt]"
			if ((mShiftOn2==1)&&(mAltOn ==1) ){
				clearMeta(true);
			} else {
				setMetaOn(1,1,0);
			}
			flag = true;
			changeKeyboard(0);
			break;
		case SHIFT_CTRL://"[shift_ctrl]"
			if ((mShiftOn2==1)&&(mCtrlOn ==1) ){
				clearMeta(true);
			} else {
				setMetaOn(1,0,1);
			}
			flag = true;
			changeKeyboard(0);
			break;
		case ALT_CTRL://"[alt_ctrl]"
			if ((mAltOn==1)&&(mCtrlOn ==1) ){
				clearMeta(true);
			} else {
				setMetaOn(0,1,1);
			}
			flag = true;
			changeKeyboard(0);
			break;
		case SHIFT_ALT_CTRL://"[shift_alt_ctrl]"
			if ((mShiftOn2==1)&&(mAltOn ==1)&&(mCtrlOn ==1) ){
				clearMeta(true);
			} else {
				setMetaOn(1,1,1);
			}
			flag = true;
			changeKeyboard(0);
			break;
		case SHIFT_ALT_PLUS://"[shift_alt+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(1,1,0);
							}
							sendMetaMix(acode,1,1,0);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		case SHIFT_CTRL_PLUS://"[shift_ctrl+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(1,0,1);
							}
							sendMetaMix(acode,1,0,1);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		case ALT_CTRL_PLUS://"[alt_ctrl+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(0,1,1);
							}
							sendMetaMix(acode,0,1,1);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		case SHIFT_ALT_CTRL_PLUS://"[shift_alt_ctrl+]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) {
							if (!flag) {
								flag = true;
								setMetaOn(1,1,1);
							}
							sendMetaMix(acode,1,1,1);
						}
					}
				}
			}catch (Exception e) {}
			if (flag) { 
				clearMeta(true);
				changeKeyboard(0);
			}
			break;
		// Replaces the command with the integer in mString and returns false, so the caller goes
		// on with the new code; for example, "12" makes mKeycode 12. An unparsable string counts
		// as handled and sends nothing.
		case AIU_CODE://"[aiucode]"
			try {
				mKeycode = Integer.parseInt(mString);
			}catch (Exception e) {
				flag = true;
			}
			break;
		// Sends every non-negative code in mString with no meta, and always reports the command as
		// handled, even when parsing fails part way.
		case ANDROID_CODE://"[androidcode]"
			try {
				st = mString.split(",");
				if ((st!=null)&&(st.length>0)) {
					for (int i=0;i<st.length;i++){
						acode = Integer.parseInt(st[i]);
						if (acode>=0) 
							sendMetaMix(acode,0,0,0);
					}
				}
			}catch (Exception e) {}
			flag = true;
			break;
		}
		return flag;
	}
	/**
	 * Fires the hold command set up by getHoldCode. mAction is set so the move and up handling of
	 * this touch fires no second action. The touch is cancelled at once (its release sends
	 * nothing) and the popup 350 ms later, and the parent gets -3 only while mKeycode still holds
	 * something to send.
	 */
	private void sendOnkey(){
		getKeyboardView().setCancel();
		// checkKeyCode may run the command outright, or for an aiucode command replace mKeycode
		// with the parsed code.
		boolean flag = checkKeyCode();

		if (mString !=null) {
			mPop.setVisibility(View.INVISIBLE);
			// A handled command becomes KEYCODE_CANCEL with no string, so the parent call below is
			// skipped. A one-character INPUT_STRING goes through metaCheck first while Alt or Ctrl
			// is on.
			if (flag) {
				mKeycode = KEYCODE_CANCEL;
				mString = null;
			} else if ((mKeycode == INPUT_STRING)&&(mString.length()==1)){
				if(metaCheck(mString.charAt(0))){
					mKeycode = KEYCODE_CANCEL;
					mString = null;
				}
			}
			// Shows the hold command's popup text on the pressed key.
			if (mPopCs!=null)getKeyboardView().setPopUpChar(mPopCs,mPressKey);
			}
		mAction = true;
		mHandlerCustom.sendMessageDelayed(mHandlerCustom.obtainMessage(MSG_POPCANCEL), 350);
		if (mKeycode!=KEYCODE_CANCEL) super.onKey(KEYCODE_CANCEL, mPressKey);
		setCancel(true);
	}

	/**
	 * Drives the per-touch state. The return value tells the caller whether this class consumed
	 * the event; it stays false for ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event) {
		boolean ret = false;

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch resets the direction, pending string, action flag and start point.
			// mScflag stays false, so mukiHantei ignores positions until the first move.
			mPreMuki =FLICK_NON;
			mMuki = FLICK_NON;
			mString = null;
			if ((mVibTiming == 1 || mVibTiming == 2) && mVibOk) playSoundAndVibration();
			if ((mSound != null)) playSoundAndVibration();
			mDown = true;
			mAction = false;
			mScflag = false;
			mScevX1 = event.getX();
			mScevY1 = event.getY();
			mX = 0;
			mY = 0;
			// The start point is kept both relative to the view and, through getLocationInWindow,
			// in window coordinates.
			int[] loc = new int[2];
			mKeyboardView.getLocationInWindow(loc);
			mOnevX = loc[0] + event.getX();
			mOnevY = loc[1] + event.getY();
			mHandler.removeMessages(MSG_INVISIBLE);	
			mPop.setVisibility(View.INVISIBLE);
			mPoptable=null;
			mVibOk = true;
			mHold = false;
			// Schedules the hold 10 ms after the hold delay. Sending through mHandlerCustom
			// delivers the message to that handler even though it was obtained from mHandler.
			// ACTION_MOVE and ACTION_UP remove it.
			mHandlerCustom.sendMessageDelayed(mHandler.obtainMessage(MSG_SENDONKEY), mHoldTime+10);
			break;

		case MotionEvent.ACTION_MOVE:
			mScflag = true;
			float x = event.getX();
			float y = event.getY();
			// フリック方向(mMuki)の判定
			mukiHantei(x,y); 
			// sa is the time since touch-down in ms, compared with mHoldTime and mTime.
			long utime = event.getEventTime();
			long dtime = event.getDownTime();
			long sa = utime - dtime;
			// A direction held past the hold delay fires the hold at once instead of waiting for
			// the timer. When the key has a hold command, the event is consumed and the rest of
			// this case is skipped.
			if ((mMuki>=0)&&(sa>=mHoldTime)) {
				mHandlerCustom.removeMessages(MSG_SENDONKEY);
				mHold = true;
				boolean b = false;
				if ( (mPressKey!=null)&&(!mAction)) {
					b = getHoldCode((BaseKeyboard.BaseKey)mPressKey);
				}
				if (b) {			
					sendOnkey();
					ret = true;
					break;
				}
			}
			// Some keys act on the flick before release once sa exceeds mTime. They call onKey
			// with a null key, so the command is resolved from mOnCode. mAction limits this to
			// once per touch, and onKey's enter and reverse cases pick their flick command only on
			// such a call. A left flick on backspace only marks the action.
			switch (mMuki) {
			case FLICK_NON:
				break;
			case FLICK_HIDARI:
				switch (mOnCode) {
				case KEYCODE_JP12_ENTER:
				case KEYCODE_QWERTY_ENTER:
					if ((sa >  mTime)&&(!mAction)) {
						mAction = true;
						onKey(KEYCODE_JP12_ENTER,null);
						ret = true;
						break;
					}
					break;
				case KEYCODE_JP12_BACKSPACE:
				case KEYCODE_QWERTY_BACKSPACE:
					if ((sa >  mTime)) {
						mAction = true;
						ret = true;
						break;
					}
					break;
				}
				break;
			case FLICK_UE:
				switch (mOnCode) {
				case KEYCODE_JP12_REVERSE://[reverse]
				case KEYCODE_UNDO://[undo1]
					if ((sa >  mTime)&&(!mAction)) {
						mAction = true;
						onKey(KEYCODE_JP12_REVERSE,null);
						ret = true;
						break;
					}
					break;
				case KEYCODE_JP12_ENTER:
				case KEYCODE_QWERTY_ENTER:
					if ((sa >  mTime)&&(!mAction)) {
						mAction = true;
						onKey(KEYCODE_JP12_ENTER,null);
						ret = true;
						break;
					}
					break;
				}
				break;
			case FLICK_MIGI:
				switch (mOnCode) {
				case KEYCODE_JP12_REVERSE:
				case KEYCODE_UNDO:
					if ((sa >  mTime)&&(!mAction)) {
						mAction = true;
						onKey(KEYCODE_JP12_REVERSE,null);
						ret = true;
						break;
					}
					break;
				}
				break;
			}
			// On keyboard type 2 the QWERTY mode key is never consumed, and other keys are always
			// consumed on any type except 0. In the remaining cases ret keeps what the flick
			// handling above set.
			switch (mOnCode) {
			case KEYCODE_QWERTY_MODE:
				if (getKeyboardType() == 2) ret = false;
				break;
			default:
				if (getKeyboardType() != 0) ret = true;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release cancels a pending hold, and hides the flick preview popup when a flick
			// lookup left text in mString.
			mHandlerCustom.removeMessages(MSG_SENDONKEY);
			if (mString!=null)getKeyboardView().popUpInvisible();
			mScflag = true;
			// The final position can still change the direction before actionUp completes the key.
			mukiHantei(event.getX(),event.getY());

			switch (mMuki) {
			case 0:
			default:
				actionUp();
				// With mPreLong, the popup is hidden through mHandler's MSG_INVISIBLE, posted from
				// a short-lived thread with no delay; otherwise it is hidden at once.
				if (mPreLong) {
					Thread mPopThre = new Thread(new Runnable() {
						@Override
						public void run() {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVISIBLE), 0);
						}
					});
					mPopThre.start();
				} else {
					mPop.setVisibility(View.INVISIBLE);
				}
				break;
			}
			break;
			case MotionEvent.ACTION_CANCEL:
				dismissPopup();
				break;
		}
		return ret;
	}

	/**
	 * Looks up the hold command for the slot flickSelectKey returns; a null key or a negative slot
	 * gives false.
	 */
	private boolean getHoldCode(BaseKeyboard.BaseKey k) {
		if (k != null) {
			fmuki = flickSelectKey();
			if (fmuki >= 0) {
				return getHoldSt(fmuki,k);
			}
		}
		return false;
	}
	/**
	 * Slots 0 to 4 read the matching h_Cmd, h_St and holdPop fields; for example, slot 2 with a
	 * nonzero h_Cmd2 copies h_Cmd2 and h_St2 into mKeycode and mString. A zero command, any other
	 * index, or mHold still false leaves mKeycode and mString unchanged and returns false, with
	 * mPopCs already cleared.
	 */
	private boolean getHoldSt(int idx,BaseKeyboard.BaseKey k) {
		mPopCs = null;
		switch (idx) {
		case 0:
			if((mHold) && (k.h_Cmd0 != 0) ){
				mKeycode = k.h_Cmd0;
				mString = k.h_St0;
				mPopCs = k.holdPop0;
				return true;
			} 
			break;
		case 1:
			if((mHold) && (k.h_Cmd1 != 0) ){
				mKeycode = k.h_Cmd1;
				mString = k.h_St1;
				mPopCs = k.holdPop1;
				return true;
			} 
			break;
		case 2:
			if((mHold) && (k.h_Cmd2 != 0) ){
				mKeycode = k.h_Cmd2;
				mString = k.h_St2;
				mPopCs = k.holdPop2;
				return true;
			} 
			break;
		case 3:
			if((mHold) && (k.h_Cmd3 != 0) ){
				mKeycode = k.h_Cmd3;
				mString = k.h_St3;
				mPopCs = k.holdPop3;
				return true;
			} 
			break;
		case 4:
			if((mHold) && (k.h_Cmd4 != 0) ){
				mKeycode = k.h_Cmd4;
				mString = k.h_St4;
				mPopCs = k.holdPop4;
				return true;
			} 
			break;
		}
		return false;
	}
	/**
	 * Same lookup as getHoldCode, but over the flick fields and without the mHold gate. It is
	 * called from onKey, onText and, on each direction change, mukiHantei, so it overwrites
	 * mKeycode and mString as a side effect.
	 */
	private boolean getFlickCode(BaseKeyboard.BaseKey k) {
		if (k != null) {
			fmuki = flickSelectKey();
			if (fmuki >= 0) {
				return getFlickSt(fmuki,k);
			}
		}
		return false;
	}

	/**
	 * A slot index from 0 to 4 selects f_Cmd, f_St and flickPop; a zero f_Cmd means the key has no
	 * flick command in that slot.
	 */
	private boolean getFlickSt(int idx,BaseKeyboard.BaseKey k) {
		mPopCs = null;
		switch (idx) {
		case 0:
			if(k.f_Cmd0 != 0 ){
				mKeycode = k.f_Cmd0;
				mString = k.f_St0;
				mPopCs = k.flickPop0;
				return true;
			} 
			break;
		case 1:
			if(k.f_Cmd1 != 0 ){
				mKeycode = k.f_Cmd1;
				mString = k.f_St1;
				mPopCs = k.flickPop1;
				return true;
			} 
			break;
		case 2:
			if(k.f_Cmd2 != 0 ){
				mKeycode = k.f_Cmd2;
				mString = k.f_St2;
				mPopCs = k.flickPop2;
				return true;
			} 
			break;
		case 3:
			if(k.f_Cmd3 != 0 ){
				mKeycode = k.f_Cmd3;
				mString = k.f_St3;
				mPopCs = k.flickPop3;
				return true;
			} 
			break;
		case 4:
			if(k.f_Cmd4 != 0 ){
				mKeycode = k.f_Cmd4;
				mString = k.f_St4;
				mPopCs = k.flickPop4;
				return true;
			} 
			break;
		}
		return false;
	}

	private void sendCode(int android) {
	}

	/**
	 * Ignores the text itself. For a BaseKey with a flick command in the current direction, it
	 * loads that command and sends KEYCODE_CANCEL to the parent; otherwise it does nothing.
	 */
	@Override
	public void onText(CharSequence text, Keyboard.Key key) {
		BaseKeyboard.BaseKey k = null;
		if((key instanceof BaseKeyboard.BaseKey) ){
			k = (BaseKeyboard.BaseKey)key;
		}
		if (k != null){
			if(getFlickCode(k)) super.onKey(KEYCODE_CANCEL, key);
		}
	}
	/**
	 * While Alt or Ctrl is on, converts a character or arrow code into a code for sendMetaMix, and
	 * returns true when that send succeeds, so the caller drops the plain key. The two letter
	 * ranges map onto the same values: 65 and 97 both give 29, and 90 and 122 both give 54. Arrow
	 * keys map to the DPAD key codes, and other codes go through ASCII_KEYCODE. A result of 0
	 * sends nothing.
	 */
	private boolean metaCheck(int primaryCode){
		if ((mAltOn == 1)||(mCtrlOn == 1)) {
			int androcode = 0;
			if ((65 <= primaryCode && 90 >= primaryCode )) {
				androcode = primaryCode -36;
			}else if ((97 <= primaryCode && 122 >= primaryCode )) {
				androcode = primaryCode -68;
			}
			else {
				switch (primaryCode) {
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
					if (ASCII_KEYCODE.containsKey(primaryCode)) {
						androcode = ASCII_KEYCODE.get(primaryCode);
					}
					break;
				}
			}
			if (androcode != 0){
				if (sendMetaMix(androcode,0,0,0)) return true;
			}
		}
		return false;
	}
	/**
	 * Turns a key and the current flick direction into the command in mKeycode and passes it to
	 * the parent. Keys with a flick command defined on the BaseKey take that command and return
	 * early. Other keys go through Alt/Ctrl handling and then a switch on mOnCode, the code
	 * recorded at press time, which may change mKeycode, primaryCode or mOnCode before the
	 * parent's onKey runs.
	 */
	@Override
	public void onKey(int primaryCode,Keyboard.Key key) {
		BaseKeyboard.BaseKey k = null;
		if((key instanceof BaseKeyboard.BaseKey) ){
			k = (BaseKeyboard.BaseKey)key;
		}
		// A cancel that arrives when the previous command already ended as KEYCODE_CANCEL is
		// dropped without touching any state.
		if ((mKeycode == KEYCODE_CANCEL) &&(primaryCode == KEYCODE_CANCEL)) return;
		// mKeycode starts as the incoming code; the cases below replace it only when a direction
		// picks another command.
		mKeycode = primaryCode;
		boolean mkettei = false;
		if (k!=null) {
			if(getFlickCode(k)) {
				// A flick command that checkKeyCode does not fully handle reaches the parent as
				// the first character of its string, with mKeycode and mString left set. A
				// one-character INPUT_STRING is sent as a meta combination instead when metaCheck
				// succeeds. With no string, the incoming code is sent.
				boolean flag = checkKeyCode();
				if (flag) {
					mKeycode = KEYCODE_CANCEL;
					mString = null;
				} else if (mString !=null){
					if ((mKeycode != INPUT_STRING) || (mString.length() != 1))
						super.onKey(mString.charAt(0), key);
					else if (!metaCheck(mString.charAt(0))) 
						super.onKey(mString.charAt(0), key);
				} else {
					super.onKey(primaryCode, key);
				}
				return;
			} 
		} 
		if (metaCheck(primaryCode))return;
		// Normal handling runs when mOnCode is in the JP12 0 to 1 range, mType is outside 7 to 10,
		// or m2Flag is set. Otherwise the key is not passed on: popups are dismissed and m2Flag is
		// set, so later keys are handled.
		if (((KEYCODE_JP12_0 <= mOnCode) && (KEYCODE_JP12_1 >= mOnCode)) ||
				(mType < 7 || mType > 10) || m2Flag){
			// mkettei records that a case decided the command; while it stays false, the letter
			// remapping after the switch runs. Most cases reset fmuki to FLICK_NON after reading
			// it.
			switch (mOnCode) {
			case KEYCODE_JP12_EMOJI://記号
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_UE:
					mKeycode = AIU_MUSH;
					break;
				case FLICK_MIGI:
					mKeycode = SYM_KAO;//顔文字
					break;
				default:
					break;
				}
				fmuki = FLICK_NON;
				break;	
			// Digit and symbol keys do nothing when the press was cancelled or mRelkey is set. In
			// the alphabet modes, an upward flick on the asterisk becomes KEYCODE_JP12_ASTER_UE
			// and a left one KEYCODE_QWERTY_SHIFT. Other listed directions send mOnCode itself.
			case KEYCODE_JP12_ASTER:
			case -212:
			case KEYCODE_JP12_SHARP:
			case KEYCODE_JP12_0:
			case KEYCODE_JP12_9:
			case KEYCODE_JP12_8:
			case KEYCODE_JP12_7:
			case KEYCODE_JP12_6:
			case KEYCODE_JP12_5:
			case KEYCODE_JP12_4:
			case KEYCODE_JP12_3:
			case KEYCODE_JP12_2:
			case KEYCODE_JP12_1:
				if (mCancel || (mRelkey != 0)) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_UE:
					if (mOnCode == KEYCODE_JP12_ASTER) {
						if(getKeyMode() == KEYMODE_JA_HALF_ALPHABET || getKeyMode() == KEYMODE_JA_FULL_ALPHABET ) {
							mKeycode = KEYCODE_JP12_ASTER_UE;//direct
						} else {
							mKeycode = mOnCode;
						}
					} else {
						mKeycode = mOnCode;
					}
					break;
				case FLICK_HIDARI:
					if (mOnCode == KEYCODE_JP12_ASTER) {
						if(getKeyMode() == KEYMODE_JA_HALF_ALPHABET || getKeyMode() == KEYMODE_JA_FULL_ALPHABET ) {
							mKeycode = KEYCODE_QWERTY_SHIFT;//caps
						} else {
							mKeycode = mOnCode;
						}
					} else {
						mKeycode = mOnCode;
					}
					break;
				case FLICK_NON:
				case FLICK_MIGI:
				case FLICK_SITA:
					mKeycode = mOnCode;
					break;
				default:
					break;
				}
				break;
			// Delete-range commands close the delete popup and send the pressed code.
			case MAE_ZEN_BS:
			case ATO_ZEN_DEL:
			case ZEN_CLEAR:
			case KEYCODE_CANCEL:
				dismissDelPopup();
				mkettei = true;
				mKeycode = mOnCode;
				break;	
			// Any direction other than FLICK_NON cancels this key; mkettei stays false.
			case WORD_GROUPBY://dicseiri
				fmuki = flickSelectKey();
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
				switch (fmuki) {
				case FLICK_UE:
					mKeycode = KEYCODE_QWERTY_MODE_UP;//hanzen
					break;
				case FLICK_MIGI:
					// mKeycode is still the incoming primaryCode here, so a right flick becomes
					// AIU_NUM_OPEN only when the code passed in was KEYCODE_JP12_LEFT.
					if (mKeycode == KEYCODE_JP12_LEFT) {
						mKeycode = AIU_NUM_OPEN;
					} else {
						mKeycode = KEYCODE_QWERTY_MODE_MIGI;//hannum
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
				switch (fmuki) {
				case FLICK_HIDARI:
				case FLICK_SITA:
					mKeycode = AIU_GVOICE;
					break;
				case FLICK_UE:
					mKeycode = AIU_MUSH;
					break;
				case FLICK_MIGI:
					mKeycode = SYM_KAO;//顔文字
					break;
				default:
					break;
				}
				fmuki = FLICK_NON;
				break;
			// Directions 0 to 4 keep the arrow. Any other fmuki value stops the key repeat and
			// marks the press cancelled, so later repeats return at the mCancel check.
			case KEYCODE_JP12_DOWN:
				if (mCancel) return;
				mkettei = true;
				fmuki = flickSelectKey();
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
			case KEYCODE_JP12_UP:
				if (mCancel) return;
				mkettei = true;
				fmuki = flickSelectKey();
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
			// Left and up flicks give 8181 and -301 only on a call made while mAction and mDown
			// are both true, such as the one ACTION_MOVE makes. Clearing mDown turns any later
			// pass for the same touch into KEYCODE_CANCEL. Unknown directions also cancel.
			case KEYCODE_JP12_ENTER:
			case KEYCODE_QWERTY_ENTER:
				if (mCancel ) return;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_HIDARI:
					mkettei = true;
					if (mAction && mDown) {
						mDown = false;
						mKeycode = 8181;
					}else {
						mKeycode = KEYCODE_CANCEL;
					}
					break;
				case FLICK_UE:
					mkettei = true;
					if (mAction && mDown) {
						mDown = false;
						mKeycode = -301;//setting
					}else {
						mKeycode = KEYCODE_CANCEL;
					}
					break;
				case FLICK_NON:
				case FLICK_MIGI:
				case FLICK_SITA:
					break;
				default:
					mKeycode = KEYCODE_CANCEL;
					break;
				}
				fmuki = FLICK_NON;
				break;
			// On keyboard types 2 and 3, a left flick gives KEYCODE_KEY_END when mHomeend_flag is
			// 1 and KEYCODE_JP12_DOWN otherwise; on other types it gives the left arrow. Up and
			// down flicks jump to home and end.
			case KEYCODE_JP12_RIGHT:
				if (mCancel) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_HIDARI:
					if (getKeyboardType() == 2 || getKeyboardType() == 3) {
						if (mHomeend_flag == 1) {
							mKeycode = KEYCODE_KEY_END;
							break;
						} else {
							mKeycode = KEYCODE_JP12_DOWN;
							break;
						}
					} else {
						mKeycode = KEYCODE_JP12_LEFT;
						break;
					}
				case FLICK_UE:
					mKeycode = KEYCODE_KEY_HOME;
					break;
				case FLICK_SITA:
					mKeycode = KEYCODE_KEY_END;
					break;
				case FLICK_NON:
				case FLICK_MIGI:
					break;
				default:
					mHandler.removeCallbacks(repeatOnkey);
					mNonrepeat = true;
					mCancel = true;
					break;
				}
				fmuki = FLICK_NON;
				break;				
			// Mirrors the right arrow, with mHomeend_flag 2 choosing KEYCODE_KEY_END for a right
			// flick on types 2 and 3.
			case KEYCODE_JP12_LEFT:
				if (mCancel) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_UE:
					mKeycode = KEYCODE_KEY_HOME;
					break;
				case FLICK_MIGI:
					if (getKeyboardType() == 2 || getKeyboardType() == 3) {
						if (mHomeend_flag == 2) {
							mKeycode = KEYCODE_KEY_END;
							break;
						} else {
							mKeycode = KEYCODE_JP12_DOWN;
							break;
						}
					} else {
						mKeycode = KEYCODE_JP12_RIGHT;
						break;
					}
				case FLICK_SITA:
					mKeycode = KEYCODE_KEY_END;
					break;
				case FLICK_NON:
					break;
				default:
					mHandler.removeCallbacks(repeatOnkey);
					mNonrepeat = true;
					mCancel = true;
					break;
				}
				fmuki = FLICK_NON;
				break;
			// Up and right flicks give KEYCODE_LINETXT and KEYCODE_FULL once per touch, under the
			// same mAction and mDown rule as enter.
			case KEYCODE_JP12_REVERSE://[reverse]
			case KEYCODE_UNDO://[undo1]
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_UE:
					if (mAction && mDown) {
						mDown = false;
						mKeycode = KEYCODE_LINETXT;
					}else {
						mKeycode = KEYCODE_CANCEL;
					}
					break;
				case FLICK_MIGI:
					if (mAction && mDown) {
						mDown = false;
						mKeycode = KEYCODE_FULL;
					}else {
						mKeycode = KEYCODE_CANCEL;
					}
					break;
				case FLICK_NON:
				case FLICK_HIDARI:
				case FLICK_SITA:
					break;
				default:
					mKeycode = KEYCODE_CANCEL;
					break;
				}
				fmuki = FLICK_NON;
				break;
			// CODE_HANSPE falls through to the space handling only in half-width alphabet mode; in
			// other modes it leaves mkettei false.
			case CODE_HANSPE:
				if(getKeyMode() != KEYMODE_JA_HALF_ALPHABET ) {
					break;
				}
			case KEYCODE_JP12_SPACE:
				if (mCancel ) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_HIDARI:
					mKeycode = KEYCODE_CONV_HIDARI;//並べ替え
					break;
				// Up, right and down flicks on space also stop the repeat, so the replacement is
				// sent once.
				case FLICK_UE:
						mKeycode = KEYCODE_JP12_SPACE_UE;//全角空白
						mHandler.removeCallbacks(repeatOnkey);
						mNonrepeat = true;
						mCancel = true;
					break;
				case FLICK_MIGI:
				case FLICK_SITA:
					mKeycode = KEYCODE_JP12_SPACE_SITA;//半角空白
					mHandler.removeCallbacks(repeatOnkey);
					mNonrepeat = true;
					mCancel = true;
					break;
				case FLICK_NON:
					break;
				default:
					break;
				}				
				fmuki = FLICK_NON;
				break;
			case KEYCODE_CONV:
				if (mCancel) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_UE:
					mKeycode = KEYCODE_CONV_UE;
					mHandler.removeCallbacks(repeatOnkey);
					mNonrepeat = true;
					mCancel = true;
					break;
				// Right and down flicks give -305; left gives the same reorder code as a left
				// flick on space.
				case FLICK_MIGI:
				case FLICK_SITA:
					mKeycode = -305;//えいすう
					break;
				case FLICK_HIDARI:
					mKeycode = KEYCODE_CONV_HIDARI;//並べ替え
					break;
				case FLICK_NON:
				default:
					break;
				}
				fmuki = FLICK_NON;
				break;
			case KEYCODE_QWERTY_SHIFT:
				if(getKeyMode() == KEYMODE_JA_HALF_ALPHABET ) {
					fmuki = flickSelectKey();
					switch (fmuki) {
					case FLICK_UE:
						mkettei = true;
						mKeycode = KEYCODE_JP12_ASTER_UE;//direct
						break;
					default:
						break;
					}
				}
				break;
				
			// A left flick gives COMP_CLEAR once per touch and stops the repeat. An up flick sends
			// nothing and stops the repeat. Right or down turns backspace into KEYCODE_JP12_DEL.
			case KEYCODE_QWERTY_BACKSPACE:
			case KEYCODE_JP12_BACKSPACE:
				if (mCancel ) return;
				mkettei = true;
				fmuki = flickSelectKey();
				switch (fmuki) {
				case FLICK_HIDARI:
					if (mAction && mDown) {
						mDown = false;
						mKeycode = COMP_CLEAR;
						mHandler.removeCallbacks(repeatOnkey);
						mNonrepeat = true;
						mCancel = true;
					}else {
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
			// In full hiragana mode with mPlusConv 0 or 1, these become PLUS_CONV; mkettei is set
			// either way, so no letter remapping follows.
			case CODE_HATENA://?
			case CODE_BICKRI://!
				mkettei = true;
				if (getKeyMode() == KEYMODE_JA_FULL_HIRAGANA ){
					if (mPlusConv == 0 || mPlusConv == 1) {
						mKeycode = PLUS_CONV;
					}	
				}
				break;
			// In half-width alphabet mode, a right flick sends CODE_HANSPE with W_CODE and a left
			// one with DELW_CODE. In full hiragana mode, the dot follows the same PLUS_CONV rule
			// as ? and !.
			case CODE_DOT:
				if (getKeyMode() == KEYMODE_JA_HALF_ALPHABET ){
					fmuki = flickSelectKey();
					switch (fmuki) {
					case FLICK_MIGI:
						primaryCode = CODE_HANSPE;
						mKeycode = W_CODE;
						mkettei = true;
						break;
					case FLICK_HIDARI:
						primaryCode = CODE_HANSPE;
						mKeycode = DELW_CODE;
						mkettei = true;
						break;
					default:
						break;
					}
				} else {
					if (getKeyMode() == KEYMODE_JA_FULL_HIRAGANA ){
						if (mPlusConv == 0 || mPlusConv == 1) {
							mKeycode = PLUS_CONV;
							mkettei = true;
						}	
					}	
				}
				break;
			}
			
			// Letter remapping for keys no case decided; it returns when mRelkey is set.
			if (!mkettei) {
				if ((97 <= mOnCode && 122 >= mOnCode) ||
						(mOnCode == CODE_CHOUON)) {
					if (mRelkey != 0 ) return;
					// In half-width alphabet mode, right sends CODE_HANSPE with W_CODE, flipping
					// the case of mOnCode when mShiftOn is 1. Up flips the case on keyboard types
					// 0, 2 and 3 and sends ALFA_INPUT. Down swaps mOnCode through a per-type
					// table: for example, 99 becomes 51 on type 0, and 119 becomes 50 on types 2
					// and 3. Codes missing from a table keep mOnCode.
					if (getKeyMode() == KEYMODE_JA_HALF_ALPHABET ){
						fmuki = flickSelectKey();
						switch (fmuki) {
						case FLICK_MIGI:
							primaryCode = CODE_HANSPE;
							if (mShiftOn == 1) {
								if (Character.isUpperCase(mOnCode)) {
									mOnCode = Character.toLowerCase(mOnCode);
								}else {
									mOnCode = Character.toUpperCase(mOnCode);
								}
							}
							mKeycode = W_CODE;
							break;
						case FLICK_UE:
							if (getKeyboardType() == 2 || getKeyboardType() == 3 || getKeyboardType() == 0) {
								if (Character.isUpperCase(mOnCode)) {
									mOnCode = Character.toLowerCase(mOnCode);
								}else {
									mOnCode = Character.toUpperCase(mOnCode);
								}
							}
							mKeycode = ALFA_INPUT;
							break;
						case FLICK_SITA:
							if (getKeyboardType() == 0) {
								mKeycode = ALFA_INPUT;
								switch (mOnCode) {
								case 99:
									mOnCode = 51;
									break;
								case 102:
									mOnCode = 50;
									break;
								case 108:
									mOnCode = 48;
									break;
								case 109:
									mOnCode = 54;
									break;
								case 112:
									mOnCode = 49;
									break;
								case 113:
									mOnCode = 52;
									break;
								case 114:
									mOnCode = 56;
									break;
								case 119:
									mOnCode = 57;
									break;
								case 120:
									mOnCode = 53;
									break;
								case 121:
									mOnCode = 55;
									break;
								}
							} else if (getKeyboardType() == 2 || getKeyboardType() == 3) {
								mKeycode = ALFA_INPUT;
								switch (mOnCode) {
								case 119:
									mOnCode = 50;
									break;
								case 101:
									mOnCode = 51;
									break;
								case 111:
									mOnCode = 57;
									break;
								case 112:
									mOnCode = 48;
									break;
								case 114:
									mOnCode = 52;
									break;
								case 116:
									mOnCode = 53;
									break;
								case 121:
									mOnCode = 54;
									break;
								case 117:
									mOnCode = 55;

									break;
								case 105:
									mOnCode = 56;
									break;
								case 113:
									mOnCode = 49;
									break;
								}
							}
							break;
						default:
							break;
						}
					} else {
						// In other modes on keyboard type 0, an incoming code of 97, 101, 105, 111
						// or 117 that differs from the pressed mOnCode is sent as W_CODE without
						// looking at the direction.
						if (getKeyboardType() == 0) {
							switch (mKeycode) {
							case 97:
							case 101:
							case 105:
							case 111:
							case 117:
								if (mOnCode != mKeycode) {
									mKeycode = W_CODE;
								}
								break;
							default:
								// Up sends ALFA_INPUT with a remapped mOnCode. The exceptions are
								// the five codes above, 98 when mDansuu is 4 and 103 when mDansuu
								// is 5, which send primaryCode 121 as W_CODE. Left sends 121 as
								// W_CODE unless the key is CODE_CHOUON, and right sends mOnCode as
								// W_CODE. Down sends mOnCode as W_CODE only for the five codes and
								// the mDansuu cases. CODE_CHOUON becomes 8211, 8208 or 12316 for
								// up, left and down.
								fmuki = flickSelectKey();
								switch (fmuki) {
								case FLICK_UE:
									mKeycode = ALFA_INPUT;
									switch (mOnCode) {
									case 97:
									case 101:
									case 105:
									case 111:
									case 117:
										primaryCode = 121;
										mKeycode = W_CODE;
										break;
									case 98:
										if (mDansuu == 4) {
											primaryCode = 121;
											mKeycode = W_CODE;
										}
										break;
									case 99:
										mOnCode = 51;
										break;
									case 102:
										mOnCode = 50;
										break;
									case 103:
										if (mDansuu == 5) {
											primaryCode = 121;
											mKeycode = W_CODE;
										}
										break;
									case 108:
										mOnCode = 48;
										break;
									case 109:
										mOnCode = 54;
										break;
									case 112:
										mOnCode = 49;
										break;
									case 113:
										mOnCode = 52;
										break;
									case 114:
										mOnCode = 56;
										break;
									case 119:
										mOnCode = 57;
										break;
									case 120:
										mOnCode = 53;
										break;
									case 121:
										mOnCode = 55;
										break;
									case CODE_CHOUON:
										mOnCode = 8211;
										break;
									}
									break;
								case FLICK_HIDARI:
									if (mOnCode == CODE_CHOUON) {
										mKeycode = ALFA_INPUT;
										mOnCode = 8208;
									} else {
										primaryCode = 121;
										mKeycode = W_CODE;

									}
									break;
								case FLICK_MIGI:
									primaryCode = mOnCode;
									mKeycode = W_CODE;
									break;
								case FLICK_SITA:
									switch (mOnCode) {
									case 97:
										primaryCode = mOnCode;
										mKeycode = W_CODE;
										break;
									case 101:
										primaryCode = mOnCode;
										mKeycode = W_CODE;
										break;
									case 105:
										primaryCode = mOnCode;
										mKeycode = W_CODE;
										break;
									case 111:
										primaryCode = mOnCode;
										mKeycode = W_CODE;
										break;
									case 117:
										primaryCode = mOnCode;
										mKeycode = W_CODE;
										break;
									case 98:
										if (mDansuu == 4) {
											primaryCode = mOnCode;
											mKeycode = W_CODE;

										}
										break;
									case 103:
										if (mDansuu == 5) {
											primaryCode = mOnCode;
											mKeycode = W_CODE;
										}
										break;
									case CODE_CHOUON:
										mKeycode = ALFA_INPUT;
										mOnCode = 12316;
										break;
									}
									break;
								default:
									break;
								}
								break;
							}
						} else if (getKeyboardType() == 2 || getKeyboardType() == 3) {
							// On types 2 and 3, every direction, including none, sends ALFA_INPUT.
							// Left and up only change CODE_CHOUON, and down uses the same table as
							// half-width mode, plus CODE_CHOUON to 12316.
							fmuki = flickSelectKey();
							mKeycode = ALFA_INPUT;
							switch (fmuki) {
							case FLICK_HIDARI:
								switch (mOnCode) {
								case CODE_CHOUON:
									mOnCode = 8208;
									break;
								}
								break;
							case FLICK_UE:
								switch (mOnCode) {
								case CODE_CHOUON:
									mOnCode = 8211;
									break;
								}
								break;	
							case FLICK_SITA:
								mKeycode = ALFA_INPUT;
								switch (mOnCode) {
								case 119:
									mOnCode = 50;
									break;
								case 101:
									mOnCode = 51;
									break;
								case 111:
									mOnCode = 57;
									break;
								case 112:
									mOnCode = 48;
									break;
								case 114:
									mOnCode = 52;
									break;
								case 116:
									mOnCode = 53;
									break;
								case 117:
									mOnCode = 55;
									break;
								case 105:
									mOnCode = 56;
									break;
								case 113:
									mOnCode = 49;
									break;
								case CODE_CHOUON:
									mKeycode = ALFA_INPUT;
									mOnCode = 12316;
									break;
								case 121:
									mOnCode = 54;
									break;
								}
								break;
							default:
								break;
							}
						}
					}
				} else if ((65345 <= mOnCode && 65370 >= mOnCode) ||
						   (65313 <= mOnCode && 65338 >= mOnCode)) {
					if (mRelkey != 0 ) return;
					if (getKeyMode() == KEYMODE_JA_FULL_ALPHABET ){
						fmuki = flickSelectKey();
						switch (fmuki) {
						case FLICK_MIGI:
							primaryCode = CODE_HANSPE;
							mKeycode = W_CODE;
							break;
						case FLICK_UE:
							mOnCode = Character.toUpperCase(mOnCode);
							mKeycode = ALFA_INPUT;
							break;
						case FLICK_SITA:
							mOnCode = Character.toLowerCase(mOnCode);
							mKeycode = ALFA_INPUT;
							break;
						default:
							break;
						}
					}
				}
			}
			// Every handled path ends here, with primaryCode possibly replaced and mKeycode and
			// mOnCode carrying the chosen command.
			super.onKey(primaryCode, key);
		}else{
			super.dismissPopup();			
			// Unless the keyboard is fixed by mKoteiKbd, the view's setKt state is cleared and all
			// keys are redrawn.
			if (!mKoteiKbd) {
				mKeyboardView.setKt(null,null);
				mKeyboardView.invalidateAllKeys();
			}
			m2Flag = true;
		}
	}	

	@Override
	public void onRelease(int primaryCode,Keyboard.Key key) {
		super.onRelease(primaryCode,key);
	}
	/**
	 * Keys that are not repeatable BaseKeys go straight to the parent. For a repeatable one with a
	 * nonzero code, press state is reset. If mRepTime is not 0, mrepsec is set to it, repeatOnkey
	 * is posted after mStartTime, and the parent's onPress is not called. With mRepTime 0, the
	 * parent handles the press.
	 */
	@Override
	public void onPress(int primaryCode,Keyboard.Key key) {
		boolean repeatable = false;
		if (key instanceof BaseKeyboard.BaseKey)  repeatable = key.repeatable;
		if (!repeatable) {
			super.onPress(primaryCode,key);
		} else {
			mPressKey = key;
			if (key instanceof BaseKeyboard.BaseKey) mKeyboardView.setOnkey(key);
			mHandler.removeMessages(3);
			if (primaryCode != 0) {
				mRelkey = 0;
				mOnCode = primaryCode;
				mrepeatnum = 0;
				mCancel = false;
				fmuki = FLICK_NON;
				mNonrepeat = true;
				if (mRepTime!=0) {
					mrepsec = mRepTime;
					mNonrepeat = false;
					mHandler.postDelayed(repeatOnkey,mStartTime) ;
					mrepeatnum ++;
				} else {
					super.onPress(primaryCode,key);
				}
			}
		}
	}

	/**
	 * A BaseKey with a long-tap definition takes over the long tap only when no flick direction is
	 * active and lt_Cmd is nonzero. Then the command and its popup text are loaded, the parent
	 * gets KEYCODE_CANCEL, and true is returned. Everything else is left to the parent.
	 */
	@Override
	public boolean onLongTap(Keyboard.Key key ) {
		if( (key instanceof BaseKeyboard.BaseKey)){
			BaseKeyboard.BaseKey k  = (BaseKeyboard.BaseKey)key;
			if(null!=k.longTap){
				fmuki = flickSelectKey();
				if(fmuki == FLICK_NON){
					if(k.lt_Cmd != 0){
						mPop.setVisibility(View.INVISIBLE);
						mKeycode = k.lt_Cmd;
						mString	 = k.lt_St;
						mPopCs = k.longTapPop;
						getKeyboardView().setPopUpChar(mPopCs,mPressKey);
						super.onKey(KEYCODE_CANCEL, key);
						return true;
					}
				} 
			}
		}
		return super.onLongTap(key);
	}

	@Override
	public void setPreferences(SharedPreferences pref,EditorInfo editor) {
		super.setPreferences(pref,editor);
		mOneFlick = pref.getBoolean("one_flick",false);
		String time = pref.getString("kidou_time",mWnn.getResources().getString(R.string.kidou_time_id_default));
		// mTime is the kidou_time preference times 10 plus 150 ms; for example, "5" gives 200. The
		// default string comes from resources.
		mTime = Integer.parseInt(time)*10+150;
	}
	/**
	 * Sets mMuki from how far the finger moved since touch-down, and updates the flick popup. mX
	 * and mY are start minus current, so a positive mX means the finger moved left and a positive
	 * mY that it moved up. The larger component, X on equal magnitudes, is compared with mHansize2
	 * for the listed function keys and mHansize for others. For example, start (100, 100) and now
	 * (70, 104) give mX = 30, so with a threshold under 30 the direction becomes FLICK_HIDARI.
	 */
	private void mukiHantei(float x, float y){
		// Ignored until the first move of a touch, and in one-flick mode once a direction is set.
		if ( (!mScflag ) || (mOneFlick && mMuki != FLICK_NON)) return;

		mX = mScevX1 - x;
		mY = mScevY1 - y;
		float mdf;
		if (Math.abs(mX) >= Math.abs(mY))
			mDai = mX;
		else {
			mDai = mY;
		}
		switch (mOnCode) {
		case KEYCODE_JP12_BACKSPACE:
		case KEYCODE_QWERTY_EMOJI:
		case KEYCODE_QWERTY_MODE:
		case KEYCODE_QWERTY_DEL:
		case KEYCODE_QWERTY_BACKSPACE:
		case KEYCODE_QWERTY_ENTER:
		case KEYCODE_UNDO:
		case KEYCODE_JP12_REVERSE:
		case CODE_HANSPE:
		case KEYCODE_JP12_SPACE:
		case KEYCODE_CONV:
		case KEYCODE_JP12_ENTER:
		case KEYCODE_JP12_EMOJI:
		case KEYCODE_JP12_LEFT:
		case KEYCODE_JP12_RIGHT:
		case KEYCODE_JP12_DOWN:
		case KEYCODE_JP12_DEL:
		case KEYCODE_JP12_UP:
			mdf = mHansize2;
			break;
		default:
			mdf = mHansize;
			break;
		}
		float df = Math.abs(mDai);
		if (df > mdf) {
			// Vibration fires only the first time the threshold is crossed in a touch.
			if ((mVibTiming == 1 || mVibTiming == 2) && mVibOk) {
				playSoundAndVibration();
				mVibOk = false;
			}
			if (!mCustomFlick) {
				if (mDai < 0) {
					// Both tests run, so when mX and mY are equal, for example both -40,
					// FLICK_SITA overrides FLICK_MIGI.
					if (mDai == mX) {
						mMuki = FLICK_MIGI;
					}
					if (mDai == mY) {
						mMuki = FLICK_SITA;
					}
				} else {
					if (mDai == mX) {
						mMuki = FLICK_HIDARI;
					}
					if (mDai == mY) {
						mMuki = FLICK_UE;
					}
				}
			}
		} else
			mMuki = FLICK_NON;
		// Backspace keys redraw their own popup on every call. Other keys update only when the
		// direction changes, showing the flick command's popup text if the key defines one for
		// that direction and the standard popup otherwise. This lookup also loads mKeycode and
		// mString, which ACTION_UP checks to hide the preview.
		if (!mCustomFlick) {
			if ( (mOnCode == KEYCODE_JP12_BACKSPACE) || (mOnCode == KEYCODE_QWERTY_BACKSPACE) ) {
				makePopup2(mMuki);
			} else {	
				if (mPreMuki != mMuki ) {
					mPreMuki = mMuki;
					if ( mPressKey instanceof BaseKeyboard.BaseKey) {
						if (getFlickCode(((BaseKeyboard.BaseKey)mPressKey))) {
							mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVISIBLE),0);
							getKeyboardView().setPopUpChar(mPopCs,mPressKey);
						} else {
							makePopup(mMuki);
						}
					}
				}
			}
		}
	}
	/**
	 * Reloads the hold, start, repeat and flick settings from the keyboard chosen by the parent;
	 * mCustomFlick is true for any flick setting other than 90.
	 */
	@Override
	public boolean changeKeyboard(int type) {
		boolean ret = super.changeKeyboard(type);
		mHoldTime = getKbd().getHoldTime();
		mStartTime = getKbd().getStartTime();
		mRepTime = getKbd().getRepeatTime();
		mFlickDo = getKbd().getFlickDo();
		if (mFlickDo != 90) mCustomFlick = true;
		else mCustomFlick = false;
		return ret;
	} 
}
