/*
 * Divides a width by height area into a 4 by 4 grid whose squares are numbered 0 to 15 row by row.
 * It maps points to square numbers and square numbers back to their centre points.
 */
package com.torritix.savetheapple.SmartEnemy;

class Field {

    private static final int numOfRows = 4;
    private static final int numOfColumns = 4;
    private int width;
    private int height;

    Field(int width, int height){
        this.width = width;
        this.height = height;
    }

    //Compute if square2 is equal to square1 or right beside it
    static boolean sameOrClose(int square1, int square2){
        // For example, 5 and 10 are diagonal neighbours, so the result is true, while 3 and 4 give
        // false because columns do not wrap.
        int column1 = square1 % numOfColumns;
        int row1 = square1 / numOfRows;
        int column2 = square2 % numOfColumns;
        int row2 = square2 / numOfRows;
        return  Math.abs(row1 - row2) <= 1 && Math.abs(column1 - column2) <= 1;
    }

    byte getPositionFromPoint(int x, int y) {
        int column = x / (width/numOfColumns); //Diving by the width of each grid square
        int row = y / (height/numOfRows);
        // For example, at width 800 and height 1200, point (450, 700) is column 2, row 2, square
        // 10. Points at or beyond the far edge get numbers outside 0 to 15, and a width or height
        // under 4 makes this division throw.
        return (byte)(row * numOfRows + column); //4 squares per row
    }

    int centerX(int square){
        int columns = square % numOfColumns;
        int columnSize = width/numOfColumns;
        return columns * columnSize + columnSize/2;
    }

    int centerY(int square){
        int rows = square/numOfRows;
        int rowSize = height/numOfRows;
        return rows * rowSize + rowSize/2;
    }
}
