/*
 * Turns touches on the Japanese keyboards into OpenWnnEvent calls to the service. Static tables,
 * built once, hold the 12-key toggle rows, their five-way flick layouts, the dakuten, handakuten
 * and small-kana cycles and a char to key code map, and createKeyboards fills the keyboard
 * resource table for every orientation, shift state and mode. A touch starts in onPress, which
 * resets the per-touch fields, shows the flick popup and arms the repeat timer; onKey then acts on
 * mKeycode and fmuki, set by the subclasses before they call it, and onRelease or actionUp stops
 * the repeat. While the repeat runs, onKey is called again with mRepeating set, and once mRelkey
 * is non-zero other calls for that press are ignored.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.obtelix.net.aiuopenwnn.AIUOpenWnn;
import com.obtelix.net.aiuopenwnn.BaseKeyboard;
import com.obtelix.net.aiuopenwnn.ComposingText;
import com.obtelix.net.aiuopenwnn.DefaultSoftKeyboard;
import com.obtelix.net.aiuopenwnn.Keyboard;
import com.obtelix.net.aiuopenwnn.OpenWnnControlPanelJAJP;
import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.WnnWord;

import java.util.HashMap;
import java.util.Map;

/**
 * Japanese software keyboard: the keyboard table and the key dispatcher that turns the codes
 * decided by the subclasses (mKeycode, mOnCode, mString, fmuki) into events for the service.
 */
public class DefaultSoftKeyboardJAJP extends DefaultSoftKeyboard {
	/** Action code decided for the current key */
	protected int mKeycode;
	/** Code of the key pressed in this touch */
	protected int mOnCode;
	/** Argument or text of the current command */
	protected String mString;
	/** Flick direction of the current key (0 none, 1 left, 2 up, 3 right, 4 down) */
	protected int fmuki;
	/** This touch already fired an action (long flick or hold) */
	protected boolean mAction;
	/** Set on touch-down, cleared once the held variant of a key is sent */
	protected boolean mDown;
	/** A flick stopped the repeat; further calls for this press are ignored */
	protected boolean mCancel;
	/** Non-zero once the key was delivered by the repeat */
	protected int mRelkey;
	/**
	 * True while no repeat is pending; onPress clears it to arm the timer and stopRepeat sets it
	 * again.
	 */
	protected boolean mNonrepeat = true;
	/**
	 * Deliveries counted in this press, the press itself included.
	 */
	protected int mrepeatnum;
	/**
	 * Interval between repeats in ms, taken from the keyboard's repeat time.
	 */
	protected int mrepsec;
	/** Which arrow flick gives END on keyboard types 2 and 3 (1 or 2) */
	protected int mHomeend_flag;
	/** 0 and 1 turn on PLUS_CONV for '.', '！' and '？' in hiragana */
	protected int mPlusConv;
	/** Fixed 2-touch key tops */
	protected boolean mKoteiKbd;
	/** Key tops of the two-touch row picked by the first touch */
	private String[] mTwoTouch1 = new String[5];
	/**
	 * Second half of the two-touch row: upper case in alphabet modes, the next CYCLE form in kana.
	 */
	private String[] mTwoTouch2 = new String[5];
	/** mType of the 12-key keyboard to return to from QWERTY */
	private int mType12 = 2;
	/**
	 * True only during the repeat's own onKey call, letting it pass the mRelkey guard.
	 */
	private boolean mRepeating;

