/*
 * Counts down a 30-second level on a thread from the shared executor, showing the remaining time
 * as seconds:tenths by posting to the TextView. Each tick rebuilds elapsed time from the time
 * banked at the last resume plus uptime since then, so paused time is left out when resume is used
 * to continue. When time runs out, the thread asks the game to prepare the next level and blocks
 * until reset is called. Elapsed time can be saved to preferences and is restored once at
 * construction.
 */
package com.torritix.savetheapple;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.TextView;

import com.torritix.savetheapple.Activities.MainGame;

public class Timer implements Runnable {
    public static final int MAX = 30*1000;
    private final long start = MAX;
    private final StringBuilder builder = new StringBuilder();
    private TextView view;
    private volatile long elapsedTime;
    private volatile long elapsedTimeUntilLastResume;
    private volatile long lastResumeTime;
    private volatile long timeBeforePause;
    private BlockingBoolean isActive;
    private BlockingBoolean isReset;
    private SharedPreferences preferences;
    private MainGame mainGame;

    public Timer(MainGame mainGame, TextView view) {
        this.view = view;
        isActive = new BlockingBoolean(true);
        isReset = new BlockingBoolean(false);
        this.mainGame = mainGame;
        preferences = mainGame.getPreferences();
        restore();
    }

    public void save(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("restoreTime", true);
        editor.putLong("time", (int) elapsedTime);
        editor.apply();
    }

    public void clearSaved(){
        preferences.edit().putBoolean("restoreTime", false).apply();
    }

    private void restore(){
        if(preferences.getBoolean("restoreTime", false)){
            timeBeforePause = preferences.getLong("time", 0);
            clearSaved();
        }
    }

    /**
     * Takes milliseconds; for example, 12345 shows as "12:3" and 30000 as "30:0".
     */
    private String getStringFormat(long time){
        builder.setLength(0);
        long seconds = time / 1000 % 60;
        long tenthOfASecond = time/100 % 10;
        builder.append(seconds);
        builder.append(":");
        builder.append(tenthOfASecond);
        return builder.toString();
    }

    public boolean isZero(){
        return getElapsedTime() >= MAX;
    }

    public void start() {
        isActive.set(true);
        // Shows the full time minus any restored elapsed time before the thread starts; a restored
        // 5000 shows "25:0".
        view.setText(getStringFormat(start - timeBeforePause));
        MainGame.getExecutorService().execute(this);
    }

    public boolean isPaused(){
        return !isActive.get();
    }

    public void pause() {
        isActive.set(false);
    }

    /**
     * Setting isReset releases the run loop, which is blocked after a level's time ran out, to
     * count again from zero.
     */
    public void reset() {
        elapsedTime = 0;
        elapsedTimeUntilLastResume = 0;
        lastResumeTime = SystemClock.uptimeMillis();
        isActive.set(true);
        isReset.set(true);
    }

    public void resume() {
        elapsedTimeUntilLastResume = elapsedTime;
        lastResumeTime = SystemClock.uptimeMillis();
        isActive.set(true);
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public BlockingBoolean getIsActive() {
        return isActive;
    }

    @Override
    public void run() {
        lastResumeTime = SystemClock.uptimeMillis();
        // timeBeforePause is 0 unless restore found a saved value, so counting starts from there.
        elapsedTime = timeBeforePause;
        elapsedTimeUntilLastResume = elapsedTime;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Blocks while paused; the 50 ms sleep sets how often the display refreshes.
                isActive.await();
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
            elapsedTime = elapsedTimeUntilLastResume + (SystemClock.uptimeMillis() - lastResumeTime);
            // On time-up the count stops until reset. isReset is cleared after waking so the next
            // time-up blocks again.
            if (elapsedTime >= start) {
                mainGame.prepareForNextLevel();
                try {
                    isReset.await();
                } catch (InterruptedException e) {
                    break;
                }
                isReset.set(false);
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    // elapsedTime is read when the UI thread runs this, so it can show a later
                    // value than this tick computed.
                    view.setText(getStringFormat(start - elapsedTime));
                }
            });
        }
    }

}
