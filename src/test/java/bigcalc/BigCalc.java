package bigcalc;

import java.math.BigDecimal;

/** Test class wrapped by -j2jclasses. */
public class BigCalc
{
  public BigDecimal twice(BigDecimal x) { return x.add(x); }
  public BigDecimal[] all() { return new BigDecimal[] { BigDecimal.ONE, BigDecimal.TEN }; }
}
