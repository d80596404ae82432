/*
 * The apple game object keeps its dp size so that reset and hit swap between the normal and sad
 * images at the same scale; reset also moves it to the given point.
 */
package com.torritix.savetheapple.GameObjects;

import com.torritix.savetheapple.Activities.MainGame;
import com.torritix.savetheapple.R;

public class Apple extends GameObject {

    /**
     * Starts false, and only setMoving changes it.
     */
    private boolean canMove;
    private int size;

    public Apple(MainGame context, int size){
        super(context, R.drawable.apple, size);
        this.size = size;
    }

    public void reset(int x, int y){
        setBitmap(R.drawable.apple, size);
        setPosition(x, y);
    }

    public void hit(){
        setBitmap(R.drawable.sad_apple, size);
    }

    public boolean canMove(){
        return canMove;
    }

    public void setMoving(boolean val){
        canMove = val;
    }
}
