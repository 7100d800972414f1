/*
 * Alternates one corner pixel between two colours, each with alpha 1 of 255, so each draw differs
 * from the last yet stays all but invisible.
 */
package com.renvonor.common.pushlive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The overlay kept on top while the screen is broadcast: one pixel that changes on every
 * redraw, so the mirrored screen never stands still and the encoder keeps sending frames.
 */
public class VideoWindow extends FrameLayout {
    private final Paint paint = new Paint();
    private boolean odd;

    public VideoWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // A layout skips onDraw until told that it draws
    public void inflateSurfaceView() {
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Flipped before the colour is chosen, so the first draw uses 0x01000000.
        odd = !odd;
        paint.setColor(odd ? 0x01000000 : 0x01FFFFFF);
        canvas.drawPoint(0, 0, paint);
    }
}
