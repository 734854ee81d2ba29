/*
 * Draws a keyboard's keys into an off-screen bitmap and copies that bitmap to the screen. Only the
 * dirty rectangle that invalidateKey or invalidateAllKeys has grown since the last draw is
 * repainted. A touch runs from ACTION_DOWN to ACTION_UP or ACTION_CANCEL on the key found at the
 * down position. The down presses the key, shows a popup preview and schedules a long-press
 * message on the main-looper handler. The up releases the key and hides the preview; unless a long
 * tap or setCancel took the touch, it reports the key or its text and then the release. Until
 * setKeyboard runs, no key is drawn and touches find no key.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Draws a Keyboard through a bitmap buffer and reports touches on its keys to an
 * OnKeyboardActionListener: press, then key (or text) and release, or a long tap.
 * The key pressed at touch-down is the key of the whole touch.
 */
public class KeyboardView extends View implements View.OnClickListener {

	/** Receives the key events of a KeyboardView. */
	public interface OnKeyboardActionListener {
		void onPress(int primaryCode, Keyboard.Key key);
		void onRelease(int primaryCode, Keyboard.Key key);
		void onKey(int primaryCode, Keyboard.Key key);
		void onText(CharSequence text, Keyboard.Key key);
		void flickLeft();
		void flickRight();
		void flickUp();
		void flickDown();
		boolean onLongTap(Keyboard.Key key);
	}

	/**
	 * These are the message kinds of mHandler. MSG_LONGPRESS is posted at touch-down and removed
	 * at every release, so it arrives only when the key is held for the whole long-press timeout.
	 */
	private static final int MSG_LONGPRESS = 1, MSG_NICO = 2;
	/** Message that redraws all keys. */
	protected static final int MSG_REDRAW = 5;
	/**
	 * These are static, so setPopBg changes the preview of every KeyboardView at once.
	 * setPopUpChar falls back to the pop_ow drawable for a null background and to mKeyTextColor
	 * for a colour of 0.
	 */
	private static Drawable mPopBg;
	private static int mPopCol;

