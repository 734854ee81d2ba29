/*
 * User-dictionary edit screen for the symbol dictionary. Both constructors point the list screen
 * and package at the symbol variants. onCreate makes sure an OpenWnnJAJP instance exists and sends
 * it SELECT_DICTIONARY with 2 before the base screen is built. Later events go to that same
 * instance, and textCreate sets the length limits from OpenWnnDicSymbol together with the
 * symbol-specific labels.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.os.Bundle;
import android.view.View;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsEdit;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;

/** 記号辞書Edit画面
*  MAX_TEXT_SIZE=30文字、MAX_TEXT_SIZE2=100文字。
* */
public class SymbolDictionaryToolsEdit extends UserDictionaryToolsEdit{

	public SymbolDictionaryToolsEdit(){
		super();
		initialize();
	}

	public SymbolDictionaryToolsEdit(View yomi ,View kouho){
		super(yomi,kouho);
		initialize();
	}

	/**
	 * Points the list screen and package at the symbol variants.
	 */
	public void initialize() {

		mListViewName = "com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsList";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	/**
	 * Creates the IME instance when none exists, then sends it the setup event.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dictionary selection happens before super.onCreate, so base setup already works on the
		// symbol dictionary.
		if(OpenWnnJAJP.getInstance() == null)
		{
			new OpenWnnJAJP(this.getApplicationContext());
		}
		OpenWnnEvent event = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY,2);
		OpenWnnJAJP.getInstance().onEvent(event);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean sendEventToIME(OpenWnnEvent e) {
		boolean result = false;

		try {
			// Any exception from the instance is reported as false.
			result = OpenWnnJAJP.getInstance().onEvent(e);
		}catch(Exception ex) {

		}
		return result;
	}

	@Override
	protected UserDictionaryToolsList createUserDictionaryToolsList() {
		return new SymbolDictionaryToolsList();
	}

	@Override
	protected void textCreate(){
		// Limits on reading and candidate length come from the dictionary class, so the form and
		// the store use the same bounds.
		MAX_TEXT_SIZE = OpenWnnDicSymbol.MAX_STROKE_LENGTH;
		MAX_TEXT_SIZE2 = OpenWnnDicSymbol.MAX_CANDIDATE_LENGTH;
	    mtextRead = this.getResources().getString(R.string.user_dictionary_title_read2);
	    mtextCandidate = this.getResources().getString(R.string.user_dictionary_title_candidate2);
	}



}
