/*
 * Wraps one Android MediaPlayer for a raw sound resource and tracks its lifecycle in a MediaState
 * monitor, so other threads can block until the sound starts or ends. start() builds and prepares
 * the player from the resource when the state is Idle or Error. It then seeks to the position
 * saved by pause() and turns on looping if asked. stop() only pauses and rewinds the saved
 * position, reset() does the real MediaPlayer stop and reset, and release() frees the player, so
 * teardown runs stop, reset, release in that order. The completion and error callbacks feed the
 * same state and wake any waiter.
 */
package com.torritix.savetheapple.Sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

class MyMediaPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    /**
     * Marker instances built with only a type: they hold no context, state or MediaPlayer and
     * serve as commands in SoundClass's queue.
     */
    public static final MyMediaPlayer NULL = new MyMediaPlayer(SoundClass.Sound.NULL);
    public static final MyMediaPlayer Pause = new MyMediaPlayer(SoundClass.Sound.PauseBackground);

    private SoundClass.Sound type;
    /**
     * Volatile because the player is swapped and read from different threads, so a thread sees the
     * latest reference.
     */
    private volatile MediaPlayer mediaPlayer;
    private MediaState state;
    /**
     * source is the raw resource id; lastPosition is the millisecond offset saved by pause() and
     * consumed, then zeroed, by the next start().
     */
    private volatile int source, lastPosition;
    private Context context;
    private boolean shouldLoop;

    MyMediaPlayer(SoundClass.Sound type, Context context, int source, boolean shouldLoop) {
        this.context = context;
        this.type = type;
        this.shouldLoop = shouldLoop;
        this.source = source;
        state = new MediaState();
        state.setState(State.Idle);
    }

    MyMediaPlayer(SoundClass.Sound type) {
        this.type = type;
    }

    public SoundClass.Sound getType() {
        return type;
    }

    /**
     * From any state but Idle (for example Error), the old player is torn down first; if creation
     * throws, mediaPlayer stays null and start() returns without playing.
     */
    private void init() {
        if (state.getState() != State.Idle) {
            stop();
            reset();
            release();
        }
        try {
            mediaPlayer = create();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are set before prepare() so a failure during preparation still reaches onError;
     * prepare() is synchronous, so the player is ready when this returns, and null comes back only
     * when no descriptor is opened.
     */
    private MediaPlayer create() throws IOException {
        MediaPlayer mp;
        AssetFileDescriptor afd = context.getResources().openRawResourceFd(source);

        if (afd != null) {
            mp = new MediaPlayer();
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            state.setState(State.Prepared);
        } else mp = null;
        return mp;
    }

    /**
     * Example: pause() at 12000 ms stores 12000, and the next start() seeks there and zeroes it;
     * after stop() the offset is 0, so a sound that is already playing restarts from the
     * beginning.
     */
    public void start() throws InterruptedException {

        if (state.getState() == State.Error || state.getState() == State.Idle) {
            init();
            if (mediaPlayer == null) return;
        }

        if (state.getState() == State.Started) stop();

        mediaPlayer.seekTo(lastPosition);
        lastPosition = 0;
        // The state is set before MediaPlayer.start() so a thread waiting for Started is woken
        // right away.
        state.setState(State.Started);

        mediaPlayer.start();
        if (shouldLoop) mediaPlayer.setLooping(true);
    }

    void pause() {

        // The position is read before pausing so a later start() resumes exactly here.
        if (mediaPlayer != null && state.getState() == State.Started) {
            lastPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            state.setState(State.Paused);
        }

    }

    void stop() {
        // Pausing instead of calling MediaPlayer.stop keeps the player prepared, so start() can
        // seek and play again without preparing; the real stop is left to reset().
        if (mediaPlayer != null && (state.getState() == State.Completed || state.getState() == State.Started || state.getState() == State.Paused)) {
            mediaPlayer.pause();
            lastPosition = 0;
            state.setState(State.Stopped);
        }
    }

    public void lowerVolume() {
        // Fixed 20% volume on both channels; volumeBack restores full volume. Like pause() and
        // stop(), it passes over a player that holds no MediaPlayer.
        if (mediaPlayer != null) mediaPlayer.setVolume(.2f, .2f);
    }

    public void volumeBack() {
        if (mediaPlayer != null) mediaPlayer.setVolume(1, 1);
    }

    /**
     * MediaPlayer.stop is only called from Stopped; after reset() the state is Idle, so the next
     * start() goes through init() and builds a new player.
     */
    void reset() {
        if (mediaPlayer != null) {
            if (state.getState() == State.Stopped) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            state.setState(State.Idle);
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so the null checks in the other methods skip a released player.
            mediaPlayer = null;
        }
    }


    /**
     * A sound also ends when it is stopped or fails, not only when it completes.
     */
    void waitForFinishedState() throws InterruptedException {
        state.waitForStates(new State[]{State.Completed, State.Stopped, State.Error});
    }

    void waitForStartedState() throws InterruptedException {
        state.waitForStates(new State[]{State.Started});
    }

    /**
     * Tracked separately from MediaPlayer's own internal state, which is not exposed.
     */
    private enum State {
        Idle,
        Started,
        Prepared,
        Error,
        Paused,
        Stopped,
        Completed;

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        state.setState(State.Completed);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        state.setState(State.Error);
        return true;
    }

    /**
     * Monitor shared by the caller thread and MediaPlayer callbacks: each setState wakes every
     * waiter, and each waiter checks the new state for itself.
     */
    private class MediaState {

        volatile State state;

        public synchronized void setState(State state) {
            this.state = state;
            notifyAll();
        }

        public synchronized State getState() {
            return this.state;
        }

        // Blocks until the current state is one of the given states.
        public synchronized void waitForStates(State[] states) throws InterruptedException {
            // The loop re-checks after every wake, because notifyAll fires on any state change,
            // not only the awaited ones; it prints the current state on each pass.
            while (true) {

                System.out.println(this.state.name());
                for (State state : states) {
                    if (this.state == state) return;
                }
                wait();
            }
        }
    }
}
