package com.torritix.savetheapple;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.torritix.savetheapple.Activities.ChooseLevelActivity;
import com.torritix.savetheapple.Activities.MainActivity;
import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.Sounds.SoundClass;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as Android would, from MainActivity through the chooser, and does Android's part
 * that Robolectric leaves to the test: media info for the players, the surfaces' callbacks, the
 * clock and the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    static final int SOUND_MS = 300;
    /** Every MediaPlayer the game creates, in order: each sound's player is made on its first play. */
    final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
    ChooseLevelActivity chooser;
    MainGame game;

    @Before
    public void setUpHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The singleton outlives a test in Robolectric's sandbox.
        SoundClass.getSingleton().enable();
    }

    @After
    public void stopThreads() throws InterruptedException {
        if (game == null) return;
        ExecutorService threads = MainGame.getExecutorService();
        game.cleanThreads();
        assertTrue(threads.awaitTermination(10, TimeUnit.SECONDS));
    }

    static SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static SharedPreferences mainFile() {
        return preferences("preferences");
    }

    /** Stores progress as a won level does, with its hash. */
    static void storeMaxLevel(String file, int maxLevel, int hashedLevel) {
        preferences(file).edit().putInt("maxLevel", maxLevel)
                .putString("hash", new String(Base64.encode(Hash.getHash(hashedLevel), Base64.DEFAULT))).commit();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    ChooseLevelActivity openChooser() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.start(null);
        chooser = Robolectric.buildActivity(ChooseLevelActivity.class, nextStarted(launcher)).setup().get();
        return chooser;
    }

    GridView grid() {
        return chooser.findViewById(R.id.gridview);
    }

    MainGame startLevel(int level) {
        GridView grid = grid();
        grid.performItemClick(grid.getChildAt(level - 1), level - 1, 0);
        return startGame(nextStarted(chooser));
    }

    MainGame startGame(Intent intent) {
        game = Robolectric.buildActivity(MainGame.class, intent).setup().get();
        FrameLayout layout = game.getLayout();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) layout.getChildAt(i)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            }
        }
        return game;
    }

    TextView continueButton() {
        return game.findViewById(R.id.continueButton);
    }

    boolean continueShows(int text) {
        return continueButton().isShown() && continueButton().getText().toString().equals(game.getString(text));
    }

    /** Lets time pass as on a device, a few milliseconds at a time, until done holds. */
    static void playUntil(BooleanSupplier done) throws InterruptedException {
        play(done, 5);
    }

    /** Runs the game and the main looper while the clock stands still, until done holds. */
    static void playWithoutTime(BooleanSupplier done) throws InterruptedException {
        play(done, 0);
    }

    private static void play(BooleanSupplier done, long clockStepMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("the game did not get there in time", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** Puts 30 s on the clock and plays on until the next level has begun. */
    void surviveLevel() throws InterruptedException {
        int level = game.getLevel();
        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        playUntil(() -> game.getLevel() > level && game.getTimer().getElapsedTime() < Timer.MAX && !game.getTimer().isPaused());
    }

    void loseLevel() throws InterruptedException {
        playUntil(() -> continueShows(R.string.try_again));
    }

    /** Drags the apple by its top-left corner so that the corner lands at x, y. */
    void dragApple(int x, int y) {
        View surface = game.getLayout().getChildAt(0);
        VolatileRect apple = game.getApple().getRect();
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, apple.left + 1, apple.top + 1, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 1, y + 1, 0));
    }

    static View child(View parent, int index) {
        return ((android.view.ViewGroup) parent).getChildAt(index);
    }
}
