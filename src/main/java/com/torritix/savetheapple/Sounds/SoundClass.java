/*
 * Serializes sound requests onto a single worker: the public methods queue MyMediaPlayer
 * instances, and run() takes them one at a time and acts on each one's type. Players are created
 * lazily by init() from raw resources using the context given to setContext, so setContext must be
 * called first. The doneWaiting flag lets await() callers block until a won or lost sound has
 * started, or a level-up sound has ended. The NULL marker stops and frees every player and drops
 * pending requests, and the Pause marker pauses the background. disable() queues that cleanup and
 * then refuses further requests.
 */
package com.torritix.savetheapple.Sounds;

import android.content.Context;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.BlockingBoolean;
import com.torritix.savetheapple.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundClass implements Runnable {
    private static SoundClass singleton;

    public static SoundClass getSingleton() {
        if (singleton == null)
            singleton = new SoundClass();
        return singleton;
    }

    private SoundClass() {
    }

    /**
     * Unbounded, so put() does not block callers in practice.
     */
    private LinkedBlockingQueue<MyMediaPlayer> queue;
    /**
     * Synchronized because callers fill it while the worker thread reads it.
     */
    private Map<Sound, MyMediaPlayer> mediaPlayers = Collections.synchronizedMap(new HashMap<Sound, MyMediaPlayer>());
    private BlockingBoolean doneWaiting;
    private volatile boolean isRunning;
    private volatile boolean disabled;
    private Context context;
    /**
     * The request run() took most recently; play() reads it to cut off a sound still playing.
     */
    private MyMediaPlayer currentPlayer;

    {
        queue = new LinkedBlockingQueue<>();
        doneWaiting = new BlockingBoolean(false);

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces any existing entries with fresh players; only the background loops.
     */
    public void init() {
        mediaPlayers.put(Sound.Background, new MyMediaPlayer(Sound.Background, context, R.raw.background, true));
        mediaPlayers.put(Sound.Lost, new MyMediaPlayer(Sound.Lost, context, R.raw.lost, false));
        mediaPlayers.put(Sound.Won, new MyMediaPlayer(Sound.Won, context, R.raw.won, false));
        mediaPlayers.put(Sound.LevelUp, new MyMediaPlayer(Sound.LevelUp, context, R.raw.level_up, false));
    }

    public void start() {
        // isRunning is set by run() itself once it begins on the executor.
        if (!isRunning) MainGame.getExecutorService().execute(this);
    }

    void play(MyMediaPlayer myMediaPlayer) {
        if (!disabled) {
            // Done on the caller's thread, so a new request cuts a won, lost or level-up sound
            // short at once; for the NULL and Pause markers stop() does nothing, as they hold no
            // MediaPlayer.
            if (currentPlayer != null && currentPlayer.getType() != Sound.Background)
                currentPlayer.stop();

            try {
                // An interrupt while queueing drops the request without notice.
                queue.put(myMediaPlayer);
            } catch (InterruptedException e) {
            }
        }
    }

    public void clean() {
        play(MyMediaPlayer.NULL);
    }

    public void won() {
        MyMediaPlayer mediaPlayer = mediaPlayers.get(Sound.Won);
        if (mediaPlayer == null) {
            // Fills the map and retries; the retry finds the entry, so the recursion ends after
            // one step.
            init();
            won();
            return;
        }
        play(mediaPlayer);
    }

    public void lost() {
        // Cleared before queueing, so a later await() waits for this sound rather than returning
        // on a flag left over from an earlier one.
        doneWaiting.set(false);
        MyMediaPlayer mediaPlayer = mediaPlayers.get(Sound.Lost);
        if (mediaPlayer == null) {
            init();
            lost();
            return;
        }
        play(mediaPlayer);
    }

    public void levelUp() {
        doneWaiting.set(false);
        MyMediaPlayer mediaPlayer = mediaPlayers.get(Sound.LevelUp);
        if (mediaPlayer == null) {
            init();
            levelUp();
            return;
        }
        play(mediaPlayer);
    }

    public void playBackground() {
        MyMediaPlayer mediaPlayer = mediaPlayers.get(Sound.Background);
        if (mediaPlayer == null) {
            init();
            playBackground();
            return;
        }
        play(mediaPlayer);
    }

    public void pauseBackground() {
        play(MyMediaPlayer.Pause);
    }

    public void disable() {
        clean();
        disabled = true;
    }

    public void enable() {
        disabled = false;
    }

    public boolean isEnabled() {
        return !disabled;
    }

    public void await() throws InterruptedException {
        // Disabled sounds would never set the flag, so waiting is skipped.
        if (!disabled) doneWaiting.await();
    }

    @Override
    public void run() {
        isRunning = true;
        // Looked up once, so later init() calls that replace map entries do not change which
        // background player this loop controls.
        MyMediaPlayer background = mediaPlayers.get(Sound.Background);

        while (!Thread.currentThread().isInterrupted()) {
            try {

                final MyMediaPlayer mediaPlayer = queue.take();
                currentPlayer = mediaPlayer;
                switch (mediaPlayer.getType()) {

                    case NULL:
                        for (MyMediaPlayer player : mediaPlayers.values()) {
                            player.stop();
                            player.reset();
                            player.release();
                        }
                        // Also drops requests queued behind the cleanup.
                        queue.clear();
                        break;
                    case Won:
                    case Lost:
                        // A helper task waits for the sound to reach Started and then sets
                        // doneWaiting, so this thread does not block and can take the next
                        // request; the wait returns at once if the state is already Started.
                        background.stop();
                        MainGame.getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mediaPlayer.waitForStartedState();
                                } catch (InterruptedException e) {
                                    return;
                                }
                                doneWaiting.set(true);
                            }
                        });
                        mediaPlayer.start();
                        break;
                    case LevelUp:
                        // Background is ducked rather than stopped, and this thread blocks until
                        // the level-up sound completes or is cut short, delaying any other queued
                        // request.
                        background.lowerVolume();
                        mediaPlayer.start();
                        mediaPlayer.waitForFinishedState();
                        // Set after the wait, so await() callers resume only once the level-up
                        // sound is over.
                        doneWaiting.set(true);
                        background.volumeBack();
                        break;
                    case Background:
                        mediaPlayer.start();
                        break;
                    case PauseBackground:
                        // Saves the background's position; a later playBackground() resumes from
                        // it.
                        background.pause();
                        break;
                }


            } catch (InterruptedException e) {
                break;
            }

        }
        // Runs after an interrupt ends the loop, freeing every player so the next start() begins
        // from Idle.
        for (MyMediaPlayer player : mediaPlayers.values()) {
            player.stop();
            player.reset();
            player.release();
        }
        queue.clear();
        isRunning = false;
    }

    public enum Sound {
        Won,
        Lost,
        LevelUp,
        Background,
        PauseBackground,
        NULL
    }
}
