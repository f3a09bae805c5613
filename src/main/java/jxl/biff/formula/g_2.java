package jxl.biff.formula;

import java.util.Stack;

import records.ArgumentType;
import records.Operand;
import records.ParseItem;

import util.IntegerHelper;

import workbook.ExternalSheet;

/**
 * A function parse item which takes its arguments from the stack
 */
public class g_2 extends ParseItem
{
  static
  {
    common.Logger.getLogger(g_2.class);
  }
   

  /**
   * The argument type
   */
  public ArgumentType c;

  /**
   * The number of arguments
   */
  public int d;

  /**
   * Constructor
   * @param es the external sheet
   */
  public g_2(ExternalSheet es)
  {
  }

  /**
   * Pops the arguments of this item off the specified stack
   * 
   * @param s the stack from which to take the arguments
   */
  @Override
  public void d(Stack s)
  {
    // Pop off the number of arguments indicated by d
    Operand[] args = new Operand[d];

    // Popping from the end keeps push order: with x, y, z pushed and d = 3, args becomes [x, y,
    // z].
    for (int i = d - 1; i >= 0; i--)
    {
      args[i] = (Operand) s.pop();
    }

    for (int i = 0; i < d; i++)
    {
      addArgument(args[i]);
    }
  }

  /**
   * Accessor for the argument type
   *
   * @return the argument type
   */
  public ArgumentType e()
  {
    return c; 
  }

  /**
   * Reads the data for this record from the array
   *
   * @param data the data
   * @param pos the current position
   * @return the number of bytes read from this record
   */
  public int f(byte[] data, int pos) throws FormulaException
  {
    // The count is a signed byte, so values above 127 arrive negative.
    d = data[pos];

    // Bytes pos+1 and pos+2 give the argument type index; an unknown type throws.
    int index = IntegerHelper.getInt(data[pos + 1], data[pos + 2]);
    c = ArgumentType.getType(index);

    if (c == ArgumentType.UNKNOWN)
    {
      throw new FormulaException(FormulaException.b, index);
    }

    // Three bytes: the count plus the two-byte type.
    return 3;
  }
}
