/*
 * An enemy fruit whose image and dp size both follow the current level, read from MainGame. The
 * constructor sets both once, and updateEnemy reads the level again, swaps the bitmap and then
 * asks the UI thread to refresh the tile background.
 */
package com.torritix.savetheapple.GameObjects;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.R;

public class EnemyFruit extends GameObject{

    private int size;
    private MainGame mainGame;

    /**
     * Indexed by level - 1 modulo the 22 entries, so level 23 shows the first image again.
     */
    public static int[] enemies = {
        R.drawable.orange, R.drawable.avocado, R.drawable.apricot, R.drawable.papaya, R.drawable.blueberry,
        R.drawable.pear, R.drawable.salak, R.drawable.fig, R.drawable.banana, R.drawable.persimmon, R.drawable.mango,
        R.drawable.jackfruit, R.drawable.pineapple, R.drawable.coconut, R.drawable.pitahaya, R.drawable.plum,
        R.drawable.cherries, R.drawable.lemon, R.drawable.kiwi, R.drawable.mandarine, R.drawable.strawberry,
        R.drawable.pumkain,
    };

    private static int getSize(int level){
        float count = enemies.length;
        // Grows linearly from about 70 dp at level 1 by 70/21 (about 3.33 dp) per level, to about
        // 140 dp at level 22, and keeps growing while the images wrap.
        return (int)(level * 70.0/(count - 1.0) + 70.0 - (70.0/(count -1.0)));
    }

    public EnemyFruit(MainGame context){
        super(context, enemies[(context.getLevel()-1) % enemies.length], getSize(context.getLevel()));
        size = getSize(context.getLevel());
        mainGame = context;
    }

    public int enemyCount(){
        return enemies.length;
    }

    public void updateEnemy(){
        size = getSize(mainGame.getLevel());
        setBitmap(enemies[(mainGame.getLevel()-1) % enemies.length], size);
        mainGame.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainGame.setTileBackGround();  //This method touches certain UI elements
            }
        });
    }
}
