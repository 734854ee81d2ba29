/*
 * Renders key preview popups as cached bitmaps and shows one at a time. makeBitmap takes a 12-row
 * by 5-column string table. For each row it draws a transparent base bitmap with entries 1 to 4
 * placed near the left, top, right and bottom edges in the secondary paint. It then copies that
 * base once per non-empty entry and centres the entry's own text on the copy in mtextColor1.
 * setPop(index, muki) selects one cached bitmap and onDraw paints it at the origin. setSize and
 * the colour setters must run before makeBitmap, and closing recycles the cache.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PrePop extends View {

	private final DisplayMetrics mMetrics = new DisplayMetrics();

	private String[][] mCTF;

	private Bitmap mBm;
	private Bitmap[][] mBitmapAll;
	private int right;
	private int bottom;
	private int left;
	private int top;

	public PrePop(final Context context) {
		super(context);
		init();
	}

	public PrePop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMetrics.setToDefaults();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// A recycled bitmap cannot be drawn, so after closing or with no selection nothing is
		// painted.
		if(mBm == null || mBm.isRecycled()) return;
		canvas.drawBitmap(mBm, 0, 0, null);
	}
	
	public void setPop(String st) {
	}
	
	/**
	 * If the cache is missing it is rebuilt from the last table passed and mBm keeps its old
	 * value, so a second call is needed to select a bitmap; empty entries are cached as null and
	 * select nothing.
	 */
	public void setPop(int index, int muki) {
		if(mBitmapAll == null)
			makeBitmap(mCTF);
		else
		mBm = mBitmapAll[index][muki];
	}
	
	/**
	 * Bitmaps are wh + idou pixels square and the edge text uses 5/7 of f, e.g. 28 gives 20; only
	 * bitmaps built afterwards change.
	 */
	public void setSize(int f,int wh, int idou) {
		mtextSize = f;
		mWH = wh;
		mWaku = idou;
		mTextPaint2.setTextSize(mtextSize * 5 / 7);
	}
	
	 /**
	  * A table is rendered only while no cache exists, so later tables are ignored until closing
	  * clears it.
	  */
	 public void setBitmap(String[][] ctf) {
		 if(mBitmapAll == null) makeBitmap(ctf);
	 }
	
	 private int mWH;
	 private int mWaku;
	 
	 private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	 private Paint mTextPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
	 
	 
	 
	 public int mtextColor1 = Color.BLUE;
	 private int mtextColor2 = Color.BLACK;
	 private float mtextSize = 25f;
	 
	 /**
	  * The table must have at least 12 rows of at least 5 non-null strings; it is stored even when
	  * null so setPop can retry.
	  */
	 public void makeBitmap(final String[][] ctf) {
		mCTF = ctf;
			if(ctf == null) return;
			
			final int l = mWaku;
			final int r = mWH;
			final int t = mWaku;
			final int b = mWH;

			// Background bitmaps holding the four surrounding flick characters of each key
			Bitmap[] bmWaku = new Bitmap[12];
			
			for(int i = 0; i < 12; i++) {
				bmWaku[i] = Bitmap.createBitmap(this.mWH + this.mWaku, this.mWH + this.mWaku, Bitmap.Config.ARGB_8888);
				final Canvas cWaku = new Canvas(bmWaku[i]);
				final Paint.FontMetrics fm2 = mTextPaint2.getFontMetrics();
				
				char[] text = new char[5];
				float[] textWidth2 = new float[5];
				final int[] sa = new int[5];
				for(int l0 = 0; l0 < 5; l0++) {
					if(ctf[i][l0].equals("")) 
						text[l0] = String.valueOf(" ").charAt(0);
					else
						text[l0] = ctf[i][l0].charAt(0);

					textWidth2[l0] = mTextPaint2.measureText(Character.toString(text[l0]));

					// With size 25, any measured width under 15 is replaced by 10.
					if(textWidth2[l0] < mtextSize - 10) {
						textWidth2[l0] = mtextSize - 15;
					}

					sa[l0] = 0;

					try {
						final byte[] data = ctf[i][l0].getBytes("UTF-8");
						// A positive first UTF-8 byte marks a single-byte character; its shift is
						// a quarter of column 1's width, or an eighth for column 3, negated there
						// unless the byte is one of four listed values.
						if(data.length != 0 && data[0] > 0){// single-byte (ASCII) character: shift its position
							if(l0 == 3) {
								sa[l0] = (int)(textWidth2[1] / 8);
							}
							else {
								sa[l0] = (int)(textWidth2[1] / 4);
							}

							if(l0 == 3) {
								if(!(data[0] == 34 || data[0] == 39 || data[0] == 59 || data[0] == 122))
									sa[l0] *= -1;
							}
							
						}

					} catch (Exception e) {
						// An encoding failure leaves makeBitmap without building any cache.
						return;
					}

				}

				float textHeight2 = fm2.ascent + fm2.descent;
				float x2 = ((r - l) / 2 + l);
				float y2 = ((b - t) / 2 + t);

				// These are x,y pairs for text[1] to text[4], matching drawPosText's offset 1 and
				// count 4; text[0] is never drawn on the base.
				final float[] pos2 = {
						l + this.mWaku + sa[1], y2 - textHeight2 / 2,                             // leftish
						x2 - textWidth2[2] / 2 + sa[2],   t - textHeight2 + this.mWaku,         // topish
						r - textWidth2[3] - this.mWaku  + sa[3], y2 - textHeight2 / 2,             // rightish
						x2 - textWidth2[4] / 2 + sa[4],  b + textHeight2 / 2     // bottomish
				};

				try {
					cWaku.drawColor(Color.parseColor("#00000000"));
					cWaku.drawPosText(text, 1, 4, pos2, mTextPaint2);
				} catch (Exception e) {

				}
			}

			mBitmapAll = new Bitmap[12][5];
			for(int i = 0; i < 12; i++) {
				for(int j = 0; j < 5; j++) {
					final String st = ctf[i][j];
					//无的情况的处理
					if(st.equals("")) {
						mBitmapAll[i][j] = null;
						continue;
					}
					// Each entry gets its own copy so the centred character does not pile onto the
					// shared base.
					mBitmapAll[i][j] = Bitmap.createBitmap(bmWaku[i]);
					final Canvas c2 = new Canvas(mBitmapAll[i][j]);
					
						left = 0;
						top = 0;
						right = c2.getWidth();
						bottom = c2.getHeight();
				
				final int typ;
				// Multi-character entries use a size 7 smaller, e.g. 25 gives 18, and are drawn 10
				// pixels lower.
				if(st.length() > 1) 
					typ = (int)(mtextSize - 7f);
				else 
					typ = (int)mtextSize;
  
					mTextPaint.setTextSize(typ);
					mTextPaint.setColor(mtextColor1);
					final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
					
					final float textWidth = mTextPaint.measureText(st);
					final float textHeight = fm.ascent + fm.descent;

					// Center the selected character in the bitmap
					final float x = left + (right - left) / 2 - textWidth / 2;
					float y = top + ((bottom - top)/ 2 - textHeight / 2);

					if(st.length() > 1) 
						y += 10f;
					else
						y -= 1f;

					c2.drawText(st, x, y, mTextPaint);
					
					continue;
				}
			}
			
			// The copies are independent bitmaps, so the bases can be recycled once every row is
			// copied.
			for(int i = 0; i < bmWaku.length; i++) {
				bmWaku[i].recycle();
				bmWaku[i] = null;
			}
			
			bmWaku = null;
		}
	 	
 public void closing() {
	 // Any failure (e.g. bitmaps not created yet) stops the recycling
	 try {
	 // Any exception, such as a null cache, skips the remaining recycling, but the fields are
	 // still cleared below.
	 for(int i = 0; i < 12; i++) {
		 for(int j = 0; j < 5; j++) {
		 if(mBitmapAll[i][j] != null) {
			 mBitmapAll[i][j].recycle();
			 mBitmapAll[i][j] = null;
		 }
		 }
	 }
		 mBm.recycle();
	 } catch (Exception e) {
		 
	 }
	 
	 mBitmapAll = null;
	 mBm = null;
	 
	 System.gc();
 }
 
	@Override
protected void finalize() throws Throwable {
	super.finalize();
}

	/**
	 * Zero selects the blue default; the colour is read only when makeBitmap next runs.
	 */
	public void setColor1(int col) {
		if(col != 0)
		mtextColor1 = col;
		else mtextColor1 = Color.BLUE;
	}
	
	public void setColor2(int col) {
		if(col != 0)
		mtextColor2 = col;
		else mtextColor2 = Color.BLACK;
		// The paint changes at once, but already built bitmaps keep their old colour.
		mTextPaint2.setColor(mtextColor2);
	}
	
}
