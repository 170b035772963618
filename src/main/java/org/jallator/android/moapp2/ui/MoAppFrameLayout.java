/*
 * Frame layout exposing its horizontal position as a fraction of its own width.
 */
package org.jallator.android.moapp2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoAppFrameLayout extends FrameLayout {
    public MoAppFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getXFraction() {
        return this.getX() / this.getWidth();
    }

    /**
     * Fraction 0.5 at width 400 puts x at 200; a zero width makes the getter's float division
     * non-finite.
     */
    public void setXFraction(float xFraction) {
        this.setX(this.getWidth() * xFraction);
    }
}
