/*
 * Draws a small label centred on a solid background colour, which the banner layouts use as a
 * corner badge. onSizeChanged records the view's bounds and onDraw reads them, so drawing depends
 * on a size having been assigned first.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obrivio.impl.AdConstants;

public class AdChoicesView extends View {
    private Paint paint;

    public AdChoicesView(Context context) {
        this(context, null);
    }

    public AdChoicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdChoicesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // onDraw switches the paint to white before drawing the text, so this colour is replaced
        // on the first draw.
        paint.setColor(Color.parseColor(AdConstants.AD_CHOICES_PAINT_COLOR));
    }

    private Rect mBounds;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // mBounds stays null until this runs, and onDraw reads it without a check.
        mBounds = new Rect(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float textSize = 6;
        // 6 sp is converted to pixels with the current display metrics on every draw.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the text vertically: fm.top is negative, so with a height of 30, top -10 and
        // bottom 3, the baseline is (30 - 3 + 10) / 2 = 18.
        int baseline = (mBounds.bottom + mBounds.top - fm.bottom - fm.top) / 2;

        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawColor(Color.parseColor(AdConstants.AD_CHOICES_BACKGROUND_COLOR));
        paint.setColor(Color.WHITE);
        canvas.drawText(AdConstants.AD_CHOICES_TEXT, mBounds.centerX(), baseline, paint);
    }
}
