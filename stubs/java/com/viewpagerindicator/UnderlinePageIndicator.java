// Stand-in for the ViewPagerIndicator library's com.viewpagerindicator.UnderlinePageIndicator: a plain View. Its
// only user, GNTabViewPageIndicator, calls the constructors alone and is placed in no layout.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View {

    public UnderlinePageIndicator(Context context) {
        super(context);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
