/*
 * Sample class for the publisher covering a static and an instance method, a bean as argument and
 * result, and an int array argument.
 */
package demo;

public class Calc
{
  public static int add(int a, int b) { return a + b; }

  public String greet(String name) { return "Hello " + name; }

  public Point move(Point p, int d)
  {
    Point q = new Point();
    q.setX(p.getX() + d);
    q.setY(p.getY() + d);
    return q;
  }

  public int sum(int[] v)
  {
    int s = 0;
    for (int i = 0; i < v.length; i++)
      s += v[i];
    return s;
  }
}
