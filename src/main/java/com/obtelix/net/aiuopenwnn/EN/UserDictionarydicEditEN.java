/*
 * Activity for editing the user dictionary with dictionary 1 selected in the shared OpenWnnJAJP
 * engine, building its list from UserDictionaryToolsListEN. On creation it makes the engine if
 * none exists, stores itself as the static instance, then sends the selection event. Both static
 * getters return that instance, which stays null until onCreate has run.
 */
package com.obtelix.net.aiuopenwnn.EN;

import android.os.Bundle;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;
import com.obtelix.net.aiuopenwnn.UserDictionarydicEdit;

public class UserDictionarydicEditEN extends UserDictionarydicEdit {
	/**
	 * Set in onCreate and read by both static getters.
	 */
	private static UserDictionarydicEditEN mSelf;

	public static UserDictionarydicEdit getInstance(){
		return getInstance_2();
	}

	public UserDictionarydicEditEN(){
		init();
	}

	private void init() {
		mListViewName = "com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsListEN";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine is created only when absent, because the onEvent call below dereferences
        // getInstance() and would throw on null.
        if(OpenWnnJAJP.getInstance() == null){
        	new OpenWnnJAJP(getApplicationContext());
        }
        mSelf = this;
        OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 1);	//ユーザ辞書はEN
        OpenWnnJAJP.getInstance().onEvent(ev);
    }

	public static UserDictionarydicEditEN getInstance_2() {
		return mSelf;
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}

	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList() {
		return new UserDictionaryToolsListEN();
	}

}
