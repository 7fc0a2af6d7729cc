/*
 * Contract for a tracked opponent: scan events update it, and its states are read back.
 */
package net.quatedex.robocoding;

import robocode.ScannedRobotEvent;

public interface Enemy {
    public String getName();

    public EnemyState getCurrentState();

    public EnemyState getState(int time);

    public EnemyState update(ScannedRobotEvent e);
}
