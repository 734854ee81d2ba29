/*
 * A Japanese input method service base that sends hardware key events through onEvent, builds its
 * candidate and input views through manager objects sized to the display, and takes candidate
 * lists or replacement words from other apps through two broadcasts guarded by a permission. The
 * engine, pre-converter, composing text and the two view managers are shared fields that
 * onStartInputView refreshes from the default shared preferences on every start. onCreate
 * registers the receivers and onDestroy unregisters them, so the two must stay paired. A received
 * replacement word waits in mPendingText until onShowInputRequested commits it. Many hooks here,
 * such as onEvent, lw and commitPreword, are empty or return false.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obtelix.net.aiuopenwnn.JAJP.OpenWnnEngineJAJP;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the converter, composing text and view managers, which the lifecycle callbacks below
 * share; most lifecycle overrides only delegate to MyInputMethodService.
 */
public class AIUOpenWnn extends MyInputMethodService implements
	AdapterView.OnItemClickListener {

	
	/** CandidatesViewManager */
	protected CandidatesViewManager mCandidatesViewManager = null;
	
	/** InputViewManager */
	protected InputViewManager mInputViewManager = null;
	
	/** Engine */
	protected WnnEngine mConverter = null;
	/**
	 * Gets the preferences in onStartInputView, after the engine has been initialised.
	 */
	protected LetterConverter mPreConverter = null;
	
	/** current composing text */
	protected ComposingText mComposingText = null;
	
	/**
	 * Reset to 0 by initPre together with the prelayer fields and preword.
	 */
	protected int mPreTarget;
	
	/** InputConnection */
	protected InputConnection mInputConnection = null;
	
	/** キーイベントを消費したときにtrueになるフラグ*/
	private boolean mConsumeDownEvent;
	
	/**
	 * initPre and onDestroy set all four to null; preword also takes the text of a replace_key
	 * broadcast.
	 */
	protected String prelayer0, prelayer1, prelayer2, preword;
	
	public boolean mFullflag,
		mcandSele;
	
	/**
	 * mGapiCand decides where the next received candidate list goes; mMU is cleared when a
	 * replacement word arrives; mTapM is loaded from the tap_m preference and, when true, keeps
	 * onStartInput from requesting the input view again.
	 */
	protected boolean mDelflag,
		mGapiflag,
		mGapiCand,
		mseleCandflag,
		mMU,
		mTapM;
	
	/**
	 * Set back to 0 every time setBSmoji runs.
	 */
	protected int	delnum;
	
	public int mSSPoint, mSEPoint,
		mNSS, mNSE,
		mCS,
		mCE;
	
	protected IBinder mToken;
	/**
	 * When set, onShowInputRequested toggles the soft input through this session; when null it
	 * calls showWindow(true).
	 */
	protected MyInputMethodSessionImpl mIMSI;
	protected OpenWnnEngineJAJP mConverterJAJP;
	protected OpenWnnJAJP.MyInputMethodImpl mIMI;
	
	protected boolean mAutoHideMode = true;
	/**
	 * false while onStartInputView has a live input connection, true when there is none and again
	 * after hideWindow.
	 */
	protected boolean mDirectInputMode = true;
	
	
	/**
	 * onStartInput compares its package name with the editor that is starting;
	 * onShowInputRequested sets it to null after it commits a pending word.
	 */
	protected EditorInfo mTargetEditorInfo;
	
	/**
	 * Returned as is by onEvaluateFullscreenMode, so it alone decides fullscreen mode.
	 */
	public boolean mFullmode = false;
	
	/**
	 * Sized and filled by setBSmoji; getBSmoji hands out this same array.
	 */
	private String[] delmoji = null;
	
	
	/** current IME */
	private static AIUOpenWnn mCurrentIme;
	
	/** The signature permission an app must hold to send AIU_CAND and AIU_MUSH (declared in the manifest) */
	public static final String ANSWER_PERMISSION = "com.obtelix.net.aiuopenwnn.permission.AIU_ANSWER";

	/** MyBroadcastReceiver instance */
	private MyBroadcastReceiver receiver,
		receiver2;
    
	/**
	 * Each filter holds one action, AIU_CAND or AIU_MUSH, for its receiver.
	 */
	private IntentFilter intentFilter,
		intentFilter2;
	/**
	 * The extract view last made or installed; getFullHeight reads its height.
	 */
	private View extractView;
	
	/**
	 * mReceived holds the payload only while onReceive runs; mPendingText keeps a replacement word
	 * until onShowInputRequested commits it.
	 */
	protected String mReceived, mPendingText;
	private SharedPreferences mPref;
	/**
	 * Set up in onCreate as an indeterminate spinner.
	 */
	protected ProgressDialog mProgD;
	
	
	/**
	 * One receiver class serves both actions; it chooses its path by which extra key holds text,
	 * not by the action name.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver{
		
		/**
		 * true when neither candidate_key nor replace_key held text; it triggers the error toast.
		 */
		private boolean mNotdata = false;
		@Override
		public void onReceive(Context context, Intent intent){
			// Missing extras become an empty bundle, so getString returns null and the code falls
			// through to the error toast.
			Bundle bundle = (intent.getExtras() != null) ? intent.getExtras() : Bundle.EMPTY;
			
	        try{
	        	// Any exception thrown by stopService is ignored, so the payload is still handled.
	        	AIUOpenWnn.this.stopService(intent);
	        }catch(Exception e){/* */}
	        
			// candidate_key wins; replace_key is read only when candidate_key is null or empty.
			mReceived = bundle.getString("candidate_key");
			if(mReceived != null && !mReceived.equals("")) {

				mNotdata = false;
				// Without an input view manager the list is dropped, though mReceived is still
				// cleared.
				if(mInputViewManager != null ) {
					try {

			        	// mGapiCand works only once: the next list goes to the candidates view,
			        	// and the flag is then cleared so later lists return to the input view
			        	// popup.
			        	if(mGapiCand) {

							mGapiCand = false;
				        	// The payload must be JSON array text such as ["a","b"]; on a parse
				        	// error the trace is printed and nothing is shown.
				        	mCandidatesViewManager.setList(new JSONArray(mReceived));

			        	} else {

							mInputViewManager.setList(new JSONArray(mReceived));
				        	mInputViewManager.makeCandyPop();

			        	}
			        	
			        	
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				
				// Cleared so the next broadcast does not see an old payload.
				mReceived = null;
			} else {
				
				mNotdata = true;
				mReceived = bundle.getString("replace_key");
				if(mReceived != null && !mReceived.equals("")) {

					mNotdata = false;

					mMU = false;
					// The word is kept as preword and as mPendingText; onShowInputRequested
					// commits it later.
					preword = mReceived;
					mPendingText = mReceived;
					lw();
					
				} else {mNotdata = true;}
				
				// Shows the toast only when both keys were missing or empty.
				if(mNotdata) {
					Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
				}

			}
			
		}
	}
	
	
	public void initPre2() {}

	public void initPre() {  
		prelayer0 = null;
		prelayer1 = null;
		prelayer2 = null;
		preword = null;
		mPreTarget = 0;
	}
	
	public void lw() {}
	
	public void updateMetaKeyStateDisplay() {}
	
	public void dbClean(int i) {}
	
	public boolean getLTflag() {return false;}
	


	/**
	 * Set in onCreate and set to null in onDestroy, so callers get null when no instance is alive.
	 */
	public static AIUOpenWnn getCurrentIme() {
		return mCurrentIme;
	}

	protected static void setCurrentIme(AIUOpenWnn ime) {
		mCurrentIme = ime;
	}

	/**
	 * The engine and composing text are initialised here only if they were already assigned; both
	 * receivers require ANSWER_PERMISSION, so only broadcasts from senders holding it are
	 * delivered.
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		mCurrentIme = this;
		
        if (mConverter != null) {
            mConverter.init();
        }
        
        if (getmComposingText() != null) {
        	getmComposingText().clear();
        }
        
        receiver = new MyBroadcastReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("AIU_CAND");
        registerReceiver(receiver, intentFilter, ANSWER_PERMISSION, null);
        
        receiver2 = new MyBroadcastReceiver();
        intentFilter2 = new IntentFilter();
        intentFilter2.addAction("AIU_MUSH");
        registerReceiver(receiver2, intentFilter2, ANSWER_PERMISSION, null);
        
        
        // Built here but not shown by this class.
        mProgD = new ProgressDialog(this);
        mProgD.setTitle("in");
        mProgD.setMessage("wait");
        mProgD.setIndeterminate(true);
        mProgD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        
        
	}

	
	@Override
	public View onCreateCandidatesView() {
		// The candidates view gets the full display width and height; without a manager the
		// platform default is used.
		if (mCandidatesViewManager != null) {

	        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			return mCandidatesViewManager.initView(this, 
					wm.getDefaultDisplay().getWidth(),
					wm.getDefaultDisplay().getHeight());
		} else {
			return super.onCreateCandidatesView();
		}
	}

	/**
	 * Create and set up the input view manager.
	 * This method is called from {@link #onCreateInputView} while no manager is set.
	 */
	public void setInputViewManager() {}
	
	@Override
	public View onCreateInputView() {
		// Creates the manager on first use; setInputViewManager does nothing in this class, so the
		// platform view is returned unless it assigns one.
		if (mInputViewManager == null) {
			setInputViewManager();
		}
		
		if (mInputViewManager != null) {
	        final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			return mInputViewManager.initView(this, 
					wm.getDefaultDisplay().getWidth(),
					wm.getDefaultDisplay().getHeight());
		} else {
			return super.onCreateInputView();
		}
	}
	
	
	/**
	 * The static instance is cleared first, close() then calls dbClean(0), then both receivers are
	 * unregistered; unregistering a receiver that onCreate did not register throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		
		mCurrentIme = null;
		
		close();
		
        unregisterReceiver(receiver);
        unregisterReceiver(receiver2);

        prelayer0 = null;
		prelayer1 = null;
		prelayer2 = null;
		preword = null;
		receiver	= null;
		intentFilter	= null;
		receiver2	= null;
		intentFilter2	= null;
		mReceived	= null;

		delmoji	 = null;
		

		System.gc();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is stored so that the matching key-up follows the same path as its key-down.
		mConsumeDownEvent = onEvent(new OpenWnnEvent(event));
		return ( !mConsumeDownEvent ) ? super.onKeyDown(keyCode, event) : mConsumeDownEvent;
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The up event goes to onEvent only if the down event was consumed, and true is then
		// returned; otherwise default handling runs.
		boolean ret = mConsumeDownEvent; 
		if (!ret) {
			ret = super.onKeyUp(keyCode, event);
		} else {
			onEvent(new OpenWnnEvent(event));
		}		
		return ret;
	}
	
	
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		mInputConnection = getCurrentInputConnection();
		// Composing text is kept when the same input restarts and cleared on a fresh start.
		if (!restarting && getmComposingText() != null) {
			getmComposingText().clear();
		}
		// Back in the editor that holds a pending word: request the input view again
		if (attribute.inputType != 0 && !mTapM) {
			// inputType 0 marks a field with no editable text, so such fields never trigger the
			// request.
			String pkname1 = attribute.packageName;
			if (mPendingText != null && mTargetEditorInfo != null) {
				String pkname2 = mTargetEditorInfo.packageName;
				// Only when the pending word's editor and the new editor share a package is the
				// input view requested, which in turn commits the word.
				if (pkname2.equals(pkname1)) {
					onShowInputRequested(0, false);
				}
			}
		}
	}
	
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		mInputConnection = getCurrentInputConnection();
		// Preferences are read again on every start, so changes apply the next time the view
		// opens.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mTapM = pref.getBoolean("tap_m", false);
		String s = pref.getString("cand_ryouiki", getResources().getString(R.string.cand_ryouiki_id_default));
		// The value of cand_ryouiki is parsed as an integer: 0 hides the candidates area, and any
		// other value shows it with its current view set invisible.
		int i = Integer.parseInt(s);
		if (i == 0) {
			setCandidatesViewShown(false);
		} else {
			setCandidatesViewShown(true);
			mCandidatesViewManager.getCurrentView().setVisibility(View.INVISIBLE);
		}
		if (mInputConnection != null) {
			mDirectInputMode = false;
		} else {
			mDirectInputMode = true;
		}
		// The engine is reset before it gets the preferences, so preference values are applied
		// after the reset.
		if (mConverter != null) {
			mConverter.init();
		}
		if (mInputViewManager != null) {
			mInputViewManager.setPreferences(pref, attribute);
		}
		if (mPreConverter != null) {
			mPreConverter.setPreferences(pref);
		}
		if (mConverter != null) {
			mConverter.setPreferences(pref);
		}
		if (mCandidatesViewManager != null) {
			mCandidatesViewManager.setPreferences(pref);
		}
	}
	
	
	/**
	 * Returns true for call, volume, headset, media, mute and manner-mode keys, and false for
	 * every other key code.
	 */
	protected boolean isThroughKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_CLOSE:
		case KeyEvent.KEYCODE_MEDIA_EJECT:
		case KeyEvent.KEYCODE_MEDIA_RECORD:
		case KeyEvent.KEYCODE_VOLUME_MUTE:
		case KeyEvent.KEYCODE_MANNER_MODE:
			return true;
		}
		return false;
	}


	protected boolean isCtrlPressed(KeyEvent ev) {
		// true if any of the generic, left or right Ctrl meta bits is set.
		return ( (ev.getMetaState() & (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON)) != 0);
	}
	


	/**
	 * true for every numeric keypad key, including the NUM and NUM_LOCK keys.
	 */
	protected boolean isTenKeyCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_NUM:
		case KeyEvent.KEYCODE_NUM_LOCK:
		case KeyEvent.KEYCODE_NUMPAD_0:
		case KeyEvent.KEYCODE_NUMPAD_1:
		case KeyEvent.KEYCODE_NUMPAD_2:
		case KeyEvent.KEYCODE_NUMPAD_3:
		case KeyEvent.KEYCODE_NUMPAD_4:
		case KeyEvent.KEYCODE_NUMPAD_5:
		case KeyEvent.KEYCODE_NUMPAD_6:
		case KeyEvent.KEYCODE_NUMPAD_7:
		case KeyEvent.KEYCODE_NUMPAD_8:
		case KeyEvent.KEYCODE_NUMPAD_9:
		case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
		case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
		case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
		case KeyEvent.KEYCODE_NUMPAD_ADD:
		case KeyEvent.KEYCODE_NUMPAD_DOT:
		case KeyEvent.KEYCODE_NUMPAD_COMMA:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_EQUALS:
		case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
		case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
			return true;
		}
		return false;
	}
	
	protected boolean isNumLockOn(KeyEvent ev) {
		return ( (ev.getMetaState() & KeyEvent.META_NUM_LOCK_ON) != 0);
	}



	
	/**
	 * Returns false here, so every key goes to the platform's default handling.
	 */
	public boolean onEvent(OpenWnnEvent ev){
		return false;
	}
	
    
    /**
     * Search for the next toggle character.
     * 
     * @param curChar The current character
     * @param table   A string array of toggle sequence which contains all toggle characters
     * @param reverse false: search next character, true: search previous character  
     * @return The next toggle character
     */
    protected String searchToggleCharacter(String curChar, String[] table, boolean reverse) {
    	// Wraps around at both ends: with table {"a","b","c"}, "c" forward gives index 3, equal to
    	// the length, so "a"; "a" in reverse gives -1, so "c". A null table or no match returns
    	// null, and with duplicates the first match is used.
    	int i;
        if (table != null) {
            for (i = 0; i < table.length; i++) {
                if (curChar.equals(table[i])) {
                    if (reverse) {
                        return (--i < 0) ? table[table.length - 1] : table[i];
                    } else {
                        return (++i < table.length) ? table[i] : table[0];
                    }
                }
            }
        }
        return null;
    }
	
	

	/**
	 * Call when the IME is closed.
	 */
	protected void close() {
        // dbClean is called with 0 before the collection request.
        dbClean(0);
		System.gc();
	}
	
	
	public boolean ckinf(int i) {return false;}
	
	protected boolean commitPreword() {return false;}
	
	/**
	 * Commit a pre-edit string.
	 * <br>
	 */
	protected void commitText(String str) {}

	
	
	public String[] getBSmoji() {
		return delmoji;
	}
	

	/**
	 * flag is a count: 0 sets the array to null and clears mDelflag; for flag 3 the array becomes
	 * {"", "", ""} and mDelflag is left as it was. A negative flag throws
	 * NegativeArraySizeException.
	 */
	public void setBSmoji(int flag) {
		
		delnum = 0;
		if(flag == 0 ) {
			delmoji = null;
			mDelflag = false;
		} else {
			delmoji = new String[flag];
			for(int i = 0;i<flag; i++) {
				delmoji[i] = "";
			}
		}
		
	}


	@Override
	public void setCandidatesView(View view){
		super.setCandidatesView(view);
	}
	
	public CandidatesViewManager getcandView() {
		
		return mCandidatesViewManager;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		
		// Runs only when an input view manager exists; the candidate popup closes first, the input
		// view reacts, and then the platform handles the change.
		if(mInputViewManager != null ) {
			mCandidatesViewManager.popClose();
			mInputViewManager.confChange();
		}
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public boolean onShowInputRequested (int flags, boolean configChange){
		// Normally returns the platform's answer; when a word is pending, ckinf(2) holds and
		// commitPreword succeeds, it forces true and brings up the input view if it is hidden.
		boolean res = super.onShowInputRequested(flags, configChange);
		
		 if ((mPendingText != null) && ckinf(2)) {
    		if(commitPreword()) {
    			
    			if (!this.isInputViewShown()) {
    				if(mIMSI != null) {
    					mIMSI.toggleSoftInput();
    				} else {
    					showWindow(true);
    				}

    			}
		        res = true;
		        // Cleared so that onStartInput will not request the input view again for this
		        // word.
		        mTargetEditorInfo = null;
    		} 
        }

		return res;
	}

	public ComposingText getmComposingText() {
		return mComposingText;
	}

	public void setmComposingText(ComposingText mComposingText) {
		this.mComposingText = mComposingText;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}
	
	
	public boolean getCustomIVMFlag() {return false;}
	public void setLVcur(int selStart, int selEnd) {}
	public boolean isEisukana() {return false;}
	public void updatePrediction2() {}
	/**
	 * Session passes calls to the platform, but extracted-text updates go to the service's own
	 * onUpdateExtractedText.
	 */
	public class MyInputMethodSessionImpl extends InputMethodService.InputMethodSessionImpl {
		@Override
		public void finishInput() {
			super.finishInput();
		}
		
		@Override
		public void revokeSelf() {
			super.revokeSelf();
		}
		
		
		@Override
		public void updateExtractedText(int token, ExtractedText text) {
			AIUOpenWnn.this.onUpdateExtractedText(token, text);
		}
		
		@Override
		public void updateCursor(Rect newCursor) {
			super.updateCursor(newCursor);
		}
	    
		@Override
		public void updateSelection (int oldSelStart, int oldSelEnd,
	            int newSelStart, int newSelEnd,
	            int candidatesStart, int candidatesEnd) {
			super.updateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
			
	    }
		
		/**
		 * Toggles with no show or hide flags.
		 */
		public void toggleSoftInput(){ toggleSoftInput(0, 0); }
	}
	
	public SharedPreferences getPref() {
		// Fetches the default preferences on every call and keeps the latest in mPref.
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return mPref;
	}

	

	@Override
	public void onInitializeInterface() {
		super.onInitializeInterface();
	}

	
	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
	}

	
	@Override
	public void onWindowShown() {
		super.onWindowShown();
	}
	
	@Override
	public void showWindow(boolean showInput) {
		super.showWindow(showInput);
	}

	@Override
	public void onAppPrivateCommand(String action, Bundle data) {
		super.onAppPrivateCommand(action, data);
	}

	@Override
	public String getPackageName() {
		return super.getPackageName();
	}

	public View getExView() {
		return extractView;
	}

	@Override
	public void updateFullscreenMode() {
		super.updateFullscreenMode();
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		return mFullmode;
	}

	@Override
	public View onCreateExtractTextView() {
		
		// Keeps the created view so getFullHeight and getExView can reach it.
		extractView = super.onCreateExtractTextView();
		return extractView;
	}

	@Override
	public void onUpdateExtractedText(int token, ExtractedText text) {
		super.onUpdateExtractedText(token, text);
	}

	@Override
	public InputBinding getCurrentInputBinding() {
		return super.getCurrentInputBinding();
	}


	@Override
	public boolean getCurrentInputStarted() {
		return super.getCurrentInputStarted();
	}
	
	@Override
	public Dialog getWindow() {
		return super.getWindow();
	}
	
	@Override
	public void onBindInput() {
		super.onBindInput();
	}

	@Override
	public void onUnbindInput() {
		super.onUnbindInput();
	}

	public int getFullHeight(){
		// Returns 0 when no extract view has been made yet.
		return (extractView != null) ? extractView.getHeight() : 0;
	}
	
	@Override
	public void setExtractViewShown(boolean shown) {
		// In fullscreen mode the extract view is always shown, whatever the argument.
		super.setExtractViewShown((isFullscreenMode()) ? true : shown);
	}

	@Override
	public void onExtractedSelectionChanged  (int start, int end) {
		super.onExtractedSelectionChanged(start, end);
	}

	@Override
	public void setExtractView(View view) {
		super.setExtractView(view);
		// The extract view shown: the one given, or the one MyInputMethodService makes for null.
		extractView = ((ViewGroup) getWindow().findViewById(android.R.id.extractArea)).getChildAt(0);
	}

	@Override
	public void onExtractingInputChanged(EditorInfo ei) {
		super.onExtractingInputChanged(ei);
	}

	@Override
	public void onExtractedTextClicked() {
		super.onExtractedTextClicked();
	}

	@Override
	public void onExtractedCursorMovement(int dx, int dy) {
		super.onExtractedCursorMovement(dx, dy);
	}

	@Override
	public boolean onExtractTextContextMenuItem(int id) {
		return super.onExtractTextContextMenuItem(id);
	}

	@Override
	public void onUpdateExtractingVisibility(EditorInfo ei) {
		super.onUpdateExtractingVisibility(ei);
	}

	@Override
	public void onUpdateExtractingViews(EditorInfo ei) {
		super.onUpdateExtractingViews(ei);
	}

	@Override
	public boolean onEvaluateInputViewShown() {
		return super.onEvaluateInputViewShown();
	}

	@Override
	public void onUpdateCursor  (Rect newCursor) {
		super.onUpdateCursor(newCursor);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
	}
	
	@Override
	public void hideWindow() {
		super.hideWindow();
		// The candidates view is hidden only if it is on screen; direct input mode is then set
		// again.
		if (mCandidatesViewManager != null && mCandidatesViewManager.getCurrentView2() != null){
			if(mCandidatesViewManager.getCurrentView2().isShown()) {
				setCandidatesViewShown(false);
			}
		}
		mDirectInputMode = true;
	}

	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
	}

	@Override
	public void requestHideSelf(int flags) {
		// Hide requests that are only implicit are ignored, so the keyboard stays up; all other
		// flags reach the platform.
		if( flags != InputMethodManager.HIDE_IMPLICIT_ONLY){
			super.requestHideSelf(flags);
		}
	}

	
	@Override
	public boolean isExtractViewShown() {
		return super.isExtractViewShown();
	}

	@Override
	public void setCandidatesViewShown(boolean shown) {
		// Showing always goes through; hiding is skipped while the extract view is shown and the
		// manager reports its control as visible. After showing, candsettei(false) runs; after
		// hiding, the candidates are cleared.
		if(shown || !isExtractViewShown() || mCandidatesViewManager == null
				|| !(mCandidatesViewManager.getControlVisibility())) {
			super.setCandidatesViewShown(shown);
			if(shown) {
				if(mCandidatesViewManager != null ) {mCandidatesViewManager.candsettei(false);}
			} else {
				if(mCandidatesViewManager != null ) {mCandidatesViewManager.clearCandidates();}
			}
		}
	}
	
	
	@Override
	public EditorInfo getCurrentInputEditorInfo() {
		return super.getCurrentInputEditorInfo();
	}

}
