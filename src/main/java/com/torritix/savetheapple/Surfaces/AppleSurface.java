/*
 * Transparent surface that draws the player's apple and lets one finger drag it. A touch down
 * inside the apple records the finger's offset within the apple and its pointer id. Moves then
 * place the apple so that offset stays fixed, adjusted by ranges built in surfaceCreated, and
 * redraw. The apple's movement is turned off once it meets the enemy fruit while the timer is not
 * zero. The position is saved to preferences by save(), read once by restore() in the constructor
 * and used up by the first reset().
 */
package com.torritix.savetheapple.Surfaces;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.GameObjects.Apple;
import com.torritix.savetheapple.Logger;
import com.torritix.savetheapple.VolatileRect;

public class AppleSurface extends SurfaceView implements SurfaceHolder.Callback {
    private Apple apple;
    private Paint paint;
    private MainGame mainGame;
    private int id;
    private boolean active;
    private Point fingerLocation;
    /**
     * Null until surfaceCreated, since they need the surface size; they span the positions the
     * apple's top-left corner can take.
     */
    private Range rangeX, rangeY;
    /**
     * Last position drawn, so move() can skip redrawing an unchanged position.
     */
    private float lastX, lastY;
    private SharedPreferences preferences;
    /**
     * Saved position waiting for the next reset(), which zeroes it after use.
     */
    private int x, y;

    public AppleSurface(MainGame context) {
        super(context);
        paint = new Paint();
        preferences = context.getPreferences();
        mainGame = context;
        SurfaceHolder mHolder = getHolder();
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        mHolder.addCallback(this);
        setZOrderMediaOverlay(true);
        apple = new Apple(context, 90);
        fingerLocation = new Point();
        // Must precede reset() so the first placement uses the restored position.
        restore();
        reset();
    }

    public void save() {

        if (apple != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("restoreApple", true);
            editor.putInt("appleX", apple.getRect().getX());
            editor.putInt("appleY", apple.getRect().getY());
            editor.apply();

        }

    }

    private void restore() {
        if (preferences.getBoolean("restoreApple", false)) {
            x = preferences.getInt("appleX", 0);
            y = preferences.getInt("appleY", 0);
            // The flag is cleared at once, so a saved position is used for one restore only.
            preferences.edit().putBoolean("restoreApple", false).apply();
        } else {
            x = 0;
            y = 0;
        }
    }

    public void clearSaved() {
        preferences.edit().putBoolean("restoreApple", false).apply();
    }

    public void reset() {
        apple.setMoving(true);
        apple.reset(x, y);
        x = 0;
        y = 0;
        // Drawing waits for the surface; before surfaceCreated the apple is only placed.
        if (active) draw();

    }

    public Apple getApple() {
        return apple;
    }

    public void move(float x, float y) {
        // Compared as floats, so a move that changes neither coordinate costs no canvas lock.
        if (x == lastX && y == lastY) return;
        lastX = x;
        lastY = y;

        apple.setPosition((int) x, (int) y);
        draw();

    }

    public void hit() {
        apple.hit();
        draw();
    }

    public void draw() {
        Canvas mSurfaceCanvas = getHolder().lockCanvas();
        // lockCanvas yields null while no surface exists, and then nothing is drawn.
        if (mSurfaceCanvas != null) {
            mSurfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            mSurfaceCanvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            apple.draw(mSurfaceCanvas);
            getHolder().unlockCanvasAndPost(mSurfaceCanvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        draw();
        active = true;
        // Example: with a 1080-pixel-wide surface and a 200-pixel-wide apple, rangeX runs from 0
        // to 880.
        rangeX = new Range(0, getWidth() - apple.getRect().width());
        rangeY = new Range(0, getHeight() - apple.getRect().height());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Logger.log("Surface destroyed!");

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Returning false for a down event outside the apple means the rest of that gesture is not
        // delivered to this view, so moves only arrive after a grab.
        if (apple.canMove() && !mainGame.getTimer().isPaused()) {

            VolatileRect appleRect = apple.getRect();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (appleRect.contains((int) event.getX(), (int) event.getY())) {

                        // Example: a touch at (150, 320) on an apple whose corner is at (100, 300)
                        // stores offset (50, 20), and a later move to (400, 500) places the corner
                        // at (350, 480) before the range step.
                        fingerLocation.x = (int) (event.getX() - appleRect.left);
                        fingerLocation.y = (int) (event.getY() - appleRect.top);
                        id = event.getPointerId(0);
                        handled = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only the pointer that grabbed the apple can drag it.
                    if (id == event.getPointerId(0)) {
                        float y = rangeY.getInRange((int) event.getY() - fingerLocation.y);
                        float x = rangeX.getInRange((int) event.getX() - fingerLocation.x);

                        move(x, y);

                        if ((!mainGame.getTimer().isZero()) && (apple.intersect(mainGame.getEnemyFruit())))
                            apple.setMoving(false);

                    }
                    break;
            }
        }

        return handled;
    }


}