	/** Char code to Android key code, for keys sent with Alt/Ctrl */
	public static final Map<Integer, Integer> ASCII_KEYCODE = new HashMap<Integer, Integer>();
	static {
		for (int i = 0; i < 10; i++) {
			// Key codes for digits are consecutive, so '0' + i maps to KEYCODE_0 + i.
			ASCII_KEYCODE.put('0' + i, KeyEvent.KEYCODE_0 + i);
		}
		// Flat pairs: each even entry is a char or one of the keyboard's own codes, the odd entry
		// after it the Android key code it maps to.
		int[] pairs = {' ', KeyEvent.KEYCODE_SPACE, '.', KeyEvent.KEYCODE_PERIOD, ',', KeyEvent.KEYCODE_COMMA,
				'/', KeyEvent.KEYCODE_SLASH, '-', KeyEvent.KEYCODE_MINUS, '=', KeyEvent.KEYCODE_EQUALS,
				';', KeyEvent.KEYCODE_SEMICOLON, '\'', KeyEvent.KEYCODE_APOSTROPHE, '`', KeyEvent.KEYCODE_GRAVE,
				'[', KeyEvent.KEYCODE_LEFT_BRACKET, ']', KeyEvent.KEYCODE_RIGHT_BRACKET, '\\', KeyEvent.KEYCODE_BACKSLASH,
				'@', KeyEvent.KEYCODE_AT, '+', KeyEvent.KEYCODE_PLUS, '*', KeyEvent.KEYCODE_STAR, '#', KeyEvent.KEYCODE_POUND,
				'\t', KeyEvent.KEYCODE_TAB, '\n', KeyEvent.KEYCODE_ENTER, KEYCODE_JP12_SPACE, KeyEvent.KEYCODE_SPACE,
				KEYCODE_JP12_BACKSPACE, KeyEvent.KEYCODE_DEL, KEYCODE_QWERTY_BACKSPACE, KeyEvent.KEYCODE_DEL,
				KEYCODE_JP12_ENTER, KeyEvent.KEYCODE_ENTER, KEYCODE_QWERTY_ENTER, KeyEvent.KEYCODE_ENTER,
				KEYCODE_JP12_DEL, KeyEvent.KEYCODE_FORWARD_DEL, KEYCODE_QWERTY_DEL, KeyEvent.KEYCODE_FORWARD_DEL,
				KEYCODE_KEY_HOME, KeyEvent.KEYCODE_MOVE_HOME, KEYCODE_KEY_END, KeyEvent.KEYCODE_MOVE_END};
		for (int i = 0; i < pairs.length; i += 2) {
			ASCII_KEYCODE.put(pairs[i], pairs[i + 1]);
		}
	}

	/** Toggle tables of the 12-key keys -201..-211 (index -201 - code) */
	private static final String[][] KANA = tables("あいうえおぁぃぅぇぉ", "かきくけこ", "さしすせそ", "たちつてとっ",
			"なにぬねの", "はひふへほ", "まみむめも", "やゆよゃゅょ", "らりるれろ", "わをんーゎ", "、。？！…・");
	private static final String[][] ALPHA = tables("@.-_/:~", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv",
			"wxyz", "'\"()", ".,?!");
	/**
	 * Filled below with the upper-case forms of ALPHA.
	 */
	private static final String[][] ALPHA_U = new String[11][];
	/** Flick tables (centre, left, up, right, down) of the 12 keys; index 11 is the * key */
	private static final String[][] KANA_F = flick(KANA);
	private static final String[][] ALPHA_F, ALPHA_UF;
	static {
		for (int i = 0; i < 11; i++) {
			ALPHA_U[i] = new String[ALPHA[i].length];
			for (int j = 0; j < ALPHA[i].length; j++) {
				ALPHA_U[i][j] = ALPHA[i][j].toUpperCase();
			}
		}
		ALPHA_F = flick(ALPHA);
		ALPHA_UF = flick(ALPHA_U);
		// The や row keeps ゆ and よ on up and down but puts brackets on left and right.
		KANA_F[7] = new String[] {"や", "（", "ゆ", "）", "よ"};
		// Only the kana table gets * key entries; the alphabet tables leave index 11 empty.
		KANA_F[11] = new String[] {"゛", "小", "", "゛", "゜"};
	}
	/** Dakuten, handakuten, small/large and the * key cycle, as the service's replace tables */
	private static final Map<String, String> DAKU = groups("かが きぎ くぐ けげ こご さざ しじ すず せぜ そぞ ただ ちぢ つづ てで とど はば ひび ふぶ へべ ほぼ うゔ");
	private static final Map<String, String> HANDAKU = groups("はぱ ひぴ ふぷ へぺ ほぽ");
	private static final Map<String, String> SMALL = groups("あぁ いぃ うぅ えぇ おぉ つっ やゃ ゆゅ よょ わゎ");
	private static final Map<String, String> CYCLE = groups("かが きぎ くぐ けげ こご さざ しじ すず せぜ そぞ ただ ちぢ てで とど "
			+ "はばぱ ひびぴ ふぶぷ へべぺ ほぼぽ つっづ うぅゔ あぁ いぃ えぇ おぉ やゃ ゆゅ よょ わゎ");
	/**
	 * Indexed by key mode to name the base keyboard files.
	 */
	private static final String[] MODE_NAMES = {"hiragana", "full_alphabet", "full_number", "full_katakana",
			"half_alphabet", "half_number", "half_katakana", "phone"};

