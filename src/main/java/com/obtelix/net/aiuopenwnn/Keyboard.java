/*
 * Builds a soft keyboard's list of keys from keyboard XML. The XML is either a compiled resource
 * read through a TypedArray or a plain file read through raw attribute strings, and Attrs hides
 * the difference. The Keyboard tag sets the defaults, each Row overrides them and may be skipped
 * by mode, and each Key takes its row's defaults plus its own attributes and is placed at the
 * running x and y. The skin icon maps and the one-shot key size are static and shared by every
 * keyboard. The lit state of the shift, alt and ctrl keys lives in Key.on, and those keys are
 * found by their first code.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Keyboard model: rows of keys read from a keyboard XML (Keyboard / Row / Key tags with
 * android: attributes). A resource XML is read through R.styleable.Keyboard; a plain file
 * (Resources null) through its raw attribute strings, with icons taken by name from the icon maps.
 */
public class Keyboard {
	/** Skin icons by drawable name (BaseKeyboard.setKeyIconMap / setKeyIconMap2). */
	protected static Map<String, BitmapDrawable> mDrawMap;
	protected static Map<String, Bitmap> mBitMap;
	/** Default key size in px (in place of the Keyboard tag's) for the next keyboard built; 0 = none. */
	private static int mKeyH, mKeyW;
	/** Key id counter while parsing. */
	protected int mId;

	/**
	 * Keyboard-wide defaults. Rows copy them when created, so the Keyboard tag must come before
	 * any Row to take effect.
	 */
	private int mDefaultWidth, mDefaultHeight, mDefaultHGap, mDefaultVGap;
	private int mTotalWidth, mTotalHeight;
	private final int mDisplayWidth, mDisplayHeight;
	private final float mDensity;
	private final int mKeyboardMode;
	private boolean mShifted;
	private final List<Key> mKeys = new ArrayList<Key>();

	public Keyboard(Context context, int xmlLayoutResId) {
		this(context, xmlLayoutResId, 0);
	}

	/** Rows whose keyboardMode is neither 0 nor modeId are skipped. */
	public Keyboard(Context context, int xmlLayoutResId, int modeId) {
		this(context, context.getResources(), context.getResources().getXml(xmlLayoutResId), modeId);
	}

	/** Parses a keyboard XML file without Resources. */
	public Keyboard(Context context, XmlPullParser parser) {
		this(context, null, parser, 0);
	}

