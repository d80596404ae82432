/*
 * Serves as the base activity for the game's screens. It holds two SharedPreferences handles that
 * both start on the "preferences" file and lets subclasses point getPreferences at a file named
 * after a difficulty, then back again. It also shares the SoundClass singleton and records each
 * resumed activity's class name for MainActivity.
 */
package com.torritix.savetheapple.Activities;

import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.torritix.savetheapple.Sounds.SoundClass;

public class MyActivity extends FragmentActivity {

    /**
     * preferences is the switchable handle for level progress; mainPreferences always stays on the
     * "preferences" file, for global settings.
     */
    private SharedPreferences preferences, mainPreferences;
    private SoundClass soundClass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate called for " + getClass().getSimpleName());
        preferences = getSharedPreferences("preferences", MODE_PRIVATE);
        mainPreferences = getSharedPreferences("preferences", MODE_PRIVATE);
        soundClass = SoundClass.getSingleton();
        // Volume keys adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Always written to the main file, so MainActivity finds it whatever difficulty is
        // selected.
        getMainPreferences().edit().putString("lastActivity1", getClass().getName()).apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(String name) {
        preferences = getSharedPreferences(name, MODE_PRIVATE);
    }

    public SharedPreferences getMainPreferences() {
        return mainPreferences;
    }

    public void setMainPreferences() {
        // Points back at the main file; this is used for Medium.
        preferences = mainPreferences;
    }

    public SoundClass getSoundClass() {
        return soundClass;
    }
}
