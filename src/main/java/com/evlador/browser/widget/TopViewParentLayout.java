/*
 * Calls Controller.restoreState on each ACTION_DOWN inside this layout, before the event reaches
 * any child, and then dispatches normally without changing the result.
 */
package com.evlador.browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evlador.browser.controller.Controller;

public class TopViewParentLayout extends RelativeLayout{

    public TopViewParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

    public TopViewParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

    public TopViewParentLayout(Context context) {
        super(context);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Only the first finger's down matches. Moves, ups and additional pointers pass straight
		// through to normal dispatch.
		switch(ev.getAction()){
			
			case MotionEvent.ACTION_DOWN:
                Controller.getInstance().restoreState();
				break;
		}
        return super.dispatchTouchEvent(ev);
	}

}
