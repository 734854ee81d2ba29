/*
 * Dictionary-edit screen for the symbol dictionary. onCreate runs the base setup, creates an
 * OpenWnnJAJP instance when none exists, records itself in mSelf, and selects dictionary 2.
 * getInstance and getInstance_2 return that record, which is null until onCreate has run.
 * textCreate applies the OpenWnnDicSymbol length limits and labels, and
 * createUserDictionaryToolsList gives the symbol list screen.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.os.Bundle;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;
import com.obtelix.net.aiuopenwnn.UserDictionarydicEdit;

/** 記号辞書用の辞書編集画面
 * */

public class UserDictionarydicEditSymbol extends UserDictionarydicEdit {

    /**
     * Last instance whose onCreate ran; it is replaced by each new one.
     */
    private static UserDictionarydicEditSymbol mSelf;
    public static UserDictionarydicEdit getInstance(){
    	return getInstance_2();
    }

    public UserDictionarydicEditSymbol() {

            init();
    }

    private void init() {

    	mListViewName = "com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsList";
    	mPackageName = "com.obtelix.net.aiuopenwnn";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	if(OpenWnnJAJP.getInstance() == null)
    	{
    		new OpenWnnJAJP(this.getApplicationContext());
    	}

    	// Recorded before the event, so handlers reached through onEvent can already find this
    	// screen.
    	mSelf = this;
		OpenWnnEvent event = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY,2);
		OpenWnnJAJP.getInstance().onEvent(event);
    }

    public static UserDictionarydicEditSymbol getInstance_2(){
    	return mSelf;
    }

	@Override
	protected void textCreate(){
		MAX_TEXT_SIZE = OpenWnnDicSymbol.MAX_STROKE_LENGTH;
		MAX_TEXT_SIZE2 = OpenWnnDicSymbol.MAX_CANDIDATE_LENGTH;
	    mtextRead = this.getResources().getString(R.string.user_dictionary_title_read2);
	    mtextCandidate = this.getResources().getString(R.string.user_dictionary_title_candidate2);

	}
	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList(){
		return new SymbolDictionaryToolsList();
	}
}
