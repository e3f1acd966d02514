/*
 * Measures and draws a text label turned a quarter-turn counter-clockwise, so it reads bottom to
 * top. onMeasure lets the superclass measure the text laid out horizontally, then swaps width and
 * height and keeps the swapped values in fields. onDraw uses those fields to rotate the canvas and
 * centre the baseline, drawing the text itself instead of calling the superclass.
 */
package com.pelsanix.consumer.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Text label that draws its text rotated vertically
 */

public class VerticalTextView extends AppCompatTextView {

    private int mHeight;
    private int mWidth;
    private final Rect mBounds = new Rect();

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width and height are swapped: a label measured 200 wide by 40 tall takes 40 by 200.
        mHeight = getMeasuredWidth();
        mWidth = getMeasuredHeight();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.save();

        // Moves the origin to the bottom-right corner; after rotate(-90) the x axis points up and
        // the y axis points right, so text runs upward from the bottom.
        canvas.translate(mWidth, mHeight);
        canvas.rotate(-90);

        final TextPaint paint = getPaint();
        // Only the default text colour is used; colours for pressed or other states are not
        // applied.
        paint.setColor(getTextColors().getDefaultColor());
        final String text = text();
        paint.getTextBounds(text, 0, text.length(), mBounds);
        // The baseline offset (text height - width) / 2 is negative, moving it left from the right
        // edge: width 40 and text height 20 give -10, so the baseline sits at x 30.
        canvas.drawText(text, getCompoundPaddingLeft(), (mBounds.height() - mWidth) / 2, paint);

        // Restores the canvas so the rotation does not affect later drawing.
        canvas.restore();
    }

    private String text() {
        return super.getText().toString();
    }
}
