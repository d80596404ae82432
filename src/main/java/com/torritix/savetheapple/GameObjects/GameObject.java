/*
 * A sprite with pixel-level collision. setBitmap scales a drawable to a square of the given dp
 * size and records its outline, and the rect holds its on-screen bounds, which setPosition and
 * setDimensions keep in step with the bitmap. intersect first checks the bounding rectangles, then
 * looks for an outline pixel shared by both objects in screen coordinates.
 */
package com.torritix.savetheapple.GameObjects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.torritix.savetheapple.VolatileRect;

import java.util.HashMap;

public class GameObject {

    /**
     * Converts dp to pixels for the current display and truncates the result; for example, 70 dp
     * at density 2 gives 140 px.
     */
    static public int getSize(Context context, int size){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    private Context context;
    private Paint paint = new Paint();
    private VolatileRect rect;
    private volatile Bitmap bitmap;
    private volatile Bitmap originalBitmap;
    /**
     * Each key packs a pixel as x << 16 ^ y, with x in the high bits and y in the low 16 bits,
     * which holds while y stays below 65536. Every value is true.
     */
    private volatile HashMap<Integer, Boolean> bitmapOutline;

    public GameObject(Context context, int image, int size){
        this.context = context;
        setBitmap(image, size);

        rect = new VolatileRect();
    }

    private void updateBitmapOutline(){
        bitmapOutline = new HashMap<>();
        int lastPX;
        // Scans each column from top to bottom and keeps only the pixels where the value turns
        // from zero to non-zero or back. These are the top and bottom pixels of each opaque run.
        for (int i = 0; i < bitmap.getWidth(); ++i){
            lastPX = 0;
            for (int j = 0; j < bitmap.getHeight(); ++j){
                int currPX = bitmap.getPixel(i, j);
                int frameY = -1;

                if (currPX != 0 && lastPX == 0) {
                    frameY = j;
                } else if (currPX == 0 && lastPX != 0) {
                    // The bottom edge is the last non-zero pixel above the current one. A run that
                    // reaches the bottom row has no such pixel and records only its top.
                    frameY = j-1;
                }
                lastPX = currPX;

                if (frameY != -1){
                    bitmapOutline.put(i << 16 ^ frameY, true);
                }
            }
        }
    }

    public void setBitmap(int image, int size){
        // The drawable is scaled to a square with no filtering, and the outline is rebuilt from
        // the scaled bitmap.
        originalBitmap = Bitmap.createBitmap(((BitmapDrawable)ContextCompat.getDrawable(context, image)).getBitmap());
        bitmap = Bitmap.createScaledBitmap(originalBitmap, getSize(context, size), getSize(context, size), false);
        updateBitmapOutline();
    }

    public void draw(Canvas c){
        c.drawBitmap(bitmap, rect.left, rect.top, null);
        paint.setColor(Color.BLACK);
    }

    public VolatileRect getRect(){
        return rect;
    }

    public void setRect(int l, int t, int r, int b){
        rect.left = l;
        rect.top = t;
        rect.right = r;
        rect.bottom = b;
    }

    public void setDimensions(int size){
        // This size is in pixels, with no dp conversion. The rect keeps its top-left corner and
        // takes the new width and height.
        bitmap = Bitmap.createScaledBitmap(originalBitmap, size, size, false);
        rect.right = rect.left + width();
        rect.bottom = rect.top + height();
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void setPosition(int x, int y){
        setRect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
    }

    public boolean intersect(GameObject object){
        if (object.getRect().intersect(rect)){
            VolatileRect objectRect = object.getRect();
            HashMap<Integer, Boolean> objectOutline = object.getBitmapOutline();
            for (int pixel : bitmapOutline.keySet()){
                // Turns an outline key into a screen point. For example, key (3 << 16) ^ 7 on a
                // rect at (100, 50) gives (103, 57); inside an object at (90, 40) that is local
                // point (13, 17), which is looked up as (13 << 16) ^ 17.
                int currX = rect.left + (pixel >> 16);
                int currY = rect.top + (pixel & 0xFFFF);
                if (objectRect.contains(currX, currY)){
                    int pointX = currX - objectRect.left;
                    int pointY = currY - objectRect.top;
                    int point = pointX << 16 ^ pointY;
                    if (objectOutline.containsKey(point)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public int width(){
        return bitmap.getWidth();
    }

    public int height(){
        return bitmap.getHeight();
    }

    public HashMap<Integer, Boolean> getBitmapOutline(){
        return bitmapOutline;
    }
}
