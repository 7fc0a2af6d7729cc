/*
 * Gives robots geometric steering: body, gun and radar are turned toward a point or an absolute
 * angle, and positions are tested against the field edges. Point overloads turn coordinates into
 * an angle from the robot's own position via Position, then delegate to the angle versions. Every
 * command is only queued with set methods, so it takes effect at the subclass's next execute.
 */
package net.quatedex.robocoding;

import net.quatedex.robocoding.util.Position;
import net.quatedex.robocoding.util.Rectangle;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.util.Utils;

public abstract class AbstractBot extends AdvancedRobot {
    /**
     * Drives straight to the point, going forward or backward, whichever needs the smaller body
     * turn.
     */
    public void move(double x, double y) {
        double d = Position.calcDistance(getX(), getY(), x, y);
        double a = Position.calcAngle(getX(), getY(), x, y);
        double turn = Utils.normalRelativeAngle(a - getHeadingRadians());

        double ahead = 1D;
        // Example: a target 135 degrees to the right becomes a -45 degree turn, and the distance
        // is driven in reverse.
        if (Math.abs(turn) > Math.PI / 2) {
            turn = Utils.normalRelativeAngle(turn + Math.PI);
            ahead = -1D;
        }

        setTurnRightRadians(turn);
        setAhead(ahead * d);
    }

    public void move(Position p) {
        move(p.x, p.y);
    }

    public void turnAt(double x, double y) {
        double a = Position.calcAngle(getX(), getY(), x ,y);
        turnAt(a);
    }

    public void turnAt(Position p) {
        turnAt(p.x, p.y);
    }

    public void turnAt(double alpha) {
        double turn = alpha - getHeadingRadians();
        turn = Utils.normalRelativeAngle(turn);
        setTurnRightRadians(turn);
    }

    /**
     * Turns the radar by the sine of the bearing gap, so each step is at most one radian, shrinks
     * near the target and keeps the direction of the normalized gap.
     */
    public void focus(double alpha) {
        double turn = Math.sin(alpha - getRadarHeadingRadians());
        // A zero turn would leave the radar still, so a random nudge of up to half a degree either
        // way is added until it is nonzero.
        while (turn == 0)
            turn += Math.toRadians(Math.random() - 0.5);

        setTurnRadarRightRadians(turn);
    }

    public void focus(double x, double y) {
        double alpha = Position.calcAngle(getX(), getY(), x, y);
        focus(alpha);
    }

    public void focus(Position p) {
        double alpha = Position.calcAngle(getX(), getY(), p.x, p.y);
        focus(alpha);
    }

    public void aimAt(double x, double y) {
        double a = Position.calcAngle(getX(), getY(), x ,y);
        aimAt(a);
    }

    public void aimAt(Position p) {
        aimAt(p.x, p.y);
    }

    public void aimAt(double alpha) {
        double turn = alpha - getGunHeadingRadians();
        turn = Utils.normalRelativeAngle(turn);
        setTurnGunRightRadians(turn);
    }

    public Bullet shoot(double power) {
        return setFireBullet(power);
    }

    public boolean isOutOfField(double x, double y) {
        // Created on the first call and reused afterwards, so the battlefield size is read only
        // once.
        if (_movingFieldRect == null)
            _movingFieldRect = new Rectangle(20D, 20D, getBattleFieldWidth() - 21D, getBattleFieldHeight() - 21D);

        return !_movingFieldRect.contains(x, y);
    }

    public boolean isOutOfField(Position p) {
        return isOutOfField(p.x, p.y);
    }

    public boolean isOutOfField(double x, double y, double angle, double distance) {
        return isOutOfField(Position.calcPosition(x, y, angle, distance));
    }

    public double distanceToWall(double x, double y) {
        if (_fullFieldRect == null)
            _fullFieldRect = new Rectangle(0D, 0D, getBattleFieldWidth() - 1D, getBattleFieldHeight() - 1D);

        // Smallest gap to any of the four walls; e.g. x 100 and y 500 with rectangle width 800 and
        // height 600 gives min(100, 500, 700, 100) = 100.
        return Math.min(Math.min(x, y), Math.min(_fullFieldRect.getWidth() - x, _fullFieldRect.getHeight() - y));
    }

    public double distanceToWall(Position p) {
        return distanceToWall(p.x, p.y);
    }

    public double distanceToCenter(double x, double y) {
        if (_fullFieldRect == null)
            _fullFieldRect = new Rectangle(0D, 0D, getBattleFieldWidth() - 1D, getBattleFieldHeight() - 1D);

        return Position.calcDistance(x, y, _fullFieldRect.getWidth() / 2, _fullFieldRect.getHeight() / 2);
    }

    public double distanceToCenter(Position p) {
        return distanceToCenter(p.x, p.y);
    }

    protected Rectangle _movingFieldRect = null;
    protected Rectangle _fullFieldRect = null;
}
