/*
 * Contract for the object that builds and runs an input method's keyboard view. initView creates
 * the view from an AIUOpenWnn and a given width and height. onUpdateState and setPreferences feed
 * it state and settings. The set…Bg methods supply popup drawables, and getKbd, getKbdW and
 * getMarginL expose the keyboard and its geometry.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.json.JSONArray;

public interface InputViewManager 
{
	public void 	clearBG();
	public void 	confChange();
	public View 	getCurrentView();
	public int 		hideKeyboard(boolean clearCandies) ;
	public View 	initView(AIUOpenWnn wnn, int width, int height);
	public void 	onUpdateState(AIUOpenWnn wnn);
	public void 	makeCandyPop();
	public void 	closing();
	public void 	setDrawable();
	public void 	setPopBg(Drawable bg);
	public void 	setPopKeyBg(Drawable bgd, Drawable bgdc);
	public void 	setPopPanelBg(GradientDrawable bgd, GradientDrawable bgdc);
	public void 	changePreMode(int mode);
	public void 	setPreferences(SharedPreferences pref, EditorInfo ei);
	public BaseKeyboard getKbd();
	public int 		getKbdW();
	public int 		getMarginL();
	public void 	setList(JSONArray listJson);
}
