/*
 * Activity for editing the user dictionary with dictionary 0 selected in the shared OpenWnnJAJP
 * engine, building its list from UserDictionaryToolsListJAJP. onCreate makes the engine when
 * absent, stores this activity as the static instance, then sends the selection event; the engine
 * must exist before that event is sent. Both static getters return the stored instance, which is
 * null until the first onCreate.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

import android.os.Bundle;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;
import com.obtelix.net.aiuopenwnn.UserDictionarydicEdit;

public class UserDictionarydicEditJAJP extends UserDictionarydicEdit {
	private static UserDictionarydicEditJAJP mSelf;

	public static UserDictionarydicEdit getInstance(){
		return getInstance_2();
	}

	public UserDictionarydicEditJAJP(){
		init();
	}

	private void init() {
		mListViewName = "com.obtelix.net.aiuopenwnn.JAJP.UserDictionaryToolsListJAJP";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the engine first keeps the onEvent call below from dereferencing a null
        // instance.
        if(OpenWnnJAJP.getInstance() == null){
        	new OpenWnnJAJP(getApplicationContext());
        }
        mSelf = this;
        OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 0);	//ユーザ辞書はJAJP
        OpenWnnJAJP.getInstance().onEvent(ev);
    }

	public static UserDictionarydicEditJAJP getInstance_2() {
		return mSelf;
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}

	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList() {
		return new UserDictionaryToolsListJAJP();
	}

}
