/*
 * The launch screen sets up the shared SoundClass and applies the stored sound setting. It then
 * reopens whichever activity was last resumed, as recorded by MyActivity.onResume, and falls back
 * to the level chooser.
 */
package com.torritix.savetheapple.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torritix.savetheapple.R;
import com.torritix.savetheapple.Sounds.SoundClass;

public class MainActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        getSoundClass().setContext(getApplicationContext());
        getSoundClass().init();
        if (!getPreferences().getBoolean("sound", true)) SoundClass.getSingleton().disable();
        if (getPreferences().contains("lastActivity1")) {
            try {
                Class<?> activity = Class.forName(getPreferences().getString("lastActivity1", ""));
                // A stored name of this class sends the user to the chooser instead, so the screen
                // never relaunches itself in a loop.
                if (activity.equals(getClass())) {
                    activity = ChooseLevelActivity.class;
                }
                Intent intent = new Intent(this, activity);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void start(View v) {
        Intent intent = new Intent(this, ChooseLevelActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack.
        finish();
    }
}
