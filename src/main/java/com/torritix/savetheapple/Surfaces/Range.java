package com.torritix.savetheapple.Surfaces;

/**
 * Inclusive bounds for a coordinate, so a game object stays wholly on its surface.
 */
public class Range {
    private int min, max;

    public Range(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getInRange(int value) {
        return Math.max(min, Math.min(max, value));
    }
}