	/** A template keyboard filled with one key per character, columns per row (-1 = as many as fit). */
	public Keyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding) {
		this(context, layoutTemplateResId);
		// Keys go left to right in one shared Row built from the keyboard defaults. A new line
		// starts when the column count is reached or when the next key plus horizontalPadding
		// would pass the display width.
		int x = 0, y = 0, col = 0;
		Row row = new Row(this);
		for (int i = 0; i < characters.length(); i++) {
			// For example, with a 1080 px display, 108 px keys, no gap or padding and columns -1,
			// ten keys fit (972 + 108 = 1080 is not past the width), and the eleventh wraps to y =
			// 108 plus the vertical gap.
			if ((columns > 0 && col >= columns) || x + mDefaultWidth + horizontalPadding > mDisplayWidth) {
				x = 0;
				y += mDefaultVGap + mDefaultHeight;
				col = 0;
			}
			Key key = new Key(row);
			char c = characters.charAt(i);
			// Unlike XML keys, x here does not include the key's gap.
			key.x = x;
			key.y = y;
			key.label = String.valueOf(c);
			key.codes = new int[]{c};
			key.id = mId++;
			mKeys.add(key);
			x += key.width + key.gap;
			col++;
			mTotalWidth = Math.max(mTotalWidth, x);
		}
		// The height ends at the bottom of the last line of keys.
		mTotalHeight = y + mDefaultHeight;
	}

	private Keyboard(Context context, Resources res, XmlPullParser parser, int modeId) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mDisplayWidth = dm.widthPixels;
		mDisplayHeight = dm.heightPixels;
		mDensity = dm.density;
		mKeyboardMode = modeId;
		// Both defaults start at one tenth of the display width before parsing, e.g. 108 x 108 on
		// a 1080 px wide display. They are kept unless the Keyboard tag or setKeyW/setKeyH
		// replaces them.
		mDefaultWidth = mDisplayWidth / 10;
		mDefaultHeight = mDefaultWidth;
		loadKeyboard(res, parser);
	}

	private void loadKeyboard(Resources res, XmlPullParser parser) {
		int x = 0, y = 0, lastGap = 0;
		Row row = null;
		Key key = null;
		try {
			int event;
			// A key is added at its start tag; the running x moves on at its end tag by gap plus
			// width. y moves on at each Row end tag by that row's height plus vertical gap.
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("Keyboard".equals(tag)) {
						parseKeyboardAttributes(res, parser);
					} else if ("Row".equals(tag)) {
						x = 0;
						row = createRowFromXml(res, parser);
						// A Row for another mode sets row to null, so its Key tags are skipped and
						// its end tag does not move y.
						if (row.mode != 0 && row.mode != mKeyboardMode) row = null;
					} else if ("Key".equals(tag) && row != null) {
						key = createKeyFromXml(res, row, x, y, parser);
						mKeys.add(key);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if ("Key".equals(tag) && key != null) {
						x += key.gap + key.width;
						mTotalWidth = Math.max(mTotalWidth, x);
						key = null;
					} else if ("Row".equals(tag) && row != null) {
						y += row.defaultHeight + row.verticalGap;
						lastGap = row.verticalGap;
						row = null;
					}
				}
			}
		} catch (Exception e) {
		}
		// An exception ends the walk, and the keys read so far are kept. The parser is closed only
		// when it is a resource parser.
		if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
		// The last row's vertical gap is not part of the height: two 100 px rows with 10 px gaps
		// give y = 220 and a height of 210.
		mTotalHeight = Math.max(0, y - lastGap);
		// Resetting here makes a setKeyH/setKeyW size apply to one keyboard only.
		mKeyH = 0;
		mKeyW = 0;
	}

	/** Default key height for the next keyboard built (consumed by it). */
	public static void setKeyH(int h) {
		mKeyH = h;
	}

	/** Default key width for the next keyboard built (consumed by it). */
	public static void setKeyW(int w) {
		mKeyW = w;
	}

	protected void parseKeyboardAttributes(Resources res, XmlPullParser parser) {
		Attrs a = new Attrs(res, parser, this);
		// Percentages in keyWidth are of the display width and those in keyHeight are of the
		// display height; the gaps default to 0.
		mDefaultWidth = mKeyW > 0 ? mKeyW : a.dim(R.styleable.Keyboard_android_keyWidth, "keyWidth", mDisplayWidth, mDefaultWidth);
		mDefaultHeight = mKeyH > 0 ? mKeyH : a.dim(R.styleable.Keyboard_android_keyHeight, "keyHeight", mDisplayHeight, mDefaultHeight);
		mDefaultHGap = a.dim(R.styleable.Keyboard_android_horizontalGap, "horizontalGap", mDisplayWidth, 0);
		mDefaultVGap = a.dim(R.styleable.Keyboard_android_verticalGap, "verticalGap", mDisplayHeight, 0);
		a.recycle();
	}

	protected Row createRowFromXml(Resources res, XmlPullParser parser) {
		return new Row(res, this, parser);
	}

	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlPullParser parser) {
		Key key = new Key(res, parent, x, y, parser);
		key.id = mId++;
		return key;
	}

	public List<Key> getKeys() {
		return mKeys;
	}

	/** Indices of the keys within about half a key width of (x, y). */
	public int[] getNearestKeys(int x, int y) {
		int[] near = new int[mKeys.size()];
		int n = 0;
		// A quarter of the squared default width, i.e. keys within half a key width: 108 px keys
		// give 2916, a 54 px radius.
		int limit = mDefaultWidth * mDefaultWidth / 4;
		for (int i = 0; i < mKeys.size(); i++) {
			if (mKeys.get(i).squaredDistanceFrom(x, y) <= limit) near[n++] = i;
		}
		// The result holds indices into getKeys(), in list order.
		return Arrays.copyOf(near, n);
	}

	public int getWidth() {
		return mTotalWidth;
	}

	public int getHeight() {
		return mTotalHeight;
	}

	protected void setHorizontalGap(int gap) {
		mDefaultHGap = gap;
	}

	protected void setVerticalGap(int gap) {
		mDefaultVGap = gap;
	}

	protected int getVerticalGap() {
		return mDefaultVGap;
	}

	protected int getKeyWidth() {
		return mDefaultWidth;
	}

	protected int getKeyHeight() {
		return mDefaultHeight;
	}

	protected void setKeyWidth(int width) {
		mDefaultWidth = width;
	}

	/** Layout shift (the shift key); true when the state changed. */
	public boolean setShifted(boolean shiftState) {
		// Returns whether mShifted changed, not whether any key's lit state did; the other setters
		// return the latter.
		boolean changed = mShifted != shiftState;
		mShifted = shiftState;
		setOn(DefaultSoftKeyboard.KEYCODE_QWERTY_SHIFT, shiftState);
		return changed;
	}

	public boolean isShifted() {
		return mShifted;
	}

	/** Editor meta Shift key lit or not. */
	public boolean setShifted2(boolean on) {
		return setOn(DefaultSoftKeyboard.KEYCODE_QWERTY_SHIFT2, on);
	}

	/** Alt key lit or not. */
	public boolean setAlted(boolean on) {
		return setOn(DefaultSoftKeyboard.KEYCODE_QWERTY_ALT, on);
	}

	/** Ctrl key lit or not. */
	public boolean setCtrled(boolean on) {
		return setOn(DefaultSoftKeyboard.KEYCODE_QWERTY_CTRL, on);
	}

	private boolean setOn(int code, boolean on) {
		boolean changed = false;
		for (Key k : mKeys) {
			// Only the first code of each key is matched.
			if (k.codes[0] == code && k.on != on) {
				k.on = on;
				changed = true;
			}
		}
		return changed;
	}

	/** Icon by name from the skin maps, or null. */
	static BitmapDrawable iconByName(Resources res, String name) {
		// The drawable map wins; a bitmap from mBitMap is wrapped in a new BitmapDrawable on every
		// lookup.
		BitmapDrawable d = mDrawMap != null ? mDrawMap.get(name) : null;
		if (d == null && mBitMap != null && mBitMap.get(name) != null) d = new BitmapDrawable(res, mBitMap.get(name));
		return d;
	}

	/** Reads one tag's attributes: from resources by styleable index, or from the raw strings by name. */
	static class Attrs {
		private final TypedArray mArray;
		private final XmlPullParser mParser;
		private final Keyboard mKeyboard;

		Attrs(Resources res, XmlPullParser parser, Keyboard keyboard) {
			// Without Resources, mArray stays null and every reader falls back to the raw
			// attribute strings; callers must call recycle() when done.
			mArray = res == null ? null : res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.Keyboard);
			mParser = parser;
			mKeyboard = keyboard;
		}

		/** Raw value of the attribute, any prefix and case ignored. */
		String raw(String name) {
			for (int i = 0; i < mParser.getAttributeCount(); i++) {
				String n = mParser.getAttributeName(i);
				// For example, "android:keyWidth" and "keywidth" both match keyWidth; the first
				// match wins, and a missing attribute gives null.
				if (n.substring(n.indexOf(':') + 1).equalsIgnoreCase(name)) return mParser.getAttributeValue(i);
			}
			return null;
		}

		String str(int index, String name) {
			if (mArray == null) return raw(name);
			CharSequence s = mArray.getText(index);
			return s == null ? null : s.toString();
		}

		int integer(int index, String name, int def) {
			if (mArray != null) return mArray.getInt(index, def);
			try {
				// A missing attribute (null) or non-numeric text falls into the catch and gives
				// def.
				return Integer.parseInt(raw(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** Key codes: one integer, or a comma-separated list. */
		int[] ints(int index, String name) {
			TypedValue v = mArray == null ? null : mArray.peekValue(index);
			// An integer-typed resource value is a single code. Otherwise the text is split on
			// commas and each part goes through Integer.decode, so "97,0x62" gives {97, 98}.
			if (v != null && v.type >= TypedValue.TYPE_FIRST_INT && v.type <= TypedValue.TYPE_LAST_INT) return new int[]{v.data};
			String s = str(index, name);
			// Blank or missing codes give null, which leaves the key's code to come from its
			// label.
			if (s == null || s.trim().length() == 0) return null;
			String[] p = s.split(",");
			int[] r = new int[p.length];
			for (int i = 0; i < p.length; i++) {
				try {
					r[i] = Integer.decode(p[i].trim());
				} catch (NumberFormatException e) {
				}
			}
			return r;
		}

		boolean bool(int index, String name) {
			// In file mode only the text "true", in any case, counts as true.
			return mArray != null ? mArray.getBoolean(index, false) : "true".equalsIgnoreCase(raw(name));
		}

		/** A size in px, dp, sp, % or %p of base. */
		int dim(int index, String name, int base, int def) {
			if (mArray != null) {
				TypedValue v = mArray.peekValue(index);
				if (v == null) return def;
				if (v.type == TypedValue.TYPE_DIMENSION) return mArray.getDimensionPixelOffset(index, def);
				// Fractions use base for both bases, so % and %p are read alike.
				if (v.type == TypedValue.TYPE_FRACTION) return Math.round(mArray.getFraction(index, base, base, def));
				return mArray.getInt(index, def);
			}
			String s = raw(name);
			if (s == null) return def;
			s = s.trim().toLowerCase();
			try {
				// For example, "10%p" with a base of 1080 gives 108, and "40dp" at density 2.0
				// gives 80. A bare number or a "px" value is taken as pixels, and unparsable text
				// gives def.
				if (s.endsWith("%p")) return Math.round(Float.parseFloat(s.substring(0, s.length() - 2)) * base / 100);
				if (s.endsWith("%")) return Math.round(Float.parseFloat(s.substring(0, s.length() - 1)) * base / 100);
				if (s.endsWith("dip")) return Math.round(Float.parseFloat(s.substring(0, s.length() - 3)) * mKeyboard.mDensity);
				if (s.endsWith("dp") || s.endsWith("sp")) return Math.round(Float.parseFloat(s.substring(0, s.length() - 2)) * mKeyboard.mDensity);
				if (s.endsWith("px")) s = s.substring(0, s.length() - 2);
				return Math.round(Float.parseFloat(s));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Resource id (resources only). */
		int resId(int index) {
			return mArray == null ? 0 : mArray.getResourceId(index, 0);
		}

		/** Raw value after its last '/' (file only). */
		String name(String name) {
			String s = raw(name);
			// For example, "@drawable/key_shift" gives "key_shift".
			return s == null ? null : s.substring(s.lastIndexOf('/') + 1);
		}

		void recycle() {
			if (mArray != null) mArray.recycle();
		}
	}

	/** A row of keys: the defaults its keys inherit. */
	public static class Row {
		public int defaultWidth, defaultHeight, defaultHorizontalGap, verticalGap;
		public int mode;
		protected Keyboard parent;

		public Row(Keyboard parent) {
			this.parent = parent;
			// The defaults are copied at construction, so later changes to the keyboard do not
			// reach rows that already exist.
			defaultWidth = parent.mDefaultWidth;
			defaultHeight = parent.mDefaultHeight;
			defaultHorizontalGap = parent.mDefaultHGap;
			verticalGap = parent.mDefaultVGap;
		}

		public Row(Resources res, Keyboard parent, XmlPullParser parser) {
			this(parent);
			Attrs a = new Attrs(res, parser, parent);
			defaultWidth = a.dim(R.styleable.Keyboard_android_keyWidth, "keyWidth", parent.mDisplayWidth, defaultWidth);
			defaultHeight = a.dim(R.styleable.Keyboard_android_keyHeight, "keyHeight", parent.mDisplayHeight, defaultHeight);
			defaultHorizontalGap = a.dim(R.styleable.Keyboard_android_horizontalGap, "horizontalGap", parent.mDisplayWidth, defaultHorizontalGap);
			verticalGap = a.dim(R.styleable.Keyboard_android_verticalGap, "verticalGap", parent.mDisplayHeight, verticalGap);
			// Mode 0 means the row is kept in every keyboard mode.
			mode = a.integer(R.styleable.Keyboard_android_keyboardMode, "keyboardMode", 0);
			a.recycle();
		}
	}

	/** One key: position, size, codes, label or icon, and its pressed / lit state. */
	public static class Key {
		public static final int[] KEY_STATE_NORMAL = {};
		public static final int[] KEY_STATE_PRESSED = {android.R.attr.state_pressed};
		static final int[] KEY_STATE_NORMAL_ON = {android.R.attr.state_checked};
		static final int[] KEY_STATE_PRESSED_ON = {android.R.attr.state_pressed, android.R.attr.state_checked};

		public int[] codes = {0};
		public CharSequence label;
		public BitmapDrawable icon;
		public Drawable iconPreview;
		public int width, height, gap, x, y;
		public boolean pressed, on;
		public CharSequence text;
		public int popupResId;
		/** Popup keyboard XML name (file keyboards). */
		public String popUpName;
		public boolean repeatable;
		public int id;

		public Key(Row parent) {
			// x and y stay 0; the caller places the key.
			width = parent.defaultWidth;
			height = parent.defaultHeight;
			gap = parent.defaultHorizontalGap;
		}

		public Key(Resources res, Row parent, int x, int y, XmlPullParser parser) {
			this(parent);
			Keyboard keyboard = parent.parent;
			Attrs a = new Attrs(res, parser, keyboard);
			width = a.dim(R.styleable.Keyboard_android_keyWidth, "keyWidth", keyboard.mDisplayWidth, width);
			height = a.dim(R.styleable.Keyboard_android_keyHeight, "keyHeight", keyboard.mDisplayHeight, height);
			gap = a.dim(R.styleable.Keyboard_android_horizontalGap, "horizontalGap", keyboard.mDisplayWidth, gap);
			// The key's own gap sits to its left: x is the running row position plus the gap.
			this.x = x + gap;
			this.y = y;
			int[] c = a.ints(R.styleable.Keyboard_android_codes, "codes");
			label = a.str(R.styleable.Keyboard_android_keyLabel, "keyLabel");
			// Codes come from the codes attribute, else from the label's first character, else
			// they stay {0}.
			if (c != null) codes = c;
			else if (label != null && label.length() > 0) codes = new int[]{label.charAt(0)};
			text = a.str(R.styleable.Keyboard_android_keyOutputText, "keyOutputText");
			repeatable = a.bool(R.styleable.Keyboard_android_isRepeatable, "isRepeatable");
			popupResId = a.resId(R.styleable.Keyboard_android_popupKeyboard);
			if (res == null) popUpName = a.name("popupKeyboard");
			int iconId = a.resId(R.styleable.Keyboard_android_keyIcon);
			// The icon name is the text after the last '/' of keyIcon in file mode, or the
			// resource entry name otherwise. The skin maps are tried first, then the resource
			// drawable if it is a BitmapDrawable.
			String iconName = res == null ? a.name("keyIcon") : iconId != 0 ? res.getResourceEntryName(iconId) : null;
			if (iconName != null) icon = iconByName(res, iconName);
			if (icon == null && iconId != 0) {
				Drawable d = res.getDrawable(iconId);
				if (d instanceof BitmapDrawable) icon = (BitmapDrawable) d;
			}
			iconPreview = icon;
			a.recycle();
		}

		public boolean isInside(int x, int y) {
			return x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
		}

		/** Squared distance from (x, y) to the key's rectangle (0 inside). */
		int squaredDistanceFrom(int x, int y) {
			// This is the distance to the nearest edge pixel on each axis, 0 when inside. For
			// example, a key at x 100 with width 50 ends at 149, so a touch at 160 gives dx = 11
			// and a result of 121 when dy is 0.
			int dx = Math.max(0, Math.max(this.x - x, x - (this.x + width - 1)));
			int dy = Math.max(0, Math.max(this.y - y, y - (this.y + height - 1)));
			return dx * dx + dy * dy;
		}

		public void onPressed() {
			pressed = true;
		}

		/**
		 * inside is not used; a release only clears pressed.
		 */
		public void onReleased(boolean inside) {
			pressed = false;
		}

		public int[] getCurrentDrawableState() {
			// on adds state_checked to the pressed or normal state; the returned arrays are shared
			// constants.
			if (on) return pressed ? KEY_STATE_PRESSED_ON : KEY_STATE_NORMAL_ON;
			return pressed ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
		}
	}
}
