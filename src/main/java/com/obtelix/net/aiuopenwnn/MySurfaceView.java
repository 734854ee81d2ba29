/*
 * Surface view that paints a bitmap given through setBitmap onto its surface when the surface is
 * created or changed. After a successful draw and post, it recycles the bitmap and drops it, so
 * the image is painted only once. mBMflag records whether that paint succeeded, and getBMflag
 * exposes it. setBitmap must be called before a surface callback fires for anything to be drawn.
 * On destroy, the surface is painted with a zero-alpha color, any remaining bitmap is recycled,
 * and the state is reset.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView 
	implements SurfaceHolder.Callback {

	private Bitmap mBgBitmap;
	private boolean mBMflag;
	
	public MySurfaceView(Context context){
		super(context);
		init();
	}
	
	public MySurfaceView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public MySurfaceView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		getHolder().addCallback(this);
		// The view is kept out of focus traversal.
		setFocusable(false);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if(mBgBitmap!=null) 
		{
			setFocusable(false);
			Canvas canvasImg = getHolder().lockCanvas();
			BitmapDrawable mBMD = new BitmapDrawable(mBgBitmap);
			// The bitmap is drawn at its own pixel size from the top-left corner, with no scaling
			// to the surface.
			mBMD.setBounds(0, 0, mBgBitmap.getWidth(), mBgBitmap.getHeight());
			try{
				mBMD.draw(canvasImg);
				getHolder().unlockCanvasAndPost(canvasImg);
				mBMflag=true;
			}catch(Exception e){
				mBMflag=false;
				System.gc();
			}
			// The bitmap is recycled only after a successful post; after a failure it is kept, so
			// a later surface callback can try again.
			if(mBMflag){
				try{
					mBgBitmap.recycle();
				}catch (Exception e) {
				}
				mBgBitmap=null;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if(mBgBitmap!=null) 
		{		
			setFocusable(false);	
			BitmapDrawable mBMD = new BitmapDrawable(mBgBitmap);
			int w=mBgBitmap.getWidth();
			int h=mBgBitmap.getHeight();
			mBMD.setBounds(0, 0, w, h);
			Canvas canvasImg;
			try {
				canvasImg = getHolder().lockCanvas();
				mBMD.draw(canvasImg);
				getHolder().unlockCanvasAndPost(canvasImg);
				mBMflag=true;
			}catch(Exception e){
				mBMflag=false;
				System.gc();
			}
			if(mBMflag){
				try{
					mBgBitmap.recycle();
				}catch (Exception e) {
				}
				mBgBitmap=null;
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			Canvas c=holder.lockCanvas();
			if(c!=null)
			{
				c.drawARGB(0, 0, 0, 0);
				getHolder().unlockCanvasAndPost(c);
			}
			this.destroyDrawingCache();			
			if(mBgBitmap!=null)
				mBgBitmap.recycle();
		}catch(Exception e){
		}
		// These are reset even if the block above threw, so getBMflag reports false once the
		// surface is gone.
		mBgBitmap=null;
		mBMflag=false;
		System.gc();
	}
	
	public void setBitmap(Bitmap bg){
		mBgBitmap=bg;
	}
	
	protected void onDraw(Canvas canvas) {
	}
	
	public boolean getBMflag(){
		return mBMflag;
	}
}