	protected Drawable mKeyBackground;
	protected int mKeyTextColor;
	private final int mKeyTextSize, mLabelTextSize;
	protected Keyboard mKeyboard;
	protected Keyboard.Key[] mKeys;
	/**
	 * Off-screen image of the whole view. It is set to null on a size change or in closing, so the
	 * next onDraw reallocates it and repaints every key.
	 */
	protected Bitmap mBuffer;
	private Canvas mCanvas;
	protected boolean mDrawPending, mKeyboardChanged;
	/**
	 * Area in view coordinates to repaint at the next buffer draw. The invalidate methods grow it
	 * with union, and onBufferDraw2 empties it when done.
	 */
	protected final Rect mDirtyRect = new Rect();
	protected final Rect mClipRegion = new Rect();
	protected Keyboard.Key mInvalidatedKey;
	/**
	 * Cached in onMeasure. Key coordinates are relative to the keyboard, so drawing, hit testing
	 * and preview placement all shift them by these values.
	 */
	protected int mPaddingLeft, mPaddingTop;
	/** 2-touch label sets (BaseKeyboardView). */
	protected String[] mKeySt1, mKeySt2;
	/** Icon scale factor, 0 = unscaled. */
	protected double mBairitu;
	private OnKeyboardActionListener mListener;
	private boolean mPreviewEnabled = true;
	private PopupWindow mPreview;
	private TextView mPreviewText;
	/**
	 * Preview size in percent and the base height for the preview; 0 in either one means use 100
	 * percent or the pressed key's own height.
	 */
	private int mPopSize, mKeyH;
	private View mPopupParent;
	/**
	 * Index into mKeys of the key pressed at touch-down, or -1 when no touch is active. Every
	 * later event of the touch acts on this key, not on the key under the finger.
	 */
	private int mDownKey = -1;
	/**
	 * True once a long tap was handled or setCancel ran. The release then only restores the key's
	 * look and sends no onKey, onText or onRelease.
	 */
	private boolean mLongDone;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** MSG_REDRAW: redraw all keys; MSG_LONGPRESS: long press; MSG_NICO: 2-touch label for the preview. */
	protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REDRAW:
				invalidateAllKeys();
				break;
			case MSG_LONGPRESS:
				// Only a true result from onLongTap takes the touch; false leaves it to end as a
				// normal key press.
				if (mDownKey >= 0 && mListener != null && mListener.onLongTap(mKeys[mDownKey])) {
					mLongDone = true;
					popUpInvisible();
				}
				break;
			case MSG_NICO:
				// The label replaces the text only of a preview already on screen; it never opens
				// one.
				if (mPreview != null && mPreview.isShowing()) mPreviewText.setText((String) msg.obj);
				break;
			}
		}
	};

	public KeyboardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView, defStyle, 0);
		float sd = getResources().getDisplayMetrics().scaledDensity;
		mKeyBackground = a.getDrawable(R.styleable.KeyboardView_android_keyBackground);
		mKeyTextColor = a.getColor(R.styleable.KeyboardView_android_keyTextColor, Color.WHITE);
		// Defaults scale with the font scale; for example, a scaledDensity of 2.0 gives 36 px for
		// key text and 28 px for labels.
		mKeyTextSize = a.getDimensionPixelSize(R.styleable.KeyboardView_android_keyTextSize, (int) (18 * sd));
		mLabelTextSize = a.getDimensionPixelSize(R.styleable.KeyboardView_android_labelTextSize, (int) (14 * sd));
		a.recycle();
		// Centre alignment makes the x passed to drawText the key's horizontal centre.
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mListener = listener;
	}

	protected OnKeyboardActionListener getOnKeyboardActionListener() {
		return mListener;
	}

	public void setKeyboard(Keyboard keyboard) {
		// A touch on the old keyboard is dropped first, because mDownKey and a pending long-press
		// message index the old key array.
		mHandler.removeMessages(MSG_LONGPRESS);
		mDownKey = -1;
		popUpInvisible();
		mKeyboard = keyboard;
		List<Keyboard.Key> keys = keyboard.getKeys();
		mKeys = keys.toArray(new Keyboard.Key[keys.size()]);
		// This forces onBufferDraw2 to repaint the whole buffer, and requestLayout lets onMeasure
		// pick up the new keyboard size.
		mKeyboardChanged = true;
		requestLayout();
		invalidateAllKeys();
	}

	public Keyboard getKeyboard() {
		return mKeyboard;
	}

	public boolean setShifted(boolean shifted) {
		// Returns false without redrawing when there is no keyboard or the keyboard reports no
		// change.
		if (mKeyboard == null || !mKeyboard.setShifted(shifted)) return false;
		invalidateAllKeys();
		return true;
	}

	public boolean isShifted() {
		return mKeyboard != null && mKeyboard.isShifted();
	}

	public void setShifted2(boolean on) {
		if (mKeyboard != null && mKeyboard.setShifted2(on)) invalidateAllKeys();
	}

	public void setAlted(boolean on) {
		if (mKeyboard != null && mKeyboard.setAlted(on)) invalidateAllKeys();
	}

	public void setCtrled(boolean on) {
		if (mKeyboard != null && mKeyboard.setCtrled(on)) invalidateAllKeys();
	}

	public void setPreviewEnabled(boolean enabled) {
		mPreviewEnabled = enabled;
	}

	/** The view whose window shows this view's popups. */
	public void setPopupParent(View v) {
		mPopupParent = v;
	}

	/** Preview size in percent of the key height. */
	public void setPopSize(int size) {
		mPopSize = size;
	}

	/** Icon size in percent (0 = unscaled). */
	public void setIconSize(int size) {
		mBairitu = size / 100.0;
	}

	/** Key height kh is the preview's base size; the candidate height and margin are not needed here. */
	public void setmHW(int ch, int w, int kh) {
		mKeyH = kh;
	}

	/** Preview background and text colour of every view (null, 0 = defaults). */
	public static void setPopBg(Drawable d, int textColor) {
		mPopBg = d;
		mPopCol = textColor;
	}

	public void setPopBg2(Drawable d, int textColor) {
		setPopBg(d, textColor);
	}

	/** Preview text colour, 0 when unset. */
	public int getPopCol() {
		return mPopCol;
	}

	/** Shows cs in the preview over key. */
	public void setPopUpChar(CharSequence cs, Keyboard.Key key) {
		View anchor = mPopupParent != null ? mPopupParent : this;
		// The preview is shown only while the anchor is attached to a window; otherwise any open
		// preview is hidden.
		if (cs == null || key == null || anchor.getWindowToken() == null) {
			popUpInvisible();
			return;
		}
		// The preview is built once. It does not take touches, so they still reach the keyboard,
		// and clipping is off so it may reach past the window's top edge.
		if (mPreview == null) {
			mPreviewText = new TextView(getContext());
			mPreviewText.setGravity(Gravity.CENTER);
			mPreview = new PopupWindow(mPreviewText);
			mPreview.setTouchable(false);
			mPreview.setClippingEnabled(false);
		}
		// For example, mKeyH 120 and mPopSize 150 give h = 180. A 90-pixel-wide key then gets a
		// 180×180 preview with 90 px text, since the width is never less than the height.
		int h = (mKeyH > 0 ? mKeyH : key.height) * (mPopSize > 0 ? mPopSize : 100) / 100;
		int w = Math.max(h, key.width);
		mPreviewText.setBackgroundDrawable(mPopBg != null ? mPopBg : getResources().getDrawable(R.drawable.pop_ow));
		mPreviewText.setTextColor(mPopCol != 0 ? mPopCol : mKeyTextColor);
		mPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2f);
		mPreviewText.setText(cs);
		int[] loc = new int[2];
		getLocationInWindow(loc);
		// The preview is centred over the key and sits directly above it. For example, with the
		// view at x 0, no padding, a key at x 100 of width 90 and w 180: x = 100 + 45 − 90 = 55.
		int x = loc[0] + mPaddingLeft + key.x + key.width / 2 - w / 2;
		int y = loc[1] + mPaddingTop + key.y - h;
		// An open preview is moved and resized rather than shown again, so repeated calls during
		// one touch reuse one popup.
		if (mPreview.isShowing()) {
			mPreview.update(x, y, w, h);
		} else {
			mPreview.setWidth(w);
			mPreview.setHeight(h);
			mPreview.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}
	}

	public void popUpInvisible() {
		if (mPreview != null && mPreview.isShowing()) mPreview.dismiss();
	}

	/** Label shown in the preview in place of the key's own (2-touch keyboards). */
	public void setNicoLabel(String label) {
		// The label is posted to the main-looper handler and applied there, and only while a
		// preview is showing.
		mHandler.obtainMessage(MSG_NICO, label).sendToTarget();
	}

	/** Cancels this touch: no long press, no key at its release, no preview. */
	public void setCancel() {
		mHandler.removeMessages(MSG_LONGPRESS);
		mLongDone = true;
		popUpInvisible();
	}

	/** Long press on key; true when it did something (the key is then not sent). */
	protected boolean onLongPress(Keyboard.Key key) {
		return false;
	}

	public void onClick(View v) {
	}

	/**
	 * Drops the preview, every pending handler message (long press, redraw and label), the current
	 * touch and the buffer. The next onDraw reallocates the buffer.
	 */
	public void closing() {
		popUpInvisible();
		mHandler.removeCallbacksAndMessages(null);
		mDownKey = -1;
		mBuffer = null;
		mCanvas = null;
	}

	public void invalidateAllKeys() {
		mDirtyRect.union(0, 0, getWidth(), getHeight());
		mDrawPending = true;
		invalidate();
	}

	public void invalidateKey(int keyIndex) {
		if (mKeys == null || keyIndex < 0 || keyIndex >= mKeys.length) return;
		Keyboard.Key key = mKeys[keyIndex];
		mInvalidatedKey = key;
		mDirtyRect.union(key.x + mPaddingLeft, key.y + mPaddingTop,
				key.x + key.width + mPaddingLeft, key.y + key.height + mPaddingTop);
		mDrawPending = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaddingLeft = getPaddingLeft();
		mPaddingTop = getPaddingTop();
		int w = mPaddingLeft + getPaddingRight(), h = mPaddingTop + getPaddingBottom();
		if (mKeyboard != null) {
			w += mKeyboard.getWidth();
			h += mKeyboard.getHeight();
		}
		// resolveSize lets the parent's measure spec limit the keyboard-plus-padding size.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mBuffer = null;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The buffer is repainted only after an invalidation, when no buffer exists, or when the
		// keyboard changed. Otherwise the last image is reused unchanged.
		if (mDrawPending || mBuffer == null || mKeyboardChanged) onBufferDraw2();
		canvas.drawBitmap(mBuffer, 0, 0, null);
	}

	/** Draws the keys inside mDirtyRect (all keys after a buffer change) into mBuffer. */
	public void onBufferDraw2() {
		// A new or changed keyboard widens the dirty area to the whole buffer. The bitmap is
		// reallocated only when its size differs from the view, and never smaller than 1×1.
		if (mBuffer == null || mKeyboardChanged) {
			if (mBuffer == null || mBuffer.getWidth() != getWidth() || mBuffer.getHeight() != getHeight()) {
				mBuffer = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBuffer);
			}
			mDirtyRect.set(0, 0, mBuffer.getWidth(), mBuffer.getHeight());
			mKeyboardChanged = false;
		}
		Canvas canvas = mCanvas;
		canvas.save();
		// The clip limits the clear and the redraw to the dirty area. Every key is still visited,
		// but keys outside the area leave no marks.
		canvas.clipRect(mDirtyRect);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		for (int i = 0; mKeys != null && i < mKeys.length; i++) {
			Keyboard.Key key = mKeys[i];
			int l = key.x + mPaddingLeft, t = key.y + mPaddingTop;
			if (mKeyBackground != null) {
				// The background takes the key's drawable state, so pressed keys draw with their
				// pressed look.
				mKeyBackground.setState(key.getCurrentDrawableState());
				mKeyBackground.setBounds(l, t, l + key.width, t + key.height);
				mKeyBackground.draw(canvas);
			}
			if (key.icon != null) {
				// An mBairitu of 0 means unscaled; for example, 1.5 turns a 40×40 icon into 60×60,
				// centred in the key.
				double r = mBairitu != 0 ? mBairitu : 1;
				int iw = (int) (key.icon.getIntrinsicWidth() * r), ih = (int) (key.icon.getIntrinsicHeight() * r);
				int il = l + (key.width - iw) / 2, it = t + (key.height - ih) / 2;
				key.icon.setBounds(il, it, il + iw, it + ih);
				key.icon.draw(canvas);
			} else if (key.label != null) {
				String s = key.label.toString();
				// Labels longer than one character use the smaller label size unless the key has
				// two or more codes. For example, "ab" with codes {97} gets mLabelTextSize, while
				// the same label with codes {97, 98} gets mKeyTextSize.
				mPaint.setTextSize(s.length() > 1 && key.codes.length < 2 ? mLabelTextSize : mKeyTextSize);
				mPaint.setColor(mKeyTextColor);
				// The baseline centres the text between ascent and descent; ascent is negative.
				// For example, height 100, ascent −28 and descent 8 give t + (100 + 28 − 8) / 2 =
				// t + 60.
				canvas.drawText(s, l + key.width / 2f, t + (key.height - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
			}
		}
		canvas.restore();
		mInvalidatedKey = null;
		mDrawPending = false;
		mDirtyRect.setEmpty();
	}

	/**
	 * Among the keyboard's nearest-key candidates, the first key containing the point wins at
	 * once; failing that, the candidate with the smallest squared distance wins. The result is -1
	 * with no keyboard or no candidates.
	 */
	private int keyAt(int x, int y) {
		if (mKeyboard == null) return -1;
		int best = -1, bestDist = Integer.MAX_VALUE;
		for (int i : mKeyboard.getNearestKeys(x, y)) {
			if (mKeys[i].isInside(x, y)) return i;
			int d = mKeys[i].squaredDistanceFrom(x, y);
			if (d < bestDist) {
				best = i;
				bestDist = d;
			}
		}
		return best;
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mHandler.removeMessages(MSG_LONGPRESS);
			mLongDone = false;
			mDownKey = keyAt((int) me.getX() - mPaddingLeft, (int) me.getY() - mPaddingTop);
			// A down on no key still takes the touch, and its up is then ignored because mDownKey
			// stays -1.
			if (mDownKey < 0) return true;
			Keyboard.Key key = mKeys[mDownKey];
			key.onPressed();
			invalidateKey(mDownKey);
			if (mListener != null) mListener.onPress(key.codes[0], key);
			// Keys without a label, such as icon keys, get a null text here, so setPopUpChar hides
			// the preview.
			if (mPreviewEnabled) setPopUpChar(key.label, key);
			mHandler.sendEmptyMessageDelayed(MSG_LONGPRESS, ViewConfiguration.getLongPressTimeout());
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mDownKey >= 0) {
			mHandler.removeMessages(MSG_LONGPRESS);
			Keyboard.Key key = mKeys[mDownKey];
			key.onReleased(true);
			invalidateKey(mDownKey);
			mDownKey = -1;
			popUpInvisible();
			if (mLongDone || mListener == null) return true;
			// A cancel only releases the key. An up sends the key's text when it has one, else its
			// first code, and both are followed by onRelease.
			if (action == MotionEvent.ACTION_UP) {
				if (key.text != null) mListener.onText(key.text, key);
				else mListener.onKey(key.codes[0], key);
			}
			mListener.onRelease(key.codes[0], key);
		}
		return true;
	}
}
