/*
 * Abstract activity that takes dictionary text from the screen, from shared text or from a file,
 * and registers it as words with the OpenWnnJAJP input method. A file path arriving with the
 * launching intent is read by DBFTask into mResult in chunks, and the first chunk is shown in the
 * edit box. Pressing the register button hands mResult, or the box text, to DBTask, which splits
 * each line into reading and candidate with the separator regex and sends the words to the IME in
 * batches of 500. Both tasks report progress through the shared mProgD dialog, while mHandler
 * keeps the custom edit box in step with the scroll view. Leaving by back, cancel or after
 * registration opens the list activity named by mPackageName and mListViewName, which must be set
 * before onCreate runs.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The Class UserDictionarydicEdit.
 */
public abstract class UserDictionarydicEdit extends UserDictionaryToolsEdit 
	implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Last instance that ran onCreate, returned by getInstance; null until then.
	 */
	private static UserDictionarydicEdit mSelf;
	/**
	 * Called from the constructor, so it runs before onCreate; it is empty here and public, so a
	 * subclass can override it to set mListViewName and mPackageName, which onCreate and
	 * screenTransition read.
	 */
	public void initialize() {
	} 
	/**
	 * Values of mRequestState, chosen in onCreate from the intent action: only STATE_INP makes the
	 * register button add words, the others just open the list screen.
	 */
	private final static int STATE_UNKNOWN = 0;
	private final static int STATE_INP     = 1;
	private final static int STATE_EXP     = 2;
	/** 登録ボタン. */
	private Button mInButton;
	
	/** キャンセルボタン. */
	private Button mCancelButton;
	
	/** 登録単語Text.編集用 */
	private MyEditText mCsvText;
	
	/** 前後のスペース除去Text.編集用 */
	private EditText mRegExText;
	
	/** 一覧表示Activity名称. */
	protected String mListViewName;
	
	/** 一覧表示Activityのパッケージ名. */
	protected String mPackageName;
	
	/** 0:未確定 1:登録 2:一覧表 */
	private int mRequestState;
	
	/** 処理中共通ダイアログ. */
	private ProgressDialog mProgD;
	
	/** 単語抽出用Matcher. */
	private Matcher mt;
	
	/** 外部から起動されたか. */
	private boolean mIAV=false;
	/**
	 * Set once a configuration change reaches this activity; while it is true, onCreate starts no
	 * file read for ACTION_VIEW or DIC_IN.
	 */
	private boolean mCCflag=false;
	/**
	 * Path of the file to read, taken from the data URI path or the file_name extra.
	 */
	private String mUrl1;
	
	/**
	 * Charset name used to decode the file, from the moji_code extra; UTF-8 is used when it is
	 * null.
	 */
	private String mMojiCode;
	/**
	 * Text to register: chunks of up to 10001 lines from DBFTask, or a single entry holding the
	 * edit box text.
	 */
	private ArrayList<SpannableStringBuilder> mResult;
	/**
	 * Latest 500-word batch that DBTask passed to the IME.
	 */
	private WnnWord[] wordsarray;
	/** スレッド管理クラス. */
	private DBFTask mFileTask;
	
	/**
	 * Running registration task, kept so onDestroy can cancel it.
	 */
	private DBTask mRegisterTask;
	
	private ScrollView mScrollV;
	
	private ViewGroup mLL;
	
	/**
	 * Progress counter shared by both tasks and the handler: lines read or words matched so far,
	 * reset by READ_DONE.
	 */
	private int mInnum;
	
	/**
	 * True when mListViewName contains Symbol; DBFTask then strips a fixed trailing word from each
	 * line.
	 */
	private boolean mSymflag;
	/**
	 * Instantiates a new user dictionarydic edit.
	 */
	public UserDictionarydicEdit() {
		initialize();
	}
	public static UserDictionarydicEdit getInstance() {
		return mSelf;
	}
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the input method object when none exists, so events later sent through
		// getInstance have a receiver.
		if(OpenWnnJAJP.getInstance() == null){
			new OpenWnnJAJP( this.getApplicationContext());
			}
		// Keeps the display on while this editor is open, so a long file read or registration is
		// not cut short by the screen turning off.
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mSelf=this;
		// One dialog is shared by DBFTask, DBTask and the handler messages.
		mProgD = new ProgressDialog(this);
		mProgD.setTitle("in");
		mProgD.setMessage("wait");
		mProgD.setIndeterminate(true);
		mProgD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setContentView(R.layout.user_jdic_edit);
		mLL=(ViewGroup)this.findViewById(R.id.app);
		mScrollV=(ScrollView)findViewById(R.id.user_dictionary_tools_scroll);
		// Lifting a finger from the scroll view schedules CSV 400 ms later and drops any pending
		// one, so a quick series of lifts updates the box once; returning false lets the scroll
		// view handle the touch as usual.
		View.OnTouchListener mGestureListener =new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event){
				switch(event.getAction()){
				case MotionEvent.ACTION_UP:
					mHandler.removeMessages(CSV);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(CSV),400);
					break;
				}
				return false;
			}
		};
		mScrollV.setOnTouchListener(mGestureListener);
