package jxl.biff.formula;

/**
 * Interface which is implemented by those classes representing the
 * action of parsing the bytecode
 */
public interface e_2
{
  /**
   * Run the parse operation using this action
   * @exception FormulaException
   */
  void a() throws FormulaException;
}
