/*
 * Draws one line of text in a random bold colour and size, slides it from the right edge of a play
 * area to just past the left edge, then removes itself from its parent. init picks the size,
 * colour and vertical position once per view. The first onDraw measures the text, widens the view
 * and starts the animation. Later draws use the view's current x and keep the widened width.
 */
package com.renvonor.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.renvonor.util.Logger;

import java.util.Random;

public class BarrageView extends TextView {
    private Paint paint = new Paint(); // 画笔用来控制文本的颜色，大小等信息
    private Random random = new Random(); // 用来设置画笔的颜色值
    private int size = 30; // 弹幕文本的大小...
    private int posX = 0; // 弹幕在X轴上的位置
    private int posY = size; // 弹幕在Y轴上的位置
    /**
     * Stays false until the first onDraw, which is the only draw that starts the animation.
     */
    private boolean inited = false;
    private int maxWidth;// max width in pixel
    private int fromHeight; // from Height in pixel
    private int toHeight; // to  Height in pixel

    private ViewGroup.LayoutParams lp;

    private static final int SIZE_MIN = 40;
    private static final int SIZE_MAX = 80;
    private static final int DURATION = 6000;

    public BarrageView(Context context){
        super(context);
        // With no play area given, the text flies across the whole screen.
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        // fromHeight stays at its default 0 here, so the text may be placed from the top of the
        // screen.
        toHeight = getResources().getDisplayMetrics().heightPixels;
        init();
    }

    public BarrageView(final Context context, final int maxWidth, final int fromHeight, final int toHeight){
        super(context);
        Logger.d("init... maxWidth: " + maxWidth + ", fromHeight: " + fromHeight + ", toHeight: " + toHeight);
        this.maxWidth = maxWidth;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
        init();
    }

    public BarrageView(Context context, AttributeSet attrs){
        super(context, attrs);
        maxWidth = getResources().getDisplayMetrics().widthPixels;
        toHeight = getResources().getDisplayMetrics().heightPixels;
        init();
    }

    protected void init(){
        // nextInt(SIZE_MIN) returns 0 to 39, so size runs from 40 to 79.
        size = random.nextInt(SIZE_MIN) + SIZE_MIN;
        paint.setTextSize(size); // 设置textsize
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        // The text starts at the right edge of the play area.
        posX = maxWidth;
        // toHeight - size - fromHeight must be positive or nextInt throws. For example, size 50,
        // fromHeight 100 and toHeight 700 give nextInt(550), so posY is (150 + 0..549) / 2, which
        // is 75 to 349.
        posY = (size + fromHeight + random.nextInt(toHeight - size - fromHeight)) / 2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (inited == true) {
            // Later passes draw at the view's current x and reset the width to maxWidth plus the
            // measured text width.
            canvas.drawText(this.getText().toString(), this.getX(), posY, paint);
            float fontWidth = paint.measureText(this.getText().toString());
            lp = this.getLayoutParams();
            lp.width = (int) (maxWidth + fontWidth);
            this.setLayoutParams(lp);
        } else {
            inited = true;
            canvas.drawText(this.getText().toString(), posX, posY, paint);
            float fontWidth = paint.measureText(this.getText().toString());
            // The view is widened to the play area plus the text so the whole string stays visible
            // while it slides.
            this.setWidth((int) (maxWidth + fontWidth));

            // The animation runs from posX to minus the text width, so the last character clears
            // the left edge; from-y equals to-y, so there is no vertical motion.
            Animation animation = new TranslateAnimation(posX, -fontWidth, posY, posY);
            // The duration scales with the distance, so the speed stays at maxWidth pixels per
            // 6000 ms. For example, maxWidth 1080 and text 270 px give 6000 * 1350 / 1080 = 7500
            // ms. maxWidth must be nonzero.
            animation.setDuration(DURATION * ((long) (maxWidth + fontWidth)) / maxWidth);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.d("Text {" + BarrageView.this.getText() + "} moved out.");
					/* 动画结束后将自己从父窗口中移除 */

                    if (BarrageView.this != null){
                        if (BarrageView.this.getParent() != null){
                            // The view removes itself only while it is still attached and visible.
                            if (BarrageView.this.getVisibility() == VISIBLE){
                                ((ViewGroup) BarrageView.this.getParent()).removeView(BarrageView.this);
                            }
                        }

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

            });
            this.startAnimation(animation);

        }

    }
}
