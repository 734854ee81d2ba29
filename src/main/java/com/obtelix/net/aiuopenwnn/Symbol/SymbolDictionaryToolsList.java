/*
 * Symbol-dictionary list screen. The constructor sets the class names of the list, edit, in-place
 * edit and control screens. onCreate runs the base setup, makes sure an OpenWnnJAJP instance
 * exists, and selects dictionary 2. It supplies the symbol header, the edit form and the labels,
 * and sorts entries by reading.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsEdit;
import com.obtelix.net.aiuopenwnn.UserDictionaryToolsList;
import com.obtelix.net.aiuopenwnn.WnnWord;

import java.util.Comparator;

/** 記号辞書List画面
 * */

public class SymbolDictionaryToolsList extends UserDictionaryToolsList{

	public SymbolDictionaryToolsList(){
		// The base class uses these names to find the screens it opens.
		mListViewName = "com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsList";
		mEditViewName = "com.obtelix.net.aiuopenwnn.Symbol.SymbolDictionaryToolsEdit";
		mInViewName ="com.obtelix.net.aiuopenwnn.Symbol.UserDictionarydicEditSymbol";
		mInpViewName = "com.obtelix.net.aiuopenwnn.OpenWnnControlPanelDic";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike the edit screen, the dictionary is selected after super.onCreate has run.
		if(OpenWnnJAJP.getInstance() == null)
		{
			new OpenWnnJAJP(this.getApplicationContext());
		}
		OpenWnnEvent event = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY,2);
		OpenWnnJAJP.getInstance().onEvent(event);
	}

	@Override
	protected void headerCreate() {

		// Replaces the custom title bar with the symbol list header.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sym_dictionary_tools_list_header);
	}

	@Override
	protected boolean sendEventToIME(OpenWnnEvent e) {
		boolean result = false;
		try {
			// Exceptions from the instance are reported as false.
			result = OpenWnnJAJP.getInstance().onEvent(e);
		}catch(Exception ex) {

		}
		return result;
	}
	@Override
	protected UserDictionaryToolsEdit createUserDictionaryToolsEdit(View yomi , View kouho){
		return new SymbolDictionaryToolsEdit(yomi,kouho);
	}

	@Override
	protected Comparator<WnnWord> getComparator() {
		return new ListComparatorSymbol();
	}

	/**
	 * Orders words by reading with String.compareTo, which compares UTF-16 code units. A null
	 * stroke throws.
	 */
	protected class ListComparatorSymbol implements Comparator<WnnWord> {
		@Override
		public int compare(WnnWord lhs, WnnWord rhs) {
			return (lhs.stroke.compareTo(rhs.stroke));
		}
	}

	@Override
	protected void textCreate(){
	    mtextRead = this.getResources().getString(R.string.user_dictionary_title_read2);
	    mtextCandidate = this.getResources().getString(R.string.user_dictionary_title_candidate2);
	}

}
