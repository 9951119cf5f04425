/*
 * Implements java.sql.Array over an in-memory Object array whose elements are converted to the
 * typecode's Java type when stored. Writes go through setObjectElement, which grows the array to
 * reach the index and converts the value. Reads copy a slice out, as a primitive array for
 * typecodes 2 to 5 and as an array of the element class otherwise. A null element array means no
 * value, which is distinct from an empty one, and free returns to that state.
 */
package oracle.jpub.runtime;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * The elements of a generated collection class. Elements are kept as the Java type of the
 * collection's typecode (short elements as Integer); indexes are 1-based.
 */
public class MutableArray implements Array
{
  /**
   * Indexed by typecode minus 2 to build the primitive result of getArray.
   */
  private static final Class[] PRIMITIVES = { double.class, float.class, int.class, short.class };

  private int m_typecode;
  private Class m_eltClass;
  private String m_baseTypeName;
  private int m_baseType;
  /**
   * Stays null until setArray gets a non-null array or setObjectElement runs; length reports 0
   * meanwhile.
   */
  private Object[] m_elements = null;

  /** eltClass: the element class for typecode 22, else null */
  public MutableArray(int typecode, Class eltClass, String baseTypeName, int baseType)
  {
    m_typecode = typecode;
    // An explicit class wins; otherwise the typecode decides, with Object for codes not listed.
    m_eltClass = (eltClass != null) ? eltClass : eltClass(typecode);
    m_baseTypeName = baseTypeName;
    m_baseType = baseType;
  }

  private static Class eltClass(int typecode)
  {
    switch (typecode) {
      case 2: case 24: return Double.class;
      case 3: case 25: return Float.class;
      case 4: case 5: case 23: return Integer.class;
      case 26: return Short.class;
      case 15: return BigDecimal.class;
      case 16: return String.class;
      case 17: return byte[].class;
      case 18: return Timestamp.class;
      case 27: return java.sql.Blob.class;
      case 28: return java.sql.Clob.class;
      default: return Object.class;
    }
  }

  /** v as the Java type of the typecode */
  private Object convert(Object v)
  {
    // Nulls pass through for every typecode.
    if (v == null)
      return null;
    switch (m_typecode) {
      case 2: case 24: return Double.valueOf(((Number) v).doubleValue());
      case 3: case 25: return Float.valueOf(((Number) v).floatValue());
      // Typecode 5 elements are stored as Integer and narrowed to short only when a primitive
      // array is built.
      case 4: case 5: case 23: return Integer.valueOf(((Number) v).intValue());
      case 26: return Short.valueOf(((Number) v).shortValue());
      // Other values are parsed from their string form.
      case 15: return (v instanceof BigDecimal) ? v : new BigDecimal(v.toString());
      case 16: return v.toString();
      // Other dates carry over by their millisecond value.
      case 18: return (v instanceof Timestamp) ? v : new Timestamp(((java.util.Date) v).getTime());
      default: return v;
    }
  }

  public int length()
  {
    return (m_elements == null) ? 0 : m_elements.length;
  }

  /** the number of elements of the slice from index (1-based) of at most count elements */
  public int sliceLength(long index, int count)
  {
    // For example, 5 elements with index 4 and count 10 give min(10, 2) = 2; index 7 gives -1,
    // which is clamped to 0.
    return (int) Math.max(0, Math.min(count, length() - index + 1));
  }

  /** the elements: a primitive array for typecodes 2 to 5, else an array of the element class */
  public Object getArray()
  {
    // A collection with no element array yields null, not an empty array.
    return (m_elements == null) ? null : getArray(1, length());
  }

  public Object getArray(long index, int count)
  {
    int n = sliceLength(index, count);
    if (m_typecode < 2 || m_typecode > 5)
      return getObjectArray(index, (Object[]) java.lang.reflect.Array.newInstance(m_eltClass, n));
    // For example, typecode 4 makes an int[]; null elements keep the primitive default of 0.
    Object a = java.lang.reflect.Array.newInstance(PRIMITIVES[m_typecode - 2], n);
    for (int i = 0; i < n; i++) {
      Number v = (Number) m_elements[(int) index - 1 + i];
      if (v != null)
        java.lang.reflect.Array.set(a, i, (m_typecode == 5) ? Short.valueOf(v.shortValue()) : v);
    }
    return a;
  }

  public Object getArray(Map<String, Class<?>> map)
  {
    return getArray();
  }

  public Object getArray(long index, int count, Map<String, Class<?>> map)
  {
    return getArray(index, count);
  }

  /** a (the Java array, primitive or not, or null) becomes the elements */
  public void setArray(Object a)
  {
    // A null argument leaves the collection with no value; otherwise the old elements are dropped
    // before copying.
    m_elements = null;
    if (a != null) {
      m_elements = new Object[0];
      setArray(a, 1);
    }
  }

  /** sets the elements from index (1-based) on from a, growing the collection as needed */
  public void setArray(Object a, long index)
  {
    // Works for primitive and object arrays alike, boxing each element through reflection.
    int n = java.lang.reflect.Array.getLength(a);
    for (int i = 0; i < n; i++)
      setObjectElement(java.lang.reflect.Array.get(a, i), index + i);
  }

  public Object getObjectElement(long index)
  {
    return m_elements[(int) index - 1];
  }

  public void setObjectElement(Object v, long index)
  {
    // For example, 3 elements and index 5 grow the array to 5, leaving position 4 null.
    if (index > length()) {
      Object[] grown = new Object[(int) index];
      if (m_elements != null)
        System.arraycopy(m_elements, 0, grown, 0, m_elements.length);
      m_elements = grown;
    }
    m_elements[(int) index - 1] = convert(v);
  }

  public Object[] getObjectArray()
  {
    return getObjectArray(1, length());
  }

  public Object[] getObjectArray(long index, int count)
  {
    return getObjectArray(index, (Object[]) java.lang.reflect.Array.newInstance(m_eltClass,
                                                                    sliceLength(index, count)));
  }

  public Object[] getObjectArray(Object[] into)
  {
    return getObjectArray(1, into);
  }

  /** fills into with the elements from index (1-based) on */
  public Object[] getObjectArray(long index, Object[] into)
  {
    // Copies into.length elements starting at index; a zero-length target comes back without
    // reading m_elements.
    if (into.length > 0)
      System.arraycopy(m_elements, (int) index - 1, into, 0, into.length);
    return into;
  }

  public void setObjectArray(Object[] a)
  {
    setArray(a);
  }

  public void setObjectArray(Object[] a, long index)
  {
    setArray(a, index);
  }

  public String getBaseTypeName()
  {
    return m_baseTypeName;
  }

  public int getBaseType()
  {
    return m_baseType;
  }

  public ResultSet getResultSet() throws SQLException
  {
    // Every result-set variant ends here.
    throw new SQLFeatureNotSupportedException("getResultSet");
  }

  public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
  {
    return getResultSet();
  }

  public ResultSet getResultSet(long index, int count) throws SQLException
  {
    return getResultSet();
  }

  public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map)
    throws SQLException
  {
    return getResultSet();
  }

  public void free()
  {
    // Drops the elements, so length becomes 0 and getArray returns null.
    m_elements = null;
  }
}
