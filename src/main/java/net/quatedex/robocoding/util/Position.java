/*
 * Holds a 2D point and converts between points, distances and compass-style angles, where angle 0
 * points along +y and grows clockwise toward +x. calcAngle and calcPosition use the same
 * convention, so each undoes the other up to floating-point rounding.
 */
package net.quatedex.robocoding.util;

import robocode.util.Utils;

public class Position implements Cloneable {
   
   public double x;
   public double y;
   
   public Position(double x, double y) {
      this.x = x;
      this.y = y;
   }
   
   public int hashCode(){
      // 0.0 and -0.0 compare equal, so both must hash alike
      long bx = Double.doubleToLongBits(x == 0.0 ? 0.0 : x);
      long by = Double.doubleToLongBits(y == 0.0 ? 0.0 : y);
      // Folds each 64-bit pattern to 32 bits, then combines x and y with the usual 31 multiplier.
      return 31 * (int) (bx ^ (bx >>> 32)) + (int) (by ^ (by >>> 32));
   }
   
   public boolean equals(Object obj) {
      if (obj instanceof Position) {
         Position p = (Position) obj;
         return (p.x == x && p.y == y);
      }
      return false;
   }
   
   public Object clone() throws CloneNotSupportedException {
      return new Position(x, y);
   }
   
   public String toString() {
      // Rounds half upward, so (2.5, -2.5) prints as (3,-2).
      return new StringBuffer().append("(").append(Math.round(x)).append(",").append(Math.round(y)).append(")").toString();
   }
   
   public static double calcDistance(double x1, double y1, double x2, double y2) {
      double w = Math.abs(x1 - x2);
      double h = Math.abs(y1 - y2);
      
      return Math.sqrt((w*w) + (h*h));
   }
   
   public double calcDistance(double x, double y) {
      return calcDistance(this.x, this.y, x, y);
   }
   
   public double calcDistance(Position p) {
      return calcDistance(this.x, this.y, p.x, p.y);
   }
   
   public static double calcAngle(double x1, double y1, double x2, double y2) {
      // The arguments are swapped from the usual atan2(dy, dx) to give a compass bearing: from
      // (0,0) toward (10,0) yields pi/2, toward (0,10) yields 0.
      double angle = Math.atan2(x2 - x1, y2 - y1);
      // Negative results are shifted up: toward (-10,0) atan2 gives -pi/2, returned as 3pi/2.
      return Utils.normalAbsoluteAngle(angle); // 0 - 2pi
   }
   
   public static double calcAngle(Position p1, Position p2) {
      return calcAngle(p1.x, p1.y, p2.x, p2.y);
   }
   
   public double calcAngle(Position p) {
      return calcAngle(this.x, this.y, p.x, p.y);
   }
   
   public double calcAngle(double x, double y) {
      return calcAngle(this.x, this.y, x, y);
   }
   
   public static Position calcPosition(double x, double y, double angle, double distance) {
      // sin drives x and cos drives y, so angle pi/2 and distance 5 from (1,1) gives about (6,1).
      return new Position(x + (Math.sin(angle) * distance), y + (Math.cos(angle) * distance));
   }
   
   public static Position calcPosition(Position p, double angle, double distance) {
      return calcPosition(p.x, p.y, angle, distance);
   }
   
   public Position calcPosition(double angle, double distance) {
      return calcPosition(this.x, this.y, angle, distance);
   }
   
}
