/*
 * A settings screen for the Japanese input method, built from a preference XML whose entries each
 * get a click handler. File and folder choices go through FileOpenDialog, and mOpenflag, set just
 * before the dialog opens, tells onFileSelected what to do with the result. Long tasks run on a
 * worker thread that sends one OpenWnnEvent to the IME, chosen by mThreType; the handler shows a
 * progress dialog before the thread starts and dismisses it afterward. mStartflag records when
 * leaving the screen was caused by the screen itself, so onPause does not send SETTINGS_CLOSED in
 * that case. Background image paths and titles are stored per orientation in shared preferences,
 * and getBackgroundImage reads them back.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class OpenWnnControlPanelJAJP extends PreferenceActivity implements Runnable,
               FileOpenDialogListener,
               SharedPreferences.OnSharedPreferenceChangeListener
{
    /** Request code for the image picker. */
    protected static final int REQ_CODE = 0;

    /**
     * Both orientation pickers share one builder. Its buttons write through
     * mBackgroundImagePicker, mPathKey and mTitleKey, so those must be set before show() is
     * called.
     */
    private AlertDialog.Builder mAlertDialog;
    /**
     * Tells onFileSelected what to do with the chosen file: 0 imports a dictionary, 1 sets the
     * background image, 2 sets the icon folder, and 3 sets the custom XML folder. It must be
     * assigned before dialogOpen is called.
     */
    private int mOpenflag;
    /**
     * Preference key for the image path of the orientation being edited; the port and land click
     * handlers set it.
     */
    private String mPathKey;
    private String mTitleKey;
    /**
     * True when this screen itself started another activity or a task. onStart and onResume reset
     * it to false.
     */
    private boolean mStartflag;

    /**
     * Target preference whose editor and summary receive the chosen image. It is null until a port
     * or land picker is clicked.
     */
    private PreferenceScreen mBackgroundImagePicker;
    private PreferenceScreen mBackgroundImagePickerPort;
    private PreferenceScreen mBackgroundImagePickerLand;
    private PreferenceScreen mIconFolder;
    private PreferenceScreen mCustomXmlFolder;

    private PreferenceScreen mGVoice;
    /**
     * Initial checked state for every language when nothing is saved under mGVlang. The dialog's
     * negative button toggles it.
     */
    private boolean mOnOff = true;
    /**
     * Key whose value is a string of "1," or "0," flags, one per language in the order of
     * R.xml.locale.
     */
    private String mGVlang = "gvoice_lang";

    private OpenWnnJAJP mWnn;
    private ProgressDialog mProgD;
    private Thread thread;
    /**
     * Selects which event run() sends: 0 groups the dictionary, 1 backs up, 2 restores, 3 fetches
     * custom XML.
     */
    private int mThreType = 0;
    /**
     * Checked states of the language dialog. The item listener updates them, and the OK button
     * serialises them.
     */
    private boolean[] mBools;

    private static final String PREF_BG_IMAGE_PICKER_PORT = "kbd_bg_image_port";
    private static final String PREF_BG_IMAGE_PATH_PORT = "bg_image_path_port";
    private static final String PREF_BG_IMAGE_TITLE_PORT = "bg_image_title_port";

    private static final String PREF_BG_IMAGE_PICKER_LAND = "kbd_bg_image_land";
    private static final String PREF_BG_IMAGE_PATH_LAND = "bg_image_path_land";
    private static final String PREF_BG_IMAGE_TITLE_LAND = "bg_image_title_land";

    private static final String PREF_ICON_FOLDER = "icon_folder_path";
    private static final String PREF_XML_FOLDER = "custom_ivm_folder_path";

    @Override
    public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);

       // Created once; handler message 1 shows it and message 0 dismisses it.
       mProgD = new ProgressDialog(this);
       mProgD.setIndeterminate(true);
       mProgD.setProgressStyle(ProgressDialog.STYLE_SPINNER);

       // Reuses the running IME if there is one, otherwise builds one on the application context,
       // so getXmlAttribute and getXmlfile can use its resources.
       mWnn = OpenWnnJAJP.getInstance();
       if(mWnn == null){
	   mWnn = new OpenWnnJAJP(getApplicationContext());
       }
       mWnn.setActCP(this);
	addPreferencesFromResource(R.xml.openwnn_pref_ja);

	PreferenceScreen inputMethodPicker = (PreferenceScreen)findPreference("input_sele");
       inputMethodPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		InputMethodManager mgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.showInputMethodPicker();
		return false;
	}});


	PreferenceScreen dictionaryTidy = (PreferenceScreen)findPreference("db_seiri");
       dictionaryTidy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		// The argument becomes mThreType, which selects the event the worker thread sends.
		thremake(0);
		return false;
	}});

	PreferenceScreen settingsBackup = (PreferenceScreen)findPreference("pref_backup");
       settingsBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		thremake(1);
		return false;
	}});


	PreferenceScreen settingsRestore = (PreferenceScreen)findPreference("pref_restore");
       settingsRestore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		thremake(2);
		return false;
	}});


	PreferenceScreen dictionaryImport = (PreferenceScreen)findPreference("db_inp");
       dictionaryImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		// The file pickers pass false to dialogOpen and the two folder pickers pass true.
		mOpenflag = 0;
		dialogOpen(false);
		return false;
	}});

       PreferenceScreen userDictionaryJa = (PreferenceScreen)findPreference("user_dictionary_edit_words_ja");
       userDictionaryJa.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		// Marks the coming pause as self-caused, so opening the word editor does not send
		// SETTINGS_CLOSED.
		mStartflag = true;
		return false;
	}});

	PreferenceScreen userDictionaryEn = (PreferenceScreen)findPreference("user_dictionary_edit_words_en");
       userDictionaryEn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		mStartflag = true;
		return false;
	}});

	PreferenceScreen symbolDictionary = (PreferenceScreen)findPreference("symbol_dictionary_edit_words_kao");
       symbolDictionary.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		mStartflag = true;
		return false;
	}});

	PreferenceScreen customXmlImport = (PreferenceScreen)findPreference("custom_xml_get");
       customXmlImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		thremake(3);
		return false;
	}});

	mIconFolder = (PreferenceScreen)findPreference("icon_folder");
	mIconFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		mOpenflag = 2;
		dialogOpen(true);
		return false;
	}});

	mCustomXmlFolder = (PreferenceScreen)findPreference("custom_ivm_folder");
	mCustomXmlFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		mOpenflag = 3;
		dialogOpen(true);
		return false;
	}});


	       mAlertDialog = new AlertDialog.Builder(this);
	       mAlertDialog.setTitle(getResources().getString(R.string.select_title));
	       mAlertDialog.setMessage(getResources().getString(R.string.select_summary));
	       // First tries ACTION_PICK for images. If starting it throws, it retries the same
	       // chooser with ACTION_GET_CONTENT. The result arrives in onActivityResult under
	       // REQ_CODE.
	       mAlertDialog.setPositiveButton(getResources().getString(R.string.sele_pic), new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			String title = getResources().getString(R.string.keyboard_background_title);
			try {
				startActivityForResult(Intent.createChooser(intent, title),REQ_CODE);
				// Set only after the start call returns, so a failed launch leaves the flag
				// unchanged.
				mStartflag = true;
			} catch (Exception e) {
				try {
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, title),REQ_CODE);
					mStartflag = true;
				} catch (Exception ex) {
					// ignore
				}
			}
		}});
	       mAlertDialog.setNegativeButton(getResources().getString(R.string.sele_file), new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The file-browser alternative: mOpenflag 1 routes the chosen file to
			// setBackgroundImage(File).
			mOpenflag = 1;
			dialogOpen(false);
		}});

	mBackgroundImagePickerPort = (PreferenceScreen)findPreference(PREF_BG_IMAGE_PICKER_PORT);
	mBackgroundImagePickerPort.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		// Records which orientation the coming choice belongs to; both setBackgroundImage
		// overloads write through these three fields.
		mBackgroundImagePicker = mBackgroundImagePickerPort;
		mPathKey = PREF_BG_IMAGE_PATH_PORT;
		mTitleKey = PREF_BG_IMAGE_TITLE_PORT;
		mAlertDialog.show();
		return true;
	}});

	mBackgroundImagePickerLand = (PreferenceScreen)findPreference(PREF_BG_IMAGE_PICKER_LAND);
	mBackgroundImagePickerLand.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		mBackgroundImagePicker = mBackgroundImagePickerLand;
		mPathKey = PREF_BG_IMAGE_PATH_LAND;
		mTitleKey = PREF_BG_IMAGE_TITLE_LAND;
		mAlertDialog.show();
		return true;
	}});

	mGVoice = (PreferenceScreen)findPreference("gvoice_lang");
	mGVoice.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	@Override
	public boolean onPreferenceClick(Preference pref) {
		showDialog();
		return true;
	}});

    }


    /**
     * A nonzero resource id means the attribute is a reference, so it is resolved through the
     * IME's resources. Otherwise the raw attribute string is returned, or null if it is absent.
     */
    private String getXmlAttribute(XmlResourceParser xrp, String name) {
        int resId = xrp.getAttributeResourceValue(null, name, 0);
        return ((resId == 0)
                ? xrp.getAttributeValue(null, name)
                : mWnn.getString(resId));
    }


    /**
     * Collects the value attribute of every <string> tag, in document order. On a parse or IO
     * error it returns whatever was collected up to that point.
     */
    private ArrayList<String> getXmlfile(int id){
	int xmlEventType;
	ArrayList<String> list = new ArrayList<String>();

	XmlResourceParser xrp = mWnn.getResources().getXml(id);

	try {
	    while ((xmlEventType = xrp.next()) != XmlResourceParser.END_DOCUMENT) {
		if (xmlEventType == XmlResourceParser.START_TAG) {
		    String tagName = xrp.getName();
		    if ("string".equals(tagName)) { // <string value="xxxx"/>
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


    /**
     * Rebuilds the language dialog on every call. Each locale entry is split on ':', and its
     * second field becomes the label; for example "en:English" shows "English". Entries without a
     * colon are skipped.
     */
    private void showDialog(){
	int i;
	String onoffst;
	ArrayList<String>mLang = new ArrayList<String>();
	List<String>locale = getXmlfile(R.xml.locale);
        for(String s: locale){
		String []split = s.split(":");
		if(split != null && split.length > 1){
		       mLang.add(split[1]);
		}
        }
	SharedPreferences pref = mBackgroundImagePickerPort.getSharedPreferences();
	String lang = pref.getString(mGVlang, "");
	String[] langs = null;
		// A saved value such as "1,0,1," splits into ["1","0","1"], because split drops the
		// trailing empty field. Flags are matched to languages by position.
		if(!(lang.equals(""))){
			langs = lang.split(",");
		}

	CharSequence[] chrItems = mLang.toArray(new CharSequence[0]);
	mBools =new boolean[chrItems.length];

	for(i = 0; i < chrItems.length;i++){
		if(langs != null){
			mBools[i] = (langs[i].equals("1"))?true:false;
		}else{
			// With nothing saved, every language starts as mOnOff.
			mBools[i] = mOnOff;
		}
	}



	// The label names what pressing the button will do. When mOnOff is true, all are checked, so
	// the button offers "AllOff".
	if(mOnOff){
		onoffst = "AllOff";
	}else{
	       onoffst = "AllOn";
	}

	AlertDialog mDlg = new AlertDialog.Builder(this)
           .setTitle(getResources().getString(R.string.lang_setting))
           .setMultiChoiceItems(chrItems, mBools,
               new DialogInterface.OnMultiChoiceClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton,boolean isChecked) {
                          mBools[whichButton] = isChecked;
                 }})
	     .setNegativeButton(onoffst, new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Flips mOnOff and clears the saved string, then reopens the dialog so every entry
			// falls back to the new mOnOff. For example, pressing "AllOff" reopens the dialog with
			// everything unchecked and a button labelled "AllOn".
			if(mOnOff){
				mOnOff  = false;
			}else{
				mOnOff  = true;
			}
			SharedPreferences.Editor e = mGVoice.getEditor();
			e.putString(mGVlang, "");
			e.commit();
			showDialog();
		}})
          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
                      public void onClick(DialogInterface dialog, int which) {
		      // Serialises mBools in order: checked, unchecked, checked gives "1,0,1,". That is
		      // the format showDialog parses.
		      StringBuilder stb = new StringBuilder();
		  	for(boolean b:mBools){
				if(b){
					stb.append("1,");
				}else{
				       stb.append("0,");
				}
			}
			SharedPreferences.Editor e = mGVoice.getEditor();
			e.putString(mGVlang, stb.toString());
			e.commit();
                  }})
      .create();
    mDlg.show();
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful image pick is handled; a cancel or any other result is ignored.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQ_CODE) {
				Uri uri = data.getData();
				setBackgroundImage(uri);
			}
			break;

		default:

		}
	}

	/**
	 * Accepts only content URIs. It reads the "title" column and stores the URI string and title
	 * under the keys chosen by the last picker click, then shows the title as the summary. If the
	 * query returns no rows, nothing is stored.
	 */
	private void setBackgroundImage(Uri uri) {
		String scheme = uri.getScheme();
		if (!scheme.equals("content")) {
			Toast.makeText(this, android.R.string.httpErrorUnsupportedScheme,
					Toast.LENGTH_LONG).show();
			return;
		}

            String [] projection = { "title" };
	    ContentResolver cr = getContentResolver();
	    Cursor c = cr.query(uri, projection, null, null, null);
	    c.moveToFirst();
	    if(c.getCount() > 0){
		    String title = c.getString(0);

		    SharedPreferences.Editor e = mBackgroundImagePicker.getEditor();
		    e.putString(mPathKey, uri.toString());
		    e.putString(mTitleKey, title);
		    e.commit();

		   mBackgroundImagePicker.setSummary(title);
	    }
	    c.close();
	}


	/**
	 * File-browser variant: stores the file path instead of a content URI, and uses the file name
	 * as the title.
	 */
	private void setBackgroundImage(File file) {

	    String title = file.getName();
	    SharedPreferences.Editor e = mBackgroundImagePicker.getEditor();
	    e.putString(mPathKey, file.getPath());
	    e.putString(mTitleKey, title);
	    e.commit();
	    mBackgroundImagePicker.setSummary(title);
	}

	/**
	 * Saves the chosen folder path and shows it as the summary; setXmlFolder below does the same
	 * for the custom XML folder.
	 */
	private void setIconFolder(File file) {
	    String path = file.getPath();
	    SharedPreferences.Editor e = mIconFolder.getEditor();
	    e.putString(PREF_ICON_FOLDER, path);
	    e.commit();
	    mIconFolder.setSummary(path);
	}

	private void setXmlFolder(File file) {
	    String path = file.getPath();
	    SharedPreferences.Editor e = mCustomXmlFolder.getEditor();
	    e.putString(PREF_XML_FOLDER, path);
	    e.commit();
	    mCustomXmlFolder.setSummary(path);
	}


	/**
	 * Static, so callers can read the setting without this activity. conf 0 reads the portrait
	 * key, any other value reads landscape, and "" means none is set. The value is either a
	 * content URI string or a file path, depending on which picker saved it.
	 */
	public static String getBackgroundImage(Context context, int conf) {
	    String uri;
	    if (conf == 0) {
		uri = PREF_BG_IMAGE_PATH_PORT;
	    } else {
		uri = PREF_BG_IMAGE_PATH_LAND;
	    }
	    return PreferenceManager.getDefaultSharedPreferences(context)
	           .getString(uri, "");
	}

	@Override
	public void onFileSelected(File file) {
		switch (mOpenflag) {
		case 0:
		        String mInpViewName = "com.obtelix.net.aiuopenwnn.OpenWnnControlPanelDic";
		        String mPackageName = "com.obtelix.net.aiuopenwnn";
		        // Case 0 hands the file path to the dictionary import screen in the "FileName"
		        // extra. It then finishes this screen whether or not the launch succeeded.
		        Intent mIntent = new Intent("ACTION_INP");
		        mIntent.setClassName(mPackageName, mInpViewName);
		        mIntent.putExtra("FileName", file.getPath());

		        try {
				startActivity(mIntent);
				mStartflag = true;
		        }catch (Exception e) { /* ignore */ }
		finish();
		break;

		case 1:
			setBackgroundImage(file);
			break;

		case 2:
			setIconFolder(file);
			break;

		case 3:
			setXmlFolder(file);
			break;

		default:
		break;
		}
	}


	private void dialogOpen(boolean b){

		// Browsing always starts at the external storage root.
		FileOpenDialog fod = new FileOpenDialog(this,this,b);
		String  ExPath  = Environment.getExternalStorageDirectory().toString();

		fod.openDirectory(ExPath+"/");
	}


	private void thremake(int num) {

		// Queues message 1 to show the progress dialog on the UI thread before the worker starts.
		handler.sendMessageDelayed(handler.obtainMessage(1), 0);

		// Assigned before start(), so run() sees the chosen task.
		mThreType = num;
		thread = new Thread(this);
		thread.start();
	}

	/** Sends the event for the selected task to the IME, then closes the progress dialog. */
	@Override
	public void run() {
	    // Keeps the screen's own task from counting as leaving the settings, which would otherwise
	    // send SETTINGS_CLOSED.
	    mStartflag = true;

	    OpenWnnEvent ev;
	    OpenWnnJAJP wnn = OpenWnnJAJP.getInstance();

	    // Each case sends its event, ignoring any exception, then queues message 0 so the UI
	    // thread dismisses the progress dialog.
	    switch (mThreType) {
	    case 0:
		ev = new OpenWnnEvent(OpenWnnEvent.DICTIONARY_GROUPBY);
		try {
			wnn.onEvent(ev);
		}catch (Exception e) { /* ignore */ }
		handler.sendMessageDelayed(handler.obtainMessage(0), 0);
	    break;

	    case 1:
		ev = new OpenWnnEvent(OpenWnnEvent.BACKUP_SETTINGS);
		try {
			wnn.onEvent(ev);
		}catch (Exception e) { /* ignore */ }
		handler.sendMessageDelayed(handler.obtainMessage(0), 0);
	    break;

	    // After a restore, the screen closes instead of staying open.
	    case 2:
		ev = new OpenWnnEvent(OpenWnnEvent.RESTORE_SETTINGS);
		try {
			wnn.onEvent(ev);
		}catch (Exception e) { /* ignore */ }
		handler.sendMessageDelayed(handler.obtainMessage(0), 0);
		finish();
	    break;

	    case 3:
		ev = new OpenWnnEvent(OpenWnnEvent.CUSTOM_XML_GET);
		try {
			wnn.onEvent(ev);
		}catch (Exception e) { /* ignore */ }
		handler.sendMessageDelayed(handler.obtainMessage(0), 0);
	    break;
	    }

	}
	/**
	 * Created while the activity is constructed, so its messages run on that thread's looper. This
	 * lets the worker thread close the dialog by message: 0 dismisses it and 1 shows it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (mProgD != null) {
					mProgD.dismiss();
				}
				thread = null;
				// Drops any show or dismiss request still queued, so a late message cannot reopen
				// the dialog after the task ends.
				handler.removeMessages(1);
				handler.removeMessages(0);
				break;
			case 1:
				if (mProgD != null) {
					mProgD.setTitle("wait");
					mProgD.setMessage(getResources().getText(
							R.string.handle_message3));
					mProgD.show();
				}
				break;
			}
		}
	};


	@Override
	protected void onPause() {
	       super.onPause();
		// Tells the IME the settings were closed, but only when the pause was not started by this
		// screen.
		if(!mStartflag){
		   OpenWnnJAJP wnn = OpenWnnJAJP.getInstance();
		   OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.SETTINGS_CLOSED);
		   try {
			   wnn.onEvent(ev);
		   }catch (Exception e) { /* ignore */ }
		}
		handler.removeMessages(1);
		handler.removeMessages(0);

		// The listener is registered in onResume and removed here, so usermax changes are applied
		// only while the screen is visible.
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onRestart() {
	       super.onRestart();
	}

	@Override
	protected void onResume() {
	       super.onResume();
		// Cleared here as well as in onStart, so returning from a launched screen starts a fresh
		// tracking period.
		mStartflag = false;
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onDestroy() {
	       super.onDestroy();

		// Drops the references this activity holds, including the IME instance.
		thread = null;
		mProgD = null;
		mBackgroundImagePicker = null;
		mBackgroundImagePickerPort = null;
		mBackgroundImagePickerLand = null;
		mPathKey = null;
		mTitleKey = null;
		mAlertDialog = null;
		mWnn = null;
	}

	@Override
	protected void onStart() {
	       super.onStart();
		mStartflag = false;
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
	    super.onWindowFocusChanged(hasFocus);

	    String summary;
	    // The default summary when no image title has been saved.
	    final String def = getResources().getString(R.string.keyboard_background_summary);

	    // Refreshes all four summaries whenever focus changes, so values written by a picker or a
	    // restore appear when the user returns. The folders fall back to an empty summary.
	    SharedPreferences e = mBackgroundImagePickerPort.getSharedPreferences();
	    e.getString(PREF_BG_IMAGE_PATH_PORT, "");
	    summary = e.getString(PREF_BG_IMAGE_TITLE_PORT, def);
	    mBackgroundImagePickerPort.setSummary(summary);

	    e = mBackgroundImagePickerLand.getSharedPreferences();
	    e.getString(PREF_BG_IMAGE_PATH_LAND, "");
	    summary = e.getString(PREF_BG_IMAGE_TITLE_LAND, def);
	    mBackgroundImagePickerLand.setSummary(summary);


	    String uri = mIconFolder.getSharedPreferences().getString(PREF_ICON_FOLDER, "");
	    mIconFolder.setSummary(uri);
	    uri = mCustomXmlFolder.getSharedPreferences().getString(PREF_XML_FOLDER, "");
	    mCustomXmlFolder.setSummary(uri);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		 // usermax is stored as a count in thousands. The default "30" gives 30000. A non-numeric
		 // value throws from parseInt. key is null when the preferences are cleared (restore).
		 if("usermax".equals(key)) {
			String s = sharedPreferences.getString("usermax","30");
			int max =(Integer.parseInt(s)) * 1000;
			// The same limit in words goes to both the dictionary and the word list tool.
			OpenWnnDictionaryImpl.setMax(max);
			UserDictionaryToolsList.setMax(max);
		 }

	     }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back and every other key go to the default handling.
	  switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
		       return super.onKeyDown(keyCode, event);
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish(){
	       super.finish();
	       // Finishing also requests a garbage collection.
	       System.gc();	
	}

}
