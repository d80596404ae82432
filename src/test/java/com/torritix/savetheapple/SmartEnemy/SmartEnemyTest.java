/*
 * Checks the pieces the chasing enemy is built from. Axis measures distance and heading from a
 * square to a point. Field cuts the screen into a four-by-four grid of numbered cells and says
 * which cells are neighbours. SectionList finds where the latest repetition of a path of cells
 * begins. Each test builds a plain VolatileRect, Field or SectionList by hand, with no game
 * running.
 */
package com.torritix.savetheapple.SmartEnemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torritix.savetheapple.VolatileRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartEnemyTest {

    static VolatileRect square() {
        VolatileRect square = new VolatileRect();
        // The square spans 10 to 20 on both axes.
        square.left = 10;
        square.top = 10;
        square.right = 20;
        square.bottom = 20;
        return square;
    }

    @Test
    public void distanceIsToTheNearestEdgeOrCornerAndNoneFromInside() {
        VolatileRect square = square();
        // A point beside a side measures to that side. For example, 15,30 is 10 below the bottom
        // edge.
        assertEquals(10, Axis.getDistance(square, 15, 30));
        assertEquals(10, Axis.getDistance(square, 15, 0));
        assertEquals(10, Axis.getDistance(square, 30, 15));
        assertEquals(10, Axis.getDistance(square, 0, 15));
        // A point off a corner measures to that corner. For example, 7,6 is 3 left of and 4 above
        // 10,10, which gives hypot 5.
        assertEquals(5, Axis.getDistance(square, 7, 6));
        assertEquals(5, Axis.getDistance(square, 7, 24));
        assertEquals(5, Axis.getDistance(square, 24, 23));
        assertEquals(5, Axis.getDistance(square, 23, 6));
        // A point inside the square has distance 0.
        assertEquals(0, Axis.getDistance(square, 15, 15));
    }

    @Test
    public void angleHeadsFromTheSquareTowardThePoint() {
        VolatileRect square = square();
        // y grows downward, so a point below the square heads at +PI/2.
        assertEquals(Math.PI / 2, Axis.angle(square, 15, 30), 1e-9);
        assertEquals(-Math.PI / 2, Axis.angle(square, 15, 0), 1e-9);
        assertEquals(-1, Math.cos(Axis.angle(square, 0, 15)), 1e-9);
        assertEquals(1, Math.cos(Axis.angle(square, 30, 15)), 1e-9);
        // Off a corner the angle runs from that corner. For example, 7,6 from 10,10 is dx -3, dy
        // -4, giving atan2(-4, -3).
        assertEquals(Math.atan2(-4, -3), Axis.angle(square, 7, 6), 1e-9);
        assertEquals(Math.atan2(3, 4), Axis.angle(square, 24, 23), 1e-9);
        assertEquals(Math.atan2(4, -3), Axis.angle(square, 7, 24), 1e-9);
        assertEquals(Math.atan2(-4, 3), Axis.angle(square, 23, 6), 1e-9);
    }

    @Test
    public void fieldSplitsTheScreenIntoFourByFourSquares() {
        // A 400 by 400 field splits into cells 100 wide. For example, 150,250 is column 1, row 2,
        // so cell 2×4+1 = 9, whose centre is 150,250.
        Field field = new Field(400, 400);
        assertEquals(0, field.getPositionFromPoint(0, 0));
        assertEquals(3, field.getPositionFromPoint(399, 0));
        assertEquals(9, field.getPositionFromPoint(150, 250));
        assertEquals(150, field.centerX(9));
        assertEquals(250, field.centerY(9));

        // Cell 5 is row 1, column 1, and it counts as close to itself and to diagonal cells 10 and
        // 0. Cells 7 and 13 are two columns or rows away. Cells 3 and 4 are next in number but sit
        // at opposite ends of different rows, so a small gap in index does not decide.
        assertTrue(Field.sameOrClose(5, 5));
        assertTrue(Field.sameOrClose(5, 10));
        assertTrue(Field.sameOrClose(5, 0));
        assertFalse(Field.sameOrClose(5, 7));
        assertFalse(Field.sameOrClose(5, 13));
        assertFalse(Field.sameOrClose(3, 4));
    }

    static SectionList sections(int... positions) {
        SectionList sections = new SectionList();
        for (int i = 0; i < positions.length; i++) {
            // Each section takes its cell, a second value of 0, and a time 100 ms after the one
            // before.
            sections.add(new SectionList.Section((byte) positions[i], (byte) 0, i * 100L));
        }
        return sections;
    }

    @Test
    public void aRepeatedPathIsFoundAndAnyOtherIsNot() {
        assertEquals(-1, sections(0, 1, 2).getDuplicatePattern());
        // Alternating pairs that change halfway through do not count as a repeated path.
        assertEquals(-1, sections(0, 1, 0, 1, 15, 14, 15, 14).getDuplicatePattern());

        SectionList cycles = sections(0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3);
        int index = cycles.getDuplicatePattern();
        assertTrue(index > 0 && index < cycles.size());
        // In four cycles of 0 to 3, the index found must lie inside the list and point at a
        // section in cell 0, the start of a repeat.
        assertEquals(0, cycles.get(index).getPosition());
    }

    @Test
    public void theLatestRepetitionIsPredictedAndNoneFromAClearedList() {
        // The path 0,2,8,10 given twice yields 4, where the second copy begins.
        assertEquals(4, sections(0, 2, 8, 10, 0, 2, 8, 10).getDuplicatePattern());
        SectionList twice = sections(0, 2, 8, 10, 15, 0, 2, 8, 10, 15, 0, 2, 8, 10);
        // With a period of 5, the latest repetition starts at 9, not at 5.
        assertEquals(9, twice.getDuplicatePattern());

        twice.clear();
        twice.addAll(sections(0, 2, 8, 10, 0, 2, 8, 10));
        // After clear and addAll the result matches a fresh list, so nothing left from before the
        // clear affects it.
        assertEquals(4, twice.getDuplicatePattern());
    }
}
