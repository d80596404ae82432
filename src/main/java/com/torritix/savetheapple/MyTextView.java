/*
 * A TextView that draws its text filled and then again as a black outline on top, in a font loaded
 * from assets once and shared by every instance. onDraw changes the text color for the outline
 * pass, so invalidate is suppressed during those color changes to keep drawing from scheduling
 * another redraw.
 */
package com.torritix.savetheapple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class MyTextView extends TextView {
    public final static String fontFile = "fonts/KomikaTitle-Paint.ttf";
    public static Typeface myTypeface;
    public static float strokeWidth;
    private boolean shouldInvalidate = true;

    public MyTextView(Context context) {
        super(context);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The first instance sets the static typeface and the stroke width, which is 3 dp converted to
     * pixels for that display; later instances reuse both.
     */
    private void init() {
        if (myTypeface == null) {
            myTypeface = Typeface.createFromAsset(getContext().getAssets(), fontFile);
            strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
        }
        setTypeface(myTypeface);
    }

    @Override
    public void invalidate() {
        if(shouldInvalidate) {
            super.invalidate();
        }
    }

    @Override
    public void setTextColor(int color) {
        shouldInvalidate = false;
        super.setTextColor(color);
        shouldInvalidate = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        //Stroke the text
        TextPaint paint= getPaint();
        // Saves the color so it can be restored after the black stroke pass; the style goes back
        // to FILL so the next draw starts with a filled pass.
        int color = this.getCurrentTextColor();
        paint.setStyle(Paint.Style.STROKE);
        setTextColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        super.onDraw(canvas);
        setTextColor(color);
        paint.setStyle(Paint.Style.FILL);

    }
}
