/*
 * Draws a close button: a filled circle whose radius is 40% of the width, then a white cross. The
 * cross is one horizontal line drawn twice under canvas rotations around the centre.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.obrivio.impl.AdConstants;

public class AdCloseView extends View {
    private Paint paint;

    public AdCloseView(Context context) {
        super(context);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.parseColor(AdConstants.CLOSE_CIRCLE_COLOR));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() * 4 / 10, paint);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(4);

        canvas.save();
        // The pivot uses getWidth()/2 for both axes, so the cross lines up with the circle's
        // centre only in a square view.
        canvas.rotate(45, getWidth() / 2, getWidth() / 2);
        canvas.drawLine(getWidth() * 25 / 100, getHeight() / 2, getWidth() * 75 / 100, getHeight() / 2, paint);
        // Rotations accumulate, so the second line sits at 45 + 90 = 135 degrees. restore undoes
        // both.
        canvas.rotate(90, getWidth() / 2, getWidth() / 2);
        canvas.drawLine(getWidth() * 25 / 100, getHeight() / 2, getWidth() * 75 / 100, getHeight() / 2, paint);

        canvas.restore();
    }
}
