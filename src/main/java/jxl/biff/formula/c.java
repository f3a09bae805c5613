package jxl.biff.formula;

import jxl.biff.k;

import records.ParseContext;
import records.Workbook;

import workbook.ExternalSheet;
import workbook.WorkbookSettings;

/**
 * Starts off the parse of the bytecode of a formula
 */
public class c
{
  static
  {
    common.Logger.getLogger(c.class);
  }
  

  /**
   * The parser object to start the whole thing off
   */
  public e_2 a;

  /**
   * The constructor, which sets up the parse operation
   * @param bc the bytecode object
   * @param ws the workbook settings
   * @param wb the workbook
   * @param nt the name table
   * @param es the external sheet
   * @param pc the parse context 
   * @exception FormulaException
   */
  public c(byte[] bc, WorkbookSettings ws, Workbook wb, k nt, ExternalSheet es, ParseContext pc)
    throws FormulaException
  {
    // Only BIFF8 is accepted; a workbook without version info is let through.
    if (wb.getVersionInfo() != null && !wb.getVersionInfo().isBiff8())
    {
      throw new FormulaException(FormulaException.BIFF8_SUPPORTED);
    }

    // The name table must be present before the parser is built.
    common.Assert.verify(nt != null);

    // Nothing is parsed here; a() starts the parse.
    a = new f(bc, ws, wb, nt, es, pc);
  }

  /**
   * Parses the bytecodes
   * @exception FormulaException
   */
  public void a() throws FormulaException
  {
    a.a();
  }
}
