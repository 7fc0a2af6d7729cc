package net.quatedex.robocoding.lindada;

/**
 * A LindadaBot outside the engine: on an 800 by 600 field, at a set position and heading, with
 * full energy. It keeps the last body turn and move that it was given.
 */
class TestBot extends LindadaBot {
    TestBot(double x, double y, double heading) {
        _x = x;
        _y = y;
        _heading = heading;
    }

    public double getBattleFieldWidth() {
        return 800;
    }

    public double getBattleFieldHeight() {
        return 600;
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getHeadingRadians() {
        return _heading;
    }

    public double getEnergy() {
        return 100;
    }

    public void setTurnRightRadians(double turn) {
        _turn = turn;
    }

    public void setAhead(double distance) {
        _ahead = distance;
    }

    double _x;
    double _y;
    double _heading;
    double _turn;
    double _ahead;
}
