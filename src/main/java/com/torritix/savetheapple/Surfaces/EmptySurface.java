/*
 * Opaque backing surface that paints a full-screen background image and covers it with a faint
 * grid of the current level's enemy image. The background is scaled once to the display size in
 * the constructor. setTileBackGround stores the level and repaints, and levels past the end of
 * EnemyFruit.enemies show the apple image instead.
 */
package com.torritix.savetheapple.Surfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.R;

public class EmptySurface extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap background;
    private int level;
    private Paint paint;

    public EmptySurface(Context context) {
        super(context);
        SurfaceHolder mHolder = getHolder();
        setZOrderMediaOverlay(true);
        mHolder.setFormat(PixelFormat.OPAQUE);
        mHolder.addCallback(this);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        background = getBitmap(R.drawable.background_image, displayMetrics.widthPixels, displayMetrics.heightPixels);
        paint = new Paint();
        // Alpha 50 of 255 keeps the tiles faint; the background itself is drawn with no paint, so
        // it stays fully opaque.
        paint.setAlpha(50);
    }

    protected void draw() {
        int image;
        if (level < EnemyFruit.enemies.length)
            image = EnemyFruit.enemies[level];
        else
            image = R.drawable.apple;

        Canvas mSurfaceCanvas = getHolder().lockCanvas();

        if (mSurfaceCanvas != null) {
            // Rescaled on each draw to a fifth of the width and an eighth of the height: a 1080 by
            // 1920 surface gives 216 by 240 tiles, x at 0 to 864 gives five columns, and y at 0 to
            // 1920 gives nine rows.
            Bitmap tile = getBitmap(image, getWidth() / 5, getHeight() / 8);

            mSurfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            mSurfaceCanvas.drawBitmap(background, 0, 0, null);

            // Tile the translucent character image over the whole surface.
            for (int x, y = 0; y <= getHeight(); y += tile.getHeight()) {
                for (x = 0; x < getWidth(); x += tile.getWidth())
                    mSurfaceCanvas.drawBitmap(tile, x, y, paint);

            }
            getHolder().unlockCanvasAndPost(mSurfaceCanvas);
        }
    }

    public void setTileBackGround(int level) {
        this.level = level;
        draw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private Bitmap getBitmap(int drawable, int width, int height) {
        // The cast requires each resource to be a bitmap drawable; scaling with filtering off
        // picks nearest pixels.
        Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(getContext(), drawable)).getBitmap();
        return Bitmap.createScaledBitmap(b, width, height, false);
    }


}
