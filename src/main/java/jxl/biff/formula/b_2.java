package jxl.biff.formula;

import records.SizedRecord;
import records.Workbook;

import util.IntegerHelper;

import workbook.WorkbookSettings;

/**
 * A lexical tree item containing 6 bytes of data
 */
public class b_2 extends SizedRecord
{
  static
  {
    common.Logger.getLogger(b_2.class);
  }
   
  /**
   * The settings
   */
  public WorkbookSettings b;

  /** Constructor
   * @param ws the workbook settings
   * @param plcd the workbook
   */
  public b_2(WorkbookSettings ws, Workbook plcd)
  {
    b = ws;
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
      // data[pos] through data[pos+5] must all be in range, or an ArrayIndexOutOfBoundsException
      // results.
      IntegerHelper.getInt(data[pos], data[pos+1]);

      IntegerHelper.getInt(data[pos+2], data[pos+3]);

      IntegerHelper.getInt(data[pos+4], data[pos+5]);

    // Always 6, so the caller's position moves past the whole item.
    return 6;
  }
}
