package net.quatedex.robocoding.util;

/**
 * An axis-aligned rectangle from the corner (x1, y1) to the opposite corner (x2, y2), edges
 * included.
 */
public class Rectangle {

   public Rectangle(double x1, double y1, double x2, double y2) {
      _x1 = x1;
      _y1 = y1;
      _x2 = x2;
      _y2 = y2;
   }

   public boolean contains(double x, double y) {
      return x >= _x1 && x <= _x2 && y >= _y1 && y <= _y2;
   }

   public double getWidth() {
      return _x2 - _x1;
   }

   public double getHeight() {
      return _y2 - _y1;
   }

   private double _x1;
   private double _y1;
   private double _x2;
   private double _y2;
}
