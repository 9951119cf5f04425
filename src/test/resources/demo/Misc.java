/*
 * Sample inputs for the publisher's mapping rules: the two twice overloads differ only in
 * parameter type, Color has a private constructor with getValue and a static fromValue, Tag is
 * Serializable with no getters, Line nests two Point beans, and Box's only property is a raw List.
 */
package demo;

/** The rules: clashes, enums, serializables, nested beans, arrays of beans, unsupported types. */
public class Misc
{
  public static long twice(long a) { return 2 * a; }
  public static int twice(int a) { return 2 * a; }
  public static Color paint(Color c) { return c; }
  public static Tag tag(Tag t) { return t; }
  public static Line[] lines(Line l) { return new Line[] { l }; }
  public static java.util.List unsupported(java.util.List l) { return l; }
  /**
   * box and unbox take the same argument type and differ only in name and returned value.
   */
  public static int box(Box b) { return 1; }
  public static int unbox(Box b) { return 2; }

  public static class Box
  {
    public java.util.List getItems() { return null; }
    public void setItems(java.util.List l) {}
  }

  public static class Line
  {
    private Point a, b;
    public Point getA() { return a; }
    public void setA(Point a) { this.a = a; }
    public Point getB() { return b; }
    public void setB(Point b) { this.b = b; }
  }

  public static class Color
  {
    private String v;
    private Color(String v) { this.v = v; }
    public String getValue() { return v; }
    public static Color fromValue(String v) { return new Color(v); }
  }

  public static class Tag implements java.io.Serializable
  {
    public Tag(String s) {}
  }
}