	private static String[][] tables(String... rows) {
		String[][] t = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			t[i] = new String[rows[i].length()];
			for (int j = 0; j < t[i].length; j++) {
				t[i][j] = rows[i].substring(j, j + 1);
			}
		}
		return t;
	}
	/**
	 * A 12 × 5 table; rows or directions the source lacks become "".
	 */
	private static String[][] flick(String[][] t) {
		String[][] f = new String[12][5];
		for (int i = 0; i < 12; i++) {
			for (int d = 0; d < 5; d++) {
				f[i][d] = (i < t.length && d < t[i].length) ? t[i][d] : "";
			}
		}
		return f;
	}
	private static Map<String, String> groups(String g) {
		Map<String, String> m = new HashMap<String, String>();
		for (String s : g.split(" ")) {
			for (int i = 0; i < s.length(); i++) {
				// The modulo wraps the last character back to the first.
				int next = (i + 1) % s.length();
				m.put(s.substring(i, i + 1), s.substring(next, next + 1));
			}
		}
		return m;
	}

	/** Delivers the pressed key again every mrepsec ms until mNonrepeat is set */
	protected Runnable repeatOnkey = new Runnable() {
		@Override
		public void run() {
			if (mNonrepeat) return;
			mRelkey = 0;
			mRepeating = true;
			onKey(mOnCode, mPressKey);
			mRepeating = false;
			// A repeat that sent nothing (a flick not yet held) leaves the release its key.
			if (mKeycode != KEYCODE_CANCEL) mRelkey = mOnCode;
			mrepeatnum++;
			// Reposted only while the repeat has not been stopped.
			if (!mNonrepeat) mHandler.postDelayed(this, mrepsec);
		}
	};

	public DefaultSoftKeyboardJAJP() {
		mCurrentLanguage = LANG_JA;
	}

	protected void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	@Override
	protected void createKeyboards() {
		super.createKeyboards();
		// k12, k50 and MODE_NAMES are indexed directly by the key mode m.
		int[] k12 = {R.xml.keyboard_12key_full_hiragana, R.xml.keyboard_12key_half_alphabet, R.xml.keyboard_12key_full_num,
				R.xml.keyboard_12key_full_katakana, R.xml.keyboard_12key_half_alphabet, R.xml.keyboard_12key_half_num,
				R.xml.keyboard_12key_half_katakana, R.xml.keyboard_12key_half_num};
		int[] k50 = {R.xml.keyboard_50key_kana, R.xml.keyboard_12key_half_alphabet, R.xml.keyboard_12key_full_num,
				R.xml.keyboard_50key_kana, R.xml.keyboard_12key_half_alphabet, R.xml.keyboard_12key_half_num,
				R.xml.keyboard_50key_kana, R.xml.keyboard_12key_half_num};
		int[][] qw = {{R.xml.keyboard_qwerty_jp, R.xml.keyboard_qwerty_jp_full_symbols, R.xml.keyboard_qwerty_jp_half_symbols},
				{R.xml.keyboard_qwerty_jp_shift, R.xml.keyboard_qwerty_jp_full_symbols_shift, R.xml.keyboard_qwerty_jp_half_symbols_shift}};
		int[] qw2 = {R.xml.keyboard_qwerty2_jp, R.xml.keyboard_qwerty2_jp_shift};
		for (int d = PORTRAIT; d <= LANDSCAPE; d++) {
			for (int s = KEYBOARD_SHIFT_OFF; s <= KEYBOARD_SHIFT_ON; s++) {
				for (int m = KEYMODE_JA_FULL_HIRAGANA; m <= KEYMODE_JA_HALF_PHONE; m++) {
					// q picks the QWERTY layout: 0 letters, 1 full-width symbols for full numbers,
					// 2 half-width symbols for half numbers and phone; QWERTY2 differs only in its
					// letter layout. E.g. half number with shift on gets the shifted row's
					// half-width symbols.
					int q = 0;
					if (m == KEYMODE_JA_FULL_NUMBER) {
						q = 1;
					} else if (m == KEYMODE_JA_HALF_NUMBER || m == KEYMODE_JA_HALF_PHONE) {
						q = 2;
					}
					mKbdId[LANG_JA][d][KEYBOARD_QWERTY][s][m] = qw[s][q];
					mKbdId[LANG_JA][d][KEYBOARD_QWERTY1][s][m] = qw[s][q];
					mKbdId[LANG_JA][d][KEYBOARD_QWERTY2][s][m] = q == 0 ? qw2[s] : qw[s][q];
					mKbdId[LANG_JA][d][KEYBOARD_12KEY][s][m] = k12[m];
					mKbdId[LANG_JA][d][KEYBOARD_50][s][m] = k50[m];
					// E.g. landscape, half number and shift on give "land_half_number_shift.xml".
					mBaseKbds[d][s][m] = (d == LANDSCAPE ? "land_" : "port_") + MODE_NAMES[m] + (s == KEYBOARD_SHIFT_ON ? "_shift" : "") + ".xml";
				}
			}
		}
	}

	@Override
	public View initView(AIUOpenWnn parent, int width, int height) {
		View v = super.initView(parent, width, height);
		changeKeyboard(0);
		return v;
	}

	@Override
	public void setPreferences(SharedPreferences pref, EditorInfo editor) {
		super.setPreferences(pref, editor);
		// Non-numeric values make parseInt throw NumberFormatException.
		mHomeend_flag = Integer.parseInt(pref.getString("home_end", mWnn.getResources().getString(R.string.home_end_id_default)));
		mPlusConv = Integer.parseInt(pref.getString("plus_conv", mWnn.getResources().getString(R.string.plus_conv_id_default)));
		mKoteiKbd = pref.getBoolean("kotei_kbd", false);
		// Re-sends the current mode to the service after the settings change.
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, mCurrentKeyMode));
	}

	@Override
	public void onPress(int primaryCode, Keyboard.Key key) {
		super.onPress(primaryCode, key);
		// Stops any repeat left from an earlier press before the per-touch fields are reset.
		stopRepeat();
		mOnCode = primaryCode;
		mRelkey = 0;
		mCancel = false;
		fmuki = FLICK_NON;
		mrepeatnum = 0;
		if (key instanceof BaseKeyboard.BaseKey) mKeyboardView.setOnkey(key);
		String[][] f = flickTable();
		int i = keyIndex(primaryCode);
		// The popup needs flick on, a flick table (not number or phone modes) and one of the 12
		// keys.
		if (mflick && f != null && i >= 0) {
			makePopBitmap(f);
			setPoptable(f[i], i);
		}
		// Only repeatable keys with a non-zero repeat time repeat; the first run comes after the
		// start time, later ones every mrepsec.
		if (key != null && key.repeatable && getKbd() != null && getKbd().getRepeatTime() != 0) {
			mrepsec = getKbd().getRepeatTime();
			mNonrepeat = false;
			mHandler.postDelayed(repeatOnkey, getKbd().getStartTime());
			mrepeatnum++;
		}
	}

	@Override
	public void onRelease(int primaryCode, Keyboard.Key key) {
		// Stopped before the base release so the timer cannot fire during it.
		stopRepeat();
		super.onRelease(primaryCode, key);
	}

	@Override
	public void actionUp() {
		stopRepeat();
	}

	private void stopRepeat() {
		mNonrepeat = true;
		mHandler.removeCallbacks(repeatOnkey);
	}

	/** Index of a 12-key key in the flick tables, or -1 */
	private static int keyIndex(int code) {
		if (code == KEYCODE_JP12_ASTER) return 11;
		// The 12-key codes run downward from KEYCODE_JP12_1, so a code two below it gets index 2,
		// the さ row.
		return (code <= KEYCODE_JP12_1 && code >= KEYCODE_JP12_SHARP) ? KEYCODE_JP12_1 - code : -1;
	}
	private boolean isAlpha() {
		return mCurrentKeyMode == KEYMODE_JA_HALF_ALPHABET || mCurrentKeyMode == KEYMODE_JA_FULL_ALPHABET;
	}
	private boolean isNumber() {
		return mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER || mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER;
	}
	private String[][] flickTable() {
		if (isAlpha()) return (mShiftOn == KEYBOARD_SHIFT_ON) ? ALPHA_UF : ALPHA_F;
		// Number and phone modes have no flick table.
		return isNumber() || mCurrentKeyMode == KEYMODE_JA_HALF_PHONE ? null : KANA_F;
	}

	@Override
	public void onKey(int primaryCode, Keyboard.Key key) {
		// Once mRelkey is set, only the repeat's own calls get through.
		if (mWnn == null || (mRelkey != 0 && !mRepeating)) return;
		int code = mKeycode;
		int d = mflick ? fmuki : FLICK_NON;
		// fmuki and the cycle table are consumed here so they apply to one key only; the old cycle
		// stays in a local for REVERSE.
		fmuki = FLICK_NON;
		String[] cycle = mCurrentCycleTable;
		mCurrentCycleTable = null;
		int i = keyIndex(code);
		// Index 11, the * key, is left to the switch below.
		if (i >= 0 && i < 11) {
			String[][] t = isAlpha() ? (mShiftOn == KEYBOARD_SHIFT_ON ? ALPHA_U : ALPHA) : KANA;
			String[][] f = flickTable();
			// 12-key codes do nothing in number and phone modes.
			if (f == null) return;
			if (d > FLICK_NON) {
				// Types the first character of the flick entry; the か key flicked up (2) gives く,
				// and empty entries type nothing.
				if (!f[i][d].equals("")) inputChar(f[i][d].charAt(0));
			} else if (i < 10 && mType >= 7 && mType <= 10
					&& (!isAlpha() || mCurrentKeyMode == KEYMODE_JA_HALF_ALPHABET && (m2tType == 2 || m2tType == 3))) {
				twoTouch(i, f[i]);
			} else {
				// The row is kept so REVERSE can step back through it.
				mCurrentCycleTable = t[i];
				mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.TOGGLE_CHAR, t[i]));
			}
			return;
		}
		switch (code) {
		case KEYCODE_JP12_ASTER:
			if (isAlpha()) toggleShiftLock();
			else replace(d == FLICK_HIDARI ? SMALL : d == FLICK_MIGI ? DAKU : d == FLICK_SITA ? HANDAKU : CYCLE);
			break;
		case DAKU_TEN:
			replace(DAKU);
			break;
		case HANDAKU_TEN:
			replace(HANDAKU);
			break;
		case DAI_SHOU:
			replace(SMALL);
			break;
		case KEYCODE_JP12_BACKSPACE:
		case KEYCODE_QWERTY_BACKSPACE:
			softKey(KeyEvent.KEYCODE_DEL);
			break;
		case KEYCODE_JP12_ENTER:
		case KEYCODE_QWERTY_ENTER:
			softKey(KeyEvent.KEYCODE_ENTER);
			break;
		case KEYCODE_JP12_SPACE:
		case CODE_HANSPE:
			softKey(KeyEvent.KEYCODE_SPACE);
			break;
		case KEYCODE_JP12_SPACE_UE:
			// Commits a full-width space (U+3000).
			commitText("\u3000");
			break;
		case KEYCODE_JP12_SPACE_SITA:
			commitText(" ");
			break;
		case KEYCODE_JP12_LEFT:
			softKey(KeyEvent.KEYCODE_DPAD_LEFT);
			break;
		case KEYCODE_JP12_RIGHT:
			softKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			break;
		case KEYCODE_JP12_UP:
			softKey(KeyEvent.KEYCODE_DPAD_UP);
			break;
		case KEYCODE_JP12_DOWN:
			softKey(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case KEYCODE_KEY_HOME:
		case KEYCODE_KEY_HOME2:
			softKey(KeyEvent.KEYCODE_MOVE_HOME);
			break;
		case KEYCODE_KEY_END:
		case KEYCODE_KEY_END2:
			softKey(KeyEvent.KEYCODE_MOVE_END);
			break;
		case KEYCODE_JP12_DEL:
		case KEYCODE_QWERTY_DEL:
			softKey(KeyEvent.KEYCODE_FORWARD_DEL);
			break;
		case KEYCODE_CONV:
		case KEYCODE_CONV_UE:
		case -305:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CONVERT));
			break;
		case KEYCODE_CONV_HIDARI:
			// Reverse selection: the previous candidate while composing, else select to the left.
			// The editor selects while it holds Shift: Shift down and up around the arrow.
			if (composing()) {
				mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.FOCUS_CANDIDATE, -1));
			} else {
				setMetaOn(1, 0, 0);
				sendMetaMix(KeyEvent.KEYCODE_DPAD_LEFT, 1, 0, 0);
				toggleShiftLock2();
			}
			break;
		// W_CODE types the code of the pressed key and then primaryCode; DELW_CODE deletes one
		// character first.
		case W_CODE:
			inputChar(mOnCode);
			inputChar(primaryCode);
			break;
		case DELW_CODE:
			softKey(KeyEvent.KEYCODE_DEL);
			inputChar(mOnCode);
			inputChar(primaryCode);
			break;
		case ALFA_INPUT:
			inputChar(mOnCode);
			break;
		case PLUS_CONV:
			inputChar(mOnCode);
			// mPlusConv 0 converts, any other value commits the reading.
			mWnn.onEvent(new OpenWnnEvent(mPlusConv == 0 ? OpenWnnEvent.CONVERT : OpenWnnEvent.COMMIT_COMPOSING_TEXT));
			break;
		case KEYCODE_QWERTY_MODE:
			// The next mode is looked up with the current mode as index, in MODE_NAMES order:
			// hiragana goes to half alphabet, half alphabet to half number.
			setKeyMode(new int[] {KEYMODE_JA_HALF_ALPHABET, KEYMODE_JA_FULL_NUMBER, KEYMODE_JA_FULL_HIRAGANA, KEYMODE_JA_HALF_ALPHABET,
					KEYMODE_JA_HALF_NUMBER, KEYMODE_JA_FULL_HIRAGANA, KEYMODE_JA_HALF_ALPHABET, KEYMODE_JA_FULL_HIRAGANA}[mCurrentKeyMode]);
			break;
		case KEYCODE_QWERTY_MODE_UP:
			// Same lookup for this key; hiragana goes to full katakana.
			setKeyMode(new int[] {KEYMODE_JA_FULL_KATAKANA, KEYMODE_JA_HALF_ALPHABET, KEYMODE_JA_HALF_NUMBER, KEYMODE_JA_HALF_KATAKANA,
					KEYMODE_JA_FULL_ALPHABET, KEYMODE_JA_FULL_NUMBER, KEYMODE_JA_FULL_HIRAGANA, KEYMODE_JA_HALF_NUMBER}[mCurrentKeyMode]);
			break;
		case KEYCODE_QWERTY_MODE_MIGI:
		case KEYCODE_QWERTY_HAN_NUM:
			setKeyMode(isNumber() ? KEYMODE_JA_FULL_HIRAGANA : KEYMODE_JA_HALF_NUMBER);
			break;
		case AIU_NUM_OPEN:
			// mAiunum is true when this key switches into numbers and false when it leaves them.
			mAiunum = !isNumber();
			setKeyMode(mAiunum ? KEYMODE_JA_HALF_NUMBER : KEYMODE_JA_FULL_HIRAGANA);
			break;
		case KEYCODE_QWERTY_KBD:
			if (mBaseType == KEYBOARD_12KEY) {
				// Saved so KEYCODE_JP12_KBD can bring back the same 12-key type.
				mType12 = mType;
				mType = 3;
				changeKeyboardType(KEYBOARD_CUSTOM);
			}
			break;
		case KEYCODE_JP12_KBD:
			if (mBaseType != KEYBOARD_12KEY) {
				mType = mType12;
				changeKeyboardType(KEYBOARD_CUSTOM);
			}
			break;
		case KEYCODE_QWERTY_SHIFT:
			toggleShiftLock();
			break;
		case KEYCODE_QWERTY_SHIFT2:
			toggleShiftLock2();
			break;
		case KEYCODE_QWERTY_ALT:
			toggleAltLock();
			break;
		case KEYCODE_QWERTY_CTRL:
			toggleCtrlLock();
			break;
		case KEYCODE_JP12_ASTER_UE:
			mDirect = !mDirect;
			changeKeyboard(0);
			break;
		case SYM_KAO:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_SYMBOLS, 0));
			break;
		case SYM_EMOJI:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_SYMBOLS, 1));
			break;
		case KEYCODE_JP12_EMOJI:
		case KEYCODE_QWERTY_EMOJI:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.LIST_SYMBOLS, isAlpha() ? 3 : 2));
			break;
		case ZEN_CLEAR:
		case MAE_ZEN_BS:
		case ATO_ZEN_DEL:
			// ZEN_CLEAR deletes on both sides of the cursor, MAE_ZEN_BS only before it and
			// ATO_ZEN_DEL only after it.
			clearText(code != ATO_ZEN_DEL, code != MAE_ZEN_BS);
			break;
		case KEYCODE_JP12_REVERSE:
			// Steps the last toggled kana back; with nothing toggled it undoes.
			if (cycle != null && composing()) {
				// Inverse of the toggle row: with {か, き, く, け, こ}, き maps to か and か to こ; the row
				// is kept for further steps.
				Map<String, String> m = new HashMap<String, String>();
				for (int j = 0; j < cycle.length; j++) {
					m.put(cycle[j], cycle[(j + cycle.length - 1) % cycle.length]);
				}
				replace(m);
				mCurrentCycleTable = cycle;
				break;
			}
		// Reached directly or by falling through from REVERSE.
		case KEYCODE_UNDO:
		case KEYCODE_UNDO2:
			String[] del = mWnn.getBSmoji();
			if (del == null) break;
			StringBuilder sb = new StringBuilder();
			// The held strings are joined last element first, skipping nulls, committed, then
			// reset by setBSmoji(0).
			for (int j = del.length - 1; j >= 0; j--) {
				if (del[j] != null) sb.append(del[j]);
			}
			commitText(sb.toString());
			mWnn.setBSmoji(0);
			break;
		case KEYCODE_LINETXT:
			selectLine();
			break;
		case COMP_CLEAR:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CLEAR_COMPOSING));
			break;
		case WORD_GROUPBY:
			mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.DICTIONARY_GROUPBY));
			break;
		case 8181:
		case KEYCODE_JP12_CLOSE:
			dismissPopup();
			// The popup is closed before the keyboard hides.
			mWnn.requestHideSelf(0);
			break;
		case -301:
			Intent intent = new Intent(mWnn, OpenWnnControlPanelJAJP.class);
			// Needed because the activity is started from the service, not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mWnn.startActivity(intent);
			break;
		case INPUT_CHANGE:
			((InputMethodManager) mWnn.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
			break;
		case KEYCODE_FULL:
			((OpenWnnJAJP) mWnn).startFullEditor();
			break;
		case AIU_GVOICE:
			((OpenWnnJAJP) mWnn).startVoiceInput();
			break;
		case AIU_GAPI:
			((OpenWnnJAJP) mWnn).startGapi();
			break;
		case AIU_MUSH:
			((OpenWnnJAJP) mWnn).startMushroom();
			break;
		case INPUT_STRING:
			if (mString == null) break;
			// One character is typed like a key; longer text is committed as it is.
			if (mString.length() == 1) inputChar(mString.charAt(0));
			else commitText(mString);
			break;
		case NO_PRECONV:
			if (mString != null) commitText(mString);
			break;
		default:
			// Positive codes are characters to type; other unknown codes are ignored.
			if (code > 0) inputChar(code);
			break;
		}
	}

	/**
	 * Two-touch input: the first touch picks the row of key i and shows it on the keys (あかさたな
	 * its kana, はまやらわ their voiced, small or upper-case forms), the second types the one on
	 * the key touched.
	 */
	private void twoTouch(int i, String[] row) {
		// m2Flag true means the next touch is the first of a pair.
		if (m2Flag) {
			for (int j = 0; j < 5; j++) {
				mTwoTouch1[j] = row[j];
				// E.g. the か row gives が, ぎ, ぐ, げ, ご; kana with no CYCLE entry, such as な, get ""
				// and type nothing.
				mTwoTouch2[j] = isAlpha() ? row[j].toUpperCase() : CYCLE.get(row[j]);
				if (mTwoTouch2[j] == null) mTwoTouch2[j] = "";
			}
			m2Flag = false;
			// Key tops change only when they are not fixed by mKoteiKbd.
			if (!mKoteiKbd) mKeyboardView.setKt(mTwoTouch1, mTwoTouch2);
		} else {
			m2Flag = true;
			if (!mKoteiKbd) mKeyboardView.setKt(null, null);
			// Keys 0–4 type the first half and 5–9 the second; after the か row, key 6 types ぎ.
			String c = i < 5 ? mTwoTouch1[i] : mTwoTouch2[i - 5];
			if (!c.equals("")) inputChar(c.charAt(0));
		}
		mKeyboardView.invalidateAllKeys();
	}
	private void inputChar(int c) {
		// Shift upper-cases only a–z; other codes pass unchanged.
		if (mShiftOn == KEYBOARD_SHIFT_ON && c >= 'a' && c <= 'z') c = Character.toUpperCase(c);
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_CHAR, (char) c));
	}
	private void softKey(int keyCode) {
		// Only a key-down event is built.
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
	}
	private void replace(Map<String, String> table) {
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.REPLACE_CHAR, table));
	}
	private void commitText(String s) {
		// The same text serves as candidate and stroke.
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.COMMIT_TEXT, new WnnWord(s, s)));
	}
	private boolean composing() {
		ComposingText ct = mWnn.getmComposingText();
		return ct != null && ct.size(ComposingText.LAYER1) > 0;
	}
	/** Commits the reading and returns the editor's connection */
	private InputConnection commitAndGetIC() {
		// The reading is committed first so the editor text includes it.
		if (composing()) mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.COMMIT_COMPOSING_TEXT));
		return mWnn.getCurrentInputConnection();
	}
	private void clearText(boolean before, boolean after) {
		InputConnection ic = commitAndGetIC();
		if (ic == null) return;
		// Integer.MAX_VALUE / 2 asks for all text on that side; a null reply deletes nothing
		// there.
		CharSequence b = before ? ic.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0) : null;
		CharSequence a = after ? ic.getTextAfterCursor(Integer.MAX_VALUE / 2, 0) : null;
		ic.deleteSurroundingText(b == null ? 0 : b.length(), a == null ? 0 : a.length());
	}
	private void selectLine() {
		InputConnection ic = commitAndGetIC();
		if (ic == null) return;
		CharSequence b = ic.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0);
		CharSequence a = ic.getTextAfterCursor(Integer.MAX_VALUE / 2, 0);
		String bs = b == null ? "" : b.toString(), as = a == null ? "" : a.toString();
		int e = as.indexOf('\n');
		// Selects from just after the last newline before the cursor to just before the first one
		// after it; before "ab\ncd" and after "ef\ngh" give 3 to 7, i.e. "cdef".
		ic.setSelection(bs.lastIndexOf('\n') + 1, bs.length() + (e < 0 ? as.length() : e));
	}

	/** Changes the key mode, shows its keyboard and tells the service */
	private void setKeyMode(int mode) {
		mCurrentKeyMode = mode;
		mShiftOn = KEYBOARD_SHIFT_OFF;
		mCapsLock = false;
		// mAiunum survives only while a number mode stays selected.
		if (!isNumber()) mAiunum = false;
		// KEYBOARD_CUSTOM has no table entry, so the keyboard is looked up for the type that
		// setKbd1 picks for the new mode.
		changeKeyboardType(KEYBOARD_CUSTOM);
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CHANGE_MODE, mode));
	}

	/**
	 * Sends keyCode down and up through the service with the given modifiers added to those held.
	 */
	protected boolean sendMetaMix(int keyCode, int shift, int alt, int ctrl) {
		if (mWnn.getCurrentInputConnection() == null) return false;
		int meta = 0;
		// The given modifiers are added to those held; shift 1 with Ctrl held sends Shift and
		// Ctrl.
		if (shift == 1 || mShiftOn2 == 1) meta |= KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
		if (alt == 1 || mAltOn == 1) meta |= KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
		if (ctrl == 1 || mCtrlOn == 1) meta |= KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
		long t = SystemClock.uptimeMillis();
		mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.INPUT_SOFT_KEY, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0, meta)));
		return true;
	}

	/** Turns on each modifier whose argument is 1 */
	protected void setMetaOn(int shift, int alt, int ctrl) {
		// Each lock is toggled only when off, so a second call leaves it on.
		if (shift == 1 && mShiftOn2 == 0) toggleShiftLock2();
		if (alt == 1 && mAltOn == 0) toggleAltLock();
		if (ctrl == 1 && mCtrlOn == 0) toggleCtrlLock();
	}
}
