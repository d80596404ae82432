/*
 * Checks the level chooser through the helpers in GameTestBase. The stored max level only counts
 * when its hash matches, and it decides how many of the 22 grid cells show their fruit and respond
 * to a click. The difficulty spinner picks which preferences file that progress comes from and
 * stores the choice for later launches. The sound button flips the shared sound singleton, its own
 * icon and a stored flag together.
 */
package com.torritix.savetheapple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.torritix.savetheapple.Activities.MainActivity;
import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.Sounds.SoundClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class ChooserTest extends GameTestBase {

    /** The cells that show their fruit; a locked cell shows none. */
    int unlockedCells() {
        GridView grid = grid();
        int unlocked = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A cell counts as unlocked only when its background was made from the fruit at the
            // same index in EnemyFruit.enemies. Any other cell must have a plain ColorDrawable, so
            // a cell that is neither fails the test instead of being counted as locked.
            if (shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId() == EnemyFruit.enemies[i]) unlocked++;
            else assertTrue(grid.getChildAt(i).getBackground() instanceof ColorDrawable);
        }
        return unlocked;
    }

    @Test
    public void unlocksTheLevelsUpToAHashCheckedMaxLevel() {
        // Max level 3 with a hash for level 3 is valid progress in "preferences", the file Medium
        // uses. So cells 0 to 2, levels 1 to 3, unlock.
        storeMaxLevel("preferences", 3, 3);
        openChooser();
        assertEquals(22, grid().getChildCount());
        assertEquals(3, unlockedCells());

        // Index 3 is level 4, which is still locked, so the click starts nothing. Index 2 starts
        // level 3 with difficulty 1, Medium's ordinal, the spinner's default.
        grid().performItemClick(grid().getChildAt(3), 3, 0);
        assertNull(nextStarted(chooser));
        grid().performItemClick(grid().getChildAt(2), 2, 0);
        Intent intent = nextStarted(chooser);
        assertEquals(MainGame.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("level", 0));
        assertEquals(1, intent.getIntExtra("difficulty", -1));
    }

    @Test
    public void aMaxLevelWithTheWrongHashLeavesLevelOneAlone() {
        // A hash for level 4 does not match max level 5, so only level 1 opens and the click on
        // level 2 starts nothing.
        storeMaxLevel("preferences", 5, 4);
        openChooser();
        assertEquals(1, unlockedCells());
        grid().performItemClick(grid().getChildAt(1), 1, 0);
        assertNull(nextStarted(chooser));

        // Dropping the hash altogether has the same effect as a wrong one.
        mainFile().edit().putInt("maxLevel", 5).remove("hash").commit();
        openChooser();
        assertEquals(1, unlockedCells());
    }

    @Test
    public void eachDifficultyKeepsItsOwnProgressAndTheChoiceIsRestored() {
        // Progress is stored only in the "Hard" file. The spinner starts on Medium, whose file has
        // none, so only level 1 shows.
        storeMaxLevel("Hard", 3, 3);
        openChooser();
        Spinner spinner = chooser.findViewById(R.id.difficulties);
        assertArrayEquals(Difficulty.strings(), new String[]{
                (String) spinner.getItemAtPosition(0), (String) spinner.getItemAtPosition(1), (String) spinner.getItemAtPosition(2)});
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(1, unlockedCells());

        spinner.setSelection(Difficulty.Hard.ordinal());
        // Idling the main looper lets the spinner's posted selection callback run before the grid
        // is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(3, unlockedCells());
        // The choice is kept as Hard's ordinal 2 under "lastDifficulty" in the main file.
        assertEquals(2, mainFile().getInt("lastDifficulty", -1));
        grid().performItemClick(grid().getChildAt(2), 2, 0);
        assertEquals(2, nextStarted(chooser).getIntExtra("difficulty", -1));

        // A restart reopens the chooser on the stored choice, and a game without extras takes it too.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The relaunched MainActivity starts the chooser again, and that chooser comes back on
        // Hard with its three levels.
        chooser = Robolectric.buildActivity(chooser.getClass(), nextStarted(relaunched)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((Spinner) chooser.findViewById(R.id.difficulties)).getSelectedItemPosition());
        assertEquals(3, unlockedCells());
        // An intent with no extras makes the game fall back to the stored difficulty.
        game = Robolectric.buildActivity(MainGame.class, new Intent(chooser, MainGame.class)).setup().get();
        assertEquals(Difficulty.Hard, game.getDifficulty());

        spinner = chooser.findViewById(R.id.difficulties);
        // Going back to Medium shows one cell again, because Hard's progress stays in its own
        // file.
        spinner.setSelection(Difficulty.Medium.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(1, unlockedCells());
    }

    @Test
    public void soundButtonFlipsTheSoundItsIconAndTheStoredFlag() {
        openChooser();
        View button = chooser.findViewById(R.id.soundButton);
        // Sound starts enabled because the base class enables the singleton before each test.
        assertEquals(R.drawable.sound_on, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        assertFalse(SoundClass.getSingleton().isEnabled());
        assertEquals(R.drawable.sound_off, shadowOf(button.getBackground()).getCreatedFromResId());
        // The default passed to each getBoolean is the opposite of the value expected, so a
        // missing key also fails.
        assertFalse(mainFile().getBoolean("sound", true));

        button.performClick();
        assertTrue(SoundClass.getSingleton().isEnabled());
        assertEquals(R.drawable.sound_on, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(mainFile().getBoolean("sound", false));
    }
}
