/*
 * Small BigDecimal and array methods that the command-line tests name as a -j2jclasses class.
 */
package bigcalc;

import java.math.BigDecimal;

/** Test class wrapped by -j2jclasses. */
public class BigCalc
{
  public BigDecimal twice(BigDecimal x) { return x.add(x); }
  public BigDecimal sum(BigDecimal[] a) { return a[0].add(a[1]); }
  public int count(StringBuffer[] a) { return a.length; }
  public BigDecimal[] all() { return new BigDecimal[] { BigDecimal.ONE, BigDecimal.TEN }; }
}
