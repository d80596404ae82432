/*
 * A rectangle of volatile int edges shared between threads, with moves that keep width and height,
 * and tests for overlap and point containment. The edges are written one at a time, so the four
 * are not updated as one unit.
 */
package com.torritix.savetheapple;

public class VolatileRect {
    public volatile int left, top, right, bottom;

    public void set(VolatileRect rect){
        left = rect.left;
        top = rect.top;
        bottom = rect.bottom;
        right = rect.right;
    }
    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean intersect(VolatileRect rect){
        // All four comparisons are strict, so touching edges do not count; a right of 10 against
        // another's left of 10 does not intersect.
        if (left < rect.right && rect.left <right && top < rect.bottom && rect.top < bottom){
            return true;
        } else {
            return false;
        }
    }

    /**
     * right is set before left because width() reads the old left; left 2, right 7 moved to x 10
     * becomes 10..15.
     */
    void setX(int x){
        right = x + width();
        left = x;
    }

    void setY(int y){
        bottom = y + height();
        top = y;
    }

    public int getX(){
        return left;
    }

    public int getY(){
        return top;
    }

    /**
     * Inclusive on every edge, unlike intersect.
     */
    public boolean contains(int x, int y){
        return x>=left && x<=right && y>=top && y<=bottom;
    }

    public int centerX(){
        return left + width()/2;
    }

    public int centerY(){
        return top + height()/2;
    }

    @Override
    public String toString(){
        return left+" "+top+" "+right+" "+bottom;
    }
}
