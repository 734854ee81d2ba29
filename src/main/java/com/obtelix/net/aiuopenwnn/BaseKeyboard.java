/*
 * Builds a soft keyboard from layout XML and routes touches on the space key straight to it. Keys
 * carry extra sizes, icons and actions. Static setters for sizes, gaps, color type, the one-shot
 * key swap and the icon maps must be called before a keyboard is built, because createRowFromXml
 * and createKeyFromXml read them while parsing. Each key gets a running id and index, a width and
 * height scaled from those settings, and a mKbnum of 1 or 2 chosen by its primary code. When
 * parsed without resources, it also gets flick, hold and long-tap actions decoded by
 * BaseKey.setKeyCode. Keyboard timing values come from parseKeyboardAttributes and are read back
 * through the getters.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.obtelix.net.aiuopenwnn.JAJP.DefaultSoftKeyboardCustom;

import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class BaseKeyboard extends Keyboard{
	/**
	 * Position of the next key across the whole keyboard, counting every row; the one-shot swap in
	 * createKeyFromXml tests it against 35 and 36.
	 */
	private int keyIndex = 0;			//画像呼び出しのためのindex
	/**
	 * Shared by all keyboards; set through setColorType and read only when -213 and -211 keys are
	 * built.
	 */
	private static int mType=0;		//キーのカラーパターン
	/**
	 * Last key built with code 32 or 0x3000; getNearestKeys short-circuits touches inside it.
	 */
	private BaseKey mSpaceKey;
    /**
     * Field initializers run after the superclass constructor returns, so this one-element array
     * holds the space key's index among the keys present then, or -1 if there is none.
     */
    private final int[] mSpaceKeyIndexArray = new int[]{indexOfSpaceKey()};
    /**
     * Timing and flick values filled by parseKeyboardAttributes, which resets them to 250, 300,
     * 100 and 90.0 before reading overrides.
     */
    private int mHoldTime;
    private int mStartTime;
    private int mRepTime;
    private double mFlickDo;
    /**
     * Gaps shared by all keyboards, written into each keyboard as its rows are created.
     */
    private static int mHoriGap=0;
    private static int mVerGap=0;

	/**
	 * One-shot switch set by changeKey and read by the swap in createKeyFromXml.
	 */
	private static int mCK = 0;


	public BaseKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		init(context);
	}

	public BaseKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
		init(context);
	}

	public BaseKeyboard(Context context, int layoutTemplateResId,
            CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);  
		init(context);
	}

	public BaseKeyboard(Context context, XmlPullParser parser) {
		super(context, parser);
		init(context);
	}
	
	/**
	 * Restarts the inherited id counter that createKeyFromXml hands out and increments.
	 */
	private void init(Context context) {
		mId = 0;
	}


	/**
	 * Returns the index of the first key whose primary code is an ASCII space, falling back to the
	 * ideographic space U+3000, or -1 if neither exists.
	 */
	private int indexOfSpaceKey() {
		int spaceKeyIndex = indexOf(' ');
		if(spaceKeyIndex < 0){	// 全角の空白キーで検索
			spaceKeyIndex = indexOf(0x3000);
		}
		return spaceKeyIndex;
	}


	/**
	 * Linear scan comparing only codes[0] of each key; returns the first match or -1.
	 */
	private int indexOf(int code) {
		List<Key> keys = getKeys();
		int count = keys.size();
		for (int i = 0; i < count; i++) {
			if (keys.get(i).codes[0] == code) {
				return i;
			}
		}
		return -1;
	}
	
    /**
     * {@inheritDoc}
     * 
     * This overridden method always returns the index of the space key if
     * any of the given {@code (x, y)} coordinate is on the space key.
     */
	@Override
    public int[] getNearestKeys(int x, int y) {
        // Because BaseKey.isInside tests y+15, the space key also claims touches up to 15 pixels
        // above its top edge.
        if (mSpaceKey != null && mSpaceKey.isInside(x, y)) {
            return mSpaceKeyIndexArray;
        }
        // Other touches are clamped into the keyboard first, e.g. x = -5 becomes 0 and x = width +
        // 3 becomes width - 1, so edge touches still find keys.
        return super.getNearestKeys(Math.max(0, Math.min(x, getWidth() - 1)),
                Math.max(0, Math.min(y, getHeight() - 1)));
    }
	
	/**
	 * Row height in pixels forced on every row built afterward; 0 keeps the layout's own height.
	 */
	private static int bkheight;
	public static void setbkheight(int size){
		bkheight = size;
	}
	/**
	 * Percentage by which every key width is reduced; only the first argument of setbkwidth is
	 * stored.
	 */
	private static int bkwidthpar;
	public static void setbkwidth(int wide , int kwide){
		bkwidthpar = wide;
	}
	public static void sethorigap(int hori){
		mHoriGap=hori;
	}
	public static void setvergap(int ver){
		mVerGap=ver;
	}
	
	/**
	 * A value of 1 arms the one-shot swap for the next keys built; any other value disarms it.
	 */
	public static void changeKey(int k){
		mCK = k;
	}
	@Override
    public List<Key> getKeys() {
        return super.getKeys();
    }

	@Override
	protected BaseRow createRowFromXml(Resources res, XmlPullParser parser) {
		// The shared gaps are written into this keyboard before each row is parsed, so the latest
		// values from sethorigap and setvergap apply.
		this.setHorizontalGap(mHoriGap);
		this.setVerticalGap(mVerGap);
		BaseRow row = new BaseRow(res, this, parser);
		if(bkheight != 0){
			row.defaultHeight = bkheight;
		}
		return row;
	}

	@Override
	protected BaseKey createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlPullParser parser) {
		BaseKey key = new BaseKey(res, (BaseRow) parent, x, y, parser);

		// Ids keep counting across rows, so a key's id is its position in creation order.
		key.id = mId;
		mId++;

		// Shrinks the width by bkwidthpar percent, then subtracts the horizontal gap; width 100,
		// bkwidthpar 10 and gap 4 give 100*90/100-4 = 86, with integer division truncating.
		key.width = key.width * (100 - bkwidthpar) / 100 - mHoriGap;

		// A multiplier h stretches the key over h rows plus the h-1 gaps between them; height 50,
		// gap 5 and h 2 give 105.
		if(key.mKeyHbai != 0){
			key.height = key.height*key.mKeyHbai + getVerticalGap()*(key.mKeyHbai-1);
		}
		
		// The listed special codes and space get mKbnum 2, -213 and -211 get 1 only while the
		// shared color type is 0, and every other code gets 1.
		switch(key.codes[0]){
			case -509: case -508:
			case -237: case -236: case -235: case -234: case -233:
			case -222: case -219: case -218: case -217: case -215: case -214:
			case -136: case -118: case -117: case -115: case -114:
			case -106: case -100:
			case -7: case -6: case -5: case -1:
				key.mKbnum = 2;
				break;
			case -216:
			case -101:
				key.mKbnum = 2;
				break;
			case -213 :	//日本語キーボードの半/全キー
			case -211 :	//日本語キーボードのカキクキー
				if(mType == 0){
					key.mKbnum = 1;
						}else{
							key.mKbnum = 2;
						}
						break;
					//日本語キーボードのスペースキー
			case 32:case 0x3000:
				// mSpaceKeyIndexArray is found separately by indexOfSpaceKey, which prefers the
				// first ASCII space, so with several space keys the two can name different keys.
				mSpaceKey = key;
				key.mKbnum = 2;
					break;				
			default:
					key.mKbnum = 1;
					break;				
		}
		// After changeKey(1), keys 35 and 36 of the keyboard being built get new codes and icons.
		// mCK is reset only after index 36, so a keyboard with fewer keys leaves it set for the
		// next one.
		if(mCK == 1){
			if (keyIndex == 35){
				key.codes[0] = DefaultSoftKeyboard.KEYCODE_JP12_RIGHT;
				key.label = null;
				String name = "key_12key_right_b";
				// The icon is looked up by name in the shared drawable map, falling back to the
				// bundled resource when there is no map or no entry; the preview uses the same
				// drawable.
				if (mDrawMap == null) {
					key.icon = (BitmapDrawable)res.getDrawable(R.drawable.key_12key_right_b);
					key.iconPreview = key.icon;
				}else{
					key.icon = mDrawMap.get(name);
					if(key.icon == null){
						key.icon = (BitmapDrawable)res.getDrawable(R.drawable.key_12key_right_b);
					}
					key.iconPreview = key.icon;
				}
		
			}else if (keyIndex == 36){
				key.codes[0] = DefaultSoftKeyboard.KEYCODE_QWERTY_ENTER;
				key.label = null;
				String name = "key_qwerty_enter_jp_b";
				if (mDrawMap == null) {
					key.icon = (BitmapDrawable)res.getDrawable(R.drawable.key_qwerty_enter_jp_b);
					key.iconPreview = key.icon;
				}else{
					key.icon = mDrawMap.get(name);
					if(key.icon == null){
						key.icon = (BitmapDrawable)res.getDrawable(R.drawable.key_qwerty_enter_jp_b);
					}
					key.iconPreview = key.icon;
				}
				// Disarmed only here, after the second swapped key.
				mCK = 0;	
			}
		}

		// The icon moves to mIcon and the inherited field is cleared, so anything reading key.icon
		// sees none for every key.
		if(key.icon!=null){
			key.mIcon = key.icon;
			key.icon = null;
		}

		// Counts every key, swapped or not.
		keyIndex++;

		return key;
	}

    @Override
    protected void parseKeyboardAttributes(Resources res, XmlPullParser parser) {
    	// Defaults are set after the superclass has parsed, then overridden only when parsing
    	// without resources (res is null).
    	super.parseKeyboardAttributes(res, parser);
    	mHoldTime = 250;
    	mStartTime = 300;
    	mRepTime = 100;
    	mFlickDo = 90.0;
    	
   		int max = 0;
    	String name,value;
		// Any failure while walking the attributes, such as a null name, stops the loop and keeps
		// whatever was parsed so far.
		try{
			if(res==null){
				max = parser.getAttributeCount();
				if(max > 0){
					for(int i=0; i< max; i++){
						// Names and values are lower-cased, and numbers are parsed as doubles then
						// truncated, so holdTime="250.7" yields 250; a malformed value keeps its
						// default.
						name = parser.getAttributeName(i).toLowerCase();
						value = parser.getAttributeValue(i).toLowerCase();
						if(name.equals("holdtime")){
							try{
								mHoldTime = (int)Double.parseDouble(value);
							}catch(Exception e){}
						}else if(name.equals("repeattime")){
							try{
								mRepTime = (int)Double.parseDouble(value);
							}catch(Exception e){}
						}else if(name.equals("starttime")){
							try{
								mStartTime = (int)Double.parseDouble(value);
							}catch(Exception e){}
						}else if(name.equals("flickdo")){
							try{
								mFlickDo = Double.parseDouble(value);
							}catch(Exception e){}
						}
					}
				}
			}
		}catch(Exception e){
		}
    }

	@Override
	protected int getKeyWidth(){
		return super.getKeyWidth();
	}
	
	@Override
	protected int getKeyHeight(){

		return super.getKeyHeight();
	}

	
	@Override
	public boolean setShifted(boolean shiftState) {
		return super.setShifted(shiftState);
	}
	
	@Override
	public boolean isShifted() {
	        return super.isShifted();
	}

	@Override
	protected void setKeyWidth(int width){
		super.setKeyWidth(width);
	}

	/**
	 * A null map clears and drops the current shared map and requests garbage collection; a
	 * non-null map replaces the reference without clearing the previous one.
	 */
	protected static void setKeyIconMap(Map<String, BitmapDrawable> map) {
		if (map == null) {
			// prevent NullPointerException. 
			if (mDrawMap != null) {
				mDrawMap.clear();
			}
			mDrawMap = null;
			System.gc();
			return;
		} 
		mDrawMap = map;
	}
	/**
	 * Unlike setKeyIconMap, a non-null map here also clears the previous map's contents before it
	 * is stored.
	 */
	public static void setKeyIconMap2(Map<String, Bitmap> map) {
		if (map == null) {
			// prevent NullPointerException. 
			if (mBitMap != null) {
				mBitMap.clear();
			}
			mBitMap = null;
			System.gc();
		} else {
			if (mBitMap != null) {
				mBitMap.clear();
			}
			mBitMap = map;
		}
	}
	
	/**
	 * Row subclass that only forwards to Row's constructors, so createRowFromXml can return this
	 * type.
	 */
	static class BaseRow extends Row {
	    private void initrow(){
	    	
	    }
		public BaseRow(BaseKeyboard parent) {
			super(parent);
			
		}
		public BaseRow(Resources res, final BaseKeyboard parent, XmlPullParser parser) {
			super(res, parent, parser);		
		}
	}
	/**
	 * Key with a text color and a height multiplier. It also holds up to five flick actions, five
	 * hold actions and one long-tap action, each kept as raw text, decoded command, decoded string
	 * and popup text.
	 */
	public static class BaseKey extends Key {
		/**
		 * One flag for the whole class: any key's press sets it and any key's release clears it.
		 */
		private static boolean mPressed = false;		//キーが押されている時はtrue
		public BitmapDrawable mIcon = null;
		int mTextColor = 0;
		int mKeyHbai = 0;
		public int mKbnum;
		private String mString;
		private int mCommand;
		public String flick0,flick1,flick2,flick3,flick4;
		public int f_Cmd0,f_Cmd1,f_Cmd2,f_Cmd3,f_Cmd4;
		public String f_St0,f_St1,f_St2,f_St3,f_St4;
		public CharSequence flickPop0,flickPop1,flickPop2,flickPop3,flickPop4;
		public String hold0,hold1,hold2,hold3,hold4;
		public int h_Cmd0,h_Cmd1,h_Cmd2,h_Cmd3,h_Cmd4;
		public String h_St0,h_St1,h_St2,h_St3,h_St4;
		public CharSequence holdPop0,holdPop1,holdPop2,holdPop3,holdPop4;
		public String longTap;
		public int lt_Cmd;
		public String lt_St;
		public CharSequence longTapPop;

		public BaseKey(Resources res, BaseRow parent, int x, int y, XmlPullParser parser) {
			super(res, parent, x, y, parser);
			String name,value;
            
	   		int max = 0;
			// With resources, only the styled text color and height multiplier are read, both
			// defaulting to 0, and no flick, hold or long-tap actions are set.
			if(res != null){
				TypedArray ta = res.obtainAttributes(Xml.asAttributeSet(parser), R.styleable.BaseKeyboard_BaseKey);
				mTextColor = ta.getColor(R.styleable.BaseKeyboard_BaseKey_bkeyTextColor, 0);
				mKeyHbai = ta.getInt(R.styleable.BaseKeyboard_BaseKey_bkeyHbairitu, 0);
				ta.recycle();
			}else{
				// An exception on any attribute abandons the rest of the attribute list but keeps
				// the key.
				try{
					max = parser.getAttributeCount();
					for(int i=0; i< max; i++){
						mString = null;
						// Names are matched case-insensitively while values keep their case.
						name = parser.getAttributeName(i).toLowerCase();
						value = parser.getAttributeValue(i);
						if(name != null && value != null){
							if(name.equals("textcolor") || name.equals("bkeytextcolor")){
								// A color without '#' gets one, so FF0000 becomes #FF0000; an
								// unparsable color falls back to opaque white.
								if(!value.contains("#")){
									value = "#"+value;
								}
								try{
									mTextColor = Color.parseColor(value);
								}catch(Exception e){
									mTextColor = 0xFFFFFFFF;
								}
							}else if(name.equals("hbairitu") || name.equals("bkeyhbairitu")){
								try{
									mKeyHbai = (int)Double.parseDouble(value);
								}catch(Exception e){}
							}else if(name.equals("flick0")){
								flick0 = value;
								// flick0 also sets the key's primary code: an AIU_CODE action
								// parses its string as the code, and an action with no string uses
								// the command itself.
								setKeyCode(flick0);
								f_Cmd0 = mCommand;
								f_St0 = mString;
								if(mCommand == DefaultSoftKeyboard.AIU_CODE){
									try{
										codes[0] = Integer.parseInt(mString);
									}catch(Exception e){}
								}else{
									if(mString == null || mString.length() == 0){
										codes[0] = f_Cmd0;
									}
								}
								// Without an explicit flickpop0 the popup shows at most the first
								// three characters of the string, so "abcd" shows "abc".
								if(flickPop0 == null && mString != null && mString.length() > 0){
									flickPop0 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("flick1")){
								flick1 = value;
								setKeyCode(flick1);
								f_Cmd1 = mCommand;
								f_St1 = mString;
								if(flickPop1 == null && mString != null && mString.length() > 0){
									flickPop1 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("flick2")){
								flick2 = value;
								setKeyCode(flick2);
								f_Cmd2 = mCommand;
								f_St2 = mString;
								if(flickPop2 == null && mString != null && mString.length() > 0){
									flickPop2 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("flick3")){
								flick3 = value;
								setKeyCode(flick3);
								f_Cmd3 = mCommand;
								f_St3 = mString;
								if(flickPop3 == null && mString != null && mString.length() > 0){
									flickPop3 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("flick4")){
								flick4 = value;
								setKeyCode(flick4);
								f_Cmd4 = mCommand;
								f_St4 = mString;
								if(flickPop4 == null && mString != null && mString.length() > 0){
									flickPop4 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("hold0")){
								hold0 = value;
								setKeyCode(hold0);
								h_Cmd0 = mCommand;
								h_St0 = mString;
								if(holdPop0 == null && mString != null && mString.length() > 0){
									holdPop0 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("hold1")){
								hold1 = value;
								setKeyCode(hold1);
								h_Cmd1 = mCommand;
								h_St1 = mString;
								if(holdPop1 == null && mString != null && mString.length() > 0){
									holdPop1 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("hold2")){
								hold2 = value;
								setKeyCode(hold2);
								h_Cmd2 = mCommand;
								h_St2 = mString;
								if(holdPop2 == null && mString != null && mString.length() > 0){
									holdPop2 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("hold3")){
								hold3 = value;
								setKeyCode(hold3);
								h_Cmd3 = mCommand;
								h_St3 = mString;
								if(holdPop3 == null && mString != null && mString.length() > 0){
									holdPop3 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("hold4")){
								hold4 = value;
								setKeyCode(hold4);
								h_Cmd4 = mCommand;
								h_St4 = mString;
								if(holdPop4 == null && mString != null && mString.length() > 0){
									holdPop4 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("longtap")){
								longTap = value;
								setKeyCode(longTap);
								lt_Cmd = mCommand;
								lt_St = mString;
								if(longTapPop == null && mString != null && mString.length() > 0){
									longTapPop = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
								}
								
							}else if(name.equals("flickpop0")){
								// An explicit non-empty pop attribute wins whatever the attribute
								// order, since it overwrites the derived default and, if read
								// first, blocks it.
								if(value != null && value.length()>0){
									flickPop0 = value;
								}
							}else if(name.equals("flickpop1")){
								if(value != null && value.length()>0){
									flickPop1 = value;
								}
							}else if(name.equals("flickpop2")){
								if(value != null && value.length()>0){
									flickPop2 = value;
								}
							}else if(name.equals("flickpop3")){
								if(value != null && value.length()>0){
									flickPop3 = value;
								}
							}else if(name.equals("flickpop4")){
								if(value != null && value.length()>0){
									flickPop4 = value;
								}
							}else if(name.equals("holdpop0")){
								if(value != null && value.length()>0){
									holdPop0 = value;
								}
							}else if(name.equals("holdpop1")){
								if(value != null && value.length()>0){
									holdPop1 = value;
								}
							}else if(name.equals("holdpop2")){
								if(value != null && value.length()>0){
									holdPop2 = value;
								}
							}else if(name.equals("holdpop3")){
								if(value != null && value.length()>0){
									holdPop3 = value;
								}
							}else if(name.equals("holdpop4")){
								if(value != null && value.length()>0){
									holdPop4 = value;
								}
							}else if(name.equals("longtappop")){
								if(value != null && value.length()>0){
									longTapPop = value;
								}
							}
						}
					}
				}catch(Exception e){}
				
				// A key with text but no flick0 turns its text into flick0 and clears text;
				// codes[0] is left untouched on this path.
				if(flick0 == null && text != null && text.length() > 0){
					flick0 = text.toString();
					setKeyCode(flick0);
					f_Cmd0 = mCommand;
					f_St0 = mString;
					if(flickPop0 == null && mString != null && mString.length() > 0){
						flickPop0 = (mString.length() > 3 ? mString.subSequence(0, 3) : mString);
					}
					text = null;
				}
			}
		}
		
		public BaseKey(BaseRow parent) {
			super(parent);		
		}	
		
		/**
		 * Splits an action on ':' into mCommand and mString; the first part, lower-cased, must be
		 * a key of mKeyCodeMap to count as a command.
		 */
		private void setKeyCode(String st){
			String s[] = st.split(":");
			int len = s.length;
			if(len > 0 && s[0] != null && !s[0].equals("") && 
					DefaultSoftKeyboardCustom.mKeyCodeMap.containsKey(s[0].toLowerCase())){
				mCommand = DefaultSoftKeyboardCustom.mKeyCodeMap.get(s[0].toLowerCase());
				
				switch(mCommand){
				case DefaultSoftKeyboard.SHIFT_ALT_CTRL_PLUS :
				case DefaultSoftKeyboard.ALT_CTRL_PLUS :
				case DefaultSoftKeyboard.SHIFT_CTRL_PLUS :
				case DefaultSoftKeyboard.SHIFT_ALT_PLUS :
				case DefaultSoftKeyboard.CTRL_PLUS :
				case DefaultSoftKeyboard.ALT_PLUS :
				case DefaultSoftKeyboard.SHIFT_PLUS :
				case DefaultSoftKeyboard.NO_PRECONV :
				case DefaultSoftKeyboard.AIU_CODE :
				case DefaultSoftKeyboard.ANDROID_CODE :
					// 命令名の後ろの部分を文字列として連結し直す
					StringBuilder sb = new StringBuilder();
					// cmd:a:b:c has four parts and rejoins to a:b:c; with two parts the string is
					// the second, with one it is null, and since split drops trailing empty parts,
					// cmd: also gives null.
					if(len > 2){
						for(int i=0; i<len-2; i++){
							sb.append(s[i+1]);
							sb.append(":");
						}
						sb.append(s[len-1]);
						mString = sb.toString();
					}else{
						mString = (len > 1) ? s[1] : null;
					}
					break;
				// For other mapped commands mString ends up null, because the first part is never
				// empty here.
				default:
					if(s[0].equals("") && s[1].equals("")){
						mCommand = DefaultSoftKeyboard.INPUT_STRING;
						mString = ":";
					}else{
						mString = null;
					}
				}
			}else{
				// Anything not starting with a known command is literal input, so "ka" stays "ka";
				// a lone ":" splits to an empty array and lands here as a literal ":".
				mCommand = DefaultSoftKeyboard.INPUT_STRING;
				mString = st;
			}
		}
		
		 /**
	     * オーバーライド
	     * @param x 指が触れているx座標
	     * @param y 指が触れているy座標
	     * @return 当たり判定の結果
	     */
		@Override
		public boolean isInside(int x, int y) {
			// Tests the point 15 pixels lower, so the hit area sits 15 pixels above the drawn key;
			// getNearestKeys relies on this for the space key.
			return super.isInside(x, y+15);  
		}

		@Override
	    public void onPressed() {
	        super.onPressed();
	        mPressed = true;
	    }
	    @Override
	    public void onReleased(boolean inside) {
	        super.onReleased(inside);
	        mPressed = false;
	    }	    
	    
    	public static boolean getKeyPressflag(){
    		return mPressed;
    	}
	}	
	
	/**
	 * Affects only -213 and -211 keys built after the call.
	 */
	public static void setColorType(int type){
		mType = type;
	}
	/**
	 * These getters return the values left by parseKeyboardAttributes for this keyboard.
	 */
	public int getHoldTime(){
		return mHoldTime;
	}
	public int getStartTime(){
		return mStartTime;
	}
	public int getRepeatTime(){
		return mRepTime;
	}
	public double getFlickDo(){
		return mFlickDo;
	}
	
}