//		画面部品
		mInButton =(Button)findViewById(R.id.inButton);
		mCancelButton=(Button)findViewById(R.id.cancelButton);
		mRegExText =(EditText)findViewById(R.id.regextext);
		mCsvText=(MyEditText)findViewById(R.id.csvtext);
		// Default separator: one or more commas or whitespace characters other than line breaks,
		// e.g. the space in "read word".
		mRegExText.setText("[[,\\s]&&[^\\n\\r]]+");
//初期フォーカス設定
		mCsvText.requestFocus();
		mCsvText.setOnTouchListener(this);
		mCsvText.setScrollView(mScrollV);
		mCsvText.setLL(mLL);
		mRequestState=STATE_UNKNOWN;
//		リスナー設定
		mInButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Needs mListViewName to be non-null at this point.
		if(mListViewName.contains("Symbol")){
			mSymflag=true;
		}
		Intent i=getIntent();
		String action=i.getAction();
		// Any other action leaves STATE_UNKNOWN, which doSaveAction handles like STATE_EXP.
		if(action.equals("ACTION_IN")){
			mRequestState=STATE_INP;
		}else if(action.equals("ACTION_EX")){
			mRequestState=STATE_EXP;
		}
//*****************************URLで辞書ファイルが指定された場合******************************mUrl
		if(action.equals(Intent.ACTION_SEND)){ 
			try{
				mIAV=true;
				mRequestState=STATE_INP;
				Bundle extras = i.getExtras();
				if(extras!=null){
					CharSequence s=extras.getCharSequence(Intent.EXTRA_TEXT);
					if(s!=null)mCsvText.setText(s);
				}
			}catch(Exception e){
				Toast.makeText(getApplicationContext(),"file_error0",Toast.LENGTH_LONG).show();
			}
		}else  if(action.equals(Intent.ACTION_VIEW) && mCCflag==false){
			try{
				mIAV=true;
				mRequestState=STATE_INP;
				Uri uri = getIntent().getData();
				mUrl1 =uri.getPath();	
				if(mUrl1!=null)
				{
					mFileTask=new DBFTask();
					mFileTask.execute();
				}
				else
					Toast.makeText(getApplicationContext(),"file_error00",Toast.LENGTH_LONG).show();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(),"file_error00",Toast.LENGTH_LONG).show();
			}
		}
		else  if(action.equals("DIC_IN") && mCCflag==false){
		try{
			mIAV=true;
			mRequestState=STATE_INP;
			mUrl1 = getIntent().getStringExtra("file_name");	
			mMojiCode = getIntent().getStringExtra("moji_code");	
			if(mUrl1!=null)
			{
				mFileTask=new DBFTask();
				mFileTask.execute();
			}
			else
				Toast.makeText(getApplicationContext(),"file_error11",Toast.LENGTH_LONG).show();
		}catch(Exception e){}
	}
	}
	@Override
	protected void onPause(){
		super.onPause();
		dismissDialog();
		// mCheckflag is set by screenTransition; when it is false the user left some other way, so
		// the IME gets DICTIONARY_EDIT_CLOSED. The flag is then reset and the activity finishes on
		// every pause.
		if(mCheckflag==false){
			OpenWnnJAJP wnn =OpenWnnJAJP.getInstance();
			OpenWnnEvent ev=new OpenWnnEvent(OpenWnnEvent.DICTIONARY_EDIT_CLOSED);
			try{wnn.onEvent(ev);}catch(Exception e){}
		}
		mCheckflag=false;
		finish();
		onDestroy();
	}
	private void dismissDialog() {
		if(mProgD!=null)
			if(mProgD.isShowing()==true)
				mProgD.dismiss();
	}
	/**
	 * クリック時処理.
	 *
	 * @param v コントロール
	 */
	public void onClick(View v) {
		// Both buttons are disabled first so a second tap cannot start another task; they come
		// back only when there is nothing to register or the separator regex fails.
		mInButton.setEnabled(false);
		mCancelButton.setEnabled(false);
		switch (v.getId()) {  // ボタンのid
         case R.id.cancelButton:   // キャンセルボタン
        	 	doRevertAction();
            	break;
         case R.id.inButton:  // 登録ButtonClick
        	 		doSaveAction();
             break;
        default:
        	finish();
        	break;
		}
	}
	/**
	 * 変換結果戻し.
	 */
	private void doRevertAction() {
			screenTransition();
	}
    /**
     * Sends one batch as an ADD_WORDS event with 2 as its second argument; the result is false if
     * the IME throws.
     */
    private boolean addDictionary2(WnnWord[] ww) {
		OpenWnnEvent event = new OpenWnnEvent(OpenWnnEvent.ADD_WORDS, 2, ww);
		return sendEventToIME(event);
	}
	/**
	 * 登録結果戻し.
	 */
	private void doSaveAction() {
			switch(mRequestState){
			case STATE_INP:
				try {
					// A file read leaves mResult filled, and those chunks are registered; only
					// when mResult is null or empty is the whole edit box wrapped as a single
					// chunk. With both empty, no task runs and the buttons are enabled again.
					if((mResult ==null || mResult.size()==0) && mCsvText.getText().length()!=0){
						mResult=new ArrayList<SpannableStringBuilder>();
						mResult.add((SpannableStringBuilder) mCsvText.getText());
					}
					if(mResult != null){
//						 DB更新を実施
						mRegisterTask=new DBTask(mResult,mRegExText.getText().toString());
						mRegisterTask.execute();
					}else{
						mInButton.setEnabled(true);
						mCancelButton.setEnabled(true);
					}
				} catch (Exception e) {}
				break;
			case STATE_EXP:
				screenTransition();
				break;
			default :
				screenTransition();
				break;
			}
	}
	/**
	 * 画面遷移共通処理.
	 */
	private void screenTransition(){
		// Marks this exit as a move to the list screen, so onPause skips the close event.
		mCheckflag=true;
		Intent i = new Intent();
		i.setClassName(mPackageName, mListViewName);
		startActivity(i);
		finish();
		onDestroy();
	}	
	/**
	 * バックボタンの調整.
	 *
	 * @param keyCode コードコントロール
	 * @param event イベントコントロール
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens the list activity instead of the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			screenTransition();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Send event to  ime.
	 * 
	 * @param ev the event
	 * 
	 * @return true, if successful
	 */
	@Override
	protected boolean sendEventToIME(OpenWnnEvent ev) {
		// Exceptions from the IME, including a missing instance, are swallowed and reported as
		// false.
		OpenWnnJAJP wnn =OpenWnnJAJP.getInstance();
		boolean sso=false;
		try{sso=wnn.onEvent(ev);}catch(Exception e){}
		return sso;
	}
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);
	}
	public boolean onTouch(View v,MotionEvent event){
		// Touches on the edit box schedule SCROLL 100 ms after a lift and 300 ms after each move;
		// each event replaces the pending message, so the update runs once the finger rests.
		// Returning false leaves normal editing untouched.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
			mHandler.removeMessages(SCROLL);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SCROLL),100);
			break;
		case MotionEvent.ACTION_MOVE:
			mHandler.removeMessages(SCROLL);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SCROLL),300);
			break;
		}
		return false;
	}

	/**
	 * 画面回転調整.
	 *
	 * @param newConfig 画面向き新Config
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		// Recorded so onCreate will not start another file read.
		mCCflag=true;
// screen orientation changed
		super.onConfigurationChanged(newConfig);
// do not process the event here
	}
	/**
	 * 変換開始.
	 */
	protected void textCreate(){
	}
	/**
	 * Message codes handled by mHandler.
	 */
	private final static int SCROLL=4;
	private final static int SHOW_ADDING=1;
	private final static int CSV=5;
	private final static int SHOW_WAIT=3;
	private final static int SHOW_READING=2;
	private final static int READ_DONE=0;
	/**
	 * Created on the main thread, so every case may touch views.
	 */
	private Handler mHandler =new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case READ_DONE:
				// Only the first chunk is shown; the rest stay in mResult for registration.
				if(mResult !=null&&mResult.size()>0){
					mCsvText.setText(mResult.get(0));
				}
				mProgD.dismiss();
				mInnum=0;
				break;
			case SHOW_ADDING:
				mProgD.setMessage(getResources().getString(R.string.handle_message1)+mInnum);
				mProgD.show();
				break;
			case SHOW_READING:
				mProgD.setMessage(getResources().getString(R.string.handle_message2)+mInnum);
				mProgD.show();
				break;
			case SHOW_WAIT:
				mProgD.setMessage(getResources().getString(R.string.handle_message3));
				mProgD.show();
				break;
			case SCROLL:
				// Offset of the visible scroll area from the top of mCsvText, e.g. scrollY 500
				// with the box at top 120 gives 380.
				int jy=mScrollV.getScrollY()-mCsvText.getTop();
				mCsvText.setNewY(jy);
				break;
			case CSV:
				int ny=mScrollV.getScrollY()-mCsvText.getTop();
				mCsvText.setNewY(ny);
				mCsvText.moveCursorToVisibleOffset();
				break;
			}
		}
	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
	 super.onWindowFocusChanged(hasFocus);
	}
    /**
     * Background file reader started from onCreate; its result lands in mResult and is shown
     * through READ_DONE.
     */
    public class DBFTask extends AsyncTask< Void, Integer, Boolean > {
        String mError = null;
    	/* (非 Javadoc)
    	 * @see android.os.AsyncTask#onPreExecute()
    	 */
    	@Override
    	protected void onPreExecute() {
    		mProgD.setIndeterminate(false);
    		mProgD.show();
    		} 
    	    /**
    	     * タスク本体.
    	     *
    	     * @param params パラメータリスト
    	     * 
    	     * @return true, if successful
    	     * 
    	     * @see android.os.AsyncTask#doInBackground(Params[])
    	     */
    	    @Override
    	    protected Boolean doInBackground( Void... params ) {

    	    	// Reads only while mIAV is set and clears it, so a second execute reads nothing.
    	    	if(mIAV){
    	    		mIAV=false;
    				FileInputStream fis=null;
    				InputStreamReader isr=null;
    				BufferedReader br=null;
    				try {
    					File stagingFile = new File(mUrl1);
    					fis = new FileInputStream(stagingFile);
    					isr = new InputStreamReader(fis, mMojiCode != null ? mMojiCode : "UTF-8"); 
    					br=new BufferedReader(isr,16384);
    				} catch (IOException e) {
    					mError="file_error22";
    				}
    				if(br!=null){
    					try {
    						// Lines go into chunks of 10001: the counter runs from 0 to 10000, and
    						// the line that finds it at 10000 closes the chunk. At end of file the
    						// open chunk is added even when empty, so mResult holds at least one
    						// entry.
    						int mMaxCCC=0;
    						mResult=new ArrayList<SpannableStringBuilder>();
    						SpannableStringBuilder ssb=new SpannableStringBuilder();
    						while(true){
    							String s=br.readLine();
    							if(s==null){
    								mResult.add(ssb);
    								break;
    							}
    							if(mSymflag)
    							s=s.replaceAll("\\s*顔文字$","");
    							// Each line is stored with a CRLF ending, which the MULTILINE
    							// patterns in DBTask treat as a line break.
    							ssb.append(s).append("\r\n");
    							if(mMaxCCC==10000){
    								mMaxCCC=0;
    								mResult.add(ssb);
    								ssb=new SpannableStringBuilder();
    							}else{
    								mMaxCCC++;
    							}
    							mInnum++;
        						publishProgress(mInnum);
    						}
    					} catch (Exception e) {
    						mError="file_error33";
    					}
    				}
    				if(br!=null)try {br.close();} catch (IOException e) {}
    				if(isr!=null)try {isr.close();} catch (IOException e) {}
    				if(fis!=null)try {fis.close();} catch (IOException e) {}
    	    	}
    	    	// Always true; failures show up only through mError and mResult.
    	    	return true;
    	    }
    	 
    	    @Override
    	    protected void onProgressUpdate( Integer... progress ) {
				if(!isCancelled())mProgD.setProgress(progress[0]);
    	    }
    	 
    	    @Override
    	    protected void onPostExecute( Boolean result ) {
				mProgD.setMessage(getResources().getString(R.string.handle_message3));
				// READ_DONE puts chunk 0 into the box and resets mInnum.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(READ_DONE),0);
    	        mProgD.dismiss();
				// A missing result without a recorded error gets file_error44.
				if(mResult==null || mError!=null){
					if (mError == null) {
						mError = "file_error44";
					}
					Toast.makeText(getApplicationContext(), mError, Toast.LENGTH_LONG).show();
				}
    	    }
    	}
    /**
     * Registration task: turns each chunk into words and sends them to the IME, then opens the
     * list screen.
     */
    public class DBTask extends AsyncTask< Void, Integer, Boolean > {
    	private ArrayList<SpannableStringBuilder> mASB;
    	private String mReg;

    	public DBTask(  ArrayList<SpannableStringBuilder> asb,String reg) {
    		mASB=asb;
    		mReg=reg;
    	}

    	/* (非 Javadoc)
    	 * @see android.os.AsyncTask#onPreExecute()
    	 */
    	@Override
    	protected void onPreExecute() {
    		mProgD.setIndeterminate(false);
    		mProgD.show();
    		} 
    	    /**
    	     * タスク本体.
    	     *
    	     * @param params パラメータリスト
    	     * 
    	     * @return true, if successful
    	     * 
    	     * @see android.os.AsyncTask#doInBackground(Params[])
    	     */
    	    @Override
    	    protected Boolean doInBackground( Void... params ) {
    	        ArrayList<WnnWord> w;
    	        Matcher mt;
    	        try {
    	    	for(int i=0;i < mASB.size();i++){
    	    		String rs=mReg;
    	    		String cs=mASB.get(i).toString();
    				// A separator written entirely inside parentheses is used as the whole
    				// pattern, with group 1 as the reading and group 2, if present, as the
    				// candidate; any other separator is placed between a reading without spaces
    				// and the rest of the line.
    				if(!rs.matches("\\((.+)\\)")){			//正規表現じゃない
	    				// With the default separator and the line "read word", group 1 is read and
	    				// group 2 is word.
	    				rs="^(\\S+)"+rs+"[,\\s&&[^\\n\\r]]*([^\\n\\r,]+)$";		//区切り文字で分割
	    				mt = Pattern.compile(rs,Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(cs);
	    				// If no line in the chunk fits the two-part pattern, every non-empty line
	    				// becomes one word whose reading and candidate are the same.
	    				if(mt.find()==false){							//単要素
	    					rs="^([^\\n\\r]+)$";
	    				}
    				}
    				mt = Pattern.compile(rs,Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(cs);
    				if (mt!= null) {
    					w = new ArrayList<WnnWord>();
    					mInnum=0;
    					int mMaxCC = 0;
    					while(mt.find()){
    						String s1=null;
    						String s2=null;
    						s1=mt.group(1);
    						// With exactly two groups the second is the candidate; otherwise the
    						// reading doubles as the candidate.
    						if(mt.groupCount() == 2)s2=mt.group(2);
    						else s2=s1;
    						if (s1 != null && s2 != null) {
    							WnnWord ww=new WnnWord();
    							ww.stroke = s1;		//よみ
    							ww.candidate = s2;	//候補
    							w.add(ww);
    							// Once mInnum reaches 10100, the current word is still added, then
    							// matching of this chunk stops; the batch collected so far is
    							// still sent below.
    							if(mInnum >= 10100)break;
    							mInnum++;
    							mMaxCC++;
    							publishProgress(mInnum);
    							// Sends every 500 words as one batch, e.g. 1234 matches go out as
    							// 500, 500 and then 234 from the flush below.
    							if (mMaxCC == 500) {				//分割
    								if (w.size() > 0) {
    									wordsarray = w.toArray(new WnnWord[w.size()]);
    									addDictionary2(wordsarray);
    									w = new ArrayList<WnnWord>();
    									mMaxCC = 0;
    								}
    							}
    						}
    					}
    					if (w.size() > 0) {					//処理残し回収
    						WnnWord[] rest = w.toArray(new WnnWord[w.size()]);
     						addDictionary2(rest);
    					}
					}
				}
    	        } catch (PatternSyntaxException e) {	//区切りの正規表現の誤り
    	        	return false;
    	        }
    	    	return true;
    	    }

    	    @Override
    	    protected void onProgressUpdate( Integer... progress ) {
				if(!isCancelled())mProgD.setProgress(progress[0]);
    	    }
    	 
    	    @Override
    	    protected void onPostExecute( Boolean result ) {
    	        mProgD.dismiss();
    	        // On a regex error the user stays here with the buttons enabled to change the
    	        // separator.
    	        if(!result){
    	        	Toast.makeText(getApplicationContext(), R.string.user_dictionary_regex_error, Toast.LENGTH_LONG).show();
    	        	mInButton.setEnabled(true);
    	        	mCancelButton.setEnabled(true);
    	        	return;
    	        }
    	    	// Drops the registered chunks before leaving.
    	    	if(mResult!=null){
    	    		mResult.clear();
    	    		mResult=null;
    	    	}
				screenTransition();
    	    }
    	}

	@Override
	public void finish() {
		super.finish();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt a running doInBackground; AsyncTask then calls
		// onCancelled instead of onPostExecute.
		if(mRegisterTask!=null)mRegisterTask.cancel(false);
		if(mFileTask!=null)mFileTask.cancel(false);
		// Removes pending messages so none run after the views below are set to null.
		mHandler.removeCallbacksAndMessages(null);
		mInButton=null;
		mCancelButton=null;
		mCsvText=null;
		mRegExText=null;
		mListViewName=null;
		mPackageName=null;
		mProgD=null;
		mt=null;
		mUrl1=null;
		mResult=null;
		wordsarray=null;
		mMojiCode=null;
		mScrollV=null;
		mLL=null;
    	System.gc();
	}
}
