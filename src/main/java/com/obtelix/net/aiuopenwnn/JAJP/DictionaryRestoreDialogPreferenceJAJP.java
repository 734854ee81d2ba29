package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;

/**
 * Preference dialog that sends a dictionary restore request only when the user confirms.
 */
public class DictionaryRestoreDialogPreferenceJAJP extends DialogPreference {
	protected Context mContext = null;

	/**
	 * Constructor<br>
	 * <br>
	 * @param context	Context of IME.
	 * @param attrs	A set of attributes.
	 */
	public DictionaryRestoreDialogPreferenceJAJP(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Constructor<br>
	 * <br>
	 * @param context	Context of IME.
	 */
	public DictionaryRestoreDialogPreferenceJAJP(Context context) {
		this(context, null);
	}

	/**
	 * Process when finishing dialog<br>
	 * <br>
	 * @param ok	Flag whether restore is processed
	 */
	@Override
	protected void onDialogClosed(boolean ok) {
		if (ok == true) {
			// dictionary restore event
			OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.RESTORE_DICTIONARY);
			// An exception counts as a failure; a failed or impossible restore is told to the user.
			boolean ret = false;
			try{
				ret = OpenWnnJAJP.getInstance().onEvent(ev);
			}
			catch(Exception e){
			}
			if (!ret) {
				Toast.makeText(mContext.getApplicationContext(), R.string.dialog_dictionary_restore_fail, Toast.LENGTH_LONG).show();
			}
		}
		System.gc();
	}
}
