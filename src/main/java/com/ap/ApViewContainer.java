/*
 * BaseView subclass whose only constructor paints a translucent black background, alpha 0x88 of
 * 0xFF, over its area.
 */
package com.ap;

import android.content.Context;
import android.graphics.Color;

public class ApViewContainer extends BaseView{
    public ApViewContainer(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#88000000"));
    }
    protected void setOnExternalAppOpenListener(final Runnable onExternalAppOpen){

    }
}
