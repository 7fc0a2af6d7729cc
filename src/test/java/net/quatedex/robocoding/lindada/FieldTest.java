/*
 * Checks, through a TestBot at (400, 300) facing north, the field margin, the wall and centre
 * distances, how move turns a target into a body turn and a signed drive, and the Position angle
 * helpers these rest on.
 */
package net.quatedex.robocoding.lindada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.quatedex.robocoding.util.Position;

import org.junit.Test;

/**
 * The field geometry and movement rules of AbstractBot, and the Position helpers under them.
 */
public class FieldTest {
    @Test
    public void keepsTwentyUnitMarginInsideTheField() {
        assertFalse(_bot.isOutOfField(400, 300));
        assertFalse(_bot.isOutOfField(20, 579));
        assertTrue(_bot.isOutOfField(19, 300));
        assertTrue(_bot.isOutOfField(400, 580));
    }

    @Test
    public void measuresDistancesToWallAndCenter() {
        assertEquals(49, _bot.distanceToWall(100, 550), 1e-9);
        assertEquals(-5, _bot.distanceToWall(-5, 300), 1e-9);
        assertEquals(0, _bot.distanceToCenter(399.5, 299.5), 1e-9);
        // The centre is (399.5, 299.5), so this point is 300 across and 400 up: 500 away.
        assertEquals(500, _bot.distanceToCenter(699.5, 699.5), 1e-9);
    }

    @Test
    public void movesTheShortWayAndBackwardsToTargetsBehind() {
        // Heading 350° and a target at 10°: 20° to the right and ahead, not 160° to the left.
        _bot._heading = Math.toRadians(350);
        _bot.move(Position.calcPosition(400, 300, Math.toRadians(10), 100));
        assertEquals(Math.toRadians(20), _bot._turn, 1e-9);
        assertEquals(100, _bot._ahead, 1e-9);

        // Facing north with the target 100 due south, it drives backwards rather than turning half
        // round.
        _bot._heading = 0;
        _bot.move(400, 200);
        assertEquals(0, _bot._turn, 1e-9);
        assertEquals(-100, _bot._ahead, 1e-9);
    }

    @Test
    public void positionsTurnAnglesClockwiseFromNorth() {
        assertEquals(Math.PI / 2, Position.calcAngle(0, 0, 1, 0), 1e-9);
        assertEquals(3 * Math.PI / 2, Position.calcAngle(0, 0, -1, 0), 1e-9);
        // (13, 14) lies 3 across and 4 up from (10, 10), 5 away, so calcPosition lands back on it.
        Position p = Position.calcPosition(10, 10, Position.calcAngle(10, 10, 13, 14), 5);
        assertEquals(13, p.x, 1e-9);
        assertEquals(14, p.y, 1e-9);

        // 0.0 and -0.0 are equal, so they must hash alike.
        assertEquals(new Position(0.0, 1), new Position(-0.0, 1));
        assertEquals(new Position(0.0, 1).hashCode(), new Position(-0.0, 1).hashCode());
    }

    /**
     * JUnit makes a new test instance per test, so heading changes never leak between tests.
     */
    private TestBot _bot = new TestBot(400, 300, 0);
}
