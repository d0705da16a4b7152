/*
 * Text view whose font comes from the first attribute of R.styleable.SomeStyle in the layout,
 * matched by name to a Typefaces.FontType constant and applied through Typefaces.get.
 */
package com.jaltetec.ru;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
 
    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor. At run time the attribute must name a FontType constant
        // exactly, or valueOf throws.
        if (!isInEditMode()) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SomeStyle);
        String customFont = a.getString(0);
        
			Typefaces.FontType typeA = Typefaces.FontType.valueOf(customFont);
			
          setTypeface(Typefaces.get(context, typeA));
        }
    }
 
    public RobotoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public RobotoTextView(Context context) {
        this(context, null);
    }
}
