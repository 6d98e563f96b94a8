/*
 * A button that shrinks its text after each layout and each text change. It steps the size down
 * one pixel at a time until the text fits between the compound paddings, and it never grows the
 * size back.
 */
package com.selrorex.app.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Shrinks its text size until the text fits the width; callers set the largest size first.
 */
public final class ButtonAutoResizeText extends AppCompatButton {

    public ButtonAutoResizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is zero, so fitting waits for a real width.
        if (width <= 0) {
            return;
        }
        // The search measures with a copy, so the button's own paint stays unchanged.
        TextPaint paint = new TextPaint(getPaint());
        String text = getText().toString();
        float size = getTextSize();
        // From 48 px the loop tries 47, 46 and so on, until the text fits or the size reaches 1.
        while (size > 1f && paint.measureText(text) > width) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
