package net.quatedex.robocoding.lindada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.LinkedList;

import net.quatedex.robocoding.EnemyState;
import net.quatedex.robocoding.util.Position;

import org.junit.Before;
import org.junit.Test;

import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Tracking an enemy from its scans, and the waves and stats table that read the tracked states.
 */
public class TrackingTest {
    @Before
    public void resetStatics() {
        LindadaBot._enemy = _enemy;
        LindadaBot._statsTable = new Hashtable();
        _bot._waveList = new LinkedList();
    }

    private EnemyState scan(long time, double bearing, double distance, double energy, double velocity, double heading) {
        ScannedRobotEvent e = new ScannedRobotEvent("sample.Target", energy, bearing, distance,
                Math.toRadians(heading), velocity, false);
        e.setTime(time);
        return _enemy.update(e);
    }

    private EnemyState scanAt(long time, double x, double y) {
        double angle = Position.calcAngle(_bot.getX(), _bot.getY(), x, y);
        return scan(time, Utils.normalRelativeAngle(angle - _bot.getHeadingRadians()),
                Position.calcDistance(_bot.getX(), _bot.getY(), x, y), 100, 8, 90);
    }

    @Test
    public void placesTheEnemyFromBearingAndDistance() {
        // Heading north, the enemy 90° to the left: due west, at an angle of 270°.
        EnemyState es = scan(10, -Math.PI / 2, 200, 90, 8, 0);
        assertEquals(3 * Math.PI / 2, es.angle, 1e-9);
        assertEquals(200, es.x, 1e-9);
        assertEquals(100, es.y, 1e-9);
        assertEquals(400, es.myX, 1e-9);
        assertEquals(100, es.myEnergy, 1e-9);
        assertSame(es, _enemy.getCurrentState());
    }

    @Test
    public void recordsChangesBetweenScansAndStartsOverEachRound() {
        EnemyState first = scan(10, 0, 200, 100, 8, 359);
        EnemyState second = scan(11, 0, 200, 98, 6, 1);
        assertEquals(-2, second.energyChange, 1e-9);
        assertEquals(-2, second.velocityChange, 1e-9);
        assertEquals(2, second.headingChange, 1e-9);
        assertEquals(100, first.energy, 1e-9);
        assertSame(first, _enemy.getState(10));
        assertSame(second, _enemy.getState(11));

        // An earlier time is the next round: nothing to compare with, and the old states are gone.
        EnemyState next = scan(5, 0, 200, 100, 0, 90);
        assertEquals(0, next.energyChange, 1e-9);
        assertEquals(0, next.headingChange, 1e-9);
        assertNull(_enemy.getState(10));
        assertNotSame(second, next);
    }

    @Test
    public void countsTheBearingOffsetAtWhichAWaveReachesTheEnemy() {
        EnemyState sent = scanAt(10, 400, 300);
        Wave hit = new Wave(_enemy, 2);
        _bot._waveList.add(hit);

        // Power 2 travels 14 a turn: 140 at turn 20 is short of the enemy, 210 at turn 25 reaches
        // it 11.3° to the right of where it was sent.
        scanAt(20, 420, 300);
        _bot.updateStats();
        assertEquals(Wave.STATUS_TRAVELING, hit.getStatus());

        scanAt(25, 440, 300);
        Wave missed = new Wave(_enemy, 3);
        _bot._waveList.add(missed);
        _bot.updateStats();
        assertEquals(Wave.STATUS_HIT, hit.getStatus());
        short[] sc = (short[])LindadaBot._statsTable.get(_bot.getStatsKey(sent));
        assertEquals(1, sc[45 + 11]);

        // A wave that passes the enemy between two scans expires and counts nothing.
        scanAt(60, 440, 300);
        _bot.updateStats();
        assertEquals(Wave.STATUS_EXPIRED, missed.getStatus());
        assertTrue(_bot._waveList.isEmpty());
        assertEquals(1, LindadaBot._statsTable.size());
    }

    @Test
    public void keysTheTableBySituation() {
        // The example of getStatsKey's comment: 1, 0, 2, 8 and 3.
        EnemyState es = new EnemyState();
        es.headingChange = -2.3;
        es.velocityChange = 0.2;
        es.velocity = 8;
        es.distance = 420;
        es.x = 399.5 + 260;
        es.y = 299.5;
        assertEquals(new String(new char[] {1, 0, 2, 8, 3}), _bot.getStatsKey(es));
    }

    private TestBot _bot = new TestBot(400, 100, 0);
    private SimpleEnemy _enemy = new SimpleEnemy(_bot, "sample.Target");
}
