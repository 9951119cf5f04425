package oracle.jpub.sqlrefl;

/** One SQL procedure or function of a package. */
public class Method
{
  public static final int ALL = 0;
  public static final int RETURN = 4;
}
