/*
 * Preference screen that takes a file path or shared text from its launching intent. It forwards
 * that value, with the encoding chosen in the txt_code list, to one of three dictionary import
 * activities: Japanese, English or symbol. Each entry starts its target with action DIC_IN and the
 * extras file_name and moji_code, then finishes. Leaving in any other way reaches onPause without
 * a click and reopens OpenWnnControlPanelJAJP. The txt_code summary is kept in step by a
 * shared-preference listener that is registered only between onResume and onPause.
 */
package com.obtelix.net.aiuopenwnn;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class OpenWnnControlPanelDic extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private ListPreference mList_pref;
	
	private boolean mCCflag=false;
	private String mUrl1;
	private String mPackageName;
	private ProgressDialog mProgD;
	private boolean mClickflag=false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPackageName="com.obtelix.net.aiuopenwnn";
		mProgD = new ProgressDialog(this);
		mProgD.setIndeterminate(true);
		mProgD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if(OpenWnnJAJP.getInstance()==null)
			new OpenWnnJAJP(getApplicationContext());
		addPreferencesFromResource(R.xml.openwnn_pref_dic);
		final Intent mIn = getIntent();
		String mIntentAction = mIn.getAction();

		/*
		 * インテントからＵＲＬの取得
		 */
		if (mIntentAction.equals("ACTION_INP")) {
			try {
				Bundle bb = mIn.getExtras();
				if (bb != null) {
					mUrl1 = bb.getString("FileName");
				}
			} catch (Exception e) {
			}
		}else if(mIntentAction.equals(Intent.ACTION_SEND)){
			try{
				Bundle bb = mIn.getExtras();
				if(bb!=null && bb.getCharSequence(Intent.EXTRA_TEXT)!=null)
					mUrl1 = bb.getCharSequence(Intent.EXTRA_TEXT).toString();
			}catch(Exception e){
			}
		}
		else if (mIntentAction.equals(Intent.ACTION_VIEW)) {
			if (!mCCflag) {
				try {
					mUrl1 = getIntent().getData()
							.getPath();
				} catch (Exception e) {
				}
			}
		}
		mList_pref = (ListPreference) getPreferenceScreen().findPreference("txt_code");
		setSummary();

		final PreferenceScreen japaneseImport =(PreferenceScreen) findPreference("dic_ja");
		japaneseImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				String sDicName="com.obtelix.net.aiuopenwnn.JAJP.UserDictionarydicEditJAJP";
				Intent intent= new Intent();
			    intent.setClassName(mPackageName, sDicName);
				// The three handlers differ only in the target class name; mUrl1 and the current
				// list value travel as extras.
				intent.putExtra("file_name", mUrl1);
				intent.putExtra("moji_code", mList_pref.getValue());

			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.setAction("DIC_IN");

				try {
					startActivity(intent);
					// The flag is set only after startActivity returns without throwing, so a
					// failed launch still reopens the control panel on pause.
					mClickflag=true;
					finish();
				} catch (Exception e) {
				}
				return false;
			}
			
		});

		final PreferenceScreen englishImport =(PreferenceScreen) findPreference("dic_en");
		englishImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				String sDicName="com.obtelix.net.aiuopenwnn.EN.UserDictionarydicEditEN";
				Intent intent= new Intent();
			    intent.setClassName(mPackageName, sDicName);
				intent.putExtra("file_name", mUrl1);
				intent.putExtra("moji_code", mList_pref.getValue());

			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.setAction("DIC_IN");
				
				try {
					startActivity(intent);
					mClickflag=true;
					finish();
				} catch (Exception e) {
				}
				return false;
			}
			
		});

		final PreferenceScreen faceMarkImport =(PreferenceScreen) findPreference("dic_face");
		faceMarkImport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			public boolean onPreferenceClick(Preference preference) {
				String sDicName="com.obtelix.net.aiuopenwnn.Symbol.UserDictionarydicEditSymbol";
				Intent intent= new Intent();
			    intent.setClassName(mPackageName, sDicName);
				intent.putExtra("file_name", mUrl1);
				intent.putExtra("moji_code", mList_pref.getValue());
				
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.setAction("DIC_IN");
				
				try {
					startActivity(intent);
					mClickflag=true;
					finish();
				} catch (Exception e) {
				}
				return false;
			}
			
		});
		
	}
	
	/**
	 * ListPreferenceの表示
	 */
	private void setSummary(){

		 // String.valueOf turns an unset list value into the text null instead of throwing; the
		 // summary resource text is appended after the value.
		 String st =String.valueOf(mList_pref.getValue())+this.getResources()
		 .getString(R.string.inport_dic_txt_code_summary);
		 
		mList_pref.setSummary(st);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		setSummary();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Registering here and unregistering in onPause means changes to txt_code refresh the
	    // summary only while the screen is visible.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Without a successful import click, e.g. after Back or Home, the main control panel is
		// started in a new task.
		if(!mClickflag){
			Intent intent =new Intent(getApplicationContext(), OpenWnnControlPanelJAJP.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try{
					startActivity(intent);
			}catch (Exception e) {
			}
		}
		// The activity finishes on every pause, so it never resumes from the background.
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// mCCflag is read only in onCreate, where it decides whether the ACTION_VIEW path is read.
		mCCflag=true;
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void finish() {
		super.finish();
		System.gc();
	}
}
