/*
 * Tracks a virtual bullet fired from our position at the enemy's recorded state, so the enemy's
 * bearing change at arrival can be measured. Each update compares the wave's growing radius with
 * the distance from the firing point to the enemy's latest scan. Once the two meet, it records the
 * bearing change and settles as hit or skipped. Overrunning the enemy marks it expired, and a
 * settled wave ignores further updates.
 */
package net.quatedex.robocoding.lindada;

import net.quatedex.robocoding.Enemy;
import net.quatedex.robocoding.EnemyState;
import net.quatedex.robocoding.util.Position;

import robocode.Rules;
import robocode.util.Utils;

public class Wave {
    public static final int STATUS_TRAVELING = 0;
    public static final int STATUS_HIT = 1;
    public static final int STATUS_SKIPPED = 2;
    public static final int STATUS_EXPIRED = 3;

    private Enemy _enemy;
    private EnemyState _ses;
    private EnemyState _hes;

    private double _power;
    private double _velocity;
    private double _radius;
    private long _travelTime;
    private double _turnAngle;

    private int _status;

    public Wave(Enemy enemy, double power) {
        _enemy = enemy;
        _ses = enemy.getCurrentState();

        // Power is clamped to the game's legal range, so 5 becomes MAX_BULLET_POWER.
        _power = power < Rules.MIN_BULLET_POWER ? Rules.MIN_BULLET_POWER :
            (power > Rules.MAX_BULLET_POWER ? Rules.MAX_BULLET_POWER : power);
        // Robocode's bullet speed rule: power 2 gives 14 units per tick.
        _velocity = 20 - 3.0 * _power;

        // Infinity marks that no bearing change has been measured yet.
        _turnAngle = Double.POSITIVE_INFINITY;
        _radius = 0;
        _status = STATUS_TRAVELING;
    }

    public void update(Enemy enemy) {
        // Only the enemy this wave was created for may advance it.
        if (enemy != _enemy)
            return;

        if (_status != STATUS_TRAVELING)
            return;

        EnemyState es = enemy.getCurrentState();// Latest state

        // Calculate distance and enemy turn
        double distance = Position.calcDistance(_ses.myX, _ses.myY, es.x, es.y);
        // The radius grows with ticks since sending; e.g. 14 units per tick over 20 ticks gives
        // 280, and an enemy 290 away is then within the 18-unit tolerance and counts as reached.
        _travelTime = es.time - _ses.time;
        _radius = _velocity * _travelTime;

        // The wave reaches the enemy when its radius is close to the distance
        if (Math.abs(distance - _radius) < 18) {
            double alpha = Position.calcAngle(_ses.myX, _ses.myY, es.x, es.y);
            _turnAngle = Utils.normalRelativeAngle(alpha - _ses.angle);// Bearing change since the wave was sent
            _radius = distance;

            // Check if hit
            if (Math.abs(_turnAngle) < Math.toRadians(20 * _travelTime)) {
                // The allowed bearing change widens by 20 degrees per tick of travel, so after 3
                // ticks any change under 60 degrees counts.
                _status = STATUS_HIT;
                _hes = es;
            } else {
                _status = STATUS_SKIPPED;
                _hes = es;
            }
        } else if (_radius > distance) {// Expired
            // The wave passed the enemy without landing inside the tolerance, so no angle is
            // recorded and _hes stays null.
            _status = STATUS_EXPIRED;
        }
    }

    public int getStatus() {
        return _status;
    }

    public double getPower() {
        return _power;
    }

    public double getVelocity() {
        return _velocity;
    }

    public long getTravelTime() {
        return _travelTime;
    }

    public double getRadius() {
        return _radius;
    }

    public double getTurnAngle() {
        return _turnAngle;
    }

    public Enemy getEnemy() {
        return _enemy;
    }

    public EnemyState getSentEnemyState() {
        return _ses;
    }

    /**
     * Null until the wave settles as hit or skipped.
     */
    public EnemyState getHitEnemyState() {
        return _hes;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Wave: [").append(_enemy.getName()).append("]");
        sb.append("[status=").append(_status == STATUS_TRAVELING ? "flying" : (_status == STATUS_HIT ? "hit" :
                (_status == STATUS_SKIPPED ? "skipped" : (_status == STATUS_EXPIRED ? "expired" : "unknown")))).append("]");
        sb.append("[radius=").append(Math.round(_radius)).append("]");
        sb.append("[power=").append(Math.round(_power * 10) / 10.0).append("]");
        sb.append("[sent=").append(_ses).append("]");
        sb.append("[hit=").append(_hes).append("]");
        return sb.toString();
    }
}
