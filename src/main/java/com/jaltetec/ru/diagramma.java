/*
 * Draws a ring chart of colored arcs, with either a summary of totals or one segment's percentage
 * in the middle. init must supply the arrays and size before the first draw. drawOnAll and
 * drawOnDiag then choose the center content and request a redraw. onDraw paints the outer arcs,
 * covers the center with the background color, and draws the chosen content on top.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

class diagramma extends View {

    /**
     * Per-segment start angles (from) and sweeps (dlina) in degrees, parallel to color. Each color
     * entry indexes mColors, the list of color resource names.
     */
    float[] dlina, from;
    int[] color;
    Resources res;
    String[] summaAll, valAll, mColors;
    int mRadius, mRadius2, mHeight, mWidth,mCenterX,mCenterY;
    Paint mPaint;
    Context ctx;
    RectF oval;
    float[] procent;
    /**
     * nom is the highlighted segment index, or -1 to show the totals list.
     */
    int kolvoAll, nom=-1;
    boolean mFirstDraw = true;

    public diagramma(Context context) {
        super(context);
        ctx=context;
        mPaint = new Paint();
        oval = new RectF();
        res = getResources();
        mColors = res.getStringArray(R.array.colors_array);

    }

    /**
     * Must be called before the view draws, because onDraw reads these arrays with no null checks.
     * summaAll and valAll must be the same length.
     */
    public void init(int[] color, float[] dlina, float[] from, float[] procent,
                     int width, int height, String[] summaAll, String[] valAll) {
        this.color = color;
        this.dlina = dlina;
        this.summaAll = summaAll;
        this.valAll = valAll;
        this.from = from;
        mWidth = width;
        mHeight = height;
        this.procent = procent;
        kolvoAll = summaAll.length;
        // For example, width 480 gives radius 210. onDraw then uses a ring stroke of 32, an inner
        // radius of 174 and a background disc of radius 185.
        mRadius = mWidth / 2 - 30;
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
    }

    public void drawOnAll() {
        nom=-1;
        invalidate();
    }
    public void drawOnDiag(int i) {
        nom=i;

        invalidate();

    }




    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn in the layout editor, where init has not been called.
        if (!this.isInEditMode()) {
            int col;
            mPaint.setTextAlign(Paint.Align.CENTER);

            mPaint.setStrokeWidth(mWidth / 15);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);
            for (int i = 0; i < color.length; i++) {
                oval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius,
                        mCenterY + mRadius);
                Log.e("asd", "color=" + color[i]);
                Log.e("asd", "color2=" + mColors[color[i]]);
                col = res.getColor(res.getIdentifier(
                        mColors[color[i]], "color",
                        ctx.getPackageName()));
                mPaint.setColor(col);

                canvas.drawArc(oval, from[i], dlina[i], false, mPaint);
            }


            // Highlight mode: the segment's percentage goes in the center, and its arc is redrawn
            // thinner on the inner radius.
            if (nom != -1) {
                // масштабируем
                mRadius2 = mRadius - mWidth / 13;

                mPaint.setAntiAlias(true);

                oval.set(mCenterX - mRadius2,
                        mCenterY - mRadius2,
                        mCenterX + mRadius2,
                        mCenterY + mRadius2);
                col=res.getColor(R.color.fon);
                mPaint.setColor(col);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX, mCenterY, mRadius2 + mWidth / 42,
                        mPaint);

                col = res.getColor(res.getIdentifier(
                        mColors[color[nom]], "color",
                        ctx.getPackageName()));
                mPaint.setColor(col);
                mPaint.setStrokeWidth(mWidth / 90);
                mPaint.setTextSize(mWidth / 5);
                mPaint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.THIN));
                mPaint.setStyle(Paint.Style.FILL);
                // One decimal in the default locale: 12.345 becomes "12.3%".
                String ss=String.format("%.1f", procent[nom]);
                canvas.drawText(ss + "%",
                        mCenterX , mCenterY + mWidth / 15, mPaint);
                mPaint.setStrokeWidth(mWidth / 40);
                mPaint.setStyle(Paint.Style.STROKE);

                oval.set(mCenterX - mRadius2, mCenterY - mRadius2,
                        mCenterX + mRadius2,
                        mCenterY + mRadius2);

                canvas.drawArc(oval, from[nom], dlina[nom], false, mPaint);

            } else {

                // масштабируем
                mRadius2 = mRadius - mWidth / 13;

                mPaint.setAntiAlias(true);

                oval.set(mCenterX - mRadius2,
                        mCenterY - mRadius2,
                        mCenterX + mRadius2,
                        mCenterY + mRadius2);
                // Totals mode: a header line, then one "sum currency" line per entry, centered
                // vertically as a block.
                col=res.getColor(R.color.fon);
                mPaint.setColor(col);
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX, mCenterY, mRadius2 + mWidth / 42,
                        mPaint);

                mPaint.setStrokeWidth(mWidth / 90);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setStyle(Paint.Style.FILL);
                int mHeightSym = mWidth / 9;
                int mOtstup = mHeightSym / 4;
                // Half the block height. Width 450 gives mHeightSym 50, mOtstup 12, and with two
                // entries smesh (3*62)/2=93. The header then sits at centerY-69, and the lines at
                // centerY+8 and centerY+70.
                int smesh = ((kolvoAll + 1) * (mHeightSym + mOtstup)) / 2;

                mPaint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.REGULAR));
                mPaint.setTextSize(mWidth / 11f);
                mPaint.setColor(res.getColor(R.color.primary_bg800));
                String ss=res.getString(R.string.sum_all_otchet);
                canvas.drawText(ss,
                        mCenterX, mCenterY - smesh + mOtstup * 2, mPaint);
                mPaint.setColor(res.getColor(R.color.Black));

                mPaint.setTypeface(Typefaces.get(ctx, Typefaces.FontType.THIN));
                mPaint.setTextSize(mWidth / 9f);
                for (int i = 0; i < kolvoAll; i++) {
                    // Sums longer than 7 characters get a smaller font so they fit inside the
                    // ring.
                    if (summaAll[i].length()>7)
                        mPaint.setTextSize(mWidth / 10f);
                    else
                        mPaint.setTextSize(mWidth / 9f);
                    ss=summaAll[i] + " " + valAll[i];
                    canvas.drawText(ss, mCenterX, mCenterY - smesh +
                                    (i + 2) * mHeightSym + 1 + i * mOtstup,
                            mPaint);
                }

            }
            }

        }



}
