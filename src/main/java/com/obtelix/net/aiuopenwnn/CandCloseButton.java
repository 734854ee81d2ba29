/*
 * Button that paints its own label from a string resource, centered inside the bounds of its
 * background drawable. At each draw the public fields mresid, mtextSize and mtextColor choose the
 * label, size and color. Both constructors load the default size from a dimension resource through
 * init.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

public class CandCloseButton extends Button {

	private Drawable	bgd;
	private int			left, right, top, bottom;
	public float		mtextSize;
	public int			mresid = R.string.key_yasita;
	public int			mtextColor = Color.BLUE;
    private DisplayMetrics mMetrics = new DisplayMetrics();
    private Context 	mContext;
    
	public CandCloseButton(Context context) {
		super(context);
       	mMetrics.setToDefaults();
       	// mContext must be set before init runs, because init reads resources through it.
       	mContext = context;
       	init();
    }

	public CandCloseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
       	mMetrics.setToDefaults();
		mContext = context;
       	init();
    }
	   private void init(){
	        mtextSize = mContext.getResources().getDimension(R.dimen.sp_25);
	   }
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	// Bounds are read again on every draw, so the label follows any change in the background's
    	// size.
    	bgd		= this.getBackground();
        left	= bgd.getBounds().left;
        top		= bgd.getBounds().top;
        right	= bgd.getBounds().right;
        bottom	= bgd.getBounds().bottom;
	        
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	    // A resource id of 0 means the button shows no label. The label is painted here alone: the
	    // button's own text stays empty, so the superclass draws none.
	    String label = ( mresid == 0 ) ? "" : mContext.getString(mresid);
        paint.setTextSize(mtextSize);
		paint.setColor(mtextColor);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float       textWidth = paint.measureText(label); 
		// ascent is negative, so fmHeight is descent minus the ascent's magnitude; subtracting
		// half of it moves the baseline down so the glyphs sit centered.
		float		fmHeight = fm.ascent + fm.descent; 

		// Center the label within the background bounds
		float		x = left + (((right - left) / 2) - (textWidth / 2));
		// The halving is integer division on ints, so an odd width of 101 gives 50. Example: top
		// 0, bottom 50, ascent -20, descent 5 gives fmHeight -15 and y = 25 + 7.5 = 32.5.
		float		y = top + (((bottom - top) / 2) - (fmHeight / 2));

		// The baseline is drawn one pixel above the computed center.
		canvas.drawText(label, x, y-1, paint);
	}
    
    
	@Override  protected void finalize() throws Throwable{	
		super.finalize();
		mMetrics = null;
		bgd= null;
	}
}
