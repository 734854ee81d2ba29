package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.WnnWord;

/**
 * Preference dialog that sends a dictionary backup request only when the user confirms.
 */
public class DictionaryBackUpDialogPreferenceJAJP extends DialogPreference {
	protected Context mContext = null;

	/**
	 * Constructor<br>
	 * <br>
	 * @param context	Context of IME.
	 * @param attrs	A set of attributes.
	 */
	public DictionaryBackUpDialogPreferenceJAJP(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Constructor<br>
	 * <br>
	 * @param context	Context of IME.
	 */
	public DictionaryBackUpDialogPreferenceJAJP(Context context) {
		this(context, null);
	}

	/**
	 * Process when finishing dialog<br>
	 * <br>
	 * @param ok	Flag whether backup is processed
	 */
	@Override
	protected void onDialogClosed(boolean ok) {
		if (ok == true) {
			// dictionary backup event
			OpenWnnEvent ev = new OpenWnnEvent(-268435372, new WnnWord());
			// Any exception from the engine is dropped, including one from a null instance, so
			// closing the dialog never throws.
			try{
				OpenWnnJAJP.getInstance().onEvent(ev);
			}catch(Exception e){

			}
		}
		System.gc();
	}

}
