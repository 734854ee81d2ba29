/*
 * FrameLayout that lays out children as usual but overrides onDraw to paint nothing of its own.
 */
package com.obtelix.net.aiuopenwnn;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FL extends FrameLayout{
	
	public FL (Context context, AttributeSet attrs){
		super(context, attrs);

	}
	public FL (Context context){
		super(context);

	}
	@Override
	protected void onDraw (Canvas canvas) {
		// Draws nothing itself.
	}

}
