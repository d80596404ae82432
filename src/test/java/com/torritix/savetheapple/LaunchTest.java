/*
 * Checks MainActivity as the launcher. Its start button opens the chooser and finishes the
 * launcher. On a relaunch it reopens the activity stored as last resumed, but never itself. It
 * also applies the stored sound flag to the shared sound singleton.
 */
package com.torritix.savetheapple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torritix.savetheapple.Activities.ChooseLevelActivity;
import com.torritix.savetheapple.Activities.MainActivity;
import com.torritix.savetheapple.Sounds.SoundClass;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends GameTestBase {

    @Test
    public void startButtonOpensTheChooser() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(nextStarted(activity));
        // The start button is the first child of the content view's first child.
        child(child(activity.findViewById(android.R.id.content), 0), 0).performClick();
        assertEquals(ChooseLevelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reopensTheLastResumedActivityButNeverItself() {
        openChooser();
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent reopened = nextStarted(relaunched);
        assertEquals(ChooseLevelActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(relaunched.isFinishing());

        // With MainActivity stored as the last activity, the relaunch still goes to the chooser
        // instead of to itself.
        mainFile().edit().putString("lastActivity1", MainActivity.class.getName()).commit();
        relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ChooseLevelActivity.class.getName(), nextStarted(relaunched).getComponent().getClassName());
    }

    @Test
    public void appliesTheStoredSoundFlag() {
        mainFile().edit().putBoolean("sound", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The base class enables sound before each test, so a disabled singleton here can only
        // come from the stored flag.
        assertFalse(SoundClass.getSingleton().isEnabled());
    }
}
