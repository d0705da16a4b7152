package com.jaltetec.ru;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

/**
 * Colour swatch: fills a circle in the middle of its area with color.
 */
public class DrawColor extends View {

    Paint paint = new Paint();
    int color;

    public DrawColor(Context context) {
        super(context);
    }

    public DrawColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        float w = getWidth();
        float h = getHeight();
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
    }
}
