/*
 * Plays MainGame end to end through GameTestBase. Time moves when the tests push Robolectric's
 * system clock forward and idle the main looper while the game's own threads run, and playUntil
 * polls until a condition holds. The tests drag the apple, let the enemy chase it, survive the 30
 * s timer to level up and win the last level. They also pause by focus loss or a tap on the score,
 * reopen a paused game, press the end-of-game buttons and go back to the chooser. Checks read the
 * game's objects, its views and the main preferences file.
 */
package com.torritix.savetheapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.torritix.savetheapple.Activities.ChooseLevelActivity;
import com.torritix.savetheapple.Activities.MainActivity;
import com.torritix.savetheapple.Activities.MainGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class GameTest extends GameTestBase {

    int centerColor(int drawable) {
        // The pixel at 32,32 of a decoded drawable is compared with the apple bitmap's middle
        // pixel, to tell which picture the apple currently shows.
        return BitmapFactory.decodeResource(game.getResources(), drawable).getPixel(32, 32);
    }

    int appleColor() {
        return game.getApple().getBitmap().getPixel(game.getApple().width() / 2, game.getApple().height() / 2);
    }

    double distanceToApple() {
        // The distance is measured centre to centre, so it shrinks as the enemy closes in.
        VolatileRect enemy = game.getEnemyFruit().getRect(), apple = game.getApple().getRect();
        return Math.hypot(enemy.centerX() - apple.centerX(), enemy.centerY() - apple.centerY());
    }

    @Test
    public void theAppleIsDraggedInsideTheSurfaceAndTheChasingEnemyEndsTheGameWhenTheyTouch() throws InterruptedException {
        openChooser();
        startLevel(1);
        int width = game.getLayout().getWidth(), height = game.getLayout().getHeight();
        dragApple(100, 50);
        assertEquals(100, game.getApple().getRect().getX());
        assertEquals(50, game.getApple().getRect().getY());
        // A drag far past the surface is clamped. x becomes the surface width minus the apple
        // width, and y becomes 0, so the apple stays wholly on the surface.
        dragApple(5000, -5000);
        assertEquals(width - game.getApple().width(), game.getApple().getRect().getX());
        assertEquals(0, game.getApple().getRect().getY());

        double start = distanceToApple();
        // The enemy has to get 30 px closer than at the start, which shows that it moves toward
        // the apple.
        playUntil(() -> distanceToApple() < start - 30);

        VolatileRect enemy = game.getEnemyFruit().getRect();
        // Putting the apple's corner on the enemy's corner makes them touch. The game then shows
        // "try again", swaps in the sad apple and pauses the timer.
        dragApple(enemy.left, enemy.top);
        loseLevel();
        assertEquals(centerColor(R.drawable.sad_apple), appleColor());
        assertTrue(game.getTimer().isPaused());

        // Continue restarts the level. The apple goes back to x 0, the enemy to the bottom-right
        // corner, and the timer runs again from near zero.
        continueButton().performClick();
        assertFalse(continueButton().isShown());
        assertEquals(centerColor(R.drawable.apple), appleColor());
        assertEquals(0, game.getApple().getRect().getX());
        assertEquals(width - game.getEnemyFruit().width(), game.getEnemyFruit().getRect().getX());
        assertEquals(height - game.getEnemyFruit().height(), game.getEnemyFruit().getRect().getY());
        assertFalse(game.getTimer().isPaused());
        assertTrue(game.getTimer().getElapsedTime() < 1000);
    }

    @Test
    public void survivingThirtySecondsRaisesTheLevelAndUnlocksItInTheChooser() throws InterruptedException {
        openChooser();
        startLevel(1);
        // The enemy's width is read before the level up, because the new level should draw it
        // larger.
        int size = game.getEnemyFruit().width();
        surviveLevel();
        ShadowLooper.idleMainLooper();
        assertEquals(game.getString(R.string.level, 2), ((TextView) game.findViewById(R.id.level)).getText().toString());
        assertTrue(game.getEnemyFruit().width() > size);
        // Progress goes to the main file because the default difficulty is Medium, and the stored
        // hash must be valid for level 2.
        assertEquals(2, mainFile().getInt("maxLevel", 1));
        assertTrue(Hash.isHashValid(2, Base64.decode(mainFile().getString("hash", ""), Base64.DEFAULT)));

        game.onBackPressed();
        // Back starts the chooser. A new chooser built from that intent has level 2 unlocked, so
        // startLevel(2) reaches it.
        chooser = Robolectric.buildActivity(ChooseLevelActivity.class, nextStarted(game)).setup().get();
        startLevel(2);
        assertEquals(2, game.getLevel());
    }

    @Test
    public void winningTheLastLevelShowsTheWinTextAndTheEndOfGameViewTheFirstTimeOnly() throws InterruptedException {
        // Storing level 22 with its own hash unlocks every cell. A full Timer.MAX on the clock
        // then wins the last level.
        storeMaxLevel("preferences", 22, 22);
        openChooser();
        startLevel(22);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        playUntil(() -> continueShows(R.string.win));
        assertTrue(game.findViewById(R.id.endOfGame).isShown());

        // Continue after a win leads to the chooser and finishes the game.
        continueButton().performClick();
        assertEquals(ChooseLevelActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        assertTrue(game.isFinishing());

        // Winning level 22 a second time shows the win text again, but the end-of-game view stays
        // hidden.
        startLevel(22);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        playUntil(() -> continueShows(R.string.win));
        assertFalse(game.findViewById(R.id.endOfGame).isShown());
    }

    /** Plays level 1 for 5 s with the apple moved and the enemy on its way, then loses focus. */
    void playAWhileAndLoseFocus() throws InterruptedException {
        openChooser();
        startLevel(1);
        dragApple(100, 50);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        int start = game.getLayout().getWidth() - game.getEnemyFruit().width();
        // Both conditions matter. The timer must read at least 5 s, and the enemy must have left
        // its start column by more than 20 px, so its saved position differs from where it began.
        playUntil(() -> game.getTimer().getElapsedTime() >= 5000 && game.getEnemyFruit().getRect().getX() < start - 20);
        game.onWindowFocusChanged(false);
    }

    @Test
    public void aPauseSavesTheGameAndResumeGoesOnFromThere() throws InterruptedException {
        playAWhileAndLoseFocus();
        Thread.sleep(100); // the timer's tick under way ends; the clock stood still meanwhile
        assertTrue(game.getTimer().isPaused());
        assertTrue(continueShows(R.string.resume));
        // Losing focus saves the state. The paused flag and the apple's x of 100 are stored, and
        // the saved time is at least the 5 s played but no more than the frozen timer shows.
        assertTrue(mainFile().getBoolean("paused", false));
        assertEquals(100, mainFile().getInt("appleX", 0));
        long stood = game.getTimer().getElapsedTime();
        long saved = mainFile().getLong("time", 0);
        assertTrue(saved >= 5000 && saved <= stood);

        // Ten seconds pass on the clock while paused, and the timer must not move.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Thread.sleep(200);
        assertEquals(stood, game.getTimer().getElapsedTime());
        continueButton().performClick();
        assertFalse(continueButton().isShown());
        assertFalse(mainFile().getBoolean("paused", true));
        playUntil(() -> game.getTimer().getElapsedTime() > stood);
        // After continue the timer goes on from where it stood, less than a second on, not 10 s
        // ahead.
        assertTrue(game.getTimer().getElapsedTime() < stood + 1000);

        // A tap on the score pauses the game too.
        game.findViewById(R.id.currentScore).performClick();
        assertTrue(game.getTimer().isPaused());
        assertTrue(continueShows(R.string.resume));
    }

    @Test
    public void aGameReopenedWhilePausedComesBackPausedWhereItStood() throws InterruptedException {
        playAWhileAndLoseFocus();
        long stood = mainFile().getLong("time", 0);
        int enemyX = mainFile().getInt("enemyX", -1), enemyY = mainFile().getInt("enemyY", -1);

        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The relaunched MainActivity reopens the game. startGame then fires the surface
        // callbacks, so the saved state is drawn.
        startGame(nextStarted(relaunched));
        ShadowLooper.idleMainLooper();
        assertTrue(continueShows(R.string.resume));
        assertTrue(game.getTimer().isPaused());
        assertEquals(100, game.getApple().getRect().getX());
        assertEquals(50, game.getApple().getRect().getY());
        // The enemy must reach its saved x and y, and the timer must end up within 500 ms of the
        // saved time.
        playUntil(() -> game.getEnemyFruit().getRect().getX() == enemyX && game.getEnemyFruit().getRect().getY() == enemyY);
        assertEquals(stood, game.getTimer().getElapsedTime(), 500);

        continueButton().performClick();
        playUntil(() -> game.getTimer().getElapsedTime() > stood);
        assertTrue(game.getTimer().getElapsedTime() < stood + 1000);
    }

    @Test
    public void theEndOfGameButtonsShareRateAndSuggest() {
        openChooser();
        startLevel(1);
        View endOfGame = game.findViewById(R.id.endOfGame);
        child(endOfGame, 0).performClick();
        Intent share = nextStarted(game).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(game.getPackageName()));
        child(endOfGame, 2).performClick();
        Intent suggestion = nextStarted(game).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", suggestion.getType());

        // From here on, starting an intent that no activity matches fails. Rate then shows the
        // "couldn't launch market" toast, and suggest must not show it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        child(endOfGame, 1).performClick();
        assertEquals(game.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
        child(endOfGame, 2).performClick();
        assertNotEquals(game.getString(R.string.couldnt_launch_market), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToTheChooserStopsTheThreadsAndClearsTheSavedGame() throws InterruptedException {
        openChooser();
        startLevel(1);
        game.onWindowFocusChanged(false);
        continueButton().performClick();
        // Back comes while the game waits for the level-up sound to end.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        // The clock stands still, so once level 2 is reached the game stays waiting on the
        // level-up sound. The sleep below lets its threads settle into that wait.
        playWithoutTime(() -> game.getLevel() == 2);
        Thread.sleep(100);
        // The executor is taken before back, so the test can check afterwards that back shut it
        // down.
        ExecutorService threads = MainGame.getExecutorService();
        game.onBackPressed();
        Intent back = nextStarted(game);
        assertEquals(ChooseLevelActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(game.isFinishing());
        assertTrue(threads.awaitTermination(5, TimeUnit.SECONDS));
        for (String saved : new String[]{"restoreApple", "restoreEnemy", "restoreTime", "paused"}) {
            // Each flag must be stored as false. The default of true makes a missing key fail as
            // well.
            assertFalse(saved, mainFile().getBoolean(saved, true));
        }
    }
}
