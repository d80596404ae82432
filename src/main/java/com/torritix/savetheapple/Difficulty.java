package com.torritix.savetheapple;

/**
 * The chooser's spinner lists these in values() order and passes the index on; Medium keeps its
 * progress in the main preferences file. Speeds are the enemy's step in dp per tick at level 1
 * (min) and at the last level (max).
 */
public enum Difficulty {
    Easy(1, 4),
    Medium(2, 6),
    Hard(3, 8);

    private final int min, max;

    Difficulty(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public static String[] strings() {
        Difficulty[] values = values();
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; ++i) {
            strings[i] = values[i].name();
        }
        return strings;
    }
}
