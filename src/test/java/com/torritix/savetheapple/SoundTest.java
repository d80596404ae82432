/*
 * Checks the game's sounds through the MediaPlayers recorded by GameTestBase. Each player is
 * created on its sound's first play, so index 0 is the background loop, 1 the level up, 2 the loss
 * and 3 the win. The tests check that these sounds play over the background, that the game's waits
 * on a sound still end when the sound is cut short or switched off, and that with sound off no
 * player is ever made.
 */
package com.torritix.savetheapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class SoundTest extends GameTestBase {

    boolean played(int index) {
        // A player that has not been created yet counts as not played. Started and completed both
        // count as played.
        if (players.size() <= index) return false;
        State state = shadowOf(players.get(index)).getState();
        return state == State.STARTED || state == State.PLAYBACK_COMPLETED;
    }

    @Test
    public void backgroundLoopsAndTheLevelUpLostAndWonSoundsPlayOverItAndEndTheirWaits() throws InterruptedException {
        // Starting at level 21 means a single survived level reaches 22, so a win can follow in
        // the same test.
        storeMaxLevel("preferences", 21, 21);
        openChooser();
        startLevel(21);
        playUntil(() -> played(0) && players.get(0).isLooping());
        MediaPlayer background = players.get(0);

        surviveLevel();
        // The level-up sound has finished before surviveLevel returns, while the background loop
        // keeps playing.
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(players.get(1)).getState());
        assertTrue(background.isPlaying());

        loseLevel();
        playUntil(() -> played(2));
        // The lost sound stops the background, and continue starts it again.
        assertFalse(background.isPlaying());
        continueButton().performClick();
        playUntil(background::isPlaying);

        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        playUntil(() -> continueShows(R.string.win) && played(3));
    }

    @Test
    public void aPauseThatCutsTheLevelUpSoundShortLetsTheGameAndItsSoundsGoOn() throws InterruptedException {
        openChooser();
        startLevel(1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(Timer.MAX));
        playUntil(() -> played(1));
        // The pause comes while the level-up sound is playing. After continue, the game must still
        // reach a loss.
        game.findViewById(R.id.currentScore).performClick();
        continueButton().performClick();
        loseLevel();
    }

    @Test
    public void withTheSoundOffNothingPlaysAndNothingWaits() throws InterruptedException {
        mainFile().edit().putBoolean("sound", false).commit();
        openChooser();
        startLevel(1);
        surviveLevel();
        loseLevel();
        // With the stored flag off, not a single MediaPlayer is made.
        assertTrue(players.isEmpty());
    }

    @Test
    public void soundSwitchedOffAndOnLetsTheGameGoOnAfterALevelUp() throws InterruptedException {
        openChooser();
        View soundButton = chooser.findViewById(R.id.soundButton);
        soundButton.performClick();
        // Two clicks leave sound on again, and level 2 must still begin after the level-up sound.
        soundButton.performClick();
        startLevel(1);
        surviveLevel();
        assertEquals(2, game.getLevel());
        loseLevel();
    }
}
