package net.quatedex.robocoding.lindada;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.quatedex.robocoding.AbstractBot;
import net.quatedex.robocoding.Enemy;
import net.quatedex.robocoding.EnemyState;
import net.quatedex.robocoding.util.Position;

import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.CustomEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobocodeFileOutputStream;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

/**
 * Tracks a single enemy. It moves on a randomized orbit, aims from a per-situation table of
 * bearing offsets, and persists that table per enemy name.
 */
public class LindadaBot extends AbstractBot {
    public void run() {
        _isHitEnemy = false;
        _isEnemyFired = false;
        // The waves are reset every round. _enemy and _statsTable are static, so they survive
        // across rounds while the class stays loaded.
        _waveList = new LinkedList();

        // These decouple gun, radar and body, so that each turn command applies independently.
        setAdjustGunForRobotTurn(true);
        setAdjustRadarForGunTurn(true);
        setAdjustRadarForRobotTurn(true);

        // Warm-up
        do {
            // Spin the radar until onScannedRobot has created _enemy.
            setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
            execute();
        } while (_enemy == null);
        aimAt(_enemy.getCurrentState().angle);
        shoot(Rules.MIN_BULLET_POWER);
        execute();

        while (true) {
            EnemyState es = _enemy.getCurrentState();

            // No fresh scan of the enemy this turn
            if (es.time != getTime()) {
                setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
                _isHitEnemy = false;
                _isEnemyFired = false;
                execute();
            } else {// Regular movement
                // Always focus on the enemy
                focus(es.angle);

                // Enemy is nearly out of energy
                if (es.energy < 0.6 && es.myEnergy > 1.2) {
                    move(es.x, es.y);  // Ram the disabled enemy
                    _isHitEnemy = false;
                    _isEnemyFired = false;
                    execute();
                } else {
                    // Guess enemy fired
                    if (es.energyChange >= -3D && es.energyChange < 0 && !_isHitEnemy)
                        _isEnemyFired = true;

                    // For example, enemy 20 and mine 50 give min(19.4, 48.8)/4 + 0.1 = 4.95, which
                    // is capped to 3. Enemy 2 and mine 100 give 1.4/4 + 0.1 = 0.45.
                    double power = Math.min(
                            Math.min(es.energy - 0.6, es.myEnergy - 1.2) / 4 + 0.1,
                            Rules.MAX_BULLET_POWER);

                    // Create a wave
                    _waveList.add(new Wave(_enemy, power));

                    // Update wave status and adjust statistics
                    updateStats();

                    // Reach distance
                    if (Math.abs(getDistanceRemaining()) <= _moveRemaining && _isEnemyFired) {
                        // Begin new move
                        _moveRemaining = Math.random() * 50 + 25;

                        // Find an available direction
                        double distance = es.distance;
                        // Each rejected candidate pulls the orbit 10 units closer to the enemy
                        // before retrying.
                        for (;;) {
                            // The turn is in [-0.8, 0.8) rad. Values inside ±0.1 are pushed
                            // outward, so the move is never almost straight.
                            double turn = (Math.random() * 1.6D) - 0.8D;
                            // Keep the turn away from zero
                            if (turn > 0 && turn  < 0.1)
                                turn += 0.1;
                            else if (turn  < 0 && turn  > -0.1)
                                turn -= 0.1;
                            double alpha = es.angle + turn;

                            // When the distance to enemy is shorter, keep turn radius
                            double radius = distance;
                            // Dividing by cos(turn) puts the point on the tangent rather than the
                            // circle. For example, distance 400 with turn 0.8 (cos ≈ 0.697) gives
                            // a radius of ≈ 574. At 600 and beyond the plain distance is used.
                            if (radius < 600)
                                radius /= Math.cos(turn);

                            // Subtracting goes from the enemy back toward our side, so turn 0 with
                            // radius = distance lands on our own position.
                            double x = es.x - radius * Math.sin(alpha);
                            double y = es.y - radius * Math.cos(alpha);

                            if (!isOutOfField(x, y)) {
                                move(x, y);
                                break;
                            }

                            distance -= 10D;
                        }
                    }

                    // Stop while turning sharply, otherwise full speed
                    setMaxVelocity(Math.abs(getTurnRemaining()) > 45 ? 0 : Rules.MAX_VELOCITY);

                    // Shoot at full power when enemy is close
                    if (es.distance < 180) {
                        aimAt(es.angle);
                        shoot(Rules.MAX_BULLET_POWER);
                        _power = 0;
                        _isHitEnemy = false;
                        _isEnemyFired = false;
                        execute();
                        continue;
                    }

                    // Shoot the pending immediate bullet if have
                    if (_power > 0 && Math.abs(getGunTurnRemaining()) < 0.1) {
                        shoot(_power);
                        _power = 0;
                    }

                    // Gun cooled down, far from enemy, so aim based on statistics
                    if (getGunHeat() < getGunCoolingRate() * 4 && Math.abs(_power) < 0.1 && Math.abs(getGunTurnRemaining()) < 0.1) {
                        short maxCount = 0;
                        double maxAlpha = 0;
                        String key = getStatsKey(es);

                        // Find most possible turn angle
                        short[] sc = (short[])_statsTable.get(key);
                        // Bin i covers an offset of (i - 45)°, from -45° to 44°. The most frequent
                        // bin wins, and on a tie the lower index is kept. Offsets that would put
                        // the enemy outside the field are ignored.
                        if (sc != null) {
                            for (int i = 0; i < 90; i++) {
                                if (sc[i] > maxCount) {
                                    double alpha = Math.toRadians(i - 45);
                                    // Skip angles that would place the enemy outside the field
                                    if (!isOutOfField(Position.calcPosition(es.myX, es.myY, es.angle + alpha, es.distance))) {
                                        maxCount = sc[i];
                                        maxAlpha = alpha;
                                    }
                                }
                            }
                        }

                        aimAt(es.angle + maxAlpha);
                        // With no usable data maxAlpha stays 0, so a shot of at most 1.1 goes
                        // straight at the bearing. Otherwise the shot waits for the gun turn.
                        if (maxCount <= 0)
                            shoot(Math.min(1.1D, power));
                        else
                            _power = power;
                    }

                    _isHitEnemy = false;
                    _isEnemyFired = false;
                    execute();
                }
            }
        }
    }

