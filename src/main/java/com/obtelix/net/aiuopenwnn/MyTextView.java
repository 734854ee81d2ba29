/*
 * Text view that can draw a one-shot icon centered over its normal text, tinted with the current
 * text color and scaled by mBairitu. The icon is dropped after one draw. It also keeps its own
 * copy of a supplied GradientDrawable as the background, which getBackground returns.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	private GradientDrawable mGD;
	private double mBairitu;
	private BitmapDrawable mIcon;
	
	public MyTextView(Context context){
		super(context);
		init();
	}

	public MyTextView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}

	public MyTextView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		mGD=new GradientDrawable();
		setBackgroundResource(R.drawable.pop_ow);
	}
	
	protected void onDraw(Canvas canvas) {
		if(mIcon!=null){
			super.onDraw(canvas);
			double ritu=1;
			if(mBairitu!=0){
				// A zero mBairitu means unscaled; otherwise 90 percent of it is used, e.g. 2.0
				// gives 1.8, so a 40-pixel bitmap is drawn 72 pixels wide.
				ritu=mBairitu*9/10;
			}
			int iconw =(int)(mIcon.getBitmap().getWidth() * ritu);
			int iconh =(int)(mIcon.getBitmap().getWidth() * ritu);
			int left = (getWidth()/2) - (iconw/2);
			int top = (getHeight()/2) - (iconh/2);
			mIcon.setBounds(left, top, left+iconw, top+iconh);
			// Multiplying by zero and adding the text color turns the RGB of every pixel into that
			// color, while the alpha keeps the icon's shape.
			LightingColorFilter cf = new LightingColorFilter(0x000000, this.getCurrentTextColor());
			mIcon.setColorFilter(cf); 
			mIcon.draw(canvas);
			mIcon.clearColorFilter();
			// The icon is cleared after drawing, so setPopIcon has to be called again before each
			// redraw that should show it.
			mIcon=null;
		}else{
			super.onDraw(canvas);
		}
	}

	public void setDrawable(GradientDrawable gd){
		if(gd!=null){
			// A new instance is built from the constant state, so the background is not the same
			// object as the caller's drawable.
			mGD = (GradientDrawable) gd.getConstantState().newDrawable();

			if(mGD!=null){

				setBackgroundDrawable(mGD);
				// The background setter attaches this view as the drawable's callback; clearing it
				// stops later invalidations of mGD from reaching this view.
				mGD.setCallback(null);
				
			}
		}
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}
	
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
	}
	
	public Drawable getBackground() {
		// mGD is created in init, so this returns it even before setDrawable is ever called.
		return mGD!=null? mGD:super.getBackground();
	}

	public void setPopIcon(BitmapDrawable icon){
		mIcon=icon;
	}
	
	public void setBairitu(double baii){
		mBairitu=baii;
	}
	
}
