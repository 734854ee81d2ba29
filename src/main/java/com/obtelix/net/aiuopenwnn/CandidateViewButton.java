/*
 * Button that shows a pressed look by changing its background drawable's state on touch, and draws
 * its text in black at 12 units scaled by display density, centered within the background bounds.
 * onTouchEvent saves the drawable's state in mUpState on ACTION_DOWN. Any action other than down
 * or move restores it, so a correct restore depends on an earlier down. onDraw does not call
 * super.onDraw, so this text drawing replaces the Button's own.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class CandidateViewButton extends Button {

	private Drawable	bgd;
	private int			left, right, top, bottom;
	/**
	 * State saved at the last ACTION_DOWN; it stays null until the first down arrives.
	 */
	private int[]		mUpState; 
    private DisplayMetrics mMetrics = new DisplayMetrics();

	public CandidateViewButton(Context context) {
		super(context);
       	mMetrics.setToDefaults();

    }

	public CandidateViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
       	mMetrics.setToDefaults();

    }
	@Override  
    public boolean onTouchEvent (MotionEvent me){

		// The superclass runs first so normal click handling still happens, and its result is
		// returned unchanged.
		boolean ret = super.onTouchEvent(me);
        Drawable d = this.getBackground(); 

		switch(me.getAction()){
		case MotionEvent.ACTION_DOWN:
            // Remember the normal state and show the pressed one
            mUpState = d.getState(); 
            d.setState(View.PRESSED_ENABLED_SELECTED_WINDOW_FOCUSED_STATE_SET); 
            d.invalidateSelf();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
            // Covers ACTION_UP, ACTION_CANCEL and any other action, putting back the state saved
            // at the last down.
            d.setState(mUpState); 
            d.invalidateSelf();
			break;
		}
        return ret;
    } 
    @Override
    protected void onDraw(Canvas canvas) {
        bgd		= this.getBackground();
        left	= bgd.getBounds().left;
        top		= bgd.getBounds().top;
        right	= bgd.getBounds().right;
        bottom	= bgd.getBounds().bottom;
	    // Truncated to int; for example a density of 1.5 gives 18.
	    int textSize = (int) (12 * mMetrics.density);

	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(textSize);
		paint.setColor(Color.BLACK);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float       textWidth = paint.measureText((String)this.getText()); 
		float		fmHeight = fm.ascent + fm.descent; 

		float		x = left + (((right - left) / 2) - (textWidth / 2));
		// Same centering as CandCloseButton: integer half of the box, minus half the text width,
		// and half the negative ascent-plus-descent height.
		float		y = top + (((bottom - top) / 2) - (fmHeight / 2));

		canvas.drawText((String)this.getText(), x, y, paint);
	}
    @Override  protected void finalize() throws Throwable{

    	super.finalize();

    	bgd		= null;
    	mMetrics = null;
    }
}
