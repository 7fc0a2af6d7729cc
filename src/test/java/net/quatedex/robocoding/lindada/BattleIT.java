package net.quatedex.robocoding.lindada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import net.quatedex.robocoding.util.Position;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.util.Utils;

/**
 * Battles in the real Robocode engine, with the robot jar that the build put in the robots folder
 * of the Robocode home named by the system property robocode.home.
 */
public class BattleIT {
    private static final String LINDADA = "zen.Lindada 1.0";

    // The indexes of a shot's numbers.
    private static final int DISTANCE = 0;
    private static final int POWER = 1;
    private static final int OFFSET = 2;
    private static final int ENERGY = 3;

    @BeforeClass
    public static void startEngine() throws Exception {
        File home = new File(System.getProperty("robocode.home"));
        _dataDir = new File(home, "robots/.data/zen/Lindada.data");
        _engine = new RobocodeEngine(home);
        clearData();
        _duck = new Battle("sample.SittingDuck", 3);
    }

    @AfterClass
    public static void closeEngine() {
        _engine.close();
    }

    private static void clearData() {
        File[] files = _dataDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    @Test
    public void beatsSittingDuck() {
        assertEquals(3, _duck.lindada.getFirsts());
        assertTrue(_duck.lindada.getBulletDamage() > 0);
    }

    @Test
    public void spinsOnWin() {
        int turning = 0;
        for (int i = 1; i < _duck.turns.size(); i++) {
            IRobotSnapshot[] before = ((ITurnSnapshot)_duck.turns.get(i - 1)).getRobots();
            IRobotSnapshot[] now = ((ITurnSnapshot)_duck.turns.get(i)).getRobots();
            if (before[1].getState().isDead() && now[0].getBodyHeading() != before[0].getBodyHeading())
                turning++;
        }
        assertTrue(turning > 10);
    }

    @Test
    public void savesItsTableAndLoadsItInTheNextBattle() throws Exception {
        clearData();
        assertTrue(new Battle("sample.SittingDuck", 1).output.indexOf("Save data [") >= 0);
        assertTrue(new File(_dataDir, "sample.SittingDuck.gz").isFile());
        assertTrue(new Battle("sample.SittingDuck", 1).output.indexOf("Load data [") >= 0);
    }

    @Test
    public void ramsTheDisabledEnemy() throws Exception {
        // SpinBot spends its energy on shots, and is often left under 0.6. Lindada then drives at
        // it, where otherwise it keeps its distance.
        Battle spin = new Battle("sample.SpinBot", 30);
        double closing = 0;
        int turns = 0;
        for (int i = 1; i < spin.turns.size(); i++) {
            IRobotSnapshot[] before = ((ITurnSnapshot)spin.turns.get(i - 1)).getRobots();
            IRobotSnapshot[] now = ((ITurnSnapshot)spin.turns.get(i)).getRobots();
            if (isDisabled(before) && isDisabled(now)) {
                closing += distance(before) - distance(now);
                turns++;
            }
        }
        assertTrue(turns >= 10);
        assertTrue(closing / turns > 3);
    }

    private static boolean isDisabled(IRobotSnapshot[] robots) {
        return robots[0].getState().isAlive() && robots[0].getEnergy() > 1.2
                && robots[1].getState().isAlive() && robots[1].getEnergy() < 0.6;
    }

    @Test
    public void dodgesOnAnOrbitInsideTheFieldWhenTheEnemyFires() throws Exception {
        Battle fire = new Battle("sample.Fire", 5);
        double moved = 0;
        int wallHits = 0;
        boolean rammed = false;
        for (int i = 1; i < fire.turns.size(); i++) {
            ITurnSnapshot last = (ITurnSnapshot)fire.turns.get(i - 1);
            ITurnSnapshot t = (ITurnSnapshot)fire.turns.get(i);
            IRobotSnapshot[] now = t.getRobots();
            if (t.getRound() != last.getRound()) {
                rammed = false;
                continue;
            }
            // Once Fire is under 0.6 Lindada drives at it, and may go on after Fire recovers: only
            // the turns of a round before that are dodges.
            rammed = rammed || now[1].getEnergy() < 0.6;
            if (!rammed) {
                IRobotSnapshot me = last.getRobots()[0];
                moved += Position.calcDistance(me.getX(), me.getY(), now[0].getX(), now[0].getY());
                if (now[0].getState().isHitWall())
                    wallHits++;
            }
        }
        assertTrue(moved > 300);
        // Turning while it drives can carry the robot a little past a point near the margin, so
        // one touch is let pass; points outside the field give several a round.
        assertTrue(wallHits <= 1);
    }

    @Test
    public void firesAtFullPowerUpClose() throws Exception {
        Battle ram = new Battle("sample.RamFire", 3);
        int close = 0;
        for (int i = 0; i < ram.shots.size(); i++) {
            double[] shot = (double[])ram.shots.get(i);
            // Both robots move up to 8 a turn, so the shot was chosen under 180 for sure only
            // well under it.
            if (shot[DISTANCE] < 150 && shot[ENERGY] > 3) {
                assertEquals(3, shot[POWER], 1e-9);
                close++;
            }
        }
        assertTrue(close > 0);
    }

    @Test
    public void aimsFromTheLearnedTable() throws Exception {
        // A table that has seen SittingDuck, still (the key's first three chars are 0), 400 away and
        // 200 from the centre, reached 10° to the right of its bearing.
        Hashtable table = new Hashtable();
        short[] sc = new short[90];
        sc[45 + 10] = 30000;
        table.put(new String(new char[] {0, 0, 0, 8, 2}), sc);
        clearData();
        _dataDir.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(
                new FileOutputStream(new File(_dataDir, "sample.SittingDuck.gz"))));
        out.writeObject(table);
        out.close();

        Battle duck = new Battle("sample.SittingDuck", 1, new RobotSetup[] {
                new RobotSetup(200.0, 300.0, 0.0), new RobotSetup(600.0, 300.0, 0.0)});
        clearData();
        assertTrue(duck.output.indexOf("Load data [1]") >= 0);
        int offset = 0;
        for (int i = 0; i < duck.shots.size(); i++) {
            double[] shot = (double[])duck.shots.get(i);
            if (Math.abs(shot[OFFSET] - 10) < 1.5)
                offset++;
        }
        assertTrue(offset > 0);
    }

