/*
 * Settings dialog that, once confirmed, clears the symbol dictionary through the shared
 * OpenWnnJAJP engine and shows a done toast. Building the preference selects dictionary 2 in that
 * engine, which needs the engine to exist already or the call throws. Every close then requests
 * garbage collection.
 */
package com.obtelix.net.aiuopenwnn.Symbol;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
import com.obtelix.net.aiuopenwnn.WnnEngine;
import com.obtelix.net.aiuopenwnn.WnnWord;

public class ClearSymbolDictionaryDialog extends DialogPreference {
	protected Context mContext = null;

	/**
	 * Constructor
	 * @param context Application context
	 * @param attrs AttributeSet class which is associated with this Preference.
	 */
	public ClearSymbolDictionaryDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	/**
	 * Constructor
	 * @param context Application context
	 */
	public ClearSymbolDictionaryDialog(Context context) {
		this(context, null);
		init();
	}
	private void init() {
		OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.SELECT_DICTIONARY, 2);	//ユーザ辞書編集ツールの設定項目は顔文字
		OpenWnnJAJP.getInstance().onEvent(ev);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult == true) {
			// An empty WnnWord goes with the symbol-type initialize event; the onEvent result is
			// ignored, so the toast shows on every confirmed close.
			OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.INITIALIZE_DICTIONARY, WnnEngine.DICTIONARY_TYPE_SYMBOL, new WnnWord());	//顔文字辞書をクリア
			OpenWnnJAJP.getInstance().onEvent(ev);

			Toast.makeText(mContext.getApplicationContext(), R.string.dialog_clear_symbol_dictionary_done, Toast.LENGTH_LONG).show();
		}
		// Runs on every close, whether or not the user confirmed.
		System.gc();
	}
}