    /**
     * Finished waves are removed. Only hits add a count, and they are keyed by the enemy state at
     * the moment the wave was sent.
     */
    protected void updateStats() {
        for (Iterator i = _waveList.iterator(); i.hasNext();) {
            Wave w = (Wave)i.next();
            w.update(_enemy);

            int s = w.getStatus();

            if (s != Wave.STATUS_TRAVELING) {
                i.remove();

                if (s == Wave.STATUS_HIT) {
                    // Enemy's turn angle relative to its state when the wave was sent
                    EnemyState ses = w.getSentEnemyState();
                    double alpha = w.getTurnAngle();
                    // For example, 0.2 rad ≈ 11.46° rounds to 11, which gives bin 56. An offset
                    // outside the bins ends the pass, and the remaining waves wait for the next
                    // call.
                    int bin = (int)Math.round(Math.toDegrees(alpha)) + 45;
                    if (bin < 0 || bin >= 90)
                        return;

                    // Update stats based on sent time enemy state
                    String key = getStatsKey(ses);
                    short[] sc = (short[])_statsTable.get(key);
                    // A 90-bin array is created the first time a key records a hit.
                    if (sc == null) {
                        sc = new short[90];
                        _statsTable.put(key, sc);
                    }
                    sc[bin]++;
                }
            }
        }
    }

