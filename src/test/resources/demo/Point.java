/*
 * A mutable bean with two int properties, read and built by Calc.move and nested in Misc.Line.
 */
package demo;

public class Point
{
  private int x, y;
  public int getX() { return x; }
  public void setX(int x) { this.x = x; }
  public int getY() { return y; }
  public void setY(int y) { this.y = y; }
}
