/*
 * Checks the game's rules apart from the game loop: a progress hash accepts only its own level.
 * Rectangles and game objects touch only where their outlines meet. BlockingBoolean makes a thread
 * wait until it is set to true. The running timer counts down from 30 s, freezes while paused and
 * shows its time as seconds and tenths.
 */
package com.torritix.savetheapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.torritix.savetheapple.GameObjects.GameObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

public class RulesTest extends GameTestBase {

    @Test
    public void aHashMatchesItsOwnLevelOnly() {
        assertTrue(Hash.isHashValid(5, Hash.getHash(5)));
        assertFalse(Hash.isHashValid(5, Hash.getHash(4)));
        // An empty array and null are both rejected, without an exception.
        assertFalse(Hash.isHashValid(5, new byte[0]));
        assertFalse(Hash.isHashValid(5, null));
    }

    static VolatileRect rect(int left, int top, int right, int bottom) {
        VolatileRect rect = new VolatileRect();
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        return rect;
    }

    static GameObject apple(int x, int y) {
        GameObject apple = new GameObject(RuntimeEnvironment.getApplication(), R.drawable.apple, 64);
        apple.setPosition(x, y);
        return apple;
    }

    @Test
    public void objectsTouchOnlyWhereTheirOutlinesMeet() {
        // Rectangles that share only the edge x = 10 do not intersect. Yet contains counts the
        // corner 10,10, so contains includes the right and bottom bounds and intersect needs real
        // overlap.
        assertFalse(rect(0, 0, 10, 10).intersect(rect(10, 0, 20, 10)));
        assertTrue(rect(0, 0, 10, 10).intersect(rect(9, 9, 20, 20)));
        assertTrue(rect(0, 0, 10, 10).contains(10, 10));

        // The apples are made with size 64 and set side by side. Placed 61 apart they touch, and
        // 63 apart they do not. Placed 56,56 apart diagonally they also do not touch, so the test
        // relies on their outlines rather than square boxes.
        assertTrue(apple(0, 0).intersect(apple(61, 0)));
        assertFalse(apple(0, 0).intersect(apple(63, 0)));
        assertFalse(apple(0, 0).intersect(apple(56, 56)));
    }

    @Test
    public void blockingBooleanWaitsOnlyWhileFalse() throws InterruptedException {
        BlockingBoolean flag = new BlockingBoolean(true);
        // await on a flag that is already true returns false at once, without waiting.
        assertFalse(flag.await());

        flag.set(false);
        AtomicBoolean waited = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            try {
                waited.set(flag.await());
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        waiter.start();
        Thread.sleep(100);
        assertTrue(waiter.isAlive());
        // Setting false again does not release the waiter. Only true does, and then await returns
        // true.
        flag.set(false);
        Thread.sleep(100);
        assertTrue(waiter.isAlive());
        flag.set(true);
        waiter.join(5000);
        assertTrue(waited.get());
    }

    @Test
    public void theTimerCountsDownPausesAndResets() throws InterruptedException {
        openChooser();
        startLevel(1);
        TextView score = game.findViewById(R.id.currentScore);
        game.getTimer().pause();
        Thread.sleep(100); // the tick under way ends
        // The elapsed time is read after the running tick ends. Five seconds on the clock must
        // then leave it unchanged.
        long stood = game.getTimer().getElapsedTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Thread.sleep(200);
        assertEquals(stood, game.getTimer().getElapsedTime());

        game.getTimer().resume();
        // The clock is moved so that elapsed time reaches 12345 ms. The countdown shows 30000
        // minus 12345, which is 17655 ms, as 17 s and 6 tenths: "17:6".
        ShadowSystemClock.advanceBy(Duration.ofMillis(12345 - stood));
        playWithoutTime(() -> score.getText().toString().equals("17:6"));

        game.getTimer().reset();
        // Reset shows the full 30 s again, and it also leaves the timer running.
        playWithoutTime(() -> score.getText().toString().equals("30:0"));
        assertFalse(game.getTimer().isPaused());
    }
}
