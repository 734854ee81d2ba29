/*
 * Soft-keyboard view that paints its keys into an off-screen bitmap and opens a popup mini
 * keyboard on long press. onDraw stores the view canvas, and onMyDraw runs the drawing on a worker
 * thread that it joins before returning. onBufferDraw2 either allocates the bitmap and posts
 * MSG_REDRAW, or paints each key's background, icon and label. Theme drawables and colours set
 * through setKBdraw and setPopKeyBg are static, so every instance shares them. Gesture callbacks
 * only track whether a scroll passed 15 px, and a long press opens the popup only when it did not.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.List;

public class BaseKeyboardView extends KeyboardView
implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {

	public PopupWindow mPopupKeyboard;
	private View mMiniKeyboardContainer;
	private KeyboardView mMiniKeyboard;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private float mMojiSize = 23;
	private Canvas mCanvas;
	/**
	 * True once onScroll sees a move over 15 px; onDown and onLongPress(MotionEvent) reset it, and
	 * onLongPress(Key) opens no popup while it is set.
	 */
	private boolean mOnScflag;
	private GestureDetector gesDetect;
	private Handler mGestureHandler;
	/**
	 * Read only in onBufferDraw2: mKbdmType 7 to 10 turns on fixed-position labels, and mKbdkType
	 * 1 with mode 1 or 4 relabels key index 16.
	 */
	private int mKbdMode,mKbdkType,mKbdmType;
	/**
	 * Static and shared by all instances: keys whose mKbnum is 2 use mKeyBack2, all other keys use
	 * mKeyBack1.
	 */
	protected static Drawable mKeyBack1,mKeyBack2;
	/**
	 * Colour strings passed to Color.parseColor, paired with mKeyBack1 and mKeyBack2 in the same
	 * order.
	 */
	private static String mMojiColor,mYakuColor;
	private int mBaseColor;
	/**
	 * Label colour worked out for each key; a value of 0 skips drawing the label.
	 */
	private int tc;
	/**
	 * Key-top colour string; null or "#" counts as not set.
	 */
	private String mKTC;
	private int basetxtColor;
	private BaseKeyboard.BaseKey mOnCode;
	private static GradientDrawable mPopBaseGD;
	private static int mPopTxtCol;
	private int mpopKeyH, mpopKeyW;
	/**
	 * Canvas passed to onDraw, kept in a field so the worker thread in onMyDraw can draw on it.
	 */
	private Canvas mBaseCanvas;
	private static Drawable mPopKeyBg,mPopKeyBg2;
	private boolean mDirect;
	/**
	 * Icon drawn in place of key index 16's own icon when set.
	 */
	private Drawable mGVIcon;

	public BaseKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BaseKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Both attribute colours default to 0, and a label colour of 0 makes onBufferDraw2 fall back
	 * to each key's own colour or white.
	 */
	private void init(Context context, AttributeSet attrs) {
		mMetrics.setToDefaults();
		gesDetect = new GestureDetector(this, mGestureHandler);
		TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.BaseKeyboardView);
		mKeyBackground = ta.getDrawable(R.styleable.BaseKeyboardView_baseKeyBackground);
		mBaseColor = ta.getColor(R.styleable.BaseKeyboardView_baseColor, 0);
		basetxtColor = ta.getColor(R.styleable.BaseKeyboardView_baseLabelColor, 0);
		ta.recycle();
		mPopupKeyboard = new PopupWindow(context);
		mPopupKeyboard.setOutsideTouchable(true);
	}

	public void dismissPopupKeyboard() {
		if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
			mPopupKeyboard.dismiss();
		}
	}

	/**
	 * Cast to BaseKey, so passing any other Key subclass throws ClassCastException.
	 */
	public void setOnkey(Keyboard.Key key){
		mOnCode = (BaseKeyboard.BaseKey)key;
	}

	public BaseKeyboard.BaseKey getKey(){
		return mOnCode;
	}

	public void setCancel() {
		super.setCancel();
	}

	@Override
	protected boolean onLongPress(Keyboard.Key key) {	
		BaseKeyboard.BaseKey bkey = null;
		if(key instanceof BaseKeyboard.BaseKey){
			bkey = (BaseKeyboard.BaseKey)key;
		}
		// Reads codes[0], so every key reaching here must carry at least one code.
		switch (key.codes[0]) {
		case DefaultSoftKeyboard.KEYCODE_JP12_REVERSE:
		case DefaultSoftKeyboard.KEYCODE_UNDO:
			getOnKeyboardActionListener().onKey(DefaultSoftKeyboard.KEYCODE_UNDO2, null);
			return true;
		case DefaultSoftKeyboard.KEYCODE_JP12_ENTER:
		case DefaultSoftKeyboard.KEYCODE_QWERTY_ENTER:
			getOnKeyboardActionListener().onKey(DefaultSoftKeyboard.WORD_GROUPBY, null);
			return true;
		default:
			int mpopId = 0;
			if(key.popupResId > 0){
				mpopId = key.popupResId;
			}else if(bkey != null && bkey.popUpName != null){
				// getIdentifier returns 0 for an unknown name, which leaves mpopId at 0 and shows
				// no popup.
				mpopId = getResources().getIdentifier(bkey.popUpName, "xml",getContext().getPackageName());
			}
			if (!mOnScflag && mpopId != 0){
				if(mPopBaseGD != null)
					mPopupKeyboard.setBackgroundDrawable(mPopBaseGD);
				else
					mPopupKeyboard.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cand_back_pressed));
				// Stores the looked-up id on the key, so later long presses skip the name lookup.
				key.popupResId = mpopId;
				int popupKeyboardId = key.popupResId;
				// A new container is inflated on each popup, replacing the earlier references.
				mMiniKeyboardContainer = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_popup, null);
				mMiniKeyboard = (KeyboardView) mMiniKeyboardContainer.findViewById(R.id.keyboardview);
				View closeButton = mMiniKeyboardContainer.findViewById(R.id.closeButton);
				// The close button calls this view's onClick, which dismisses the popup.
				if (closeButton != null) closeButton.setOnClickListener(this);
				mMiniKeyboard.setOnKeyboardActionListener(getOnKeyboardActionListener());
				if(mPopTxtCol != 0)
					mMiniKeyboard.mKeyTextColor = mPopTxtCol;
				// The popup key size goes into static Keyboard settings, so it must be set before
				// the Keyboard below is built.
				Keyboard.setKeyH(mpopKeyH);
				Keyboard.setKeyW(mpopKeyW);
				Keyboard keyboard = new Keyboard(getContext(), popupKeyboardId);
				mMiniKeyboard.setKeyboard(keyboard);
				if(mPopKeyBg != null){
					mMiniKeyboard.mKeyBackground = mPopKeyBg;
					closeButton.setBackgroundDrawable(mPopKeyBg2);
				}
				mMiniKeyboard.setPopupParent(this);
				int x1 = keyboard.getWidth();
				int y1 = keyboard.getHeight();
				ViewGroup.LayoutParams lp = closeButton.getLayoutParams();
				lp.height = y1;
				// Close button is 40 dp wide; the popup is the keyboard plus 50 dp wide and plus 6
				// dp tall. At density 2, a 600x200 keyboard gives a 700x212 popup.
				lp.width = (int) (40 * mMetrics.density);
				closeButton.setLayoutParams(lp);
				mMiniKeyboard.setPreviewEnabled(false);
				mPopupKeyboard.setContentView(mMiniKeyboardContainer);
				mPopupKeyboard.setWidth((int) (x1 + 50 * mMetrics.density));
				mPopupKeyboard.setHeight((int) (y1 + 6 * mMetrics.density));
				int[] loc= new int[2];
				getLocationInWindow(loc);
				int x = loc[0];
				// Lines the popup's bottom up with this view's bottom: a view at y 1000, 400 tall,
				// with a 212 px popup gives y = 1188.
				int y = (int) (loc[1] + getHeight() - (y1 + 6 * mMetrics.density));
				mPopupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if(canvas != null){
			mBaseCanvas = canvas;
			onMyDraw();
		}
	}

	/**
	 * Both branches start a thread and join it, so the UI thread blocks until the bitmap is
	 * copied. An interrupt falls back to a spin-wait, and any exception skips the frame. Only the
	 * first branch repaints the buffer first.
	 */
	private void onMyDraw(){
		if (mDrawPending || mBuffer == null || mKeyboardChanged) {
			// Redraw the buffer before copying it to the view's canvas
			try {
				Thread mDrawThre = new Thread(new Runnable() {
					public void run() {
						onBufferDraw2();
						mBaseCanvas.drawBitmap(mBuffer, 0, 0, null);
					}
				});
				mDrawThre.start();
				
				try {
					mDrawThre.join();
				} catch (InterruptedException e) {
					while(mDrawThre.isAlive()){};
				}
			} catch(Exception e){
			}
		}else{
			try {
				Thread mDrawThre = new Thread(new Runnable() {
					public void run() {
						mBaseCanvas.drawBitmap(mBuffer, 0, 0, null);
					}
				});
				mDrawThre.start();
				
				try {
					mDrawThre.join();
				} catch (InterruptedException e) {
					while(mDrawThre.isAlive()){};
				}
			} catch(Exception e){
			}
		}
	}

	@Override
	public void onBufferDraw2() {
		boolean mBFnull = (mBuffer == null);
		// This branch only allocates the buffer and posts MSG_REDRAW. No keys are drawn in this
		// call.
		if (mBFnull || mKeyboardChanged) {
			// Reallocates only when the size changed; Math.max(1, ...) is needed because
			// Bitmap.createBitmap rejects a width or height of 0.
			if (mBFnull || (mBuffer.getWidth() != getWidth() || mBuffer.getHeight() != getHeight())) {
				int width = Math.max(1, getWidth());
				int height = Math.max(1, getHeight());
				mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBuffer);
			}
			// Clearing mKeyboardChanged sends the posted redraw through the key-drawing branch.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REDRAW), 0);
			mKeyboardChanged = false;
		} else {
			final Canvas canvas = mCanvas;
			// REPLACE sets the clip to exactly the dirty rectangle, so the clear below and all
			// drawing touch only that area.
			canvas.clipRect(mDirtyRect, Region.Op.REPLACE);
			// Returning here leaves mDrawPending and mDirtyRect unchanged.
			if (mKeyboard == null) return;
			Rect clipRegion = mClipRegion;
			int kbdPaddingLeft = mPaddingLeft;
			int kbdPaddingTop = mPaddingTop;
			Keyboard.Key[] keys = mKeys;
			final Keyboard.Key invalidKey = mInvalidatedKey;
			boolean drawSingleKey = false;
			// The 1 px margin lets a clip that is slightly off still count as one key. With key x
			// 100, width 50 and left padding 10, the clip must start at 109 or later and end at
			// 161 or earlier.
			if (invalidKey != null && canvas.getClipBounds(clipRegion)) {
				// Is clipRegion completely contained within the invalidated
				// key?
				if (invalidKey.x + kbdPaddingLeft - 1 <= clipRegion.left &&
						invalidKey.y + kbdPaddingTop - 1 <= clipRegion.top &&
						invalidKey.x + invalidKey.width + kbdPaddingLeft + 1 >= clipRegion.right &&
						invalidKey.y + invalidKey.height + kbdPaddingTop + 1 >= clipRegion.bottom) {
					drawSingleKey = true;
				}
			}
			Drawable mKeyBack = null;
			canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			final int keyCount = keys.length;
			String cktc = null;
			for (int i = 0; i < keyCount; i++) {
				final Keyboard.Key key = keys[i];
				if (drawSingleKey && invalidKey != key) {
					continue;
				}
				// The key is looked up again by index in getKeyboard().getKeys() and cast to
				// BaseKey, so that list must match mKeys in order and hold only BaseKeys.
				List<Keyboard.Key> bkeys = getKeyboard().getKeys();
				BaseKeyboard.BaseKey mykey = (BaseKeyboard.BaseKey)bkeys.get(i);
				int x1 = mykey.x;
				int y1 = mykey.y;
				int w = mykey.width;
				int h = mykey.height;
				int x2 = x1 + w;
				int y2 = y1 + h;
				try{
					if(mykey.mKbnum == 2){
						mKeyBack = mKeyBack2;
						cktc = mYakuColor;
					}else{
						mKeyBack = mKeyBack1;
						cktc = mMojiColor;
					}
					if(mKeyBack != null){
						int[] state = mykey.getCurrentDrawableState();
						mKeyBack.setState(state);
						mKeyBack.setBounds(x1,y1,x1 + w,y1 + h);
						// getCurrent() draws only the child picked by the key's state.
						mKeyBack.getCurrent().draw(canvas);	
					}else if(mKeyBackground != null){
						int[] state = mykey.getCurrentDrawableState();
						mKeyBackground.setState(state);
						mKeyBackground.setBounds(x1,y1,x1 + w,y1 + h);
						mKeyBackground.draw(canvas);	
					}
				}catch(Exception e){

				}
				// Fixed key positions take their labels from the configured label sets
				String nicoLabel = null;
				// Indexes 1, 2, 3, 6 and 7 take mKeySt1[0..4], and 8, 11, 12, 13 and 17 take
				// mKeySt2[0..4], so each array needs at least five entries.
				if(mKbdmType >= 7 && mKbdmType <= 10){
					if(i == 1){
						if(mKeySt1 != null)nicoLabel = mKeySt1[0];
					}else if(i == 2){
						if(mKeySt1 != null)nicoLabel = mKeySt1[1];
					}else if(i == 3){
						if(mKeySt1 != null)nicoLabel = mKeySt1[2];
					}else if(i == 6){
						if(mKeySt1 != null)nicoLabel = mKeySt1[3];
					}else if(i == 7){
						if(mKeySt1 != null)nicoLabel = mKeySt1[4];
					}else if(i == 8){
						if(mKeySt2 != null)nicoLabel = mKeySt2[0];
					}else if(i == 11){
						if(mKeySt2 != null)nicoLabel = mKeySt2[1];
					}else if(i == 12){
						if(mKeySt2 != null)nicoLabel = mKeySt2[2];
					}else if(i == 13){
						if(mKeySt2 != null)nicoLabel = mKeySt2[3];
					}else if(i == 17){
						if(mKeySt2 != null)nicoLabel = mKeySt2[4];
					}
					// The label is passed to the superclass only while a single invalidated key is
					// being drawn.
					if(nicoLabel != null && invalidKey != null){
						super.setNicoLabel(nicoLabel);
					}
				}
				if(mykey != null){
					// A fixed-position label replaces the icon.
					if (mykey.mIcon != null && nicoLabel == null) {
						BitmapDrawable icon = null;
						if(i == 16 && mGVIcon != null){
							icon = (BitmapDrawable) mGVIcon;
						}else{
							icon = mykey.mIcon;
						}
						String color;
						// Colour order is the colour tied to the background, then the key-top
						// colour unless it is "#", then "#ddeeeeff". That default's alpha, 0xdd =
						// 221, also becomes the icon alpha below.
						if(cktc != null){
							color = cktc;
						}else if(mKTC != null && !mKTC.equals("#")){
							color = mKTC;
						}else{
							color = "#ddeeeeff";
						}
						try{
							// A multiply of 0 with an added colour turns every pixel's RGB into
							// that colour, so the icon is drawn as a flat silhouette. The mode key
							// keeps its own colours.
							LightingColorFilter filter = new LightingColorFilter(0x00000000,Color.parseColor(color));
							if(mykey.codes[0] != DefaultSoftKeyboard.KEYCODE_QWERTY_MODE)
								icon.setColorFilter(filter);
						}catch( Exception e){

						}
						// Size comes from the bitmap and is scaled by mBairitu when it is
						// non-zero: a 48x48 icon with 1.5 becomes 72x72.
						int iconwidth = icon.getBitmap().getWidth();
						int iconheight = icon.getBitmap().getHeight();
						if(mBairitu != 0.000000000000000000){
							iconwidth = (int) (iconwidth * mBairitu);
							iconheight = (int) (iconheight * mBairitu);
						}
						// Centres the icon: a key at x 0, 100 wide, with a 72 px icon gives iconx
						// = 100 - 50 - 36 = 14.
						int iconx = x2 - w / 2 - iconwidth / 2;
						int icony = y2 - h / 2 - iconheight / 2;
						icon.setAlpha(Color.alpha(Color.parseColor(color)));
						icon.setBounds(iconx,icony,iconx + iconwidth,icony + iconheight);
						icon.draw(canvas);
						// The filter is removed after drawing, so the key's drawable keeps no tint
						// between draws.
						icon.clearColorFilter();
					}
					if (mykey.label != null || nicoLabel != null) {
						Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						// Labels use the same first two choices as icons, but then fall back to
						// the attribute label colour, then the key's mTextColor, then white.
						if(cktc != null){
							tc = Color.parseColor(cktc);
						}else if(mKTC != null && !mKTC.equals("#")){
							tc = Color.parseColor(mKTC);
						}else{
							if(basetxtColor != 0){
								if(mykey.mTextColor == 0)
									tc = basetxtColor;
								else
									tc = mykey.mTextColor;
							}else{
								if(mykey.mTextColor == 0)
									tc = android.graphics.Color.WHITE;
								else
									tc = mykey.mTextColor;
							}
						} 
						String mKlabel;
						if(nicoLabel != null)
							mKlabel = nicoLabel;
						else
							mKlabel = (String)mykey.label;
						float textWidth = 0;
						// Writes the caps label into key 16 itself, so the new label stays on the
						// key; when shifted, it is drawn in opaque red.
						if(mKbdkType == 1 && i == 16 && (mKbdMode == 4 || mKbdMode == 1)){
							if(mDirect){
								mykey.label = getResources().getString(R.string.key_12capsd);
								mKlabel = (String)mykey.label;
							}else{
								mykey.label = getResources().getString(R.string.key_12caps);
								mKlabel = (String)mykey.label;
							}
							if(isShifted()){
								tc = 0xffff0000;
							}
						}
						if(tc != 0){
							textPaint.setTypeface(Typeface.DEFAULT_BOLD);
							textPaint.setTextSize(mMojiSize);
							textPaint.setColor(tc);
							textPaint.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff444444);
							Paint.FontMetrics fontMetrics;
							float textHeight;
							float tx;
							float ty;
							fontMetrics = textPaint.getFontMetrics();
							// Ascent is negative, so subtracting half this sum moves the baseline
							// down to centre the text. With ascent -20 and descent 5 the sum is
							// -15, and ty = y1 + h/2 + 7.5.
							textHeight = fontMetrics.ascent + fontMetrics.descent;
							textWidth = textPaint.measureText(mKlabel);
							if(mykey.width >= textWidth){
								tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
								ty = y1 + (((y2 - y1) / 2) - textHeight / 2);
								canvas.drawText(mKlabel,tx,ty,textPaint);
							}else if(mKlabel.toCharArray().length <= 2){
								tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
								ty = y1 + (((y2 - y1) / 2) - textHeight / 2);
								canvas.drawText(mKlabel,tx,ty,textPaint);
							}else if(mKlabel.toCharArray().length == 3){
								tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
								ty = (float) (y1 - textHeight * 1.5);
								for(int k = 0;k < mKlabel.toCharArray().length;k++){
									textWidth = textPaint.measureText(mKlabel.substring(k, k+1));
									tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
									canvas.drawText(mKlabel.substring(k, k+1),tx,ty,textPaint);
									ty = (float) (ty - (textHeight * 1.2));
								}
							}else{
								tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
								ty = (float) (y1 - textHeight * 1.5);
								for(int k = 0;k < mKlabel.toCharArray().length;k++){
									textWidth = textPaint.measureText(mKlabel.substring(k, k+1));
									tx = x1 + (((x2 - x1) / 2) - textWidth / 2);
									canvas.drawText(mKlabel.substring(k, k+1),tx,ty,textPaint);
									ty = (float) (ty - textHeight* 1.2);
								}
							}
						}
					}
				}
			}
			// Resets the invalidation state only after a full pass, so the next draw starts from
			// an empty dirty rectangle.
			mInvalidatedKey = null;
			mDrawPending = false;
			mDirtyRect.setEmpty();
		}
	}

	/**
	 * Drops the popup and drawing references. Any exception from the superclass finalize or cache
	 * release is ignored.
	 */
	@Override
	protected void finalize() throws Throwable {
		if(mMiniKeyboardContainer != null)mMiniKeyboardContainer.destroyDrawingCache();
		if(mMiniKeyboard != null) mMiniKeyboard.destroyDrawingCache();
		try {
			super.finalize();
			super.destroyDrawingCache();
			destroyDrawingCache();
		} catch(Exception e){
			
		}
		mPopupKeyboard = null;
		mMiniKeyboardContainer = null;
		mMiniKeyboard = null;
		mCanvas = null;
		mMetrics = null;
		gesDetect = null;
		mGestureHandler = null;
	}


	@Override
	public void invalidateKey(int keyIndex) {
		super.invalidateKey(keyIndex);
	}


	@Override
	public void invalidate(int l, int t, int r, int b) {
		super.invalidate(l, t, r, b);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void invalidateAllKeys() {
		super.invalidateAllKeys();
	}

	public void onClick(View v) {
		super.onClick(v);
		dismissPopupKeyboard();
	}

	/**
	 * The gesture detector sees every event before the superclass, so mOnScflag is current when a
	 * long press is handled; its return value is ignored.
	 */
	public boolean onTouchEvent(MotionEvent me) {
		gesDetect.onTouchEvent(me);
		return super.onTouchEvent(me);
	}

	/**
	 * Dismisses the popup and drops both canvases; the next onDraw supplies a fresh view canvas.
	 */
	public void closing() {
		super.closing();
		dismissPopupKeyboard();
		mBaseCanvas = null;
		mCanvas = null;
		mDirect = false;
		System.gc();
	}

	@Override
	public void setmHW(int ch,int w,int kh){
		super.setmHW(ch,w,kh);
	}

	public void setMode(int mode){
		mKbdMode = mode;
	}

	public void setkType(int type){
		mKbdkType = type;
	}

	public void setmType(int type){
		mKbdmType = type;
	}

	/**
	 * Used as Paint text size, which is in pixels.
	 */
	public void setMojiSize(int size){
		mMojiSize = size;
	}

	/**
	 * Changes the GradientDrawable children of mKeyBackground in place: the pressed state gets kmc
	 * as fill and 1 px stroke, the normal state gets a 1 px kwc stroke. Null or "#" skips each
	 * part. mKeyBackground must be a StateListDrawable with GradientDrawable children, or the
	 * casts throw.
	 */
	public void setKeyWakuMaskColor(String kwc,String kmc){
		StateListDrawable sd = (StateListDrawable)mKeyBackground;
		if(kmc != null && !kmc.equals("#")){
			sd.setState(Keyboard.Key.KEY_STATE_PRESSED);
			android.graphics.drawable.GradientDrawable gd0 = (android.graphics.drawable.GradientDrawable)sd.getCurrent();
			gd0.setColor(Color.parseColor(kmc));
			gd0.setStroke(1, Color.parseColor(kmc));
		}
		if(kwc != null && !kwc.equals("#")){
			sd.setState(Keyboard.Key.KEY_STATE_NORMAL);
			android.graphics.drawable.GradientDrawable gd1 = (android.graphics.drawable.GradientDrawable)sd.getCurrent();
			gd1.setStroke(1, Color.parseColor(kwc));
		}
	}

	public void setKeyTopColor(String ktc){
		mKTC = ktc;
	}
	
	public void setKeyBaseColor(int mKBC2){
		
	}

	
	@Override
	public boolean onDown(MotionEvent e) {
		mOnScflag = false;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		mOnScflag = false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// GestureDetector gives distance as previous minus current position, so only moves left or
		// up by more than 15 px set the flag.
		if(distanceX > 15 || distanceY > 15)
			mOnScflag = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent arg0) {
		return false;
	}

	@Override
	public void setBackgroundColor(int color){
		super.setBackgroundColor(color);
	}
	public int getBaseColor(){
		return mBaseColor;
	}
	/**
	 * Used the next time a popup keyboard is built.
	 */
	public void setPopHW(int kheight, int kwide){
		mpopKeyH = kheight;
		mpopKeyW = kwide;
	}
	public void setDirect(boolean d){
		mDirect = d;
	}

	/**
	 * Static, so the new drawables and colours apply to every instance at its next key draw.
	 */
	public static void setKBdraw(Drawable kb1, Drawable kb2,String mojiColor,String yakuColor){
		mKeyBack1 = kb1;
		mKeyBack2 = kb2;
		mMojiColor = mojiColor;
		mYakuColor = yakuColor;
		if(kb1 == null){
			System.gc();
		}
	}
	
	public void setKt(String[] kt1, String[] kt2){
		mKeySt1 = kt1;
		mKeySt2 = kt2;
	}
	/**
	 * Static and shared. A colour of 0 keeps the mini keyboard's own text colour, and a null d1
	 * keeps its own key background.
	 */
	public static void setPopKeyBg(Drawable d1,Drawable d2,GradientDrawable gd,int color){
		mPopKeyBg  = d1;
		mPopKeyBg2 = d2;
		mPopBaseGD = gd;
		mPopTxtCol = color;
		if(d1 == null){
			System.gc();
		}
	}
	public void setGVIcon(Drawable d){
		mGVIcon= d;
	}
}
