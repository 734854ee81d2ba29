/*
 * Launches Android speech recognition, shows the recognized text as candidate buttons, and hands
 * the chosen text back to the shared OpenWnnJAJP instance through setGVRet before finishing.
 * onCreate builds the layout, registers a receiver that finishes the screen on
 * ACTION_CLOSE_SYSTEM_DIALOGS, and fills the parallel lists mCodes and mLang from the R.xml.locale
 * resource, filtered by the comma-separated "gvoice_lang" preference. An AIU_ACTION intent then
 * posts MSG_SHOWGVOICE, whose handler calls startGV, and onActivityResult turns the results into
 * buttons. A short tap on a button appends its text to the edit field, while a hold, a long press
 * or the OK button returns text and closes. The static mLangCodePos indexes both lists and keeps
 * its value across instances.
 */
package com.obtelix.net.gvoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelix.net.aiuopenwnn.CandidateFilter;
import com.obtelix.net.aiuopenwnn.Candybt;
import com.obtelix.net.aiuopenwnn.MyEditText;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AIUGvoice extends Activity implements View.OnLongClickListener, TextView.OnEditorActionListener, View.OnTouchListener{

	/**
	 * Defers startGV to a later message; setDefLang and the language dialog both post
	 * MSG_SHOWGVOICE with a 100 ms delay.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOWGVOICE:{
				startGV();
			}break;
			}
		}
	};
    private final static String XMLTAG_KEY = "string";
	
	private final static String AIU_ACTION_INTERCEPT = "com.obtelix.net.gvoice.AIU_ACTION";
	protected final static int MSG_SHOWGVOICE = 0;
	
	/**
	 * Static, so the language chosen in one instance is still selected the next time the screen
	 * opens; it indexes mCodes and mLang together.
	 */
	private static int mLangCodePos = 0;
	
	private boolean[] mBools;
	/**
	 * Set by onConfigurationChanged; onCreate checks it before starting recognition automatically.
	 */
	private boolean mCC;//回転時のフラグ
	
	private OpenWnnJAJP mWnn;
	/**
	 * Holds every string already shown, including capitalized variants, so addCandidate skips
	 * duplicates; cleared before each new result list is shown.
	 */
	HashSet<String> mCandTable;
	private CandidateFilter mFilter;
	
	private ViewGroup mListLL;
	private MyEditText mEdit;
	
	private ArrayList<String> mCodes;
	private ArrayList<String> mLang;
	
	/**
	 * Request code for the recognizer; onActivityResult only reads results that carry it.
	 */
	private static int LUCKY_RESULT = 777; 

    private AlertDialog mDlg;

	private boolean mScflag;
	protected float mScevX1;
	protected float mScevY1;
	
	protected float mX;
	protected float mY;
	protected float mDai;
	/**
	 * Directions set by mukiHantei from the start point minus the current point of a touch.
	 */
	protected final static int FLICK_NON = 0;
	protected final static int FLICK_HIDARI = 1;
	protected final static int FLICK_UE = 2;
	protected final static int FLICK_MIGI = 3;
	protected final static int FLICK_SITA = 4;
	protected int mMuki;
	protected boolean mflick = true;

	private boolean mDown;

	private boolean mJAPflag;
	private final int MENU_ITEM_GVSET=0;
	private final int MENU_ITEM_GVLMORE=1;
	
	private HomeButtonReceive mHBR;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mFilter = new CandidateFilter();
	    mFilter.filter = 2;
	    mCandTable = new HashSet<String>();
	    
	    
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    
		mMetrics.setToDefaults();
		
		// Registers this screen with the shared engine; finish undoes it with setActGV(null).
		mWnn = OpenWnnJAJP.getInstance();
		mWnn.setActGV(this);
		
		Intent it = getIntent();
		String action = it.getAction();
		it.getFlags();
		
		setReceiver();
		
		int resid;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			resid = R.layout.gvoiceland;
		}else{
	        resid = R.layout.gvoice;
		}
		if(mEdit == null){
	        // requestWindowFeature has to be called before setContentView, which is why both calls
	        // come first in this block.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        requestWindowFeature(Window.FEATURE_PROGRESS);
	    	setContentView(resid);
	        mEdit = (MyEditText) findViewById(R.id.gvoice_text);
	        mListLL = (ViewGroup) findViewById(R.id.baselist);
	        mEdit.setFocusable(true);
	        
	    	Button bt = (Button)findViewById(R.id.closeButton);
	    	bt.setOnTouchListener(this);
	        bt = (Button)findViewById(R.id.okButton);
	    	bt.setOnTouchListener(this);
	        bt = (Button)findViewById(R.id.setGoogleVoice);
	    	bt.setOnTouchListener(this);
	        bt = (Button)findViewById(R.id.setlangButton);
	    	bt.setOnTouchListener(this);
	    	
	    	mEdit.bringToFront();
	        mEdit.requestFocus();
		}
        
	    Context con = getApplicationContext();
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
	    String lang = pref.getString("gvoice_lang", "");
	    String[] langs = null;
	    // An empty preference means no filtering, so every locale entry is used.
	    if(!lang.equals("")){
	    	langs = lang.split(",");
	    }
	    
		mCodes = new ArrayList<String>();
		mLang = new ArrayList<String>();
		
        // Each entry has the form "code:name". With the preference "1,0,1", entries 0 and 2 are
        // kept, so the preference needs one flag for each entry.
        List<String> locale = getXmlfile(R.xml.locale);
        int i = 0;
	    if(langs != null){
	        for(String st:locale){
	        	if(langs[i].equals("1")){
	        	    String[] spl = st.split(":");
	        	    // Entries without a colon are skipped.
	        	    if(spl != null && spl.length >1){
	        	    	mCodes.add(spl[0]);
	        	    	mLang.add(spl[1]);
	        	    }
	    		}
	    		i++;
	        }
	    }else{
	        for(String st:locale){
	    	    String[] spl = st.split(":");
	    	    if(spl != null && spl.length >1){
	    	    	mCodes.add(spl[0]);
	    	    	mLang.add(spl[1]);
	    	    }
	    		i++;
	        }
	    }
	    

		// Only the AIU_ACTION intent starts recognition on its own; other launches wait for a
		// button or menu choice.
		if(!mCC&&action != null){
			if(AIU_ACTION_INTERCEPT.equals(action)){
				setDefLang();
				mCC = false;
			}
		}
		
	}
	
    /**
     * Reads every string element's "value" attribute as "code:name" and appends it to mCodes and
     * mLang; attribute names are compared in lower case. Returns true once the document end is
     * reached, and false for a null parser or when any exception stops parsing.
     */
    private boolean getXmlValue(XmlPullParser parser){
        boolean ret = false;
		if(parser != null){
		    try {
		        int event = 0;
    			while((event = parser.next()) != XmlPullParser.END_DOCUMENT){
    			    if(event == XmlPullParser.START_TAG){
    			    	String tag = parser.getName();
   	                   	if(tag != null){
   	                   		if(tag.equals(XMLTAG_KEY)){
   	           			         int max = parser.getAttributeCount();
   	           			         for(int i=0;i<max;i++){
   	           			        	 String name1 = parser.getAttributeName(i).toLowerCase();
   	           			        	 String value1 = parser.getAttributeValue(i);
   	           			        	 if(name1 != null && value1!= null){
	           			        		 if(name1.equals("value")){
	           				                 String[] st = value1.split(":");
	           			    	            if(st[0] != null && st[1] != null){
	           			    	            	mCodes.add(st[0]);
	           			    	            	mLang.add(st[1]);
	           			    	            }
	           				
	           			        		 }
   	           			        	 }
   	           			         }
   	                		}
   	                	}
   	                }
    		}
		    	return true;
		    }catch(Exception e2){
		    }
        }
		return ret;
	}
	/**
	 * Points a pull parser at AIU/Locale/locale.xml on external storage and returns null when that
	 * file does not exist. Errors while opening or setting the input are caught here, so the
	 * returned parser may have no input.
	 */
	protected XmlPullParser getParser(){
		XmlPullParser parser = Xml.newPullParser();
		String ExPath = Environment.getExternalStorageDirectory().toString();
		String AiuDPath = "/AIU/Locale/";
		String name = "locale.xml";
		String filePath = ExPath + AiuDPath + name;
		File exFile = new File(filePath);
		if(!exFile.exists()){
			parser = null;
		}else{
			InputStream is = null;
			try {
				is = new FileInputStream(exFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			InputStreamReader isr = null;
			
		    try {
		   	 isr = new InputStreamReader(is,"UTF-8");
		    }catch(Exception e2){
		    }
		    
		    try {
			 parser.setInput(isr);
		    }catch(Exception e2){
		    }
		}
		
		return parser;
	}

	private void setReceiver(){
		// The null check keeps the receiver from being registered twice; onStop unregisters it and
		// clears the field, and onResume registers it again.
		if(mHBR == null){
			mHBR = new HomeButtonReceive();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	        registerReceiver(mHBR,iFilter);
		}
	}
    
	
	@Override
	public void finish(){
		// Detaches from the engine before finishing, then drops the views and lists so they are
		// not kept alive.
		mWnn.setActGV(null);
        super.finish();
        
        mEdit = null;
        mListLL = null;
        if(mCodes != null){
            mCodes.clear();
            mCodes = null;        	
        }
        if(mLang != null){
            mLang.clear();
            mLang = null;        	
        }
        
        System.gc();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	mCC = true;
    }	    

	@Override
	protected void onResume(){
		super.onResume();
		setReceiver();
	}
	@Override
	protected void onStart(){
		super.onStart();
		
	}
	@Override
	protected void onStop() {
	       super.onStop();
	       if(mHBR != null){
	    	   unregisterReceiver(mHBR);
	    	   mHBR = null;
	       }
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
    public void onActivityResult(int req, int result, Intent intent) {
		// Each whole phrase is added as a candidate first, then every space-separated word from
		// all phrases. For the results "good morning" and "good mornings", the buttons come in
		// this order: good morning, good mornings, good, morning, mornings. The second "good" is
		// skipped by mCandTable, and capitalized variants appear wherever the filter allows them.
		if((req == LUCKY_RESULT)&&(result == RESULT_OK)){
            List<String> sst = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            
            mListLL.removeAllViews();
            mCandTable.clear();
            ArrayList<String> mList = new ArrayList<String>();
            for(String st:sst){
            	String[] rets = st.split(" ");
            	if(rets != null){
            		if(rets.length>0){
                        for(String st2:rets){
                        	mList.add(st2);
                        }
            	    }
            	}
        	    addCandidate(st);
            }
            if(mList.size()>0){
	            for(String s:mList){
	    	        addCandidate(s);
	            }
            }
		}else{
            // After a cancel or any other result, focus goes back to the edit field so typing can
            // go on.
            mEdit.bringToFront();
            mEdit.requestFocus();
		}
    }

	/**
	 * Returns false for null or already seen text. When the filter allows the text, a button with
	 * its first letter upper-cased is added first, so "hello" gives "Hello" and then "hello"; that
	 * first button has no long-click listener. Otherwise, in Japanese mode, spaces become the
	 * full-width touten string, and only the original text is recorded in mCandTable.
	 */
	private boolean addCandidate(String st){
		if((st != null) && !mCandTable.contains(st)){
		    mCandTable.add(st);
		    
		    String touten = getResources().getString(R.string.key_qwerty_full_touten);
		    
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(mFilter.isAllowed(st)){
		        Candybt button = new Candybt(mListLL.getContext());
		        
		        String Hst;
		        if(st.length()>1){
		            Hst = st.substring(0,1).toUpperCase()+st.substring(1);
		        }else{
		        	Hst = st.substring(0,1).toUpperCase();
		        	
		        }
		        
		        if(Hst != null &&(!mCandTable.contains(Hst))){
		    	    mCandTable.add(Hst);
		            button.setText(Hst);
		            button.setOnTouchListener(this);
		            button.setLayoutParams(params);
		            mListLL.addView(button);
		        }
			}else{
				if(mJAPflag){
					st = st.replace(" ",touten);
				}
			}
			Candybt button = new Candybt(mListLL.getContext());
            button.setText(st);
            button.setOnTouchListener(this);
            button.setOnLongClickListener(this);
            button.setLayoutParams(params);
            mListLL.addView(button);
            return true;
		}
        return false;
	}
	@Override
	public boolean onLongClick(View v){
		if(v instanceof Candybt){
			if(mDown){
				mDown = false;
				Candybt cbt = (Candybt)v;
				
    			mWnn.setGVRet(cbt.getText());
				finish();
			}
		}
		return false;
	}
	/**
	 * Fixes one direction per gesture, and only while mMuki is FLICK_NON after a move or up has
	 * been seen. The larger axis wins, and ties go to X. With density 1 the threshold is 7 px: a
	 * start x of 100 and a current x of 90 gives mX = 10, which is FLICK_HIDARI, while a current x
	 * of 110 gives -10, which is FLICK_MIGI.
	 */
	private void mukiHantei(float x, float y){
        float size = 7.0f * mMetrics.density; // Size of minimum flick.

        if(mMuki == FLICK_NON && mScflag){
        	mX = mScevX1 - x;
        	mY = mScevY1 - y;
        	if(Math.abs(mX) >= Math.abs(mY)){
        		mDai = mX;
        	}else{
        		mDai = mY;
        	}
        	float mDaiSize = Math.abs(mDai);
    	    if(mDaiSize > size){
        		if(mDai < 0){
        			if(mDai == mX){
        			    mMuki = FLICK_MIGI;
        		    }
        			if(mDai == mY){
        			    mMuki = FLICK_SITA;
        		    }
        	    }else{
        		    if(mDai == mX){
        			    mMuki = FLICK_HIDARI;
        		    }
        		    if(mDai == mY){
        			    mMuki = FLICK_UE;
        		    }
        	    }
        	}else{
        		mMuki = FLICK_NON;
        	}
        }
    }	
	
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int action = ev.getAction();
		// Candidate buttons: a release within 200 ms appends the text, and a hold past 200 ms
		// without a flick returns it and closes.
		if(v instanceof Candybt){
			int longtime = 200;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
   	        	mScflag = false;
				mDown = true;
   	        	mScevX1 = ev.getX();
	        	mScevY1 = ev.getY();
	        	mX = 0;
	        	mY = 0;
	        	mMuki = FLICK_NON;
   		        break;
			case MotionEvent.ACTION_UP:
   	        	mScflag = true;
   	        	if(mDown){
   	        		// Compares the gesture's duration with the 200 ms limit to tell a tap from a
   	        		// hold.
   	        		if(ev.getEventTime() - ev.getDownTime() <longtime){
   	        			//ワード選択で対応
   	   	        		mDown = false;
   	   	        		Candybt cbt = (Candybt)v;
   			            mEdit.append(cbt.getText());
   	        			
   	        		}
   	        	}
   		        break;
   		        
			case MotionEvent.ACTION_MOVE:{
   	        	mScflag = true;
                mukiHantei(ev.getX(),ev.getY());
				
   	        	if(mDown){
	   	        	if(mMuki == FLICK_NON){
	   	        		// ACTION_MOVE events keep arriving while a finger rests, so holding still
	   	        		// past 200 ms commits the candidate.
	   	        		if(ev.getEventTime() - ev.getDownTime() >longtime){
		   	        		mDown = false;
		   	        		Candybt cbt = (Candybt)v;
				
		        			mWnn.setGVRet(cbt.getText());
		        			finish();
	   	           		}
	   	        	}
   	        	}
			}break;
			default:
				break;
			}
		}else if(v instanceof Button){
			switch (action) {
				
			// Command buttons act only on release, choosing by view id.
			case MotionEvent.ACTION_UP:
	   		    switch(v.getId()){
	   		        case R.id.setlangButton:
	   			    showDialog();
   	        	    break;
	   		        case R.id.closeButton:
	   			    finish();
   	        	    break;
	   		        case R.id.setGoogleVoice:
	   		    	showGVSettei();
   	        	    break;
	   		        case R.id.okButton:
	   		    	mWnn.setGVRet(mEdit.getText());
			    	finish();
   	        	    break;
	   		    }
				
   		        break;
			default:
				break;
			}
			
		}
		// Returning false leaves the views' own click and long-click handling in effect.
		return false;
	}

	/**
	 * Finishes the screen when the system broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, for example when
	 * the home key is pressed.
	 */
	public class HomeButtonReceive extends BroadcastReceiver{
		 @Override
		    public void onReceive(Context con, Intent actInt) {
			 finish();		            
		    }
		}
	
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		return false;
	}
	
	
	 /**
	  * Switches the index only between 0 and 1: to 1 when the engine reports English and to 0 when
	  * it reports Japanese. Any other position is left as it is. Recognition then starts after 100
	  * ms.
	  */
	 public void setDefLang(){
	     if(mWnn.isEnglish() && mLangCodePos == 0){
	     	mLangCodePos = 1;
	     }else if(mWnn.isJapanese() && mLangCodePos == 1){
	     	mLangCodePos = 0;
	     }
		 mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWGVOICE), 100);
	}
	/**
	 * Any failure, such as an index beyond the lists or no recognizer activity to start, is
	 * swallowed by the catch, so nothing is launched. mJAPflag is set from the selected code here,
	 * and addCandidate reads it later.
	 */
	public void startGV() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
        		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        
        try{
        
	        String st = mCodes.get(mLangCodePos);
	        String st2 = mLang.get(mLangCodePos);
	        if(st.equals("ja-JP")){
	        	mJAPflag = true;
	        }else{
	        	mJAPflag = false;
	        }
	        
	        if(st != null && (!st.equals(""))){
		        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "AIU-Gvoice" + "\n" + st2);
		        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, st);
	        }
	        
	        startActivityForResult(intent, LUCKY_RESULT);
        }catch(Exception e){
        }

	} 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt with the same two items each time.
		if(menu == null){
			return super.onCreateOptionsMenu(menu);
		}
		menu.clear();
		menu.add(0, MENU_ITEM_GVSET, 0,R.string.gvoice_setting)
			.setIcon(android.R.drawable.ic_menu_preferences).setEnabled(true);
		menu.add(0, MENU_ITEM_GVLMORE, 0,R.string.lang_setting)
			.setIcon(android.R.drawable.ic_menu_more).setEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch(item.getItemId()){
		case MENU_ITEM_GVSET:
		    showGVSettei();
			ret = true;
		    break;
		case MENU_ITEM_GVLMORE:
            showDialog();
		    ret = true;
		    break;
		}
		return ret;
	}
    /**
     * Opens a voice input preferences activity in another package in a new task; the catch ignores
     * the case where it cannot be started.
     */
    private void showGVSettei(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.google.android.googlequicksearchbox",
        		"com.google.android.voicesearch.ime.ImePreferences");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    	try{
    	    startActivity(intent);
    	}catch(Exception e){
    	}
    }
    /**
     * Lists the language names in mLang; because the lists are parallel, the clicked position is
     * also the index of the code in mCodes. Picking one dismisses the dialog and restarts
     * recognition after 100 ms, while Cancel only closes the dialog.
     */
    private void showDialog() {
    	ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1,mLang));
        lv.setScrollingCacheEnabled(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(
					AdapterView<?> items, View view, int position, long id) {
				mDlg.dismiss();
				mLangCodePos = position;
		    	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWGVOICE), 100);					    
			}
        });
        mDlg = new AlertDialog.Builder(this).
        setTitle(getResources().getString(R.string.lang_setting)).
        setPositiveButton("Cancel",null).
        setView(lv).
        create();
        mDlg.show();
    }	
	  private String getXmlAttribute(XmlResourceParser xrp, String name){
	        // A resource reference is resolved through mWnn's strings; with no reference, the raw
	        // attribute text is returned and may be null.
	        int resId = xrp.getAttributeResourceValue(null, name, 0);
	        if(resId == 0){
	        	return xrp.getAttributeValue(null, name);
	        } else {
				return mWnn.getString(resId);
	        }
	  }
	    
	  /**
	   * Collects the "value" attribute of every string element in the given XML resource. On a
	   * parse or I/O error, the entries read so far are returned, and the parser is closed only
	   * when the end is reached normally.
	   */
	  private ArrayList<String> getXmlfile(int id){
		  ArrayList<String> list = new ArrayList<String>();
		       XmlResourceParser xrp = mWnn.getResources().getXml(id);
		       try {
			       int xmlEventType;
			        while ((xmlEventType = xrp.next()) != XmlResourceParser.END_DOCUMENT) { 
			          if (xmlEventType == XmlResourceParser.START_TAG) {
			        	  String attribute = xrp.getName(); 
				          if(XMLTAG_KEY.equals(attribute)) {
				        	  String value = getXmlAttribute(xrp, "value");
				        	  if(value != null){
				        		  list.add(value);
				        	  }
				          }
			          }
			        }
			        xrp.close();
		       } catch (XmlPullParserException e) {
		       } catch (IOException e) {
		       }
		       return list;
	  }

}
