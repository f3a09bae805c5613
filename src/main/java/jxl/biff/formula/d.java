package jxl.biff.formula;

import jxl.biff.NameRangeException;
import jxl.biff.k;

import records.SizedRecord;

import util.IntegerHelper;

/**
 * Record token holding an index into the name table
 */
public class d extends SizedRecord
{
  static
  {
    common.Logger.getLogger(d.class);
  }
  

  /**
   * The names table
   */
  public k b;

  /**
   * The one-based index into the name record table
   */
  public int c;

  /**
   * Constructor
   * @param n the names table
   */
  public d(k n)
  {
    b = n;
    common.Assert.verify(b != null);
  }

  /**
   * Gets the size of this item as represented in the byte code
   *
   * @param data the formula data
   * @param pos the position pointing to the operand in question
   * @return the size of the operand representation in the byte code
   */
  public int c(byte[] data, int pos) 
    throws FormulaException
  {
      try
      {
          // The first two bytes hold the one-based index, so b.a is given it minus one;
          // data[pos+1] must exist.
          c = IntegerHelper.getInt(data[pos], data[pos+1]);
          b.a(c-1);
      }
      catch (NameRangeException e)
      {
        // A NameRangeException is rethrown as a FormulaException.
        throw new FormulaException(FormulaException.c, "");
      }
    // The token always takes 4 bytes, of which the first 2 hold the index.
    return 4; 
  }
}
