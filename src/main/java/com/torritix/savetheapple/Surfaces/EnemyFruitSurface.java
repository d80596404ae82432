/*
 * Transparent surface that draws the enemy fruit and runs its game loop on an executor thread
 * started from the constructor. The loop waits on surfaceAvailable, which the surface callbacks
 * set and clear, then places the fruit with reset() and draws it. Each pass then waits for the
 * surface and an active timer, draws, sleeps, and asks GameProcessEnemySide whether the game is
 * over, the level is done, or the fruit needs a new position. Like the apple, the position is
 * saved to preferences and restored once.
 */
package com.torritix.savetheapple.Surfaces;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.BlockingBoolean;
import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.GameProcessEnemySide;
import com.torritix.savetheapple.Timer;

public class EnemyFruitSurface extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private volatile EnemyFruit enemyFruit;
    private MainGame mainGame;
    private BlockingBoolean surfaceAvailable;
    private int x, y;
    /**
     * True while a restored position waits to be used by reset().
     */
    private boolean isOldGame;
    private SharedPreferences preferences;

    public EnemyFruitSurface(MainGame context) {
        super(context);
        mainGame = context;
        enemyFruit = new EnemyFruit(context);
        preferences = context.getPreferences();
        restore();
        surfaceAvailable = new BlockingBoolean(false);
        setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        // Started before the surface exists; run() first waits on surfaceAvailable.
        MainGame.getExecutorService().execute(this);


    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("restoreEnemy", true);
        editor.putInt("enemyX", enemyFruit.getRect().getX());
        editor.putInt("enemyY", enemyFruit.getRect().getY());
        editor.apply();

    }

    public void clearSaved() {
        preferences.edit().putBoolean("restoreEnemy", false).apply();
    }

    private void restore() {

        if (preferences.getBoolean("restoreEnemy", false)) {
            // The -1 defaults only apply if the keys are missing despite the flag being set.
            x = preferences.getInt("enemyX", -1);
            y = preferences.getInt("enemyY", -1);
            preferences.edit().putBoolean("restoreEnemy", false).apply();

            isOldGame = true;
        } else isOldGame = false;
    }


    /**
     * A new game puts the fruit in the bottom-right corner: a 1080 by 1920 surface and a 150 by
     * 150 fruit give (930, 1770); a restored position is used once, then isOldGame is cleared.
     */
    public void reset() {
        if (!isOldGame) {
            enemyFruit.setPosition(getWidth() - enemyFruit.width(), getHeight() - enemyFruit.height());
        } else {
            enemyFruit.setPosition(x, y);
            isOldGame = false;
        }
    }

    public EnemyFruit getEnemyFruit() {
        return enemyFruit;
    }

    /**
     * Synchronized so that draw calls on this instance do not overlap between locking and posting
     * the canvas.
     */
    public synchronized void draw() {
        Canvas mSurfaceCanvas = getHolder().lockCanvas();
        if (mSurfaceCanvas != null) {
            mSurfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            enemyFruit.draw(mSurfaceCanvas);
            getHolder().unlockCanvasAndPost(mSurfaceCanvas);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceAvailable.set(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceAvailable.set(false);
    }

    @Override
    public void run() {
        Timer timer = mainGame.getTimer();
        try {
            surfaceAvailable.await();
            reset();
            draw();
        } catch (InterruptedException e) {
            return;
        }
        // Built only after the first placement and draw, taking the apple from MainGame.
        GameProcessEnemySide gameProcessEnemySide = new GameProcessEnemySide(this, enemyFruit, mainGame.getApple(), mainGame);

        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Waited on every pass, so the loop parks while the surface is gone and while the
                // timer is inactive.
                surfaceAvailable.await();
                draw();
                timer.getIsActive().await();
                Thread.sleep(GameProcessEnemySide.sleep);
            } catch (InterruptedException e) {
                break;
            }
            // No move once the game is over; at the end of a level, moveToNextLevel runs only if
            // prepareForNextLevel returns true, and a new position is set only when both succeed.
            if (!gameProcessEnemySide.testForGameOver()) {
                if (!gameProcessEnemySide.isLevelFinished()
                        || (gameProcessEnemySide.prepareForNextLevel() && gameProcessEnemySide.moveToNextLevel()))
                    gameProcessEnemySide.setNewPosition();
            }

        }

        // A last frame is drawn after an interrupt ends the loop.
        draw();
    }
}