    private static double distance(IRobotSnapshot[] robots) {
        return Position.calcDistance(robots[0].getX(), robots[0].getY(), robots[1].getX(), robots[1].getY());
    }

    /**
     * One battle of Lindada, robot 0, against one enemy, robot 1: every turn that the engine
     * showed, Lindada's output and results, and each of its shots as the distance between the
     * robots, the power, the degrees right of the enemy's bearing, and Lindada's energy.
     */
    static class Battle extends BattleAdaptor {
        Battle(String enemy, int rounds) throws InterruptedException {
            this(enemy, rounds, null);
        }

        /** The robots start each round where the setups say, or anywhere without them. */
        Battle(String enemy, int rounds, RobotSetup[] setups) throws InterruptedException {
            _engine.addBattleListener(this);
            _engine.runBattle(new BattleSpecification(new BattlefieldSpecification(800, 600), rounds, 450,
                    0.1, 100, false, _engine.getLocalRepository(LINDADA + "," + enemy), setups), true);
            _engine.removeBattleListener(this);

            // The engine answers before its battle thread has cleaned up, which closes the robot
            // jar: the next battle must not load the robot from it meanwhile.
            for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
                Thread t = (Thread)i.next();
                if ("Battle Thread".equals(t.getName()))
                    t.join();
            }
        }

        public void onTurnEnded(TurnEndedEvent e) {
            ITurnSnapshot t = e.getTurnSnapshot();
            IRobotSnapshot[] robots = t.getRobots();
            turns.add(t);
            output.append(robots[0].getOutputStreamSnapshot());

            // A bullet shows first already on its way, so a shot is a bullet not seen before.
            IBulletSnapshot[] bullets = t.getBullets();
            for (int i = 0; i < bullets.length; i++) {
                if (bullets[i].getOwnerIndex() == 0 && _seen.add(t.getRound() + ":" + bullets[i].getBulletId())) {
                    double bearing = Position.calcAngle(robots[0].getX(), robots[0].getY(), robots[1].getX(), robots[1].getY());
                    shots.add(new double[] {distance(robots), bullets[i].getPower(),
                            Math.toDegrees(Utils.normalRelativeAngle(bullets[i].getHeading() - bearing)),
                            robots[0].getEnergy()});
                }
            }
        }

        public void onBattleCompleted(BattleCompletedEvent e) {
            lindada = e.getIndexedResults()[0];
        }

        List turns = new ArrayList();
        List shots = new ArrayList();
        StringBuffer output = new StringBuffer();
        BattleResults lindada;
        private HashSet _seen = new HashSet();
    }

    private static RobocodeEngine _engine;
    private static File _dataDir;
    private static Battle _duck;
}
