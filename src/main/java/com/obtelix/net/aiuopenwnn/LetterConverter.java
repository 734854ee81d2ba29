/*
 * Interface for converting the letters held in a ComposingText, configured from shared
 * preferences.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.SharedPreferences;

public interface LetterConverter {
	public void setPreferences(SharedPreferences pref);

	public boolean convert(ComposingText composing,boolean flag);
}
