package net.quatedex.robocoding.lindada;

import java.util.Hashtable;

import net.quatedex.robocoding.AbstractBot;
import net.quatedex.robocoding.Enemy;
import net.quatedex.robocoding.EnemyState;
import net.quatedex.robocoding.util.Position;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Tracks one enemy by name. Each scan becomes a new EnemyState, so a state handed out earlier
 * (a Wave keeps the one it was sent with) never changes.
 */
public class SimpleEnemy implements Enemy {

    public SimpleEnemy(AbstractBot robot, String name) {
        _robot = robot;
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public EnemyState getCurrentState() {
        return _currentState;
    }

    public EnemyState getState(int time) {
        return (EnemyState)_stateTable.get(Long.valueOf(time));
    }

    public EnemyState update(ScannedRobotEvent e) {
        EnemyState es = new EnemyState();
        es.time = e.getTime();

        // Our own side is read now, at the scan, since the bearing is relative to our heading.
        es.myX = _robot.getX();
        es.myY = _robot.getY();
        es.myEnergy = _robot.getEnergy();

        es.angle = Utils.normalAbsoluteAngle(_robot.getHeadingRadians() + e.getBearingRadians());
        es.distance = e.getDistance();
        Position p = Position.calcPosition(es.myX, es.myY, es.angle, es.distance);
        es.x = p.x;
        es.y = p.y;

        es.energy = e.getEnergy();
        es.velocity = e.getVelocity();
        es.heading = e.getHeading();

        // The time restarts each round while this object lives on, so an earlier time means a
        // new round: its first scan has nothing before it to compare with.
        EnemyState last = _currentState;
        if (last != null && es.time < last.time) {
            _stateTable.clear();
            last = null;
        }

        if (last != null) {
            es.energyChange = es.energy - last.energy;
            es.velocityChange = es.velocity - last.velocity;
            es.headingChange = Utils.normalRelativeAngleDegrees(es.heading - last.heading);
        }

        _stateTable.put(Long.valueOf(es.time), es);
        _currentState = es;
        return es;
    }

    private AbstractBot _robot;
    private String _name;
    private EnemyState _currentState = null;
    private Hashtable _stateTable = new Hashtable();
}
