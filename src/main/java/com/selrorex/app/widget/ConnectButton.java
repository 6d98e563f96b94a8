/*
 * A switch that draws bold upper-case OFF and ON labels inside its track on either side of the
 * thumb, so the labels slide with it and are clipped at the track border. init builds both text
 * layouts once; onDraw asks the parent to draw the switch, then reads the track and thumb bounds
 * and hands them to onDrawOff and onDrawOn in turn. setChecked recolours both labels, so they
 * always share one colour picked by the checked state.
 */
package com.selrorex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.selrorex.app.R;

public final class ConnectButton extends SwitchCompat {

    private int colorOn;
    private int colorOff;
    private Layout textOn;
    private Layout textOff;
    private float borderSize;
    /**
     * Reused by both draw helpers as the clip rectangle, so drawing allocates no Rect.
     */
    private final Rect tempRect = new Rect();

    public ConnectButton(Context context) {
        super(context);
        init(context);
    }

    public ConnectButton(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConnectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private Layout makeLayout(CharSequence text, TextPaint paint) {
        // Width is the text's single-line width rounded up, so the layout fits the label on one
        // line.
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, true);
    }

    void init(@NonNull Context context) {
        // Both labels take colorOn when checked and colorOff otherwise.
        colorOff = context.getResources().getColor(R.color.btn_connect_text_off);
        colorOn = context.getResources().getColor(R.color.btn_connect_text_on);

        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f,
                context.getResources().getDisplayMetrics());

        TextPaint paintOff = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintOff.setTextSize(textSize);
        paintOff.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintOff.setColor(isChecked() ? colorOn : colorOff);
        textOff = makeLayout(getResources().getString(R.string.off).toUpperCase(), paintOff);

        TextPaint paintOn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paintOn.setTextSize(textSize);
        paintOn.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintOn.setColor(isChecked() ? colorOn : colorOff);
        textOn = makeLayout(getResources().getString(R.string.on).toUpperCase(), paintOn);

        borderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int saveCount = canvas.save();

        Rect trackRect = getTrackDrawable().getBounds();
        Rect thumbRect = getThumbDrawable().getBounds();

        onDrawOff(canvas, trackRect, thumbRect);

        // restore state
        canvas.restoreToCount(saveCount);
        // Restoring and saving again makes the ON label start from the untranslated, unclipped
        // canvas rather than from the OFF label's translate and clip.
        canvas.save();

        onDrawOn(canvas, trackRect, thumbRect);

        // restore state
        canvas.restoreToCount(saveCount);
    }

    protected void onDrawOff(Canvas canvas, Rect trackRect, Rect thumbRect) {
        // middle align
        float fx = thumbRect.right + (trackRect.width() - thumbRect.width() - textOff.getWidth()) / 2;
        canvas.translate(fx,(trackRect.height() - textOff.getHeight()) / 2);

        int clipRight = textOff.getWidth();
        // With the thumb at the right end the label starts past the track, so its right clip edge
        // goes negative and the clamp below hides it entirely.
        if(clipRight + fx > trackRect.right - borderSize) {
            clipRight = trackRect.right - (int) (borderSize + fx);
        }
        if(clipRight < 0)
            clipRight = 0;

        // clip the layout
        tempRect.set(0, 0, clipRight, textOff.getHeight());
        canvas.clipRect(tempRect);
        textOff.draw(canvas);
    }

    protected void onDrawOn(Canvas canvas, Rect trackRect, Rect thumbRect) {
        // middle align
        float fx = (thumbRect.left) - (textOn.getWidth() + (trackRect.width() - thumbRect.width() - textOn.getWidth()) / 2);
        canvas.translate(fx, (trackRect.height() - textOn.getHeight()) / 2);

        int clipLeft = 0;
        // Cuts off whatever part of the label lies left of the track's inner border; with the
        // thumb at the left, fx = -80 makes clipLeft exceed the width and the clamp below hides
        // it.
        if(fx < trackRect.left + borderSize) {
            clipLeft = trackRect.left + (int) (borderSize - fx);
        }

        if(clipLeft > textOn.getWidth())
            clipLeft = textOn.getWidth();

        // clip the layout
        tempRect.set(clipLeft, 0, textOn.getWidth(), textOn.getHeight());
        canvas.clipRect(tempRect);
        textOn.draw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        // The layouts are null if this runs before init has built them.
        if(textOff != null && textOff.getPaint() != null) {
            textOff.getPaint().setColor(checked ? colorOn : colorOff);
        }

        if(textOn != null && textOn.getPaint() != null) {
            textOn.getPaint().setColor(checked ? colorOn : colorOff);
        }

        super.setChecked(checked);
    }
}
