/*
 * Moves the enemy fruit toward the apple and decides whether a level is lost, won or continues.
 * setNewPosition steps the enemy by delta pixels along the angle from a Path task started on the
 * shared executor. The enemy and apple rects are the live ones held by the game objects, so moves
 * made here are seen by Path and by drawing. Each level's delta comes from the difficulty's min
 * and max speed in dp, scaled by level and converted to pixels.
 */
package com.torritix.savetheapple;

import android.util.TypedValue;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.GameObjects.Apple;
import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.GameObjects.GameObject;
import com.torritix.savetheapple.SmartEnemy.Axis;
import com.torritix.savetheapple.SmartEnemy.Path;
import com.torritix.savetheapple.Surfaces.EnemyFruitSurface;
import com.torritix.savetheapple.Surfaces.Range;

public class GameProcessEnemySide {
    public static final int sleep = 20;
    private MainGame mainGame;

    private VolatileRect enemyRect;
    private VolatileRect appleRect;
    private VolatileRect rect;
    private GameObject enemyFruit;
    private EnemyFruitSurface surface;
    private Range rangeX, rangeY;
    private double startSpeed;
    private double maxSpeed;
    private double delta;
    private Path path;
    private double speed;

    public GameProcessEnemySide(EnemyFruitSurface surface, EnemyFruit enemyFruit, Apple apple, MainGame mainGame) {
        this.mainGame = mainGame;
        startSpeed = mainGame.getDifficulty().getMin();
        maxSpeed = mainGame.getDifficulty().getMax();
        enemyRect = enemyFruit.getRect();
        appleRect = apple.getRect();
        this.enemyFruit = enemyFruit;
        rect = new VolatileRect();
        this.surface = surface;
        // Path gets the live rects and runs on an executor thread; setNewPosition only reads its
        // angle.
        path = new Path(surface.getWidth(), surface.getHeight(), mainGame.getTimer(), enemyRect, appleRect);
        MainGame.getExecutorService().execute(path);
        delta = increaseLevelSpeed();
        speed = delta / sleep;
        setRanges();
    }

    public void setRanges() {
        // The ranges hold top-left positions that keep the whole fruit on the surface; for
        // example, a width of 500 and a fruit of 50 give x in 0..450.
        rangeX = new Range(0, surface.getWidth() - enemyFruit.width());
        rangeY = new Range(0, surface.getHeight() - enemyFruit.height());
    }

    /**
     * The speed is linear from min at level 1 to max at the last level: dp = min + (max - min) *
     * (level - 1) / (count - 1). With min 2, max 8 and 4 enemies, level 3 gives 6 dp. A truncated
     * 0 is raised to 1 so the enemy always moves.
     */
    private double increaseLevelSpeed() {
        float enemyCount = EnemyFruit.enemies.length;
        int dp = (int) ((maxSpeed - startSpeed) / (enemyCount - 1) * mainGame.getLevel() + startSpeed - (maxSpeed - startSpeed) / (enemyCount - 1));
        if (dp == 0) {
            dp = 1;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mainGame.getResources().getDisplayMetrics());

    }

    /**
     * Returns false, so play goes on, when the timer has run out or the apple can still move
     * untouched. Otherwise it pauses the timer, plays the losing sound, waits for it to end, posts
     * gameOver(false) to the UI thread and returns true.
     */
    public boolean testForGameOver() {
        Timer timer = mainGame.getTimer();
        if (timer.isZero() || (mainGame.getApple().canMove() && !enemyFruit.intersect(mainGame.getApple()))) {
            return false;
        } else {
            timer.pause();
            mainGame.getSoundClass().lost();
            try {
                mainGame.getSoundClass().await();
            } catch (InterruptedException e) {
                // Keeps the interrupt, so the game loop that called this stops.
                Thread.currentThread().interrupt();
                return true;
            }
            mainGame.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainGame.gameOver(false);
                }
            });
        }
        return true;
    }

    public boolean isLevelFinished() {
        return mainGame.isReadyForNextLevel();
    }

    public boolean prepareForNextLevel() {
        // Each call slides the enemy right by delta without clamping, so it can leave the surface.
        // It returns true once the left edge is at or past the surface width.
        if (enemyRect.getX() >= surface.getWidth()) {
            return true;
        } else {
            enemyRect.setX((int) (enemyRect.getX() + delta));
            surface.draw();
            return false;
        }
    }

    /**
     * On level up, speed and Path state are renewed before the timer restarts. When levelUp
     * returns false, the game is won through gameOver(true) on the UI thread.
     */
    public boolean moveToNextLevel() {
        if (mainGame.levelUp()) {
            delta = increaseLevelSpeed();
            speed = delta / sleep;
            path.clear();
            try {
                mainGame.getSoundClass().await();
            } catch (InterruptedException e) {
                // Keeps the interrupt, so the game loop that called this stops.
                Thread.currentThread().interrupt();
                return true;
            }
            // The reset comes last because it wakes the Timer thread blocked on its reset flag, so
            // counting resumes only once the new speed and path are set.
            mainGame.getTimer().reset();
            return true;
        } else {
            mainGame.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainGame.gameOver(true);
                }
            });
            return false;
        }
    }

    public void setNewPosition() {
        rect.set(enemyRect);
        path.setVelocity(speed);
        double angle = path.getAngle();
        // Path.FAILED lies outside [-pi, pi], so it marks "no path angle"; the enemy then heads
        // straight along the axis from the apple's corner to its own.
        if (angle == Path.FAILED) {
            angle = Axis.angle(appleRect.getX(), appleRect.getY(), enemyRect.getX(), enemyRect.getY());
        }
        // Casting truncates toward zero, so a step under one pixel on an axis is lost; with delta
        // 3 and angle pi/2, y grows by 3 and x stays put.
        int x = (int) (enemyRect.getX() + delta * Math.cos(angle));
        int y = (int) (enemyRect.getY() + delta * Math.sin(angle));
        enemyRect.setX(rangeX.getInRange(x));
        enemyRect.setY(rangeY.getInRange(y));
    }
}
