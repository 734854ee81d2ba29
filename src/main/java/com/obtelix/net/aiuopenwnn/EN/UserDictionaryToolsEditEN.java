/*
 * Edit screen for the English user dictionary: the constructor names the list screen and package
 * for the base class, onCreate switches the OpenWnnJAJP instance to dictionary 1 before the base
 * setup runs, and the overrides give the English list class and the read and candidate labels.
 */
package com.obtelix.net.aiuopenwnn.EN;

import android.os.Bundle;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsEdit;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;

/** 英語ユーザ辞書Edit画面
 * */
public class UserDictionaryToolsEditEN extends UserDictionaryToolsEdit {

	public UserDictionaryToolsEditEN() {
		mListViewName = "com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsListEN";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (OpenWnnJAJP.getInstance() == null) {
			// The next line relies on this constructor making the instance available through
			// getInstance.
			new OpenWnnJAJP(getApplicationContext());
		}
		OpenWnnJAJP.getInstance().onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 1));	//ユーザ辞書はEN
		super.onCreate(savedInstanceState);
	}

	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList() {
		return new UserDictionaryToolsListEN();
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}
}
