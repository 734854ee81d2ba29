/*
 * Drives a soft keyboard for the AIUOpenWnn input method: initView reads the shared preferences
 * and builds the view tree, setKbd1 picks the keyboard type and the preference keys that hold its
 * sizes, setKbd2 applies the resulting margins, and changeKeyboard builds the BaseKeyboard to
 * show. That keyboard comes from a custom XML file, the mKbdId table or a fixed resource. Shift,
 * Alt and Ctrl toggles send synthetic key events to the current input connection and then rebuild
 * the keyboard so it shows the new state. Three popup windows share the view: a flick preview
 * driven by setPoptable and makePopup, a delete popup holding a mini keyboard, and a candidate
 * panel filled from the JSON array given to setList and advanced one entry per click. initView
 * must run first, since nearly every other method uses mWnn and the views it creates, and several
 * key callbacks here are empty hooks.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obtelix.net.aiuopenwnn.JAJP.KanaConverter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Default software keyboard class.
 */
public class DefaultSoftKeyboard implements InputViewManager, KeyboardView.OnKeyboardActionListener, View.OnTouchListener, View.OnClickListener,
View.OnLongClickListener{
    /** Code of the primary key for QWERTY keyboard 'backspace' */
    protected static final int KEYCODE_QWERTY_BACKSPACE = -100;
    /** Code of the primary key for QWERTY keyboard 'enter' */
    protected static final int KEYCODE_QWERTY_ENTER     = -101;
    /** Code of the primary key for QWERTY keyboard 'shift' */
    protected static final int KEYCODE_QWERTY_SHIFT     = -1;
    /**
     * More primary codes for modifier and cancel keys; most key codes in this class are negative,
     * while the CODE_ constants below hold positive character values, so the two groups do not
     * overlap.
     */
    protected static final int KEYCODE_QWERTY_CTRL     = -7;
    protected static final int KEYCODE_QWERTY_SHIFT2     = -5;
    protected static final int KEYCODE_QWERTY_ALT     = -6;
    protected static final int KEYCODE_CANCEL     = -3;
	/**
	 * Character values kept as ints so they can be compared directly with an int key code.
	 */
	protected static final int CODE_TAB = '\t';
	protected static final int CODE_DOT = 46;
	protected static final int CODE_CHOUON = 12540;
	protected static final int CODE_BICKRI = 65281;
	protected static final int CODE_HATENA = 65311;
	protected static final int CODE_HANSPE = 32;
	protected static final int CODE_A ='a';
	protected static final int CODE_B ='b';
	protected static final int CODE_C ='c';
	protected static final int CODE_E ='e';
	protected static final int CODE_F ='f';
	protected static final int CODE_G ='g';
	protected static final int CODE_H ='h';
	protected static final int CODE_I ='i';
	protected static final int CODE_L ='l';
	protected static final int CODE_M ='m';
	protected static final int CODE_O ='o';
	protected static final int CODE_P ='p';
	protected static final int CODE_Q ='q';
	protected static final int CODE_R ='r';
	protected static final int CODE_U ='u';
	protected static final int CODE_T ='t';
	protected static final int CODE_W ='w';
	protected static final int CODE_X ='x';
	protected static final int CODE_Y ='y';
    /**
     * Japanese key modes 0 to 7; KEYMODE_JA_HALF_PHONE + 1 sizes the last index of mKbdId and
     * mBaseKbds, so mCurrentKeyMode must stay in this range for the table lookups to succeed.
     */
    public static final int KEYMODE_JA_FULL_HIRAGANA = 0;
    public static final int KEYMODE_JA_FULL_ALPHABET = 1;
    public static final int KEYMODE_JA_FULL_NUMBER = 2;
    public static final int KEYMODE_JA_FULL_KATAKANA = 3;
    public static final int KEYMODE_JA_HALF_ALPHABET = 4;
    public static final int KEYMODE_JA_HALF_NUMBER = 5;
    public static final int KEYMODE_JA_HALF_KATAKANA = 6;
    public static final int KEYMODE_JA_HALF_PHONE = 7;
    /**
     * English modes reuse the values 0 to 2, so a key mode only has meaning together with
     * mCurrentLanguage; for example 1 is KEYMODE_EN_NUMBER in English but KEYMODE_JA_FULL_ALPHABET
     * in Japanese.
     */
    public static final int KEYMODE_EN_ALPHABET = 0;
    public static final int KEYMODE_EN_NUMBER = 1;
    public static final int KEYMODE_EN_PHONE = 2;
    /**
     * Values of mDisplayMode; they index the display dimension of mKbdId and the first dimension
     * of mBaseKbds, and initView sets them from the screen orientation.
     */
    public static final int LANDSCAPE = 1;
    public static final int PORTRAIT = 0;
    public static final int LANG_EN = 0;
    public static final int LANG_JA = 1;
    /**
     * Keyboard types. mKbdId is created with KEYBOARD_CUSTOM (5) slots for the type, so only 0 to
     * 4 can be looked up there; KEYBOARD_QWERTYFULL is 10, so changeKeyboard loads a fixed
     * resource for it, while the get...ChangeKeyboard helpers fall into their catch and return 0.
     */
    public static final int KEYBOARD_QWERTY = 0;
    public static final int KEYBOARD_12KEY = 1;
    public static final int KEYBOARD_QWERTY1 = 2;
    public static final int KEYBOARD_QWERTY2 = 3;
    public static final int KEYBOARD_50 = 4;
    public static final int KEYBOARD_CUSTOM = 5;
    public static final int KEYBOARD_QWERTYFULL = 10;
    /**
     * Shift states, stored in mShiftOn and used as the shift index of mKbdId and mBaseKbds, so
     * mShiftOn must stay 0 or 1.
     */
    public static final int KEYBOARD_SHIFT_OFF = 0;
    public static final int KEYBOARD_SHIFT_ON = 1;
    // Shift Key Status.
    public static final int HARD_KEYMODE_SHIFT_OFF_ALT_OFF = 2;
    /**
     * These states are the mode argument of updateIndicator, which maps each to caps and alt
     * indicator colors; any other value gets the colors for both off.
     */
    public static final int HARD_KEYMODE_SHIFT_ON_ALT_OFF = 3;
    public static final int HARD_KEYMODE_SHIFT_OFF_ALT_ON = 4;
    public static final int HARD_KEYMODE_SHIFT_ON_ALT_ON = 5;
    public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_OFF = 6;
    public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_ON = 7;
    public static final int HARD_KEYMODE_SHIFT_LOCK_ALT_LOCK = 8;
    public static final int HARD_KEYMODE_SHIFT_OFF_ALT_LOCK = 9;
    public static final int HARD_KEYMODE_SHIFT_ON_ALT_LOCK = 10;
    // Flick directions.
    protected static final int FLICK_NON = 0;
    /**
     * makePopup uses a direction as an index into mPoptable, so a table given to setPoptable needs
     * an entry at each direction later passed in; setPoptable itself shows FLICK_NON, and
     * makePopup2 acts only on FLICK_UE.
     */
    protected static final int FLICK_HIDARI = 1;
    protected static final int FLICK_UE = 2;
    protected static final int FLICK_MIGI = 3;
    protected static final int FLICK_SITA = 4;
    /**
     * Further negative codes for special keys, kept apart from the positive character codes above.
     */
    protected static final int AIU_NUM_OPEN = -135;
    protected static final int AIU_GAPI = -124;
    protected static final int AIU_GVOICE = -149;
    protected static final int AIU_MUSH = -127;
    protected static final int ALFA_INPUT = -133;
    protected static final int PLUS_CONV = -129;
    protected static final int KEYCODE_CONV_UE = -123;
    protected static final int KEYCODE_CONV_HIDARI = -125;
    protected static final int INPUT_CHANGE = -121;
    protected static final int W_CODE = -122;
    protected static final int DELW_CODE = -132;
    /**
     * Codes -510 to -520 name combinations of the Shift, Alt and Ctrl modifiers.
     */
    protected static final int CTRL_PLUS = -512;
    protected static final int ALT_CTRL_PLUS = -519;
    protected static final int SHIFT_CTRL_PLUS = -518;
    protected static final int SHIFT_PLUS = -510;
    protected static final int ALT_PLUS = -511;
    protected static final int SHIFT_CTRL = -514;
    protected static final int SHIFT_ALT = -513;
    protected static final int SHIFT_ALT_CTRL = -516;
    protected static final int ALT_CTRL = -515;
    protected static final int SHIFT_ALT_PLUS = -517;
    protected static final int SHIFT_ALT_CTRL_PLUS = -520;
    protected static final int AIU_CODE = -501;
    protected static final int POPUP_XML = -504;
    protected static final int ANDROID_CODE = -500;
    protected static final int INPUT_STRING = -502;
    protected static final int NO_PRECONV = -503;
    protected static final int DAI_SHOU = -507;
    protected static final int KEYCODE_KEY_HOME2 = -508;
    protected static final int KEYCODE_KEY_END2 = -509;
    protected static final int KEYCODE_JP12_KBD = -221;
    protected static final int KEYCODE_QWERTY_KBD = -104;
    protected static final int KEYCODE_QWERTY_EMOJI = -106;
    /** Code of a keyboard change key: to switch input mode */
    protected static final int KEYCODE_QWERTY_MODE = -114;
    protected static final int KEYCODE_QWERTY_MODE_UP = -115;
    protected static final int KEYCODE_QWERTY_MODE_MIGI = -118;
    protected static final int KEYCODE_QWERTY_HAN_NUM = -112;
    protected static final int KEYCODE_QWERTY_DEL = -136;
    /** Code of keyboard change key: to switch language */
    protected static final int KEYCODE_CHANGE_LANG = -400;
    /** Code of the vertical key for 12-key keyboard 'enter' */
    protected static final int KEYCODE_JP12_ENTER = -216;
    /** Code of the vertical key for 12-key keyboard 'right' */
    protected static final int KEYCODE_JP12_RIGHT = -217;
    /** Code of the vertical key for 12-key keyboard 'left' */
    protected static final int KEYCODE_JP12_LEFT = -218;
    protected static final int KEYCODE_JP12_CLOSE = -220;
    protected static final int KEYCODE_JP12_REVERSE = -219;
    protected static final int KEYCODE_JP12_EMOJI = -222;
    protected static final int KEYCODE_JP12_ASTER = -213;
    protected static final int KEYCODE_JP12_BACKSPACE = -214;
    protected static final int KEYCODE_JP12_SHARP = -211;
    protected static final int KEYCODE_JP12_ASTER_UE = -231;
    protected static final int KEYCODE_JP12_DOWN = -235;
    protected static final int KEYCODE_JP12_UP = -234;
    protected static final int KEYCODE_JP12_DEL = -233;
    protected static final int KEYCODE_KEY_HOME = -236;
    protected static final int KEYCODE_KEY_END = -237;
    /** Code of a change key: to input the space key */
    protected static final int KEYCODE_JP12_SPACE = -215;
    protected static final int KEYCODE_JP12_SPACE_UE = -130;
    protected static final int KEYCODE_JP12_SPACE_SITA = -131;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_0 = -210;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_1 = -201;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_2 = -202;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_3 = -203;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_4 = -204;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_5 = -205;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_6 = -206;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_7 = -207;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_8 = -208;
    /** Code of a change key on the 12-key: to change input character */
    protected static final int KEYCODE_JP12_9 = -209;
    protected static final int KEYCODE_UNDO = -117;
    protected static final int KEYCODE_UNDO2 = -134;
    protected static final int KEYCODE_LINETXT = -139;
    protected static final int WORD_GROUPBY = -138;
    protected static final int KEYCODE_ASTER_L = -232;
    protected static final int SYM_EMOJI = -148;
    protected static final int ZEN_CLEAR = -145;
    protected static final int MAE_ZEN_BS = -146;
    protected static final int ATO_ZEN_DEL = -147;
    protected static final int SYM_KAO = -142;
    protected static final int COMP_CLEAR = -140;
    /**
     * Unlike the other KEYCODE_ values this one is positive; onPress treats it like backspace and
     * turns the key preview off.
     */
    protected static final int KEYCODE_CONV = 12288;
    protected static final int KEYCODE_FULL = -144;
	protected static final int DAKU_TEN = -505;
	protected static final int HANDAKU_TEN = -506;
    /**
     * Handler message codes; mHandler acts only on MSG_INVISIBLE.
     */
    protected static final int MSG_DISMISS = 1;
    protected static final int MSG_INVISIBLE = 0;
    /**
     * Read from the kbd_2t_type preference; changeKeyboard and onPress test it for the values 2
     * and 3 together with the layout number mType.
     */
    protected int m2tType;
    /**
     * Set by setKbd1 for layout numbers 5, 6, 9 and 10, whose alphabet modes switch to a
     * QWERTY-family keyboard.
     */
    protected boolean mAlfaQ;    
    protected boolean mAiunum;
    protected String[] mCurrentCycleTable;
    /**
     * Set to true by onPress when an enter key goes down; nothing in this class clears it.
     */
    public boolean mEnterPress;
    protected int mDansuu;
    /**
     * Current keyboard type, one of the KEYBOARD_ values; setKbd1 overwrites it from mType,
     * mqtType, the key mode and mNumType each time it runs.
     */
    protected int mCurrentKeyboardType;
    protected int mCurrentLanguage;
    protected float mDai;
    /**
     * Number layout choice from kbd_num_type: 0 to 3 select different digit or symbol keyboards in
     * changeKeyboard and setKbd1.
     */
    protected int mNumType;
    /**
     * Reset by setKbd1 and set to true for layout numbers 13 and 14.
     */
    protected boolean mTF;
    protected float mScevX1;
    protected float mScevY1;
    protected boolean mScflag;
    /**
     * Follows mShiftOn after toggleShiftLock.
     */
    protected boolean mCapsLock;
    protected boolean mPreLong;
    /** Previous full screen mode */
    private boolean mPrefullmode;
    /**
     * mKBCflag enables the key base color and mKBC holds it; mKBC 0 stands for no color set, in
     * which case the frame falls back to black.
     */
    private boolean mKBCflag;
    private int mKBC;
    /**
     * Layout number from the keyboard_port or keyboard_land preference; setKbd1 treats 3, 4 and 14
     * specially and every other value as a 12-key layout.
     */
    protected int mType;
    protected BaseKeyboardView mKeyboardView;
    protected BaseKeyboard mKeyboard;
    /**
     * Keyboard last passed to the view; getCurrentView returns null while it is null, and initView
     * resets it so the first changeKeyboard installs a keyboard.
     */
    protected BaseKeyboard mCurrentKeyboard;
    protected AIUOpenWnn mWnn;
    protected ViewGroup mSubView;
    /**
     * Screen width given to initView; keyboard margins and popup widths are percentages or
     * differences of it.
     */
    protected int mWidth;
    private int mHeight;
    /**
     * From the pop_iti preference: 0 puts the preview popup to the left of the touch point, any
     * other value to the right, both in makePopup and in the mYokoX offset.
     */
    private int mhidari;
    /**
     * Vertical and horizontal preview offsets derived from mPopSize in initView.
     */
    private int mTateY;
    private int mYokoX;
    protected Keyboard.Key mPressKey;
    /**
     * Preview popup edge in pixels from pop_size; mPopItiPlus is an extra offset picked alongside
     * it.
     */
    private int mPopSize;
    private int mPopItiPlus;
    private KeyboardView mMiniKeyboard;
    private ViewGroup mMiniKeyboardContainer;
    /**
     * Surface view that draws the custom background bitmap; changeKeyboard and clearBG set the
     * field to null and getSFV looks it up again from mMainView.
     */
    private MySurfaceView mSFV;
    private ViewGroup mSFVLL;
    protected PopupWindow mPopupDel;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds this object; makePopup posts MSG_INVISIBLE to hide the preview content and removes
     * pending ones before showing a new preview, so a stale message cannot hide it.
     */
    protected Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case MSG_INVISIBLE:
    			mPop.setVisibility(View.INVISIBLE);
    			break;
    		}
    	}
    };
    private final int CANDPOP_TEXT_SIZE = 16;
    /**
     * Toggled by a long click on the keyboard frame; when true, setKbd1 swaps the left and right
     * margins.
     */
    private boolean mChangeMargin;
    /**
     * Height the custom background was last decoded for; changeKeyboard decodes again only when no
     * bitmap is loaded or a taller keyboard needs more.
     */
    private int mPreH;
    /**
     * Top button of the candidate panel, with id 0; makeCandyPop sets its text to the concatenated
     * first candidates.
     */
    private Candybt candyButton;
    /**
     * Parallel bookkeeping for the candidate panel: mApistroke holds one stroke per entry from
     * mCandflag on, mApicandy the first candidate of each entry, and mApis the entry index behind
     * each candidate button, at position id minus 1.
     */
    private ArrayList<String> mApistroke;
    private ArrayList<String> mApicandy;
    private ArrayList<Integer> mApis;
    /**
     * Set by onClick: true only when the clicked button's stroke could be found.
     */
    protected boolean mLearn;
    protected PopupWindow mCanPop;
    /**
     * Set by clearBG2; the next changeKeyboard empties mFL, re-adds the background and keyboard
     * layers, then clears it.
     */
    private boolean mClearBGflag;
    private ScrollView mScroll;
    private ViewGroup mLL;
    private Button mCb;
    /**
     * Set when the close button is clicked so that a later makeCandyPop shows nothing; preCandyPop
     * resets it.
     */
    private boolean mCanCancel;
    private ViewGroup mPop1;
    /**
     * JSON array from setList; makeCandyPop reads each entry as [stroke, [candidate, ...]], and
     * dismissPopup drops it.
     */
    private JSONArray mCandBase;
    /**
     * First candidates of the shown entries, concatenated, used as the top button text.
     */
    private String firststr;
    private String mPrePop;
    protected int mMuki;
    protected float mX;
    protected float mY;
    /**
     * True when setPoptable received the same array object as before, letting makePopup refresh
     * the popup without moving it.
     */
    private boolean mEqPop;
    /**
     * Touch coordinates that makePopup positions the preview popup from.
     */
    protected float mOnevX;
    protected float mOnevY;
	/**
	 * Candidate area height in pixels, row height times row count, used as the y position of the
	 * candidate panel.
	 */
	private int mCanH;
	private int mKH;
	protected int mBaseType;
	private SharedPreferences mPref;
	/**
	 * From keyboard_qt_type, replaced by the per-orientation preference when that is 0 or more: 2
	 * selects KEYBOARD_QWERTYFULL, 3 to 6 KEYBOARD_QWERTY2, anything else KEYBOARD_QWERTY1.
	 */
	protected int mqtType;
	/**
	 * Space below the keyboard in pixels; it is added to the keyboard heights laid out and
	 * reported here.
	 */
	private int msitaH;
	/**
	 * Bitmap config choice for the custom background: 565, 4444 or 8888; other values keep the
	 * decoder's default.
	 */
	private int mGasitu;
	/**
	 * Candidate button width reduction and extra y offset, both scaled by density in setKbd1.
	 */
	private int mCCBW;
	private int mCCBH;
	private boolean mCustomBG;
	/**
	 * Set by confChange; setDrawable clears it once it can reapply mPopBg.
	 */
	protected boolean mCCFlag;
	/**
	 * Cycle table the preview bitmaps were last built from.
	 */
	protected String[][] mCTF;
	/**
	 * popup_preview preference; makePopup does nothing while it is false, and onPress uses it as
	 * the preview setting.
	 */
	private boolean mPreon;
	/**
	 * Candidate button text color; 0 keeps the button's default.
	 */
	private int mMojicol;
	/**
	 * Container of the keyboard view inside mFL, which also holds the background layer.
	 */
	private ViewGroup mLLkbd;
	private ViewGroup mFL;
	protected BaseKeyboard[] mKbdNico;
	/**
	 * Width percentage from the keyboard width preference, turned into marginL by setKbd1.
	 */
	private int mWideper;
	/**
	 * Keyboard resource ids indexed [language][display mode][keyboard type][shift][key mode]; 0
	 * means none stored.
	 */
	protected int[][][][][] mKbdId;
	protected BaseKeyboard mKbd50;
	protected ViewGroup mMainView1;
	/**
	 * Custom keyboard XML file names indexed [display mode][shift][key mode], read when the input
	 * method's custom flag is set.
	 */
	protected String[][][] mBaseKbds;
	protected ViewGroup mMainView0;
    /**
     * Keyboard margins in pixels; setKbd1 computes them and setKbd2 reduces one by the other.
     */
    private int marginR;
    private int marginL;
    /**
     * Popup drawables supplied through setPopKeyBg, setPopPanelBg and setPopBg; clearBG drops
     * them.
     */
    private Drawable mPopKeyBg;
    private Drawable mPopPanelBg;
    protected Drawable mPopBg;
    private Drawable mPopBaseGd;
    /**
     * Preview texts for the current key indexed by flick direction, with mIndex passed on to the
     * preview view.
     */
    protected String[] mPoptable;
    private int mIndex;
    protected ViewGroup mMainView;
	private Drawable mPopPanelBg2;
	/**
	 * Modifier states, 0 or 1. mShiftOn picks the shifted layout from the tables; mShiftOn2,
	 * mCtrlOn and mAltOn track the synthetic key events sent to the editor.
	 */
	protected int mShiftOn = 0;
	protected int mShiftOn2 = 0;
	protected int mCtrlOn = 0;
	protected int mAltOn = 0;
    protected PopupWindow mPopupWin;
	protected ViewGroup mPop;
    protected PrePop mPopbt;
	private int mSeekTime;
	protected boolean mVibOk;
	/**
	 * Set to true by closing.
	 */
	protected boolean mDisableKeyInput = true;
	/** Number of the keyboard mode */
	protected int mDisplayMode = 0;
	/** Kind of the current keyboard mode */
	protected int mCurrentKeyMode = 0;
	/** Hide the hardware keyboard */
	protected boolean mHardKeyboardHidden = true;
	/**
	 * True while the first composing layer is empty, kept up to date by onUpdateState.
	 */
	protected boolean mNoInput = true;
	/** Vibrator */
	protected Vibrator mVibrator = null;
	/** Sound player */
	protected MediaPlayer mSound = null;
	/**
	 * Flick distance thresholds: preference values scaled by density and truncated to whole pixels
	 * in initView.
	 */
	protected float mHansize = 10.0F;
	protected float mHansize2 = 10.0F;
	/**
	 * setKbd1 turns flicking on for layout numbers 2, 6, 8, 10, 13 and 14 and off for the other
	 * 12-key layouts; layouts 3 and 4 leave it unchanged.
	 */
	protected boolean mflick = true;
	/** Index for the pop-up candidate's view */
	private int mCandflag = 0;
	/** Display metrics for internal use */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/** Vibration time */
	private int mVibTime = 30;
	protected int mVibTiming = 0;
	protected boolean m2Flag = true;
	/**
	 * Passed to the keyboard view by changeKeyboard.
	 */
	protected boolean mDirect = false;
	protected int mPreMuki = -1;
	
	
	/**
	 * Empty in this class.
	 */
	protected void createNico() {}
	/**
	 * Each call replaces both fields with new arrays in which every id is 0 and every file name
	 * null; the sizes come from the largest constant of each dimension, 2 x 2 x 5 x 2 x 8 ids in
	 * all.
	 */
	protected void createKeyboards(){
		// [language][display mode][keyboard type][shift][key mode]
    	mKbdId = new int[LANG_JA + 1][LANDSCAPE + 1][KEYBOARD_CUSTOM][KEYBOARD_SHIFT_ON + 1][KEYMODE_JA_HALF_PHONE + 1];
    	mBaseKbds = new String[LANDSCAPE + 1][KEYBOARD_SHIFT_ON + 1][KEYMODE_JA_HALF_PHONE + 1];
	}
    /**
     * Looks up the keyboard for the current language, display, type and key mode with the given
     * shift state. Any exception, such as a type of KEYBOARD_QWERTYFULL (10) past the table's type
     * dimension of 5, yields 0.
     */
    protected int getShiftChangeKeyboard(int shiftType){
        try{
            return mKbdId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][shiftType][mCurrentKeyMode];
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Same lookup with the current shift state and the given key mode; failures give 0.
     */
    protected int getModeChangeKeyboard(int keyModeID){
        try{
            return mKbdId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][mShiftOn][keyModeID];
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Rebuilds the tables through createKeyboards before reading, then looks up the given keyboard
     * type with the current shift state and key mode; failures give 0.
     */
    protected int getTypeChangeKeyboard(int changingKeyboardType){
        try{
        	createKeyboards();
            return mKbdId[mCurrentLanguage][mDisplayMode][changingKeyboardType][mShiftOn][mCurrentKeyMode];
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * Shift op toggle
     */
    protected void toggleShiftLock2() {
    	KeyEvent keyEvent = null;
    	InputConnection ic = mWnn.getCurrentInputConnection();
    	if(mShiftOn2 == 0) {
    		keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
    	} else {
    		// Below API level 11 the shift meta state is also cleared through the connection
    		// before the key-up.
    		if (Build.VERSION.SDK_INT < 11) {
    			if (ic != null) ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
    		}
    		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
    	}
    	if (ic != null) ic.sendKeyEvent(keyEvent);
    	if(mShiftOn2 == 0) {
    		mShiftOn2 = 1;
    	} else {
    		mShiftOn2 = 0;
    	}
    	changeKeyboard(0);
    }
    /**
     * Unlike toggleShiftLock2 this sends no key event: it switches to the shifted or unshifted
     * layout from mKbdId and records caps lock. mShiftOn is set before changeKeyboard because that
     * method reads it for the custom file, the symbol layouts and the keyboard's shifted flag.
     */
    protected void toggleShiftLock() {
        if (mShiftOn == 0) {
            int newkbdid = getShiftChangeKeyboard(KEYBOARD_SHIFT_ON);
            mShiftOn = KEYBOARD_SHIFT_ON;
            changeKeyboard(newkbdid);
            mCapsLock = true;
        } else {
            int newkbdid = getShiftChangeKeyboard(KEYBOARD_SHIFT_OFF);
            mShiftOn = KEYBOARD_SHIFT_OFF;
            changeKeyboard(newkbdid);
            mCapsLock = false;
        }
    }
    /**
     * Same pattern as toggleShiftLock2 for the left Alt key: down on the first call, up on the
     * next, then a rebuild through changeKeyboard(0).
     */
    protected void toggleAltLock() {
    	KeyEvent keyEvent = null;
    	InputConnection ic = mWnn.getCurrentInputConnection();
    	if(mAltOn == 0) {
    		keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT);
    	} else {
    		if (Build.VERSION.SDK_INT < 11) {
    			if (ic != null) ic.clearMetaKeyStates(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON);
    		}
    		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT);
    	}
    	if (ic != null) ic.sendKeyEvent(keyEvent);
    	if(mAltOn == 0) {
    		mAltOn = 1;
    	} else {
    		mAltOn = 0;
    	}
    	changeKeyboard(0);
    }
    /**
     * Same pattern for the left Ctrl key; here the API level test for clearing the meta state is
     * joined with the null check.
     */
    protected void toggleCtrlLock() {
    	KeyEvent keyEvent = null;
    	InputConnection ic = mWnn.getCurrentInputConnection();
    	if(mCtrlOn == 0) {
    		keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT);
    		if(ic != null)ic.sendKeyEvent(keyEvent);
    	} else {
    		if (ic != null && Build.VERSION.SDK_INT < 11) ic.clearMetaKeyStates(KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON 
    				| KeyEvent.META_CTRL_RIGHT_ON);
       		keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT);
    		if(ic != null) ic.sendKeyEvent(keyEvent);
    	}
    	if(mCtrlOn == 0) {
    		mCtrlOn = 1;
    	} else {
    		mCtrlOn = 0;
    	}
    	changeKeyboard(0);
    }
    /**
     * Releases modifiers by sending key-ups: each of Shift, Alt and Ctrl that is on, or all three
     * when flick is true, and resets their flags. Without an input connection nothing is sent and
     * the flags stay as they are. The keyboard is not rebuilt here, so the view keeps showing the
     * old modifier state until the next changeKeyboard.
     */
    protected void clearMeta(boolean flick) {
    	KeyEvent keyEvent = null;
    	InputConnection ic = mWnn.getCurrentInputConnection();
    	if (ic != null) {
    		if (mShiftOn2 != 0 || flick) {
    			if (Build.VERSION.SDK_INT < 11) ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
    			keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
        		ic.sendKeyEvent(keyEvent);
    			mShiftOn2 = 0;
    		}
    		if (mAltOn != 0 || flick) {
    			if (Build.VERSION.SDK_INT < 11) ic.clearMetaKeyStates(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON);
    			keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT);
    			if(ic != null) ic.sendKeyEvent(keyEvent);
    			mAltOn = 0;
    		}
    		if (mCtrlOn != 0 || flick) {
    			if (Build.VERSION.SDK_INT < 11) ic.clearMetaKeyStates(KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON
    					| KeyEvent.META_CTRL_RIGHT_ON);
    			keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT);
    			if(ic != null) ic.sendKeyEvent(keyEvent);
    			mCtrlOn = 0;
    		}
    	}
    }
    /**
     * Only the full QWERTY keyboard in Japanese reacts: half alphabet and half number swap, as do
     * full alphabet and full number; other modes, and English, leave m at -1 and nothing changes.
     * Example: in KEYMODE_JA_HALF_NUMBER m becomes KEYMODE_JA_HALF_ALPHABET, the table lookup
     * returns 0 for the full QWERTY type, and changeKeyboard then loads its fixed full QWERTY
     * resource unless a custom keyboard file is used.
     */
    protected void processAltKey() {
    	if(mCurrentKeyboardType == KEYBOARD_QWERTYFULL) {
    		int m = -1;
    		int keymode = mCurrentKeyMode;
       		switch (mCurrentLanguage){
    		case LANG_EN:
    			break;
    		case LANG_JA:
    			if (keymode == KEYMODE_JA_HALF_ALPHABET) m = KEYMODE_JA_HALF_NUMBER;
    			else if(keymode == KEYMODE_JA_HALF_NUMBER) m = KEYMODE_JA_HALF_ALPHABET;
    			else if(keymode == KEYMODE_JA_FULL_ALPHABET) m = KEYMODE_JA_FULL_NUMBER;
    			else if(keymode == KEYMODE_JA_FULL_NUMBER) m = KEYMODE_JA_FULL_ALPHABET;
    			break;
    		}
    		if(m >= 0) {
    			int kbdid = getModeChangeKeyboard(m);
                mCurrentKeyMode = m;
                changeKeyboard(kbdid);
    		}
    	}		
    }
    /**
     * Builds and installs the keyboard for the current state and returns true, or returns false
     * when a hardware keyboard is in use, in which case the soft keyboard view is only hidden. A
     * custom XML file is used when the input method's custom flag is set and the file exists;
     * otherwise a resource id comes from the argument or the table and is then adjusted by the
     * overrides below, in order, so later overrides win.
     */
    protected boolean changeKeyboard(int changingKeyboardType) {
        if(mKeyboardView != null) mKeyboardView.destroyDrawingCache();
        if(mMainView != null) mMainView.destroyDrawingCache();
        boolean ret = false;
        // hideKeyboard is what shows the indicator sub view while the hardware keyboard is in use.
        if(!mHardKeyboardHidden){
            mKeyboardView.setVisibility(View.GONE);
        } else {
            mSubView.setVisibility(View.GONE);
            BaseKeyboard newkbd = null;
            boolean b = mWnn.getCustomIVMFlag();
            // The file name is picked by display mode, shift and key mode; a null name or a
            // missing file makes getParser return null and the resource path below is used
            // instead. A parser that cannot be cast to Closeable is left open.
            if(b){
            	String file = mBaseKbds[mDisplayMode][mShiftOn][mCurrentKeyMode];
        		XmlPullParser parser = getParser(file);
        		if(parser != null){
        			newkbd = new BaseKeyboard(mWnn, parser);                        		
        			try { ((Closeable) parser).close(); } catch (Exception e) {}
        		}
            }
            if(newkbd == null){
                int id;
                // An argument of 0 means take the id from mKbdId; any other argument is used as a
                // resource id as is. The full QWERTY type never reads the table, since its id is
                // replaced below anyway.
                if (changingKeyboardType == 0 && mCurrentKeyboardType != KEYBOARD_QWERTYFULL) {
                    id = mKbdId[mCurrentLanguage][mDisplayMode][mCurrentKeyboardType][mShiftOn][mCurrentKeyMode];
                } else {
                    id = changingKeyboardType;                            
                }
                // Layout numbers 7 and 8 with m2tType 2 or 3 show the half katakana 12-key
                // keyboard in half alphabet mode.
                if(mType >= 7 && mType <= 8 && (m2tType == 2 || m2tType == 3) && mCurrentKeyMode == KEYMODE_JA_HALF_ALPHABET) {
	    			id = R.xml.keyboard_12key_half_katakana;
                }
                // Full QWERTY always loads its fixed resource here, replacing the override above;
                // only the number-mode switch below can replace it again.
                if (mCurrentKeyboardType == KEYBOARD_QWERTYFULL) {
                	id = R.xml.kbdfull_qwerty_jp;
                } else if (mCurrentKeyboardType == KEYBOARD_QWERTY1 && !mAiunum){
                	// changeKey is a static setting on BaseKeyboard. It must run before the
                	// BaseKeyboard below is built, and it stays in effect for keyboards built
                	// later.
                	if (mqtType == 1) BaseKeyboard.changeKey(KEYBOARD_12KEY);
                	else BaseKeyboard.changeKey(KEYBOARD_QWERTY);
        		}
                // In number modes mNumType picks the layout and replaces any id chosen above: 0
                // changes it only for KEYBOARD_QWERTY1 with mAiunum, 1 takes the 12-key digit
                // keyboards, 2 and 3 take two families of symbol keyboards, each with a shifted
                // variant when mShiftOn is on. Other mNumType values keep the id.
                if (mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER || mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {
                	switch (mNumType){
                	case 0:
    					// This path also sets the static key choice, which the branch above skips
    					// when mAiunum is set.
    					if (mCurrentKeyboardType == KEYBOARD_QWERTY1 && mAiunum) {
    						BaseKeyboard.changeKey(KEYBOARD_QWERTY);
        					if(mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) {
        						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.aiu4naka_jp_half_symbols_shift;
        						else id = R.xml.aiu4naka_jp_half_symbols;
        					}
        					else if(mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {
        						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.aiu4naka_jp_full_symbols_shift;
        						else id = R.xml.aiu4naka_jp_full_symbols;
        					}
    					}
                		break;
                	case 1:
                        if (mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) id = R.xml.keyboard_12key_half_num;
                        else if(mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) id = R.xml.keyboard_12key_full_num;                		
                		break;
                	case 2:
    					if(mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) {
    						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.aiu4naka_jp_half_symbols_shift;
    						else id = R.xml.aiu4naka_jp_half_symbols;
    					}
    					else if(mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {
    						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.aiu4naka_jp_full_symbols_shift;
    						else id = R.xml.aiu4naka_jp_full_symbols;
    					}
                		break;
                	case 3:
    					if(mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) {
    						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.keyboard_qwerty_jp_half_symbols_shift;
    						else id = R.xml.keyboard_qwerty_jp_half_symbols;
    					}
    					else if(mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {
    						if(mShiftOn == KEYBOARD_SHIFT_ON) id = R.xml.keyboard_qwerty_jp_full_symbols_shift;
    						else id = R.xml.keyboard_qwerty_jp_full_symbols;
    					}
                		break;
                	}
                }
                // Mode passed to the BaseKeyboard constructor: 0 except for KEYBOARD_QWERTY2,
                // where mqtType 3 to 6 reads an integer resource; other mqtType values keep 0.
                int mode = 0;
                if(mCurrentKeyboardType == KEYBOARD_QWERTY2){
                	switch (mqtType){//keyboard_qt_type
                	case 3://横 → 入力
                        mode = mWnn.getResources().getInteger(R.integer.key_mode_yokoent);
                		break;
                	case 4://横 → 入力 (数字)
                        mode = mWnn.getResources().getInteger(R.integer.key_mode_yokoent_num);
                		break;
                	case 5://縦 → 入力
                        mode = mWnn.getResources().getInteger(R.integer.key_mode_tateent);
                		break;
                	case 6://縦 → 入力 (数字)
                        mode = mWnn.getResources().getInteger(R.integer.key_mode_tateent_num);
                		break;
                	}
                }
                newkbd = new BaseKeyboard(mWnn, id, mode);
            }
            if (mCurrentKeyboard != newkbd) {
                mCurrentKeyboard = newkbd;
                // With a custom keyboard the view receives -1 for type, mode and layout number
                // instead of the current values.
                if(mWnn.getCustomIVMFlag()) {
                	mKeyboardView.setkType(-1);
                    mKeyboardView.setMode(-1);
                    mKeyboardView.setmType(-1);
                } else {
                	mKeyboardView.setkType(mCurrentKeyboardType);
                    mKeyboardView.setMode(mCurrentKeyMode);
                    mKeyboardView.setmType(mType);
                }
                mKeyboardView.setDirect(mDirect);
                // Copies the four modifier states onto the new keyboard so the layout reflects
                // them from its first draw.
                newkbd.setShifted(mShiftOn != 0);
                newkbd.setShifted2(mShiftOn2 != 0);
                newkbd.setAlted(mAltOn != 0);
                newkbd.setCtrled(mCtrlOn != 0);
                // When clearBG2 ran, mFL is emptied here and the two layers are re-added further
                // down in a fixed order.
                if(mClearBGflag) mFL.removeAllViews();
                // Custom background: the surface view is sized to keyboard height plus msitaH, and
                // the image is decoded only when none is loaded or the new height exceeds mPreH.
                // Example: keyboard 600 and msitaH 20 give 620; a later 700 keyboard gives 720,
                // which is above 620, so the image is decoded again at the new size.
                if(mCustomBG && mHardKeyboardHidden) {
                	int kbdH = newkbd.getHeight();
                	MySurfaceView sfv = getSFV();
                    ViewGroup.LayoutParams lp = sfv.getLayoutParams();
                    int h = kbdH + msitaH;
                	lp.height = h;
                	sfv.setLayoutParams(lp);
                    if(!sfv.getBMflag() || mPreH < h) {
                    	getCustomBG(mWnn, mWidth, kbdH);
                    	sfv.setVisibility(View.VISIBLE);
                    	mPreH = h;
                    }
                } else {
                	// Without a custom background the surface view is hidden and dropped, and
                	// setDrawable applies plain colors.
                	if(mSFV != null) {
                		mSFV.setVisibility(View.GONE);
                		mSFV.setBackgroundDrawable(null);
                		mSFV.destroyDrawingCache();
                		mSFV = null;
                	}
                	setDrawable();
                }
                // Index 0 for the background layer and 1 for the keyboard keep the keyboard drawn
                // on top.
                if(mClearBGflag) {
                	mClearBGflag = false;
                	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                			FrameLayout.LayoutParams.WRAP_CONTENT);
                	mSFVLL.setLayoutParams(params);
                	mLLkbd.setLayoutParams(params);
                	mFL.addView(mSFVLL, 0);
                	mFL.addView(mLLkbd, 1);
                }
                mKeyboardView.setKeyboard(newkbd);
                // bringToFront keeps the keyboard container above the background layer after every
                // change.
                mLLkbd.bringToFront();
                ret = true;
            } else {
                mKeyboardView.setShifted(mShiftOn != 0);
                mKeyboardView.setShifted2(mShiftOn2 != 0);
                mKeyboardView.setAlted(mAltOn != 0);
                mKeyboardView.setCtrled(mCtrlOn != 0);
                mLLkbd.bringToFront();
                mKeyboardView.invalidateAllKeys();
            }
        }
        return ret;
    }
    /** Returns a parser for a custom keyboard XML file, or null if there is no such file. */
	protected XmlPullParser getParser(String file) {
		// Builds the path from preferences: with custom_xml_getflag off it uses
		// custom_ivm_folder_path plus a separator, or the external storage directory plus
		// /AIU/xml/ when that path is empty; with it on, the app's data directory. Example: folder
		// /sdcard/kb and file a.xml give /sdcard/kb/a.xml.
		if(file == null) return null;
		StringBuilder builder = new StringBuilder();
        boolean b = getPref().getBoolean("custom_xml_getflag", false);
        if(!b){
        	String s = getPref().getString("custom_ivm_folder_path", null);
        	if(s != null && !s.equals("")){
        		builder.append(s);
        		builder.append(File.separator);
        	} else {
            	final String ExPath = Environment.getExternalStorageDirectory().toString();
            	final String AiuDPath = "/AIU/xml/";
            	builder.append(ExPath);
            	builder.append(AiuDPath);
        	}
        } else {
        	final String aiuPath = mWnn.getApplicationInfo().dataDir + "/";
        	builder.append(aiuPath);
        }
        builder.append(file);
		String filePath = builder.toString();
    	File exFile = new File(filePath);
    	// A missing file returns null, so changeKeyboard falls back to a resource keyboard.
    	if(!exFile.exists())return null;
		XmlPullParser parser = Xml.newPullParser();
    	FileInputStream fis = null;
    	// Open and input failures are printed or swallowed rather than thrown; the parser is
    	// returned either way.
    	try {
            	fis = new FileInputStream(exFile);
        } catch (FileNotFoundException e1) {
            	e1.printStackTrace();
    	}
    	InputStreamReader isr = null;
    	try {
    		// The file is read as UTF-8; the reader is not closed here, and changeKeyboard closes
    		// the parser after building when it can.
    		isr = new InputStreamReader(fis, "UTF-8");
    	} catch (Exception e) {}
    	try {
			parser.setInput(isr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return parser;
	}
    /** Notify to the softkeyboard the type of the input type
     * @param	type	Input type to be change
     */
    public void changeKeyboardType(int type) {
    	mCurrentKeyboardType = type;
        int newid = getTypeChangeKeyboard(type);
        setKbd1();
        changeKeyboard(newid);
        setKbd2();
    }
	/**
	 * Sets up everything the other methods rely on and returns mMainView: full screen setting,
	 * icons, popup size, layout number and sizes, skin and key colors, the inflated view tree and
	 * the delete popup's mini keyboard. It does not install a keyboard, so getCurrentView stays
	 * null until changeKeyboard runs.
	 */
	public View initView(AIUOpenWnn parent, int width, int height){
		mMetrics.setToDefaults();
		mWidth = width;
		mHeight = height;
        mWnn = parent;
        // The preview window does not take touches, so they reach the keyboard below it.
        mPopupWin = new PopupWindow(mWnn.getApplicationContext());
        mPopupWin.setBackgroundDrawable(null);
        mPopupWin.setTouchable(false);
        SharedPreferences pref = getPref();
        final LayoutInflater inflater = (LayoutInflater) mWnn.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPop = (ViewGroup) inflater.inflate(R.layout.popup, null);
        mPopbt = (PrePop) mPop.findViewById(R.id.prepop);
        mCanPop = new PopupWindow(mWnn.getApplicationContext());
        mPop1 = (ViewGroup) inflater.inflate(R.layout.candypop, null);
        mScroll = (ScrollView) mPop1.findViewById(R.id.scroller);
        mLL = (ViewGroup) mPop1.findViewById(R.id.baselist);
        mCb = (Button) mPop1.findViewById(R.id.closeButton);
        mCb.setOnClickListener(this);
        // mDisplayMode follows the orientation at the time of the call, and the full screen
        // setting is read for that orientation.
        mDisplayMode = parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE : PORTRAIT;
        if (mDisplayMode == LANDSCAPE){
        	boolean mode = pref.getBoolean("full_land", false);
        	mWnn.mFullmode = mode;
        } else {
        	boolean mode = pref.getBoolean("full_port", false);
        	mWnn.mFullmode = mode;
        }
        // mPrefullmode starts false, so the first call asks for a full screen update only when the
        // preference is on.
        if(mPrefullmode != mWnn.mFullmode)mWnn.updateFullscreenMode();
        mPrefullmode = mWnn.mFullmode;
        mCustomBG = pref.getBoolean("use_customized_background", false);
        // Key icons from the icon folder, by file name without the extension.
        File[] icons = new File(pref.getString("icon_folder_path", "")).listFiles();
        HashMap<String, Bitmap> iconMap = null;
        // The keys that changeKey swaps read their icons from the drawable map.
        HashMap<String, BitmapDrawable> drawMap = null;
        if (icons != null) {
        	iconMap = new HashMap<String, Bitmap>();
        	drawMap = new HashMap<String, BitmapDrawable>();
        	// Each file is keyed by its name without the last extension, so icon_a.png becomes
        	// icon_a; a file that fails to decode gets a null bitmap, and one that throws is
        	// skipped.
        	for (File f : icons) {
        		try {
        			FileInputStream in = new FileInputStream(f);
        			String name = f.getName().replaceFirst("\\.[^.]*$", "");
        			iconMap.put(name, BitmapFactory.decodeStream(in));
        			drawMap.put(name, new BitmapDrawable(mWnn.getResources(), iconMap.get(name)));
        			in.close();
        		} catch (Exception e) {
        		}
        	}
        }
        // Both maps are handed to BaseKeyboard statics, null included.
        BaseKeyboard.setKeyIconMap2(iconMap);
        BaseKeyboard.setKeyIconMap(drawMap);
        String gasitu = pref.getString("bg_gasitu", mWnn.getResources().getString(R.string.bg_gasitu_id_default));
        mGasitu = Integer.parseInt(gasitu);
        String popiti = pref.getString("pop_iti", mWnn.getResources().getString(R.string.pop_iti_id_default));
        mhidari = Integer.parseInt(popiti);
        String popsize = pref.getString("pop_size", mWnn.getResources().getString(R.string.pop_size_id_default));
        mPopSize = Integer.parseInt(popsize);
        String numtype = pref.getString("kbd_num_type", mWnn.getResources().getString(R.string.kbd_num_type_id_default));
        mNumType = Integer.parseInt(numtype);
        // waku and mPopItiPlus follow mPopSize in steps of 5 from 60 to 200; a size outside that
        // list keeps waku 3, leaves mPopItiPlus unchanged and does not call setSize. Example: 100
        // gives setSize(35, 100, 4), a 104 by 104 window and an extra offset of 15.
        int waku = 3;
        switch (mPopSize) {
        case 60:
        	waku = 2;
        	mPopbt.setSize(20, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 65:
           	waku = 2;
        	mPopbt.setSize(20, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 70:
        	waku = 2;
        	mPopbt.setSize(23, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 75:
        	waku = 2;
        	mPopbt.setSize(23, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 80:
        	waku = 3;
        	mPopbt.setSize(27, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 85:
        	waku = 3;
        	mPopbt.setSize(27, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 90:
        	waku = 4;
        	mPopbt.setSize(32, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 95:
        	waku = 4;
        	mPopbt.setSize(32, mPopSize, waku);
        	mPopItiPlus = 10;
			break;
        case 100:
        	waku = 4;
        	mPopbt.setSize(35, mPopSize, waku);
        	mPopItiPlus = 15;
			break;
        case 105:
        	waku = 4;
        	mPopbt.setSize(35, mPopSize, waku);
        	mPopItiPlus = 15;
			break;
        case 110:
        	waku = 4;
        	mPopbt.setSize(38, mPopSize, waku);
        	mPopItiPlus = 20;
			break;
        case 115:
        	waku = 5;
        	mPopbt.setSize(39, mPopSize, waku);
        	mPopItiPlus = 25;
			break;
        case 120:
        	waku = 5;
        	mPopbt.setSize(41, mPopSize, waku);
        	mPopItiPlus = 30;
			break;
        case 125:
        	waku = 5;
        	mPopbt.setSize(43, mPopSize, waku);
        	mPopItiPlus = 30;
			break;
        case 130:
        	waku = 5;
        	mPopbt.setSize(45, mPopSize, waku);
        	mPopItiPlus = 30;
			break;
        case 135:
        	waku = 5;
        	mPopbt.setSize(46, mPopSize, waku);
        	mPopItiPlus = 35;
			break;
        case 140:
        	waku = 6;
        	mPopbt.setSize(48, mPopSize, waku);
        	mPopItiPlus = 35;
			break;
        case 145:
        	waku = 6;
        	mPopbt.setSize(50, mPopSize, waku);
        	mPopItiPlus = 40;
			break;
        case 150:
        	waku = 6;
        	mPopbt.setSize(52, mPopSize, waku);
        	mPopItiPlus = 40;
			break;
        case 155:
        	waku = 7;
        	mPopbt.setSize(54, mPopSize, waku);
        	mPopItiPlus = 40;
			break;
        case 160:
        	waku = 7;
        	mPopbt.setSize(55, mPopSize, waku);
        	mPopItiPlus = 45;
			break;
        case 165:
        	waku = 7;
        	mPopbt.setSize(56, mPopSize, waku);
        	mPopItiPlus = 45;
			break;
        case 170:
        	waku = 8;
        	mPopbt.setSize(57, mPopSize, waku);
        	mPopItiPlus = 50;
			break;
        case 175:
        	waku = 8;
        	mPopbt.setSize(59, mPopSize, waku);
        	mPopItiPlus = 50;
			break;
        case 180:
        	waku = 8;
        	mPopbt.setSize(60, mPopSize, waku);
        	mPopItiPlus = 55;
			break;
        case 185:
        	waku = 9;
        	mPopbt.setSize(61, mPopSize, waku);
        	mPopItiPlus = 55;
			break;
        case 190:
        	waku = 9;
        	mPopbt.setSize(62, mPopSize, waku);
        	mPopItiPlus = 60;
			break;
        case 195:
        	waku = 10;
        	mPopbt.setSize(63, mPopSize, waku);
        	mPopItiPlus = 65;
			break;
        case 200:
        	waku = 10;
        	mPopbt.setSize(65, mPopSize, waku);
        	mPopItiPlus = 70;
			break;
		}
        // The window is the popup size plus the frame width on each axis.
        mPopupWin.setWidth(mPopSize + waku);
        mPopupWin.setHeight(mPopSize + waku);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(mPopSize, mPopSize);
        mPop.setLayoutParams(lp);
        // Example with mPopSize 100: mTateY is 140 in landscape and 180 in portrait; mYokoX is 160
        // when mhidari is 0 and 40 otherwise.
        if (mDisplayMode == LANDSCAPE) {
    		mTateY = mPopSize * 7 / 5;
    	} else {
       		mTateY = mPopSize * 9 / 5;
    	}
        if(mhidari == 0) mYokoX = mPopSize * 8 / 5;
        else mYokoX = mPopSize * 2 / 5;
        String portkeytype = pref.getString("keyboard_port", mWnn.getResources().getString(R.string.keyboard_type_id_default));
        String landkeytype = pref.getString("keyboard_land", mWnn.getResources().getString(R.string.keyboard_type_id_default));
        if(mDisplayMode == LANDSCAPE) {
        	mType = Integer.parseInt(landkeytype);
        } else {
        	mType = Integer.parseInt(portkeytype);
        }
        String QTtype = pref.getString("keyboard_qt_type", parent.getResources().getString(R.string.keyboard_qt_type_id_default));
        mqtType = Integer.parseInt(QTtype);
        // The per-orientation preferences default to -1, which keeps keyboard_qt_type.
        int qtl = Integer.parseInt(pref.getString("keyboard_qt_type_land", "-1"));
        int qti = Integer.parseInt(pref.getString("keyboard_qt_type_port", "-1"));
        if(mDisplayMode == LANDSCAPE) {
        	if(qtl >= 0)mqtType = qtl;
        } else {
        	if(qti >= 0)mqtType = qti;
        }
        String twoTtype = pref.getString("kbd_2t_type", mWnn.getResources().getString(R.string.kbd_2t_type_id_default));
        m2tType = Integer.parseInt(twoTtype);
        // createKeyboards and setKbd1 run before the views exist; setKbd1 only reads preferences
        // and sets fields and BaseKeyboard statics.
        createKeyboards();
        setKbd1();
        // Preference values are scaled by mMetrics.density and truncated to whole pixels before
        // being stored.
        mHansize = (int) (Integer.parseInt(pref.getString("flick_kand",
        		mWnn.getResources().getString(R.string.flick_kand_id_default))) * mMetrics.density);
        mHansize2 = (int) (Integer.parseInt(pref.getString("flick_kand2",
        		mWnn.getResources().getString(R.string.flick_kand_id_default))) * mMetrics.density);
        String kwc = null, kmc = null;
        final String skin; 
    	// A custom background forces the keyboard_skeleton skin and reads frame and mask colors;
    	// otherwise the skin name comes from keyboard_skin. The name is resolved to a layout id at
    	// run time.
    	if (mCustomBG) {
    		skin = "keyboard_skeleton";
			kwc = pref.getString("key_waku_color", "");
			kmc = pref.getString("key_mask_color", "");
    	} else skin =  pref.getString("keyboard_skin", mWnn.getResources().getString(R.string.keyboard_skin_id_default));
		final int id = parent.getResources().getIdentifier(skin, "layout", "com.obtelix.net.aiuopenwnn");
		String ktc = pref.getString("key_top_color", "");
        int mojisize = (int) (Integer.parseInt(pref.getString("key_moji_size",
        		mWnn.getResources().getString(R.string.key_moji_size_id_default))) * mMetrics.density);
        int iconsize = Integer.parseInt(pref.getString("key_icon_size",
        		mWnn.getResources().getString(R.string.key_icon_size_id_default)));
        mKeyboardView = (BaseKeyboardView)mWnn.getLayoutInflater().inflate(id, null);
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardView.setOnTouchListener(this);
        // The colors get a # prefix only when they were read; without a custom background both
        // stay null.
        if (kwc != null) kwc = "#" + kwc;
        if (kmc != null) kmc = "#" + kmc;
        mKeyboardView.setKeyWakuMaskColor(kwc, kmc);
        // A key top color is applied only when key_top_change is on and a color was entered.
        if(pref.getBoolean("key_top_change", false) && !ktc.equals("")) mKeyboardView.setKeyTopColor("#" + ktc);
        else mKeyboardView.setKeyTopColor(null);
        mKeyboardView.setMojiSize(mojisize);
        mKeyboardView.setIconSize(iconsize);
        mKeyboardView.setPopSize(mPopSize);
        // Reset so that getCurrentView returns null and the next changeKeyboard installs a
        // keyboard.
        mCurrentKeyboard = null;
        mMainView = (ViewGroup) parent.getLayoutInflater().inflate(R.layout.keyboard_default_main, null);
        mFL = (ViewGroup) mMainView.findViewById(R.id.main);
        mFL.setOnLongClickListener(this);
        mSFV = (MySurfaceView) mMainView.findViewById(R.id.sfv);
        mSFVLL = (ViewGroup) mMainView.findViewById(R.id.sfvll);
        mLLkbd = (ViewGroup) mMainView.findViewById(R.id.ll);
        mLLkbd.addView(mKeyboardView);
        mKBCflag = pref.getBoolean("key_basecolor_change", true);
        String kbc = pref.getString("key_basecolor_color", "");
        mKBC = 0;
        // An empty color leaves mKBC at 0, meaning no base color; an unparsable one falls back to
        // black, which is then applied because its value is not 0.
        if(!kbc.equals("")) try{
        	mKBC = Color.parseColor("#" + kbc);
        } catch (Exception e){
        	mKBC = Color.BLACK;
        }
        if(mKBCflag && mKBC != 0){
        	mKeyboardView.setKeyBaseColor(mKBC);
        	mFL.setBackgroundColor(mKBC);
        } else mFL.setBackgroundColor(Color.BLACK);
        // The indicator sub view uses the same skin name resolved as a drawable and is stacked
        // into mMainView; hideKeyboard switches between it and the keyboard.
        mSubView = (ViewGroup) parent.getLayoutInflater().inflate(R.layout.keyboard_default_sub, null);
        final int id2 = parent.getResources().getIdentifier(skin, "drawable", "com.obtelix.net.aiuopenwnn");
        mSubView.setBackgroundResource(id2);
        mMainView.addView(mSubView);
        // Delete popup with a mini keyboard; its window is the keyboard's size plus a 3 dp margin
        // on each side, so a 300 by 100 keyboard at density 2 gives a pad of 6 and a 312 by 112
        // window.
        mPopupDel = new PopupWindow(mWnn.getApplicationContext());
        mPopupDel.setOutsideTouchable(true);
        mMiniKeyboardContainer = (ViewGroup) inflater.inflate(R.layout.del_popup, null);
        mMiniKeyboard = (KeyboardView) mMiniKeyboardContainer.findViewById(R.id.keyboardview);
        mMiniKeyboard.setOnKeyboardActionListener(this);
        int kheight = (int) (Integer.parseInt(pref.getString("delpop_key_height",
        		mWnn.getResources().getString(R.string.delpop_key_height_id_default))) * mMetrics.density);
        int kwide = (int) (Integer.parseInt(pref.getString("delpop_key_wide",
        		mWnn.getResources().getString(R.string.delpop_key_wide_id_default))) * mMetrics.density);
        // These static key sizes are set before the mini Keyboard is constructed below.
        Keyboard.setKeyH(kheight);
        Keyboard.setKeyW(kwide);
        Keyboard keyboard;
        // delpop_key_dan chooses between two delete key layouts.
        if (getPref().getBoolean("delpop_key_dan", true)) keyboard = new Keyboard(mWnn.getApplicationContext(), R.xml.del_switch_key1);
        else keyboard = new Keyboard(mWnn.getApplicationContext(), R.xml.del_switch_key);
        int x = keyboard.getWidth();
        int y = keyboard.getHeight();
        mMiniKeyboard.setPopupParent(mKeyboardView);
        mMiniKeyboard.setKeyboard(keyboard);
        final int pad = (int) (3 * mMetrics.density);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setMargins(pad, pad, pad, pad);
        mMiniKeyboard.setLayoutParams(ll);
        mPopupDel.setWidth(x + pad *2);
        mPopupDel.setHeight(y + pad *2);
        mMiniKeyboard.setPreviewEnabled(false);
        mMiniKeyboard.setVisibility(View.VISIBLE);
        // Separate height and width for keys of the keyboard view's own popups, again scaled by
        // density.
        kheight = (int) (Integer.parseInt(pref.getString("pop_key_height",
        		mWnn.getResources().getString(R.string.pop_key_height_id_default))) * mMetrics.density);
        kwide = (int) (Integer.parseInt(pref.getString("pop_key_wide",
        		mWnn.getResources().getString(R.string.pop_key_wide_id_default))) * mMetrics.density);
        mKeyboardView.setPopHW(kheight, kwide);
        // setKbd2 runs last because it looks up the keyboard view inside mMainView.
        setKbd2();
        return mMainView;
    }
	/**
	 * Finds the surface view again after changeKeyboard or clearBG set the field to null; returns
	 * null before initView has built mMainView.
	 */
	private MySurfaceView getSFV(){
		if(mMainView == null) return null;
		if (mSFV == null) mSFV = (MySurfaceView) mMainView.findViewById(R.id.sfv);
		return mSFV;
	}	
	/**
	 * Decodes the background image chosen for the current display mode and gives the surface view
	 * a copy scaled to mWidth by maxH plus msitaH. An empty path returns at once and keeps the
	 * current bitmap; any decode or scaling failure is swallowed and sets nothing.
	 */
	private void getCustomBG(Context context, int maxW, int maxH) {
		Bitmap bmp = null;
		String imagePath = OpenWnnControlPanelJAJP.getBackgroundImage(context, mDisplayMode);
		if (imagePath.length() == 0) return;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        switch(mGasitu){
        case 565:
      	    opt.inPreferredConfig = Bitmap.Config.RGB_565;
        	break;
        case 4444:
        	opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        	break;
        case 8888:
           	opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
      		break;
        }
        // Paths starting with content: are opened through the content resolver, anything else as a
        // file.
        if (imagePath.substring(0, 8).matches("content:")) {
			Uri uri = Uri.parse(imagePath);
			ContentResolver cr = context.getContentResolver();
			try {
        		 opt.inJustDecodeBounds = false;
        		 InputStream is;
				 is = cr.openInputStream(uri);
        		 bmp = BitmapFactory.decodeStream(is, null, opt);
        		 is.close();
        	} catch (Exception e) {}
        } else {
        	File srcFile = new File(imagePath);
        	try {
        		InputStream is = new FileInputStream(srcFile);
        		bmp = BitmapFactory.decodeStream(is, null, opt);
        		is.close();
			} catch (Exception e) {}
        }
        if(bmp != null){
        	int w = bmp.getWidth();
        	int h = bmp.getHeight();
        	int mainH = maxH + msitaH;
        	try {
				Matrix matrix = new Matrix();
        	    // Example: a 1080 by 400 image with mWidth 1080, maxH 600 and msitaH 20 scales by
        	    // 1.0 horizontally and 1.55 vertically, to 1080 by 620.
        	    matrix.postScale((float) mWidth / w, (float)mainH / h);
				getSFV().setBitmap(Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true));
			} catch (Exception e) {}
        }
	}
	/**
	 * Decides the keyboard type and which preference keys hold its sizes, from the display mode,
	 * layout number mType, key mode, mNumType and mqtType, then reads those preferences into
	 * fields and BaseKeyboard statics. Each branch picks the _land keys in landscape and the plain
	 * ones in portrait, and 12-key types use the 12 keys for width, margin and gaps. It must run
	 * before setKbd2, which consumes the margins computed at the end.
	 */
	private void setKbd1() {
        SharedPreferences pref = getPref();
        String kd, kh, kw, kmr, ksh, ch, cd, hg, vg;
        mTF = false;
        mAlfaQ = false;
    	kd = null;
    	if(mDisplayMode == LANDSCAPE) {
    		// Layout 3 is plain QWERTY, and only it sets a key_dan key.
    		if(mType == 3) {
    			mCurrentKeyboardType = KEYBOARD_QWERTY;
    			mBaseType = KEYBOARD_QWERTY;
    			kd = "key_dan_land";
    			kh = "key_height_land";
    			kw = "keyboard_width_land";
    			kmr = "keyboard_marginR_land";
    			ksh = "keyboard_sitaH_land";
    			ch = "cand_height_land";
    			cd = "cand_dan_land";
    			hg = "hori_gap_land";
    			vg = "ver_gap_land";
    			// When land_10 is off the display mode becomes PORTRAIT, so later table lookups
    			// and the background image use portrait entries, while the size keys chosen here
    			// stay the landscape ones.
    			if(!pref.getBoolean("land_10", true)) mDisplayMode = PORTRAIT;
    			// Digits on a 12-key keyboard (mNumType 1): the type becomes 12-key and width,
    			// margin and gaps switch to the 12-key keys, keeping the QWERTY heights.
    			if((mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER || mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) && mNumType == 1) {
    				mCurrentKeyboardType = KEYBOARD_12KEY;
    				kw = "keyboard_12width_land";
    				kmr = "keyboard_12marginR_land";
    				hg = "hori_12gap_land";
    				vg = "ver_12gap_land";
    			}
    		} else if(mType == 4) {
    			// mqtType 2 picks full QWERTY, 3 to 6 KEYBOARD_QWERTY2 and anything else
    			// KEYBOARD_QWERTY1; the same mapping recurs below.
    			if(mqtType == 2) {
    				mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
    				mBaseType = KEYBOARD_QWERTYFULL;
    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
    				mBaseType = KEYBOARD_QWERTY2;
    			} else {
    				mCurrentKeyboardType = KEYBOARD_QWERTY1;
    				mBaseType = KEYBOARD_QWERTY1;
    			}
    			kh = "key_height_land";
    			kw = "keyboard_width_land";
    			kmr = "keyboard_marginR_land";
    			ksh = "keyboard_sitaH_land";
    			ch = "cand_height_land";
    			cd = "cand_dan_land";
    			hg = "hori_gap_land";
    			vg = "ver_gap_land";
    			if((mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER || mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) && mNumType == 1) {
    				mCurrentKeyboardType = KEYBOARD_12KEY;
    				kw = "keyboard_12width_land";
    				kmr = "keyboard_12marginR_land";
    				hg = "hori_12gap_land";
    				vg = "ver_12gap_land";
    			}	
    		} else if(mType == 14) {
    			mCurrentKeyboardType = KEYBOARD_50;
    			mBaseType = KEYBOARD_50;
    			kh = "key_height_land";
    			kw = "keyboard_width_land";
    			kmr = "keyboard_marginR_land";
    			ksh = "keyboard_sitaH_land";
    			ch = "cand_height_land";
    			cd = "cand_dan_land";
    			hg = "hori_gap_land";
    			vg = "ver_gap_land";
    			// The 50 layout turns on both mTF and flicking.
    			mTF = true;
    			mflick = true;
    		} else {
    			// Every other layout number is a 12-key keyboard with 12-key sizes.
    			mCurrentKeyboardType = KEYBOARD_12KEY;
    			mBaseType = KEYBOARD_12KEY;
    			kh = "key_12height_land";
    			kw = "keyboard_12width_land";
    			kmr = "keyboard_12marginR_land";
    			ksh = "keyboard_12sitaH_land";
    			ch = "cand_12height_land";
    			cd = "cand_12dan_land";
    			hg = "hori_12gap_land";
    			vg = "ver_12gap_land";
    			if(mType == 2 || mType == 6 || mType == 8 || mType == 10 || mType == 13) {
    				mflick = true;
    				if(mType == 13) mTF = true;
    			} else mflick = false;
    			// Layouts 5, 6, 9 and 10 switch to a QWERTY-family keyboard in alphabet modes,
    			// taking its width, margin and gaps but keeping the 12-key heights and candidate
    			// sizes.
    			if(mType == 5 || mType == 6 || mType == 9 || mType == 10) {
             		mAlfaQ = true;
       				if (mCurrentKeyMode == KEYMODE_JA_FULL_ALPHABET || mCurrentKeyMode == KEYMODE_JA_HALF_ALPHABET) {
       					if(mqtType == 2) {
       						mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
   		    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
   		    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
   		    			} else {
       						mCurrentKeyboardType = KEYBOARD_QWERTY1;
   		    			}
    					kw = "keyboard_width_land";
    					kmr = "keyboard_marginR_land";
            			hg = "hori_gap_land";
            			vg = "ver_gap_land";
    				}
    			}
    			// In number modes mNumType 3 moves to a QWERTY-family type chosen by mqtType and 2
    			// to plain QWERTY, both with QWERTY widths; 0 and 1 keep the 12-key keyboard.
    			if(mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER || mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {//数字入力
    				if(mNumType == 3) {
       					if(mqtType == 2) {
       						mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
   		    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
   		    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
   		    			} else {
       						mCurrentKeyboardType = KEYBOARD_QWERTY1;
   		    			}
    					kw = "keyboard_width_land";
    					kmr = "keyboard_marginR_land";
            			hg = "hori_gap_land";
            			vg = "ver_gap_land";
    				} else if(mNumType == 2) {
    					mCurrentKeyboardType = KEYBOARD_QWERTY;
    					kw = "keyboard_width_land";
    					kmr = "keyboard_marginR_land";
            			hg = "hori_gap_land";
            			vg = "ver_gap_land";
    				}
    			}
    		}
    	} else {
    		// Portrait mirrors the landscape choices with the keys that lack the _land suffix; the
    		// land_10 switch has no portrait counterpart.
    		if(mType == 3) {
    			mCurrentKeyboardType = KEYBOARD_QWERTY;
    			mBaseType = KEYBOARD_QWERTY;
    			kd = "key_dan";
    			kh = "key_height";
    			kw = "keyboard_width";
    			kmr = "keyboard_marginR";
    			ksh = "keyboard_sitaH";
    			ch = "cand_height";
    			cd = "cand_dan";
    			hg = "hori_gap";
    			vg = "ver_gap";
    			if((mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER || mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) && mNumType == 1) {
    				mCurrentKeyboardType = KEYBOARD_12KEY;
    				kw = "keyboard_12width";
    				kmr = "keyboard_12marginR";
    				hg = "hori_12gap";
    				vg = "ver_12gap";
    			}
    		} else if(mType == 4) {
    			if(mqtType == 2) {
    				mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
    				mBaseType = KEYBOARD_QWERTYFULL;
    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
    				mBaseType = KEYBOARD_QWERTY2;
    			} else {
    				mCurrentKeyboardType = KEYBOARD_QWERTY1;
    				mBaseType = KEYBOARD_QWERTY1;
    			}
    			kh = "key_height";
    			kw = "keyboard_width";
    			kmr = "keyboard_marginR";
    			ksh = "keyboard_sitaH";
    			ch = "cand_height";
    			cd = "cand_dan";
    			hg = "hori_gap";
    			vg = "ver_gap";
    			if((mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER || mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER) && mNumType == 1) {
    				mCurrentKeyboardType = KEYBOARD_12KEY;
    				kw = "keyboard_12width";	
    				kmr = "keyboard_12marginR";
    				hg = "hori_12gap";
    				vg = "ver_12gap";
    			}	
    		} else if(mType == 14) {
    			mCurrentKeyboardType = KEYBOARD_50;
    			mBaseType = KEYBOARD_50;
    			kh = "key_height";
    			kw = "keyboard_width";
    			kmr = "keyboard_marginR";
    			ksh = "keyboard_sitaH";
    			ch = "cand_height";
    			cd = "cand_dan";
    			hg = "hori_gap";
    			vg = "ver_gap";
    			mTF = true;
    			mflick = true;
    		} else {
    			mCurrentKeyboardType = KEYBOARD_12KEY;
    			mBaseType = KEYBOARD_12KEY;
    			kh = "key_12height";
    			kw = "keyboard_12width";
    			kmr = "keyboard_12marginR";
    			ksh = "keyboard_12sitaH";
    			ch = "cand_12height";
    			cd = "cand_12dan";
    			hg = "hori_12gap";
    			vg = "ver_12gap";
    			if(mType == 2 || mType == 6 || mType == 8 || mType == 10 || mType == 13) {
    				mflick = true;
    				if(mType == 13) mTF = true;
    			} else mflick = false;
    			if(mType == 5 || mType == 6 || mType == 9 || mType == 10) {
             		mAlfaQ = true;
       				if (mCurrentKeyMode == KEYMODE_JA_FULL_ALPHABET || mCurrentKeyMode == KEYMODE_JA_HALF_ALPHABET) {
       					if(mqtType == 2) {
       						mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
   		    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
   		    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
   		    			} else {
       						mCurrentKeyboardType = KEYBOARD_QWERTY1;
   		    			}
    					kw = "keyboard_width";
    					kmr = "keyboard_marginR";
            			hg = "hori_gap";
            			vg = "ver_gap";
    				}
    			}
    			if(mCurrentKeyMode == KEYMODE_JA_HALF_NUMBER || mCurrentKeyMode == KEYMODE_JA_FULL_NUMBER) {//数字入力
    				if(mNumType == 3) {
       					if(mqtType == 2) {
       						mCurrentKeyboardType = KEYBOARD_QWERTYFULL;
   		    			} else if(mqtType == 3 || mqtType == 4 || mqtType == 5 || mqtType == 6) {
   		    				mCurrentKeyboardType = KEYBOARD_QWERTY2;
   		    			} else {
       						mCurrentKeyboardType = KEYBOARD_QWERTY1;
   		    			}
    					kw = "keyboard_width";
    					kmr = "keyboard_marginR";
            			hg = "hori_gap";
            			vg = "ver_gap";
    				} else if(mNumType == 2) {
    					mCurrentKeyboardType = KEYBOARD_QWERTY;
    					kw = "keyboard_width";
    					kmr = "keyboard_marginR";
            			hg = "hori_gap";
            			vg = "ver_gap";
    				}
    			}
    		}
    	}
        // KanaConverter receives the number3 setting and the layout number through static setters,
        // so they hold for every user of that class.
        boolean mNum3 = pref.getBoolean("number3", true);
        if (mNum3) KanaConverter.setType(true);
        else KanaConverter.setType(false);
        KanaConverter.setKeyMode(mType);
        // Candidate area height is the row height preference times density, times the row count;
        // for example 40 at density 2 with 2 rows gives mCanH 160.
        String mH = pref.getString(ch, mWnn.getResources().getString(R.string.cand_height_id_default));
        int mcandh = (int) (Integer.parseInt(mH) * mMetrics.density);
        int canDanDef = R.string.cand_dan_id_default;
        if(mDisplayMode == LANDSCAPE)canDanDef = R.string.cand_dan_land_id_default;
        String mD = pref.getString(cd, mWnn.getResources().getString(canDanDef));
        int mcandDan = Integer.parseInt(mD);
        mCanH = mcandh * mcandDan;
        String keydan = pref.getString(kd, mWnn.getResources().getString(R.string.key_dan_id_default));
        mDansuu = Integer.parseInt(keydan);
        String bkhorigap = pref.getString(hg, mWnn.getResources().getString(R.string.gap_id_default));
        BaseKeyboard.sethorigap(Integer.parseInt(bkhorigap));
        String bkvergap = pref.getString(vg, mWnn.getResources().getString(R.string.gap_id_default));
        BaseKeyboard.setvergap(Integer.parseInt(bkvergap));
        String keyh = pref.getString(kh, mWnn.getResources().getString(R.string.key_height_id_default));
        mKH = Integer.parseInt(keyh);
        BaseKeyboard.setbkheight(mKH);
        String kbdW1 = pref.getString(kw, mWnn.getResources().getString(R.string.keyboard_width_id_default));
        // Margins are percentages of mWidth. Example: width 1000, width preference 10 and margin
        // preference 5 give marginL 100 and marginR 50, which mChangeMargin would swap; the
        // keyboard width is then set from the larger percentage, here setbkwidth(10, 900).
        mWideper = Integer.parseInt(kbdW1);
        marginL = 0;
        if(mWideper != 0) marginL = mWidth * mWideper / 100;
        marginR = 0;
        String kbdW2 = pref.getString(kmr, mWnn.getResources().getString(R.string.keyboard_width_id_default));
        int r = Integer.parseInt(kbdW2);
        if(r != 0) marginR = mWidth * r / 100;
        int mr, ml;
        if(mChangeMargin){
        	mr = marginL;
        	ml = marginR;
        } else {
        	mr = marginR;
        	ml = marginL;
        }
        marginR = mr;
        marginL = ml;
        if(mWideper > r) {
        	BaseKeyboard.setbkwidth(mWideper, mWidth - marginL);
        } else BaseKeyboard.setbkwidth(r, mWidth - marginR);
        String sitaH = pref.getString(ksh, mWnn.getResources().getString(R.string.keyboard_sitaH_id_default));
        msitaH = Integer.parseInt(sitaH);
        String s = pref.getString("key_12type", mWnn.getResources().getString(R.string.key_12type_id_default));
        int type = Integer.parseInt(s);
        BaseKeyboard.setColorType(type);
        mCCBW = (int) (Integer.parseInt(pref.getString("ccb_w",
        		mWnn.getResources().getString(R.string.ccb_w_id_default))) * mMetrics.density);
        mCCBH = (int) (Integer.parseInt(pref.getString("ccb_h",
        		mWnn.getResources().getString(R.string.ccb_h_id_default))) * mMetrics.density);
	}
	/**
	 * Turns the two margins into the single left margin used for layout: the side named by
	 * mChangeMargin is reduced by the other, never below 0. Example: marginL 100 and marginR 50
	 * leave marginL 50. Because it changes the fields in place, each call must follow a fresh
	 * setKbd1, or the subtraction repeats.
	 */
	private void setKbd2() {
		if(mChangeMargin) {
			if(marginL != 0) {
				marginR -= marginL;
				if(marginR < 0)marginR = 0;
			}
		} else {
			if(marginR != 0) {
				marginL -= marginR;
				if(marginL < 0)marginL = 0;
			}
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		final BaseKeyboardView bkv = (BaseKeyboardView)mMainView.findViewById(R.id.keyboard);
		// Only a left margin is set on the keyboard view; the bottom gap comes from the
		// container's padding.
		layoutParams.setMargins(marginL, 0, 0, 0);
		bkv.setmHW(mCanH, marginL, mKH);
		bkv.setLayoutParams(layoutParams);
		mLLkbd.setPadding(0, 0, 0, msitaH);
	}
	/**
	 * Shows the mode and modifier state of a hardware keyboard on the sub view. The mode text
	 * changes only for full hiragana and half alphabet and is left as it was for other modes. The
	 * click listener is replaced on each call, and a tap sends TOGGLE_INPUT_MODE.
	 */
	public void updateIndicator(final int mode) {
		Resources res = mWnn.getResources();
		TextView text0 = ((TextView)mSubView.findViewById(R.id.mode));
		TextView text1 = ((TextView)mSubView.findViewById(R.id.shift));
		TextView text2 = ((TextView)mSubView.findViewById(R.id.alt));
		switch(getKeyMode()) {
		case KEYMODE_JA_FULL_HIRAGANA:
			text0.setText(res.getString(R.string.key_12key_switch_full_hiragana));
			break;
		case KEYMODE_JA_HALF_ALPHABET:
			text0.setText(res.getString(R.string.key_12key_switch_half_alphabet));
			break;
		}
    	text0.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if (v instanceof TextView) {
    				mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.TOGGLE_INPUT_MODE));
    			}
    		}
    	});

		// Each HARD_KEYMODE_ value sets caps and alt text colors, and a lock state also gives its
		// label a lock background; unknown values show both as off.
		switch(mode) {
		case HARD_KEYMODE_SHIFT_OFF_ALT_OFF:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_off));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_off));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_ON_ALT_OFF:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_on));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_off));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_OFF_ALT_ON:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_off));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_on));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_ON_ALT_ON:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_on));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_on));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_LOCK_ALT_OFF:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_lock));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_off));
			text1.setBackgroundColor(res.getColor(R.color.indicator_background_lock_caps));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_LOCK_ALT_ON:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_lock));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_on));
			text1.setBackgroundColor(res.getColor(R.color.indicator_background_lock_caps));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		case HARD_KEYMODE_SHIFT_LOCK_ALT_LOCK:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_lock));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_lock));
			text1.setBackgroundColor(res.getColor(R.color.indicator_background_lock_caps));
			text2.setBackgroundColor(res.getColor(R.color.indicator_background_lock_alt));
			break;
		case HARD_KEYMODE_SHIFT_OFF_ALT_LOCK:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_off));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_lock));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_background_lock_alt));
			break;
		case HARD_KEYMODE_SHIFT_ON_ALT_LOCK:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_on));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_lock));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_background_lock_alt));
			break;
		default:
			text1.setTextColor(res.getColor(R.color.indicator_textcolor_caps_off));
			text2.setTextColor(res.getColor(R.color.indicator_textcolor_alt_off));
			text1.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			text2.setBackgroundColor(res.getColor(R.color.indicator_textbackground_default));
			break;
		}
	}
	/**
	 * Null until changeKeyboard has installed a keyboard.
	 */
	public View getCurrentView() {
		return (mCurrentKeyboard == null) ? null : mMainView;
	}
	/**
	 * Any exception, such as missing composing text, leaves mNoInput unchanged.
	 */
	public void onUpdateState(AIUOpenWnn parent) {
		try{
		  if(parent.getmComposingText().size(ComposingText.LAYER1) == 0){
			  if(!mNoInput) mNoInput = true;
		  } else {
			  if(mNoInput) mNoInput = false;
		  }
		} catch (Exception e) {}
	}

	/**
	 * Reloads feedback settings; vibration and sound sit in separate try blocks, so a bad value in
	 * one leaves the other working. Needs initView to have run, since the preview setting is
	 * applied to mKeyboardView at the end.
	 */
	public void setPreferences(SharedPreferences pref, EditorInfo editor) {
		try {
            boolean  mVibra = pref.getBoolean("key_vibration", false);
            if(mVibra) {
                mVibrator = (Vibrator)mWnn.getSystemService(Context.VIBRATOR_SERVICE);
                String vtime = pref.getString("vibration_time", mWnn.getResources().getString(R.string.vibration_time_id_default));
                mVibTime = Integer.parseInt(vtime);
                String vtiming = pref.getString("vibration_timing", mWnn.getResources().getString(R.string.vibration_timing_id_default));
                mVibTiming = Integer.parseInt(vtiming);
            } else {
                mVibrator = null;
            }
		} catch (Exception e) {}
		try {
            // The previous player is released first, so turning sound off also frees it.
            if (mSound != null) {
            	mSound.release();
            	mSound = null;
            }
            boolean  mSounds = pref.getBoolean("key_sound",false);
            if (mSounds) {
                String type = pref.getString("key_sound_type", mWnn.getResources().getString(R.string.key_sound_type_id_default));
                String onryou = pref.getString("key_sound_onryou",
                		mWnn.getResources().getString(R.string.numlearnketa_id_default));
                float mOnryou = Float.parseFloat(onryou);
                String seek = pref.getString("key_sound_seek", mWnn.getResources().getString(R.string.gap_id_default));
                mSeekTime = Integer.parseInt(seek);
                // Sound types 0 to 4 pick a raw resource; any other type leaves mSound null, the
                // exception from setVolume is caught below, and no sound is set up.
                switch(Integer.parseInt(type)){
                case 0:
                    mSound = MediaPlayer.create(mWnn, R.raw.type);
                	break;
                case 1:
                    mSound = MediaPlayer.create(mWnn, R.raw.sound_view_clicked);
                	break;
                case 2:
                    mSound = MediaPlayer.create(mWnn, R.raw.sound_ringer_vibrate);
                	break;
                case 3:
                    mSound = MediaPlayer.create(mWnn, R.raw.sound_view_focused_or_selected);
                	break;
                case 4:
                    mSound = MediaPlayer.create(mWnn, R.raw.discovered_tag_notification);
                	break;
                }
                // The volume preference is scaled by 0.1, so 5 gives 0.5 on both channels.
                mOnryou = (float) (mOnryou * 0.1);
                mSound.setVolume(mOnryou, mOnryou);
            } else {
                mSound = null;
            }
		} catch (Exception e) {}
		mPreon = pref.getBoolean("popup_preview", true);
		mPreLong = pref.getBoolean("popup_preview_long", false);
		mKeyboardView.setPreviewEnabled(mPreon);
	}
    /**
     * Like clearBG, but also makes the next changeKeyboard re-add the background and keyboard
     * layers to mFL.
     */
    public void clearBG2() {
    	mClearBGflag = true;
    	clearBG();
    }    
	/**
	 * Drops drawables and caches so their memory can be reclaimed, then requests a collection. The
	 * popup backgrounds cleared on KeyboardView and BaseKeyboardView are static, so this affects
	 * every instance, and mSFV is set to null for getSFV to find again later.
	 */
	public void clearBG() {
    	if(mKeyboardView != null){
    		KeyboardView.setPopBg(null, 0);
    		BaseKeyboardView.setPopKeyBg(null, null, null, 0);
    		mKeyboardView.setBackgroundDrawable(null);
    		mKeyboardView.destroyDrawingCache();
    		mKeyboardView.dismissPopupKeyboard();
    		mKeyboardView.closing();
    	}
       	if(mFL != null){
       		mFL.setBackgroundDrawable(null);
       		mFL.destroyDrawingCache();
       	}
    	if(mSFV != null) {
    		mSFV.setVisibility(View.GONE);
    		mSFV.setBackgroundDrawable(null);
    		mSFV.destroyDrawingCache();
    		mSFV = null;
    	}
    	if(mMainView != null) mMainView.destroyDrawingCache();
    	if(mPopbt != null) {
    		try {
    			mPopbt.closing();
    		} catch (Throwable e) {
    			e.printStackTrace();
    		}
    		mPopBg = null;
    	}
    	mPopKeyBg = null;
    	mPopBaseGd = null;
    	mPopPanelBg = null;
    	mPopPanelBg2 = null;
    	System.gc();
	}
	/**
	 * clearMeta(true) sends key-ups for all three modifiers whatever their state, so none stays
	 * held in the editor after the keyboard closes.
	 */
	public void closing() {
		clearMeta(true);
		if(mSound != null){
        	mSound.release();
        	mSound = null;
		}
		dismissPopup();
	    mDisableKeyInput = true;
	    System.gc();
	}
	/**
	 * Empty in this class.
	 */
	public void onKey(int primaryCode, Keyboard.Key specialKey) {}
	public void flickRight() {}
	public void flickLeft() {}
	public void flickDown() {}
	public void flickUp() {}
	/**
	 * Hides only the preview content; the preview window stays open, so the next makePopup takes
	 * its update path instead of opening the window.
	 */
	public void onRelease(int primaryCode, Keyboard.Key specialKey) {
        mKeyboardView.dismissPopupKeyboard();
		mPop.setVisibility(View.INVISIBLE);
	}
	/**
	 * Delegates to the keyboard view's own long-press handling.
	 */
	public boolean onLongTap(Keyboard.Key key) {
		return mKeyboardView.onLongPress(key);
	}
	/**
	 * Vibrates for mVibTime when vibration is on and replays the key sound from mSeekTime;
	 * failures of either are ignored.
	 */
	protected void playSoundAndVibration() {
        if (mVibrator != null) {//バイブ
            try{
                mVibrator.vibrate(mVibTime);
            } catch (Exception e) {}
        }
        if (mSound != null) {
            try{
                mSound.seekTo(mSeekTime);
                mSound.start();
            } catch (Exception e) {}
        }
	}
	/**
	 * Records the pressed key and sets whether the view shows a key preview. Enter keys only set
	 * mEnterPress; backspace, mode and the conversion key turn the preview off.
	 */
	public void onPress(int primaryCode, Keyboard.Key specialKey) {
        mPressKey = specialKey;
		switch(primaryCode) {
		case KEYCODE_JP12_ENTER:
		case KEYCODE_QWERTY_ENTER:
			mEnterPress = true;
			break;
		case KEYCODE_JP12_BACKSPACE:
		case KEYCODE_QWERTY_MODE:
		case KEYCODE_QWERTY_BACKSPACE:
		case KEYCODE_CONV:
			mKeyboardView.setPreviewEnabled(false);
			break;
		default:
			// Codes from KEYCODE_JP12_ASTER (-213) to KEYCODE_JP12_1 (-201) cover the 12-key keys.
			// With flicking on, the preview follows mPreon only on layouts 7 to 10 in kana modes,
			// or half alphabet when m2tType is 2 or 3, and never for asterisk and sharp; since &&
			// binds tighter than ||, the m2tType test applies to half alphabet alone. Example:
			// layout 8, full hiragana, code -205 previews when mPreon is true; -211 does not.
			if((primaryCode >= KEYCODE_JP12_ASTER && primaryCode <= KEYCODE_JP12_1) && mflick){
				int m = getKeyMode();
				if(mType >= 7 && mType <= 10 && (m == KEYMODE_JA_FULL_HIRAGANA || m == KEYMODE_JA_FULL_KATAKANA ||
						m == KEYMODE_JA_HALF_KATAKANA || m == KEYMODE_JA_HALF_ALPHABET && (m2tType == 2 || m2tType == 3)) 
						&& primaryCode != KEYCODE_JP12_ASTER && primaryCode != KEYCODE_JP12_SHARP){
					mKeyboardView.setPreviewEnabled(mPreon);
				} else {
					mKeyboardView.setPreviewEnabled(false);
				}
			} else {
				mKeyboardView.setPreviewEnabled(mPreon);
			}
			break;
		}
	}
	public void onText(CharSequence text, Keyboard.Key specialKey) {}
   	/**
     * Get the Mode key state.
     * @return	Mode key state
     */
    public int getKeyMode() {
        return mCurrentKeyMode;
    }
    public int getmType() {
		return mType;
	}
    /**
     * Get the keyboard type
     * @return  Keyboard type
     */
    public int getKeyboardType() {
        return mCurrentKeyboardType;
    }
    /**
     * Set the hardware keyboard status
     * @param	hidden	Hardware keyboard state
     */
    public void setHardKeyboardHidden(boolean hidden) {
        mHardKeyboardHidden = hidden;
    }
    public BaseKeyboardView getKeyboardView() {
        return mKeyboardView;
    }
    public BaseKeyboard getKbd() {
        return mCurrentKeyboard;
    }
    /**
     * flag false shows the keyboard and flag true hides it; the result is the height of the part
     * shown or hidden, or 0 without a keyboard view. While the hardware keyboard is in use the
     * indicator sub view takes the keyboard's place. Heights come from getHeight, so they are 0
     * before the first layout.
     */
    public int hideKeyboard(boolean flag) {	
    	int h = 0;
        if(getKeyboardView() == null) return h;
        if(!flag) {
            if(mHardKeyboardHidden){
                // Views are re-shown and the background redone only when the keyboard container is
                // not already visible.
                if(!mLLkbd.isShown()) {
                	mSubView.setVisibility(View.GONE);
                	mMainView.setVisibility(View.VISIBLE);
                	mLLkbd.setVisibility(View.VISIBLE);
                	if(mCustomBG) setCustomBg();
                	else setDrawable();
                }
                h = getKeyboardView().getHeight() + msitaH;
            } else {
            	mKeyboardView.setBackgroundDrawable(null);
            	mKeyboardView.destroyDrawingCache();
            	MySurfaceView sfv = getSFV();
    	        sfv.setBackgroundDrawable(null);
    	        sfv.destroyDrawingCache();
            	mMainView.destroyDrawingCache();
            	mLLkbd.destroyDrawingCache();
            	mLLkbd.setVisibility(View.GONE);
            	sfv.setVisibility(View.GONE);
            	mSubView.setVisibility(View.VISIBLE);
                h = mSubView.getHeight();
            }
        } else {
            // Hiding also closes the popup keyboard and every popup, then releases drawables and
            // caches.
            mKeyboardView.dismissPopupKeyboard();
            dismissPopup();
            if(mHardKeyboardHidden){
            	mMainView.setVisibility(View.GONE);
                h = getKeyboardView().getHeight() + msitaH;
            } else {
                mSubView.setVisibility(View.GONE);
                h = mSubView.getHeight();
            }
            mKeyboardView.setBackgroundDrawable(null);
            mKeyboardView.destroyDrawingCache();
            MySurfaceView sfv = getSFV();
	        sfv.setBackgroundDrawable(null);
	        sfv.destroyDrawingCache();
        	mMainView.destroyDrawingCache();
        	mLLkbd.destroyDrawingCache();
        }
        return h;
    }
	/**
	 * Returns false so the keyboard view still handles every touch itself.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	public void actionUp() {}
	private void mukiHantei(float x, float y) {}
	/**
	 * Only FLICK_UE is handled, and only while the delete popup is not already showing. The popup's
	 * right edge lines up with the key's right edge, and its bottom with the key's top.
	 */
	protected void makePopup2(int muki) {
		if(muki == FLICK_UE && !mPopupDel.isShowing()){// delete key pop-up
			final int[] loc = new int[2];
    		mKeyboardView.getLocationInWindow(loc);
    		final BaseKeyboard.BaseKey key = mKeyboardView.getKey();
    		if(key == null) return;
    		if(mPopBaseGd != null) {
    			mPopupDel.setBackgroundDrawable(mPopBaseGd);
    		} else mPopupDel.setBackgroundDrawable(mWnn.getResources().getDrawable(R.drawable.cand_back_pressed));
    		// The mini keyboard's text color defaults to this value; the pop_key_moji1 preference
    		// is read only when a popup key background was supplied.
    		int color = Color.parseColor("#ff80ffff");
    		if(mPopKeyBg != null) {
    			mMiniKeyboard.mKeyBackground = mPopKeyBg;
    			final String s = getPref().getString("pop_key_moji1", "ff80ffff");
    			if(s != null && !s.equals("")) color = Color.parseColor("#" + s);
    		}
    		mMiniKeyboard.mKeyTextColor = color;
    		mPopupDel.setContentView(mMiniKeyboardContainer);
    		// Example: window x 0, key x 900 and width 100, a 312 by 112 popup, window y 500 and
    		// key y 20 place the popup at 688, 408.
    		mPopupDel.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, loc[0] + key.x + 
    				key.width - mPopupDel.getWidth(), loc[1] + key.y - mPopupDel.getHeight());
        }
	}
	/**
	 * Shows or updates the preview for direction m, after removing pending hide messages; with no
	 * table or previews off nothing happens. A closed window opens at an offset from the touch
	 * point when the entry is non-empty; an open one is refreshed in place when the table is
	 * unchanged and moved and refreshed otherwise, while an empty entry hides the content through
	 * the handler.
	 */
	protected void makePopup(int m) {
		mHandler.removeMessages(MSG_INVISIBLE);
		if(mPoptable == null || !mPreon) return;
		if(!mPopupWin.isShowing() && !mPoptable[m].equals("")) {
        	mPopbt.setPop(mIndex, m);
        	mPopupWin.setContentView(mPop);
        	int x, y;
        	// Example: mOnevX 300, mYokoX 160 and mPopItiPlus 15 with mhidari 0 give x 125; mOnevY
        	// 400 and mTateY 180 give y 205. x is clamped at 0, y is not.
        	if(mhidari == 0) x = (int) (mOnevX - (mYokoX + mPopItiPlus));
        	else x = (int) (mOnevX + (mYokoX + mPopItiPlus));
        	y = (int) (mOnevY - (mTateY + mPopItiPlus));
    		if(x < 0) x = 0;
        	mPop.setVisibility(View.VISIBLE);
        	mPopupWin.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, x, y);
        } else {
        	if(mEqPop) {
        		if(!mPoptable[m].equals("")) {
        			mPrePop = mPoptable[m];
            		mPopbt.setPop(mIndex, m);
            		mPopbt.postInvalidate();
            		mPop.setVisibility(View.VISIBLE);
        		} else {
            		// Hidden through the handler rather than directly; a delay of 0 still runs it
            		// after the current message.
            		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVISIBLE), 0);
        		}
        	} else if(!mPoptable[m].equals("")) {
            	int x, y;
            	if(mhidari == 0) x = (int) (mOnevX - (mYokoX + mPopItiPlus));
            	else x = (int) (mOnevX + (mYokoX + mPopItiPlus));
            	y = (int) (mOnevY - (mTateY + mPopItiPlus));
        		if(x < 0) x = 0;
        		mPopupWin.update(x, y, mPopupWin.getWidth(), mPopupWin.getHeight());
        		mPrePop = mPoptable[m];
        		mPopbt.setPop(mIndex, m);
        		mPopbt.postInvalidate();
        		mPop.setVisibility(View.VISIBLE);
        	} else {
        		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INVISIBLE), 0);
        	}
        }
	}
    /**
     * Closes the preview, candidate and delete popups and resets the candidate state, so a later
     * setList starts from its first entry. Closing the candidate panel also clears mGapi2 on the
     * input method, which is cast to OpenWnnJAJP here.
     */
    public void dismissPopup() {
         if(mPopupWin != null&&mPopupWin.isShowing()){
        	 if(mPop != null) mPop.destroyDrawingCache();
        	 if(mPopbt != null) mPopbt.destroyDrawingCache();
        	if(mPopupWin != null) mPopupWin.dismiss();
        }
        if(mCanPop != null&&mCanPop.isShowing()){
        	if(candyButton != null) candyButton.destroyDrawingCache();
        	mCanPop.dismiss();
        	((OpenWnnJAJP)mWnn).mGapi2 = false;
        }
		if(mPopupDel != null && mPopupDel.isShowing()) mPopupDel.dismiss();
        mCandBase = null;
        mCandflag = 0;
        firststr = null;
        mPrePop = null;
    }
    /**
     * Closes only the delete popup.
     */
    public void dismissDelPopup() {
   		if(mPopupDel != null && mPopupDel.isShowing()) mPopupDel.dismiss();
   	}
   	/**
   	 * Returns the direction last stored in mMuki.
   	 */
   	protected int flickSelectKey() {
   		return mMuki;
   	}
	/**
	 * equals on arrays compares references, so mEqPop is true only when the same array object
	 * comes back; the preview for FLICK_NON is then shown.
	 */
	public void setPoptable(String[] table, int index) {
		if(mPoptable != null && mPoptable.equals(table)) mEqPop = true;
		else mEqPop = false;
		mPoptable = table;
		mIndex = index;
    	makePopup(FLICK_NON);
	}
    /**
     * Shows a placeholder candidate panel with a single WAIT! button, mWidth minus marginR wide
     * and keyboard height plus msitaH tall. The panel color comes from pop_panel_base when a panel
     * background was supplied, with a fixed default otherwise or when parsing fails. It clears
     * mCanCancel so makeCandyPop may show the real list.
     */
    public void preCandyPop() {
        	int c;
        	if(mPopPanelBg2 != null) mCb.setBackgroundDrawable(mPopPanelBg2);
        	mMojicol = 0;
        	try {
        		if(mPopPanelBg != null) {
        			String s = getPref().getString("pop_panel_base", "");
        			if(s != null && !s.equals("")) c = Color.parseColor("#" + s);
        			else c = Color.parseColor("#ffFFA500");
        			s = getPref().getString("pop_panel_moji1", "");
        			if(s != null && !s.equals("")) mMojicol = Color.parseColor("#" + s);
        		} else c = Color.parseColor("#ffFFA500");
        	} catch (Exception e) {c = Color.parseColor("#ffFFA500");}
        	ColorDrawable colorDrawable = new ColorDrawable(c);
        	mCanPop.setBackgroundDrawable(colorDrawable);
        	mCanCancel = false;
        	mLL.removeAllViews();
        	int popW = mWidth - marginR;
        	int popH = mCurrentKeyboard.getHeight() + msitaH;
        	candyButton = new Candybt(mLL.getContext());
        	candyButton.setWidth(popW - mCCBW);
        	candyButton.setOnClickListener(this);
        	candyButton.setTextSize(18f);
        	candyButton.setBackgroundColor(Color.parseColor("#ff001b4c"));
        	candyButton.setTextColor(Color.WHITE);
        	candyButton.setText("WAIT!");
        	mLL.addView(candyButton);
        	mCanPop.setContentView(mPop1);
        	mCanPop.setTouchable(true);
        	mCanPop.setOutsideTouchable(false);
        	mCanPop.setWidth(popW);
        	mCanPop.setHeight(popH);
        	int mCCBY;
        	// y is the candidate height, plus the full screen height when either full screen flag
        	// is set, plus mCCBH when the input method's LT flag is set; for example mCanH 160 and
        	// mCCBH 40 give 160, or 200 with the flag.
        	if(!mWnn.mFullmode && !mWnn.mFullflag) mCCBY = mCanH;
        	else mCCBY = mWnn.getFullHeight() + mCanH;
        	if(mWnn.getLTflag())mCanPop.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, 0, mCCBH + mCCBY);
        	else mCanPop.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, 0, mCCBY);
    }
	/**
	 * Fills the candidate panel from mCandBase, starting at entry mCandflag: each entry adds its
	 * stroke, then one button per candidate with ids counting up from 1, and its first candidate
	 * is appended to firststr for the top button. Nothing is shown without data or after a cancel,
	 * and a JSON error returns before showing. Example: [[a,[A,B]],[b,[C]]] from entry 0 gives
	 * buttons 1 A, 2 B, 3 C, mApis 0, 0, 1 and top text AC.
	 */
	@Override
	public void makeCandyPop() {
		mApistroke = new ArrayList<String>();
		mApicandy = new ArrayList<String>();
		mApis = new ArrayList<Integer>();
		if (mCandBase != null && !mCanCancel) {
	        int popW = mWidth - marginR;
	        int popH = mCurrentKeyboard.getHeight() + msitaH;
			mLL.removeAllViews();
	        candyButton = new Candybt(mLL.getContext());
	        if(mPopPanelBg != null) {
	        	candyButton.setBackgroundDrawable(mPopPanelBg);
	        	if(mMojicol != 0)candyButton.setTextColor(mMojicol);
	        }
        	candyButton.setWidth(popW - mCCBW);
	        candyButton.setOnClickListener(this);
	        candyButton.setTextSize(16f);
	        mLL.addView(candyButton);
			try {
				JSONArray mJ1a, mJ2a;
				String str;
				// Button ids are numbered across all entries; 0 is the combined first-candidate button.
				int idnum = 1;
				// An entry with an empty candidate list still adds its stroke but no button.
				for (int i = mCandflag; i < mCandBase.length(); i++) {
					mJ1a = mCandBase.getJSONArray(i);
					str = mJ1a.getString(0);//stroke
					mApistroke.add(str);
					mJ2a = mJ1a.getJSONArray(1);
					int k = mJ2a.length();
					if (k > 0) {
						for (int j = 0; j < k; j++) {
							str = mJ2a.getString(j);//candidate
							if(j == 0) {
					        	mApicandy.add(str);
								if (firststr == null) {
									firststr = new String();
									firststr = str;
								} else {
									firststr = firststr + str;
								}
							}
							final Candybt button = new Candybt(mLL.getContext());
					        if(mPopPanelBg != null) {
					        	button.setBackgroundDrawable(mPopPanelBg);
					        	if(mMojicol != 0)button.setTextColor(mMojicol);
					        }
				        	button.setWidth(popW - mCCBW);
				        	button.setText(str);
				        	button.setTextSize(16f);
				        	button.setOnClickListener(this);
				        	button.setId(idnum);
				        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				        			LinearLayout.LayoutParams.WRAP_CONTENT);
				        	params.topMargin = (int) (2  * mMetrics.density);
				        	button.setLayoutParams(params);
				        	mApis.add(i);
				        	idnum++;
				        	mLL.addView(button);
						}
					}
				}
			} catch (JSONException e) {
				return;
			}
			candyButton.setText(firststr);
			candyButton.setId(0);
	        mCanPop.setContentView(mPop1);
	        mCanPop.setTouchable(true);
	        mCanPop.setOutsideTouchable(false);
	        mCanPop.setWidth(popW);
	        mCanPop.setHeight(popH);
	        int mCCBY;
        	if(!mWnn.mFullmode && !mWnn.mFullflag) mCCBY = mCanH;
        	else mCCBY = mWnn.getFullHeight() + mCanH;
	        mScroll.scrollTo(0, 0);
	        if(mWnn.getLTflag())mCanPop.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, 0, mCCBH + mCCBY);
	        else mCanPop.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, 0, mCCBY);
		}
	}
	/**
	 * A candidate button selects its text: for ids above 0 the stroke is looked up, and the cursor
	 * is set to the stroke length, or to the whole first layer when there is no stroke, before
	 * SELECT_EXTERNAL_CANDIDATE is sent. Candybt is tested first, so only other buttons reach the
	 * close branch.
	 */
	@Override
	public void onClick(View v){
		if (v instanceof Candybt) {
 			final Candybt cbt = (Candybt)v;
			final String ctxt = (String) cbt.getText();
			if (ctxt != "" && ctxt != null) {
				final WnnWord ww = new WnnWord();
				ww.candidate = ctxt;
				if(cbt.getId() > 0) {
					try {
						// mApis stores absolute entry indexes while mApistroke starts at
						// mCandflag, hence the subtraction; with mCandflag 1, button 1 maps to
						// entry 1 and stroke 0.
						ww.stroke = mApistroke.get(mApis.get(cbt.getId() - 1) - mCandflag);
						mLearn = true;
					} catch (Exception e) {
						mLearn = false;
					}
				} else {
					mLearn = false;
				}
                int delsize = mWnn.getmComposingText().size(ComposingText.LAYER1);
                if(ww.stroke != null && ww.stroke.length() > 0)delsize = ww.stroke.length();
              	mWnn.getmComposingText().setCursor(ComposingText.LAYER1, delsize);
                mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_EXTERNAL_CANDIDATE, ww));
      			mWnn.preword = ww.candidate;
			}
            // The combined top button ends the popup; any other candidate moves on to the next
            // entry.
            if(cbt.getId() == 0) {
        		dismissPopup();
            	return;
            }
		} else if(v instanceof Button) {
            mCanCancel = true;
            mWnn.onEvent(new OpenWnnEvent(OpenWnnEvent.CANDIDATE_POPUP_CLOSE));
   			dismissPopup();
        	return;
		}
		// After a candidate, mCandflag advances and the panel is rebuilt from the next entry, or
		// closed after the last; with 3 entries, a pick from entry 0 shows entries 1 and 2.
		firststr = null;
        mCandflag++;
        if(mCandBase != null && mCandflag < mCandBase.length()) makeCandyPop();
		else dismissPopup();
	}
	/**
	 * Stores the array without showing anything or resetting mCandflag; dismissPopup is what
	 * resets the position.
	 */
	@Override
	public void setList(JSONArray list){
		mCandBase = list;
	}
	
	/**
	 * Releases view resources and drops popup and candidate references when the object is
	 * collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
    	if(mKeyboardView != null) {
    		mKeyboardView.setBackgroundDrawable(null);
    		mKeyboardView.destroyDrawingCache();
    		mKeyboardView.dismissPopupKeyboard();
    		mKeyboardView.closing();
    	}
    	if(mSFV != null) {
    		mSFV.setBackgroundDrawable(null);
    		mSFV.destroyDrawingCache();
    		mSFV = null;
    	}
    	mPopupWin = null;
    	mPop = null;
    	mPoptable = null;
    	mPopbt = null;
    	candyButton = null;
    	mCanPop = null;
    	mCandBase = null;
        firststr = null;
        mApis = null;
        mApicandy = null;
        mApistroke = null;
	}
	
	/**
	 * The left margin as reduced by setKbd2.
	 */
	@Override
	public int getMarginL() {
		return marginL;
	}
	/**
	 * Width of the current keyboard, or the width given to initView when none is installed.
	 */
	@Override
	public int getKbdW() {
		int ret = mWidth;
		if(getKbd() != null)ret = getKbd().getWidth();
		return ret;
	}
	
	/**
	 * Loads and shows the custom background only when it is enabled, the soft keyboard is in use
	 * and the surface view is not already shown, sized to the current keyboard's height.
	 */
	public void setCustomBg() {
        MySurfaceView sfv = getSFV();
        if(!mCustomBG || !mHardKeyboardHidden) return;
        if(sfv != null && !sfv.isShown()) {
        	int kbdH = mKeyboardView.getKeyboard().getHeight();
        	int h = kbdH + msitaH;
            getCustomBG(mWnn, mWidth, kbdH);
            sfv.setVisibility(View.VISIBLE);
            mPreH = h;
        }
	}
	/**
	 * Builds the preview bitmaps for a new cycle table on a separate thread but waits for it, so
	 * the call returns only when they are done, and join makes the thread's write to mCTF visible
	 * afterwards. The loop after join keeps waiting if an interrupt ended join early. Only a
	 * different array object triggers a rebuild, since equals on arrays compares references.
	 */
	public void makePopBitmap(final String[][] cycleTableFlick) {
		if(mCTF == null || !mCTF.equals(cycleTableFlick)){
			Thread mMPB = new Thread(new Runnable(){
				@Override
				public void run() {
					mCTF = cycleTableFlick;
					mPopbt.closing();
					mPopbt.makeBitmap(cycleTableFlick);
				}});
			mMPB.start();
			try {
				mMPB.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while(mMPB.isAlive()) {}
		}
	}
	/**
	 * Marks a configuration change; setDrawable then reapplies the preview background.
	 */
	@Override
	public void confChange() {
		mCCFlag = true;
	}
	/**
	 * Applies plain colors when there is no custom background, then handles the preview
	 * background: after confChange it reapplies mPopBg and clears the flag, but only once mPopBg
	 * exists; otherwise, when a cycle table exists, a missing background is requested from the
	 * input method and an existing one is reapplied when the view reports a pop color of 0.
	 */
	@Override
	public void setDrawable() {
    	if(!mCustomBG){
            if(mKBCflag && mKBC != 0){
            	mKeyboardView.setKeyBaseColor(mKBC);
            	mFL.setBackgroundColor(mKBC);
            } else mFL.setBackgroundColor(Color.BLACK);
            if(mKeyboardView != null && mKeyboardView.getBaseColor() != 0){
            	mKeyboardView.setBackgroundColor(mKeyboardView.getBaseColor());
            }
    	}
    	if(mCCFlag) {
    		if(mPopBg != null) {
    			mCCFlag = false;
    			setPopBg(mPopBg);
    		}
    	} else if(mPopbt != null && mCTF != null) {
    		if(mPopBg == null) {
    			((OpenWnnJAJP)mWnn).keyBackMake2();
    		} else if(mKeyboardView.getPopCol() == 0){
      			setPopBg(mPopBg);
    		}
    	}
	}
	/**
	 * Sets the preview text colors from key_pop_moji1 and key_pop_moji2, 0 when empty, then the
	 * background: the given drawable, also passed to the keyboard view with the first color, or a
	 * default resource when it is null. The bitmaps are rebuilt when a cycle table is known.
	 */
	@Override
	public void setPopBg(Drawable d) {
		mPopBg = d;
		int c = 0, mc2 = 0;
		String s = getPref().getString("key_pop_moji1", "");
		if(s != null && !s.equals("")) {
	    	c = Color.parseColor("#" + s);
			mPopbt.setColor1(c);
		} else {
			mPopbt.setColor1(c);
		}
		s = getPref().getString("key_pop_moji2", "");
		if(s != null && !s.equals("")) {
			mc2 = Color.parseColor("#" + s);
			mPopbt.setColor2(mc2);
		} else {
			mPopbt.setColor2(mc2);
		}
		if(mPopBg != null) {
			mPopbt.setBackgroundDrawable(mPopBg);
			mKeyboardView.setPopBg2(mPopBg, c);
		} else mPopbt.setBackgroundResource(R.drawable.pop_ow);
		if(mPopbt != null && mCTF != null) mPopbt.makeBitmap(mCTF);
	}
	/**
	 * Stored for makePopup2: d becomes the mini keyboard's key background and gd the delete
	 * popup's background.
	 */
	@Override
	public void setPopKeyBg(Drawable d, Drawable gd) {
		mPopKeyBg = d;
		mPopBaseGd = gd;
	}
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
	/**
	 * gd backs the candidate buttons and gd2 the close button.
	 */
	@Override
	public void setPopPanelBg(GradientDrawable gd, GradientDrawable gd2) {
		mPopPanelBg = gd;
		mPopPanelBg2 = gd2;
	}
	/**
	 * Created on first use from mWnn's application context, so it needs initView to have set mWnn.
	 */
	public SharedPreferences getPref(){
		if(mPref == null) mPref = PreferenceManager.getDefaultSharedPreferences(mWnn.getApplicationContext());
		return mPref;
	}	
	/**
	 * Empty in this class.
	 */
	@Override
	public void changePreMode(int mode) {
	}
	/**
	 * Registered on mFL in initView: a long click outside a keyboard view flips the margin side,
	 * repeats the setKbd1, changeKeyboard, setKbd2 sequence and calls candsettei(false) on the
	 * candidates view manager. Returns false so the click is not consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(!(v instanceof KeyboardView)) {
			mChangeMargin = !mChangeMargin;
			setKbd1();
            changeKeyboard(0);
			setKbd2();
			mWnn.mCandidatesViewManager.candsettei(false);
		}
		return false;
	}
}
