/*
 * Runs one level. The apple, enemy and tile surfaces are stacked in a FrameLayout, with the
 * continue overlay on top, while a Timer updates the score view. Difficulty and level come from
 * the intent or from stored preferences. Losing focus pauses the game, saves the surfaces' state
 * and shows a Resume button, and continuePlaying dispatches on the button's tag. levelUp advances
 * the level and raises the stored maxLevel together with its hash, and finish shuts down the
 * shared thread pool and clears the saved state.
 */
package com.torritix.savetheapple.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritix.savetheapple.Difficulty;
import com.torritix.savetheapple.GameObjects.Apple;
import com.torritix.savetheapple.GameObjects.EnemyFruit;
import com.torritix.savetheapple.Hash;
import com.torritix.savetheapple.R;
import com.torritix.savetheapple.Sounds.SoundClass;
import com.torritix.savetheapple.Surfaces.AppleSurface;
import com.torritix.savetheapple.Surfaces.EmptySurface;
import com.torritix.savetheapple.Surfaces.EnemyFruitSurface;
import com.torritix.savetheapple.Timer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainGame extends MyActivity {

    /**
     * These are the tags set on continueButton by gameOver and prepareForResume and read back by
     * continuePlaying.
     */
    private static final int TryAgain = 0, Won = 1, Resume = 2;
    /**
     * Static and shared through getExecutorService; cleanThreads replaces it, so callers should
     * fetch it again rather than keep a reference.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(10);
    private Timer timer;
    private SoundClass soundClass;
    private AppleSurface appleSurface;
    private boolean firstTime, backButtonPressed;
    private EnemyFruitSurface enemyFruitSurface;
    private TextView levelView;
    /**
     * Both are volatile because they are read and written outside the UI thread, which is why
     * levelUp posts its text change back to levelView.
     */
    private volatile boolean atNextLevel;
    private volatile int level;
    private Difficulty difficulty;
    private EmptySurface surface;
    private RelativeLayout continueLayout;
    private Button continueButton;
    private FrameLayout layout;

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game);
        // Inflated without a parent and added last, so it draws above the three surfaces.
        continueLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.continue_layout, null);
        soundClass = getSoundClass();
        // Must run after setContentView, because it looks up the level view.
        initLevel();
        TextView currentCount = findViewById(R.id.currentScore);
        timer = new Timer(this, currentCount);

        layout = findViewById(R.id.surface);

        appleSurface = new AppleSurface(this);
        appleSurface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(appleSurface);
        enemyFruitSurface = new EnemyFruitSurface(this);
        layout.addView(enemyFruitSurface);
        surface = new EmptySurface(this);
        layout.addView(surface);
        layout.addView(continueLayout);
        // The lookup works only after continueLayout has been added to the layout.
        continueButton = findViewById(R.id.continueButton);
        timer.start();
        setTileBackGround();
        firstTime = true;
        currentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the score acts like losing focus, so it pauses and saves the game.
                onWindowFocusChanged(false);
            }
        });
    }


    public void initLevel() {
        levelView = findViewById(R.id.level);
        Intent intent = getIntent();
        if (intent.hasExtra("difficulty"))
            difficulty = Difficulty.values()[intent.getIntExtra("difficulty", 0)];
        else
            difficulty = Difficulty.values()[getMainPreferences().getInt("lastDifficulty", 1)];
        if (difficulty != Difficulty.Medium) {
            System.out.println("Difficulty " + difficulty.name());
            // The preferences file is switched before the level is read, so progress is kept
            // separately for each difficulty; Medium stays on the main file.
            setPreferences(difficulty.name());
        }
        level = intent.getIntExtra("level", getPreferences().getInt("currentLevel", 1));

        // A level above the unlocked maximum falls back to 1. For example, an extra of 5 with
        // maxLevel 3 starts level 1.
        if (level > getPreferences().getInt("maxLevel", 1)) {
            level = 1;
        }
        getPreferences().edit().putInt("currentLevel", level).apply();
        levelView.setText(getString(R.string.level, level));
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Acts only on the first loss of focus while running. After the back button, saving is
        // skipped because finish clears the saved state anyway.
        if (!hasFocus && !timer.isPaused()) {
            timer.pause();
            if (!backButtonPressed) {
                prepareForResume();
                SharedPreferences.Editor editor = getPreferences().edit();
                editor.putInt("currentLevel", level);
                editor.putBoolean("paused", true);
                editor.apply();
                enemyFruitSurface.save();
                timer.save();
                appleSurface.save();
                soundClass.clean();
            }

        } else {
            // Any other call, including regaining focus, re-arms saving for the next pause.
            backButtonPressed = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        soundClass.start();
        // A stored paused flag keeps the game frozen behind the Resume overlay; otherwise the
        // background music starts only on the first resume after creation.
        if (getPreferences().getBoolean("paused", false)) {
            timer.pause();
            soundClass.pauseBackground();
            prepareForResume();
        } else if (firstTime) {
            soundClass.playBackground();
            firstTime = false;
        }
    }

    private void prepareForResume() {
        continueLayout.setVisibility(View.VISIBLE);
        continueButton.setText(R.string.resume);
        continueButton.setTag(Resume);
    }

    public Timer getTimer() {
        return timer;
    }

    public void prepareForNextLevel() {
        atNextLevel = true;
    }

    public boolean isReadyForNextLevel() {
        return atNextLevel;
    }

    public boolean levelUp() {
        boolean result = true;
        // At the last level, given by enemyCount, nothing changes and the method returns false.
        if (level < enemyFruitSurface.getEnemyFruit().enemyCount()) {
            atNextLevel = false;
            soundClass.levelUp();
            ++level;
            getPreferences().edit().putInt("currentLevel", level).apply();
            levelView.post(new Runnable() {
                @Override
                public void run() {
                    levelView.setText(getString(R.string.level, level));
                }
            });
            enemyFruitSurface.getEnemyFruit().updateEnemy();
            SharedPreferences preferences = getPreferences();
            // maxLevel and its hash are written only when a new level is passed. If getHash
            // returns null, only maxLevel is stored.
            if (preferences.getInt("maxLevel", 1) < level) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("maxLevel", level);
                byte[] hash = Hash.getHash(level);
                if (hash != null) editor.putString("hash", new String(Base64.encode(hash, Base64.DEFAULT)));
                editor.apply();
            }

        } else {
            result = false;
        }
        return result;
    }

    public int getLevel() {
        return level;
    }

    public void gameOver(boolean success) {
        timer.pause();
        if (!success) {
            appleSurface.hit();
            continueLayout.setVisibility(View.VISIBLE);
            continueButton.setTag(TryAgain);
            continueButton.setText(R.string.try_again);
        } else {
            continueLayout.setVisibility(View.VISIBLE);
            soundClass.won();
            continueButton.setTag(Won);
            // The end-of-game view appears only the first time a game is won in this preferences
            // file.
            if (!getPreferences().getBoolean("complete", false)) {
                findViewById(R.id.endOfGame).setVisibility(View.VISIBLE);
                getPreferences().edit().putBoolean("complete", true).apply();
            }
            continueButton.setText(getString(R.string.win));
        }
    }

    public void continuePlaying(View v) {
        continueLayout.setVisibility(View.GONE);
        switch ((Integer) v.getTag()) {
            case TryAgain:
                appleSurface.reset();
                enemyFruitSurface.reset();
                setTileBackGround();
                timer.reset();
                soundClass.playBackground();
                break;
            case Won:
                // A won game returns to the chooser.
                onBackPressed();
                break;
            case Resume:
                timer.resume();
                SharedPreferences.Editor editor = getPreferences().edit();
                // Clearing "time" and "paused" ensures that a later onResume does not show the
                // overlay again.
                editor.putLong("time", 0);
                editor.putBoolean("paused", false);
                editor.apply();
                soundClass.playBackground();
                break;
        }
    }


    public void share(View v) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "http://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share with your family and friends"));
    }

    public void rate(View v) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Throws ActivityNotFoundException when no app handles the market scheme, and the user
            // is told instead.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
        }
    }

    public void suggestion(View v) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@example.com"});
        i.putExtra(Intent.EXTRA_SUBJECT, "I have a suggestion");
        try {
            startActivity(Intent.createChooser(i, "Any suggestions?"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();

        }
    }

    public Apple getApple() {
        return appleSurface.getApple();
    }

    public EnemyFruit getEnemyFruit() {
        return enemyFruitSurface.getEnemyFruit();
    }

    public FrameLayout getLayout() {
        return layout;
    }

    @Override
    public void onBackPressed() {
        // The flag stops the focus loss during the transition from saving a paused state.
        // REORDER_TO_FRONT brings an existing chooser forward instead of creating a new one.
        backButtonPressed = true;
        Intent intent = new Intent(this, ChooseLevelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void clearSaved() {
        enemyFruitSurface.clearSaved();
        timer.clearSaved();
        appleSurface.clearSaved();
    }

    public void cleanThreads() {
        // shutdownNow interrupts running tasks, and a new pool of ten threads takes its place for
        // later games.
        executorService.shutdownNow();
        executorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public void finish() {
        // Resets the state so that the next game starts cleanly: background music is restarted,
        // the old threads are stopped and no paused state survives.
        firstTime = true;
        cleanThreads();
        clearSaved();
        getPreferences().edit().putBoolean("paused", false).apply();
        super.finish();
    }


    public void setTileBackGround() {
        surface.setTileBackGround(level);
    }
}
