package net.quatedex.robocoding;

/**
 * The enemy as one scan saw it, with our own position and energy at that moment. Angles are in
 * radians, except heading and headingChange, which are in degrees like the scan's own.
 */
public class EnemyState {
    public long time;

    /** Absolute bearing from our robot to the enemy, in the convention of Position.calcAngle. */
    public double angle;
    public double distance;
    public double x;
    public double y;

    public double myX;
    public double myY;
    public double myEnergy;

    public double energy;
    public double velocity;
    public double heading;

    // Changes since the previous scan, now less before: a negative energyChange is the enemy
    // losing energy, which can be a shot of its own.
    public double energyChange;
    public double velocityChange;
    public double headingChange;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("EnemyState: [time=").append(time).append("]");
        sb.append("[at=(").append(Math.round(x)).append(",").append(Math.round(y)).append(")]");
        sb.append("[angle=").append(Math.round(Math.toDegrees(angle))).append("]");
        sb.append("[distance=").append(Math.round(distance)).append("]");
        sb.append("[energy=").append(Math.round(energy * 10) / 10.0).append("]");
        sb.append("[velocity=").append(Math.round(velocity * 10) / 10.0).append("]");
        sb.append("[change=").append(Math.round(energyChange * 10) / 10.0).append(",")
                .append(Math.round(velocityChange * 10) / 10.0).append(",")
                .append(Math.round(headingChange * 10) / 10.0).append("]");
        return sb.toString();
    }
}
