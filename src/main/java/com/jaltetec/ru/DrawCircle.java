/*
 * A custom view that fills a circle with a color and draws text over it in one of three layouts.
 * setColorAndText and setColorAndDoubleText store the content and call invalidate. onDraw picks
 * the layout from doubleText first, then longText, then the plain case. corner adds an outline
 * ring, and mFont picks the typeface. All geometry scales from the view width, and the circle's
 * vertical centre is also w/2, so the circle sits in the top square of the view.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawCircle extends View {
    /**
     * textSize 0 means the size is derived from the width, and color is set by each constructor.
     */
    int color,textSize = 0;
    int colorText =  getResources().getColor(R.color.White);
    int colorCorner =  getResources().getColor(R.color.Gray2);
    String text = "?";
    boolean longText = false;
    float size = 50;
    /**
     * A value of 1 selects LIGHT and 2 selects REGULAR, and any other value falls back to THIN.
     */
    int mFont = 0;
    boolean corner=false;
    boolean doubleText=false;
    CharSequence symbolFirst,symbolSecond;

    Paint paint = new Paint();
    Path path= new Path();

    public DrawCircle(Context context) {
        super(context, null);
        color = getResources().getColor(R.color.Green2);
    }

    public DrawCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = getResources().getColor(R.color.Green2);
    }


    public void setColorAndText(int c, String t) {
        color = c;
        text = t;
        doubleText=false;
        invalidate();
    }

    public void setColorAndDoubleText(int c, CharSequence sFirst, CharSequence sSecond) {
        color = c;
        doubleText=true;
        symbolFirst=sFirst;
        symbolSecond=sSecond;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // In the layout editor the Typefaces lookup is skipped, and the paint keeps its previous
        // typeface.
        if (!isInEditMode()) {
            switch (mFont) {
                case 1:
                    paint.setTypeface(Typefaces.get(getContext(), Typefaces.FontType.LIGHT));
                    break;
                case 2:
                    paint.setTypeface(Typefaces.get(getContext(), Typefaces.FontType.REGULAR));
                    break;
                default:
                    paint.setTypeface(Typefaces.get(getContext(), Typefaces.FontType.THIN));
                    break;
            }
        }

		paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(color);
        float w = getWidth();
        float h = getHeight();
		// The radius leaves a margin of w/75 that the corner ring's stroke fills. For example,
		// with w=150 the centre is at 75 and the radius is 73.
		canvas.drawCircle(w / 2, w / 2, w / 2 - (w / 75), paint);
		if (corner) {
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth((w / 75));
			paint.setColor(colorCorner);
			canvas.drawCircle(w / 2, w / 2, w / 2 - (w / 75), paint);
		}

        paint.setColor(colorText);
        // This resets the stroke width that the corner ring widened.
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);

        // два символа через косую черту
        if (doubleText) {
			// With w=h=160, size is about 53. The first symbol's baseline is h/2, since the two
			// size/3 terms cancel, and the second symbol's baseline is h/2+2size/3. The slash runs
			// from (100,28) to (60,132).
			size = w / 3f;
			paint.setTextSize(size);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawText(symbolFirst.toString(), (w / 4f + w / 15), h / 2f +  size/3f - size/3f, paint);
            path.reset();
            path.moveTo(w/2f+w/8,h/40f*7);
            path.lineTo(w/2f-w/8,h - h/40f*7);
            canvas.drawPath(path, paint);
			canvas.drawText(symbolSecond.toString(), (w / 4 * 3 - w / 15), h / 2 + size / 3f + size/3f, paint);
		} else if (longText) {
            size = w * 0.3f;
            Rect rect = new Rect();
			float wMax= w - w / 3f;

            paint.setTextSize(size);
            paint.getTextBounds(text, 0, text.length(), rect);

			// The text is measured at 0.3w and then scaled linearly so that its width matches
			// wMax. For example, with w=150 the size is 45 and wMax is 100, so a 90px-wide text
			// becomes 100/90*45=50.
			size = (wMax / rect.width()) * size;
            paint.setTextSize(size);
			canvas.drawText(text, w / 2, h / 2 + size / 3, paint);

        } else {
            size = w * 0.75f;
            // A positive textSize overrides the default of 0.75 of the width, and a baseline of
            // h/2+size/3 roughly centres the glyphs vertically.
            if (textSize > 0) size = textSize;
            paint.setTextSize(size);
            paint.setStyle(Style.FILL);
			canvas.drawText(text, w / 2, h / 2 + size / 3, paint);
        }
    }
}
