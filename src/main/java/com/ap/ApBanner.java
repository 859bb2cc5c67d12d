/*
 * Banner view built on BaseView whose three constructors each end by calling init, so any way of
 * creating it leaves it sized to its content and centered in a RelativeLayout parent.
 */
package com.ap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicBoolean;

public class ApBanner extends BaseView{
    public ApBanner(Context context) {
        super(context);
        init();
    }

    public ApBanner(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public ApBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init();
    }

    public void setEventsListener(EventsListener listener){

    }

    public void setSize(int width, int height){

    }

    private AtomicBoolean isViewAddedToContainer = new AtomicBoolean(false);

    /**
     * Runs after the superclass constructor in each constructor, so these params replace whatever
     * layout params were set before; both width and height wrap the content.
     */
    private void init(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centering applies only while the parent is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        setLayoutParams(params);
    }
}
