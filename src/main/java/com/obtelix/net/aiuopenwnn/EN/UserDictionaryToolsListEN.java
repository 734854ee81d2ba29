/*
 * List screen for the English user dictionary: the constructor names the list, edit and other
 * screens the base class opens, onCreate runs the base setup and only then switches the
 * OpenWnnJAJP instance to dictionary 1, and the overrides give the header layout, the English edit
 * screen and the sort order.
 */
package com.obtelix.net.aiuopenwnn.EN;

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

/** 英語ユーザ辞書List画面
 * */
public class UserDictionaryToolsListEN extends UserDictionaryToolsList {

	public UserDictionaryToolsListEN() {
		mListViewName = "com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsListEN";
		mEditViewName = "com.obtelix.net.aiuopenwnn.EN.UserDictionaryToolsEditEN";
		mInViewName = "com.obtelix.net.aiuopenwnn.EN.UserDictionarydicEditEN";
		mInpViewName = "com.obtelix.net.aiuopenwnn.OpenWnnControlPanelDic";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (OpenWnnJAJP.getInstance() == null) {
			new OpenWnnJAJP(getApplicationContext());
		}
		OpenWnnJAJP.getInstance().onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 1));	//ユーザ辞書はEN
	}

	@Override
	protected void headerCreate() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_dictionary_tools_list_header);
	}

	@Override
	protected UserDictionaryToolsEdit createUserDictionaryToolsEdit(View yomi, View kouho) {
		return new UserDictionaryToolsEditEN();
	}

	/** 読みの順、同じ読みは候補の順. */
	@Override
	protected Comparator<WnnWord> getComparator() {
		return new Comparator<WnnWord>() {
			public int compare(WnnWord lhs, WnnWord rhs) {
				// Case is ignored in both keys: stroke "Ant" sorts before "bee", and words with
				// strokes "cat" and "Cat" are then ordered by candidate.
				int r = lhs.stroke.compareToIgnoreCase(rhs.stroke);
				return (r != 0) ? r : lhs.candidate.compareToIgnoreCase(rhs.candidate);
			}
		};
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}
}
