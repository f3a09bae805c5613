package jxl.biff.formula;

import records.SizedRecord;
import records.Workbook;

import util.IntegerHelper;

/**
 * A lexical tree item containing 10 bytes of data
 */
public class a_2 extends SizedRecord
{
  static
  {
    common.Logger.getLogger(a_2.class);
  }
  
  /** Constructor
   * @param plcd the workbook
   */
  public a_2(Workbook plcd)
  {
  }


  /**
   * Gets the size of this item as represented in the byte code
   *
   * @param data the formula data
   * @param pos the position pointing to the operand in question
   * @return the size of the operand representation in the byte code
   */
  public int c(byte[] data, int pos)
  {
    // data[pos] through data[pos+9] must all be in range, or an ArrayIndexOutOfBoundsException
    // results.
    IntegerHelper.getInt(data[pos], data[pos+1]);
    IntegerHelper.getInt(data[pos+2], data[pos+3]);
    IntegerHelper.getInt(data[pos+4], data[pos+5]);
    IntegerHelper.getInt(data[pos+6], data[pos+7]);
    IntegerHelper.getInt(data[pos+8], data[pos+9]);

    // Always 10, so the caller's position moves past the whole item.
    return 10;
  }
}
