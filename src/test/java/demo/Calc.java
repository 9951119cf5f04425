package demo;

import java.math.BigDecimal;

/** Test class wrapped by -j2jclasses. */
public class Calc
{
  public BigDecimal twice(BigDecimal x) { return x.add(x); }
  public BigDecimal[] all() { return new BigDecimal[] { BigDecimal.ONE, BigDecimal.TEN }; }
}
