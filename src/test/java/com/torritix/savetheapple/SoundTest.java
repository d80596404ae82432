package com.torritix.savetheapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class SoundTest extends GameTestBase {

    @Test
    public void soundSwitchedOffAndOnLetsTheGameGoOnAfterALevelUp() throws InterruptedException {
        openChooser();
        View soundButton = chooser.findViewById(R.id.soundButton);
        soundButton.performClick();
        soundButton.performClick();
        startLevel(1);
        surviveLevel();
        assertEquals(2, game.getLevel());
        loseLevel();
    }
}
