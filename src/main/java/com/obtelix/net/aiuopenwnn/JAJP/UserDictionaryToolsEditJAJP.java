/*
 * Japanese user-dictionary edit screen. The constructor gives the base class the list screen's
 * class name and the package. onCreate makes sure an OpenWnnJAJP instance exists and sends it
 * SELECT_DICTIONARY 0 before the base onCreate runs.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.os.Bundle;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsEdit;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;

/** 日本語ユーザ辞書Edit画面
 * */
public class UserDictionaryToolsEditJAJP extends UserDictionaryToolsEdit {

	public UserDictionaryToolsEditJAJP() {
		mListViewName = "com.obtelix.net.aiuopenwnn.JAJP.UserDictionaryToolsListJAJP";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (OpenWnnJAJP.getInstance() == null) {
			// The new object is not kept here; the next line reaches the instance through
			// getInstance().
			new OpenWnnJAJP(getApplicationContext());
		}
		OpenWnnJAJP.getInstance().onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 0));	//ユーザ辞書はJAJP
		super.onCreate(savedInstanceState);
	}

	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList() {
		return new UserDictionaryToolsListJAJP();
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}
}
