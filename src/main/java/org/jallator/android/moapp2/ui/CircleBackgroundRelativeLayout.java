/*
 * Lays out its children as a RelativeLayout but forces itself square and clips all child drawing
 * to an ellipse inscribed in its bounds, which is a circle once onMeasure has made width and
 * height equal.
 */
package org.jallator.android.moapp2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CircleBackgroundRelativeLayout extends RelativeLayout {

    public CircleBackgroundRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Software rendering lets the path clip in dispatchDraw take effect on
        // hardware-accelerated canvases that lack clipPath support.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // A fresh path is built on each draw so the clip follows the current size.
        final Path path = new Path();
        final int width = getWidth();
        final int height = getHeight();

        // corner radii equal to the full size clip the children to an ellipse
        path.addRoundRect(
                new RectF(0, 0, width, height), width, height, Path.Direction.CW
        );
        canvas.clipPath(path);

        super.dispatchDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Side length is the smaller spec size, e.g. 300 by 200 gives 200 by 200; the spec modes
        // are ignored.
        final int size = Math.min(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
        );

        // getLayoutParams must be non-null here, so the view needs a parent before it is measured.
        getLayoutParams().height = size;
        getLayoutParams().width = size;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        );

    }

}
