package com.obtelix.net.aiuopenwnn.JAJP;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtelix.net.aiuopenwnn.OpenWnnEvent;
import com.obtelix.net.aiuopenwnn.OpenWnnJAJP;
import com.obtelix.net.aiuopenwnn.R;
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
			OpenWnnEvent ev = new OpenWnnEvent(OpenWnnEvent.BACKUP_DICTIONARY, new WnnWord());
			// An exception from the engine, including one from a null instance, counts as a
			// failure, so closing the dialog never throws; a failure is told to the user.
			boolean ret = false;
			try{
				ret = OpenWnnJAJP.getInstance().onEvent(ev);
			}catch(Exception e){

			}
			if (!ret) {
				Toast.makeText(mContext.getApplicationContext(), R.string.dialog_dictionary_backup_fail, Toast.LENGTH_LONG).show();
			}
		}
		System.gc();
	}

}
