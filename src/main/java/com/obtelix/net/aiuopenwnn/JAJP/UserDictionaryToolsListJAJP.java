/*
 * Japanese user-dictionary list screen. The constructor gives the base class the class names of
 * the list, edit and other screens it opens, plus the package. onCreate runs the base onCreate
 * first, then sends SELECT_DICTIONARY 0 to the OpenWnnJAJP instance, creating one if none exists.
 */
package com.obtelix.net.aiuopenwnn.JAJP;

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

/** 日本語ユーザ辞書List画面
 * */
public class UserDictionaryToolsListJAJP extends UserDictionaryToolsList {

	public UserDictionaryToolsListJAJP() {
		mListViewName = "com.obtelix.net.aiuopenwnn.JAJP.UserDictionaryToolsListJAJP";
		mEditViewName = "com.obtelix.net.aiuopenwnn.JAJP.UserDictionaryToolsEditJAJP";
		mInViewName = "com.obtelix.net.aiuopenwnn.JAJP.UserDictionarydicEditJAJP";
		mInpViewName = "com.obtelix.net.aiuopenwnn.OpenWnnControlPanelDic";
		mPackageName = "com.obtelix.net.aiuopenwnn";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (OpenWnnJAJP.getInstance() == null) {
			new OpenWnnJAJP(getApplicationContext());
		}
		OpenWnnJAJP.getInstance().onEvent(new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 0));	//ユーザ辞書はJAJP
	}

	@Override
	protected void headerCreate() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_dictionary_tools_list_header);
	}

	@Override
	protected UserDictionaryToolsEdit createUserDictionaryToolsEdit(View yomi, View kouho) {
		// The yomi and kouho views are not used; a fresh edit screen is returned on each call.
		return new UserDictionaryToolsEditJAJP();
	}

	/** 読みの順、同じ読みは候補の順. */
	@Override
	protected Comparator<WnnWord> getComparator() {
		return new Comparator<WnnWord>() {
			public int compare(WnnWord lhs, WnnWord rhs) {
				// Two words read かな are ordered by their candidate texts. String.compareTo orders
				// both fields by UTF-16 code unit.
				int r = lhs.stroke.compareTo(rhs.stroke);
				return (r != 0) ? r : lhs.candidate.compareTo(rhs.candidate);
			}
		};
	}

	@Override
	protected void textCreate() {
		mtextRead = getResources().getString(R.string.user_dictionary_title_read);
		mtextCandidate = getResources().getString(R.string.user_dictionary_title_candidate);
	}
}
