/*
 * Geometry helpers that relate a point to an axis-aligned rectangle by classifying the point as
 * beside a side or beyond a corner. getDistance gives the gap to that side or corner. The
 * rectangle form of angle gives the direction from that side or corner toward the point.
 */
package com.torritix.savetheapple.SmartEnemy;

import com.torritix.savetheapple.VolatileRect;

public class Axis {

    private static int getDistance(int x1, int y1, int x2, int y2){
        return (int)Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Points strictly between left and right use the vertical gap, points strictly between top and
     * bottom use the horizontal gap, and all others use the corner distance; for example, rect (0,
     * 0, 100, 100) and point (130, 140) give 50. Inside points come out negative and are clamped
     * to 0, and points exactly on an edge's line match no branch and also give 0.
     */
    static int getDistance(VolatileRect square, int x, int y){
        int distance = 0;
        if (x < square.right && x > square.left){
            if (y > square.bottom){
                distance = y - square.bottom;
            } else {
                distance = square.top - y;
            }
        }else if (y < square.bottom && y > square.top){
            if (x > square.right){
                distance = x - square.right;
            } else {
                distance = square.left - x;
            }
        }else if (y < square.top && x < square.left){
            distance = getDistance(x, y, square.left, square.top);
        }else if (y > square.bottom && x < square.left){
            distance = getDistance(x, y, square.left, square.bottom);
        }else if (y > square.bottom && x > square.right){
            distance = getDistance(x, y, square.right, square.bottom);
        }else if (y < square.top && x > square.right){
            distance = getDistance(x, y, square.right, square.top);
        }
        return Math.max(distance, 0);
    }

    static double angle(VolatileRect square, int x, int y){
        if (x < square.right && x > square.left) {
            // Screen y grows downward, so π/2 points down and -π/2 points up.
            return ((y > square.top)?1:-1) * (Math.PI/2);
        }else if (y < square.bottom && y > square.top){
            return (x < square.left) ? Math.PI : 0;
        }else if (y < square.top && x < square.left){
            return angle(x, y, square.left, square.top);
        }else if (y > square.bottom && x < square.left){
            return angle(x, y, square.left, square.bottom);
        }else if (y > square.bottom && x > square.right){
            return angle(x, y, square.right, square.bottom);
        }else if (y < square.top && x > square.right){
            return angle(x, y, square.right, square.top);
        }
        return 0;
    }

    public static double angle(int x1, int y1, int x2, int y2){
        // Gives the direction from (x2, y2) to (x1, y1) in radians, in the range -π to π.
        return Math.atan2(y1 - y2, x1 - x2);
    }
}
