/*
 * A custom view that floods its whole canvas with color and draws the text upper-cased and centred
 * on it in the THIN typeface. Callers set the package-visible fields text, color, textSize and
 * colorText directly. text must be non-null before the first draw.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class DrawSquare extends View {

	
    Paint paint = new Paint();
    String text;
    int color;
	int textSize=0;
	int colorText=0;

    public DrawSquare(Context context) {
        super(context);
    }

    public DrawSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
// In the layout editor the view draws nothing of its own.
if (isInEditMode()) return;
        paint.setStyle(Style.FILL);
		paint.setTypeface(Typefaces.get(getContext(), Typefaces.FontType.THIN));
        paint.setAntiAlias(true);
        paint.setColor(color);
        float w = getWidth();
        float h = getHeight();
        canvas.drawPaint(paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The default text size is 0.85 of the width, and a positive textSize replaces it.
        float size = w * 0.85f;

		if (textSize > 0) size = textSize;

		// 0 означает, что цвет текста не задан
		if (colorText != 0)
			paint.setColor(colorText);

        paint.setTextSize(size);
        paint.setStyle(Style.FILL);
        canvas.drawText(text.toUpperCase(), w / 2, h / 2 + size / 3f, paint);
    }
	
}