    // Save to file
    protected void saveStats() {
        // The file is named after the enemy and holds the gzip-compressed serialized table.
        // Failures are only logged. The file is a resource of its own, so it is closed even when
        // a write fails part way.
        try (RobocodeFileOutputStream file = new RobocodeFileOutputStream(getDataFile(_enemy.getName() + ".gz"));
             ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(file))) {
            out.writeObject(_statsTable);
            out.close();
            System.out.println("Save data [" + _statsTable.size() + "] to file successfully");
        }
        catch (Exception e) {
            System.out.println("Error while save data to file");
        }
    }

    protected void loadStats() {
        try (FileInputStream file = new FileInputStream(getDataFile(_enemy.getName() + ".gz"));
             ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(file))) {
            _statsTable = (Hashtable)in.readObject();
            in.close();
            System.out.println("Load data [" + _statsTable.size() + "] from file successfully");
        }
        catch (Exception e) {
            // On any failure an existing table is kept. Otherwise an empty one is used, so
            // _statsTable is non-null afterwards.
            if (_statsTable == null) {
                _statsTable = new Hashtable();
                System.out.println("Use fresh data");
            }
        }
    }

    // Get stats key
    protected String getStatsKey(EnemyState es) {
        // heading change : 0 (no change)
        // heading change : 1 (negative)
        // heading change : 2 (positive)
        int hci = Math.round(es.headingChange) == 0 ? 0 :
            (es.headingChange < 0 ? 1 : 2);

        // velocity change : 0 (no change)
        // velocity change : 1 (negative)
        // velocity change : 2 (positive)
        int vci = Math.round(es.velocityChange) == 0 ? 0 :
            (es.velocityChange < 0 ? 1 : 2);

        // velocity : 0 (no move)
        // velocity : 1 (reverse)
        // velocity : 2 (ahead)
        int vi = Math.round(es.velocity) == 0 ? 0 :
            (es.velocity < 0 ? 1 : 2);

        // distance in steps of 50
        int di = (int)Math.round(es.distance / 50D);

        // distance to center in steps of 100
        int d2ci = (int)Math.round(distanceToCenter(es.x, es.y) / 100D);

        // Each of the five small ints becomes one char. For example, headingChange -2.3,
        // velocityChange 0.2, velocity 8, distance 420 and center distance 260 give 1, 0, 2, 8, 3.
        StringBuffer sb = new StringBuffer();

        sb.append((char)hci);
        sb.append((char)vci);
        sb.append((char)vi);
        sb.append((char)di);
        sb.append((char)d2ci);

        return sb.toString();
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        // The enemy object is created on the first scan. Data is loaded from file only while the
        // static table is still null.
        if (_enemy == null)
            _enemy = new SimpleEnemy(this, e.getName());

        _enemy.update(e);

        if (_statsTable == null)
            loadStats();
    }

    public void onBulletHit(BulletHitEvent e) {
        // This stops the energy drop caused by our hit from being read as an enemy shot.
        _isHitEnemy = true;
    }

    public void onBulletHitBullet(BulletHitBulletEvent e) {
        // Nothing to do
    }

    public void onBulletMissed(BulletMissedEvent e) {
        // Nothing to do
    }

    public void onHitByBullet(HitByBulletEvent e) {
        // Nothing to do
    }

    public void onHitRobot(HitRobotEvent e) {
        // Nothing to do
    }

    public void onHitWall(HitWallEvent e) {
        // Nothing to do
    }

    public void onRobotDeath(RobotDeathEvent e) {
        // Nothing to do
    }

    public void onWin(WinEvent e) {
        // Data is saved on both win and death, so each round's counts are persisted.
        saveStats();

        setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
        setTurnGunLeftRadians(Double.POSITIVE_INFINITY);
        setTurnRightRadians(Double.POSITIVE_INFINITY);
    }

    public void onDeath(DeathEvent e) {
        saveStats();
    }

    public void onSkippedTurn(SkippedTurnEvent e) {
        System.out.println("Skipped turn: " + getTime());
    }

    public void onCustomEvent(CustomEvent e) {
        // Nothing to do
    }

    protected static Enemy _enemy = null;
    protected static Hashtable _statsTable = null;

    protected double _power = 0;
    /**
     * This is the initial threshold for starting a new move. Later values are random, from 25 to
     * 75.
     */
    protected double _moveRemaining = 53;

    protected boolean _isHitEnemy;
    protected boolean _isEnemyFired;

    protected List _waveList;
}
