/*
 * Shows the level grid and the difficulty spinner, and starts a game. Choosing a difficulty points
 * the inherited preferences at a file named after that difficulty, or back to the main file for
 * Medium. It then records the choice and rebuilds the grid from that file's verified maxLevel.
 * Tapping an unlocked cell launches MainGame with the level and the difficulty index, and the
 * sound button toggles the shared SoundClass and stores the setting.
 */
package com.torritix.savetheapple.Activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.torritix.savetheapple.Difficulty;
import com.torritix.savetheapple.Hash;
import com.torritix.savetheapple.R;
import com.torritix.savetheapple.Sounds.SoundClass;

public class ChooseLevelActivity extends MyActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private GridView gridview;
    /**
     * maxLevel is the highest unlocked level in the active preferences; difficulty is the spinner
     * index that is passed to MainGame.
     */
    private int maxLevel, difficulty = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_level);
        Button button = findViewById(R.id.soundButton);
        // The icon follows the stored "sound" flag, which defaults to on.
        button.setBackground(ContextCompat.getDrawable(this, getMainPreferences().getBoolean("sound", true) ? R.drawable.sound_on
                : R.drawable.sound_off));
        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(this);

    }

    private void updateAdapter() {
        // Clears the stored "paused" flag in the main file before the grid is rebuilt.
        getMainPreferences().edit().putBoolean("paused", false).apply();
        // Reads the file for the current difficulty. A missing hash is read as an empty string,
        // and when Hash.isHashValid rejects the pair only level 1 stays unlocked.
        maxLevel = getPreferences().getInt("maxLevel", 1);
        byte[] hash = Base64.decode(getPreferences().getString("hash", "").getBytes(), Base64.DEFAULT);
        if (!Hash.isHashValid(maxLevel, hash)) maxLevel = 1;
        gridview.setAdapter(new ImageAdapter(this, maxLevel));
    }


    @Override
    public void onResume() {
        super.onResume();
        Spinner spinner = findViewById(R.id.difficulties);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, Difficulty.strings());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // Restores the last spinner index. Any stored index other than 1 switches to the file
        // named after that Difficulty constant, and with nothing stored index 1 is selected.
        if (getMainPreferences().contains("lastDifficulty")) {
            int pos = getMainPreferences().getInt("lastDifficulty", 0);
            spinner.setSelection(pos);
            if (pos != 1) {
                setPreferences(Difficulty.values()[pos].name());
            }
            difficulty = pos;
        } else spinner.setSelection(1);
        // Runs on every resume, so levels unlocked during a game appear on return.
        updateAdapter();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void enableDisable(View v) {
        SoundClass soundClass = SoundClass.getSingleton();
        Drawable drawable;
        if (soundClass.isEnabled()) {
            drawable = ContextCompat.getDrawable(this, R.drawable.sound_off);
            soundClass.disable();
            getMainPreferences().edit().putBoolean("sound", false).apply();
        } else {
            drawable = ContextCompat.getDrawable(this, R.drawable.sound_on);
            soundClass.enable();
            getMainPreferences().edit().putBoolean("sound", true).apply();
        }
        v.setBackground(drawable);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are zero-based and levels one-based. With maxLevel 3, positions 0 to 2 start
        // levels 1 to 3 and taps on later cells are ignored.
        if (position < maxLevel) {
            Intent intent = new Intent(this, MainGame.class);
            intent.putExtra("level", position + 1);
            intent.putExtra("difficulty", difficulty);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner index is used as a Difficulty ordinal, so Difficulty.strings() must list the
        // names in the same order as Difficulty.values().
        difficulty = position;
        if (Difficulty.values()[difficulty] != Difficulty.Medium) {
            setPreferences(Difficulty.values()[position].name());
        } else {
            setMainPreferences();
        }
        // Stored so that onResume here and MainGame.initLevel can restore it; the grid is then
        // rebuilt from the newly selected file.
        getMainPreferences().edit().putInt("lastDifficulty", difficulty).apply();
        updateAdapter();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
