package jxl.biff.formula;

import java.util.Stack;

import jxl.biff.k;

import records.Area3DRecord;
import records.AreaRecord;
import records.AreaRef3DRecord;
import records.AreaRefRecord;
import records.ArgumentType;
import records.AttrRecord;
import records.BareRecord;
import records.BlankRecord;
import records.BoolOperandRecord;
import records.BoolRecord;
import records.ErrorRecord;
import records.ExtendedRecord;
import records.ExternalNameRecord;
import records.EmptySizedRecord;
import records.FunctionCall;
import records.FunctionRecord;
import records.IntRecord;
import records.IntegerRecord;
import records.LengthRecord;
import records.MissingArgRecord;
import records.NameRangeRecord;
import records.NameRecord;
import records.NameRecord3D;
import records.NumberRecord;
import records.Operand;
import records.ParenRecord;
import records.ParseContext;
import records.ParseItem;
import records.PlainRecord;
import records.Record;
import records.Reference3DRecord;
import records.ReferenceBase;
import records.ReferenceRecord;
import records.RefRecord;
import records.SheetRecord;
import records.SixByteRecord;
import records.StringRecord;
import records.TextRecord;
import records.Token;
import records.ValueRecord;
import records.Workbook;

import workbook.ExternalSheet;
import workbook.WorkbookSettings;

/**
 * This class parses the bytecode of a formula into a stack of parse items
 */
public class f implements e_2
{
  static
  {
    common.Logger.getLogger(f.class);
  }
   

  /**
   * The binary data for this formula
   */
  public byte[] a;

  /**
   * The current position in the string
   */
  public int c;

  /**
   * The workbook settings
   */
  public WorkbookSettings b;

  /**
   * The containing workbook
   */
  public Workbook e;

  /**
   * The name table
   */
  public k f;

  /**
   * The stack which is built up internally 
   */
  public Stack d;

  /**
   * The external sheet
   */
  public ExternalSheet g;

  /**
   * The parse context
   */
  public ParseContext h;

  /**
   * Constructor.  The data must be copied
   *
   * @param data the data
   * @param ws the workbook settings
   * @param wb the workbook
   * @param nt the name table
   * @param es the external sheet
   * @param pc the parse context
   */
  public f(byte[] data, WorkbookSettings ws, Workbook wb,
                       k nt, ExternalSheet es, ParseContext pc)
  {
    // Parsing starts at the first byte because c is reset to 0.
    a = data;
    c = 0;
    b = ws;
    e = wb;
    f = nt;
    d = new Stack();
    g = es;
    h = pc;

    common.Assert.verify(f != null);
  }

  /**
   * Parses the bytecode
   * @exception FormulaException
   */
  @Override
  public void a() throws FormulaException
  {
    // After the whole array is parsed, exactly one Operand must remain; an empty stack makes pop
    // throw.
    d(a.length);
    Operand o = (Operand) d.pop();
    common.Assert.verify(d.empty());
  }

  /**
   * Adds this item to the stack
   *
   * @param pi the item to add to the stack
   */
  public final void b(ParseItem pi)
  {
    // The item gets the stack before it is pushed, so an item that pops operands (as g_2 does)
    // never pops itself.
    pi.d(d);
    d.push(pi);
  }

  /**
   * Adds this value record to the stack
   *
   * @param vr the item to add to the stack
   */
  public final void c(ValueRecord vr)
    throws FormulaException
  {
    // c moves past the record's own bytes; the next vr.getLength() bytes are then parsed as its
    // contents.
    c += vr.read(a, c);

    // A fresh stack keeps the nested tokens from popping operands of the outer formula.
    Stack oldStack = d;
    d = new Stack();

    d(vr.getLength());

    Operand[] ops = new Operand[d.size()];
    int index = 0;
    // Popping reverses order: ops[0] is the last operand parsed.
    while (!d.isEmpty())
    {
      ops[index] = (Operand) d.pop();
      index++;
    }

    vr.setOperands(ops);
    // The outer stack comes back with the whole record as one entry.
    d = oldStack;
    d.push(vr);
  }

  /**
   * This method basically iterates through all the tokens, creating the
   * appropriate parse items and pushing them onto the stack
   *
   * @param length the length of the tokens to be parsed
   * @exception FormulaException
   */
  public final void d(int length)
    throws FormulaException
  {
    byte token = 0;
    int newpos;
    Stack functionArgs = new Stack();
    // Clamped to the array end, e.g. c = 5, length = 20, a.length = 12 gives maxpos 12.
    int maxpos = Math.min(c + length, a.length);
    Token t = null;

    // c is shared with nested runs from c(ValueRecord), so after one returns it already points
    // past that run.
    while (c < maxpos)
    {
      // Quick look up the token
      newpos = c + 1;
      token = a[c];
      c = newpos;
      t = Token.getToken(token);

      // An unknown token stops the loop; the check after the loop throws with that token byte.
      if (t == Token.UNKNOWN)
      {
          break;
      }

      common.Assert.verify(t != Token.UNKNOWN);

      // Each branch advances c by the byte count its record reports.
      if (t == Token.FUNCTION)
      {
        FunctionRecord fr = new FunctionRecord(b);
        c += fr.c(a, c);
        d.push(fr);
        continue;
      }

      if (t == Token.INTEGER)
      {
        IntegerRecord ir = new IntegerRecord();
        c += ir.c(a, c);
        d.push(ir);
        continue;
      }

      if (t == Token.NUMBER)
      {
          NumberRecord nr = new NumberRecord();
          c += nr.c(a, c);
          d.push(nr);
          continue;
      }

      if (t == Token.EXTERNAL_NAME)
      {
        ExternalNameRecord enr = new ExternalNameRecord(b);
        c += enr.c(a, c);
        d.push(enr);
        continue;
      }

      if (t == Token.SIX_BYTE)
      {
        b_2 sbo = new b_2(b, e);
        c += sbo.c(a, c);
        d.push(sbo);
        continue;
      }

      if (t == Token.ERROR)
      {
        ErrorRecord er = new ErrorRecord();
        c += er.c(a, c);
        d.push(er);
        continue;
      }

      if (t == Token.NAME)
      {
        NameRecord nr = new NameRecord(b);
        c += nr.c(a, c);
        d.push(nr);
        continue;
      }

      if (t == Token.TEN_BYTE)
      {
        a_2 tbo = new a_2(e);
        c += tbo.c(a, c);
        d.push(tbo);
        continue;
      }

      if (t == Token.SIX_BYTE_RECORD)
      {
        SixByteRecord p = new SixByteRecord();
        c += p.c(a, c);
        p.setParseContext(h);
        d.push(p);
        continue;
      }

      if (t == Token.NAME_REF)
      {
        d pr = new d(f);
        c += pr.c(a, c);
        pr.setParseContext(h);
        d.push(pr);
        continue;
      }

      if (t == Token.TEXT)
      {
        TextRecord tr = new TextRecord();
        c += tr.c(a, c);

        d.push(tr);
        continue;
      }

      if (t == Token.INT)
      {
        IntRecord ir = new IntRecord();
        c += ir.c(a, c);

        d.push(ir);
        continue;
      }

      if (t == Token.BOOL)
      {
        BoolRecord br = new BoolRecord();
        c += br.c(a, c);

        d.push(br);
        continue;
      }

      if (t == Token.NAME_RANGE)
      {
          NameRangeRecord nrr = new NameRangeRecord(g);
          c += nrr.c(a, c);
          d.push(nrr);
          continue;
      }

      if (t == Token.EMPTY)
      {
          EmptySizedRecord esr = new EmptySizedRecord();
          c += esr.c(a, c);
          d.push(esr);
          continue;
      }

      // From here on, items go through b, which lets them take operands off the stack before being
      // pushed.
      if (t == Token.AREA_REF_3D)
      {
        ReferenceBase ref = new AreaRef3DRecord();
        c += ref.read(a, c);
        b(ref);
        continue;
      }

      if (t == Token.AREA_REF)
      {
        ReferenceBase ref = new AreaRefRecord();
        c += ref.read(a, c);
        b(ref);
        continue;
      }

      if (t == Token.NAME_3D)
      {
        ReferenceBase ref = new NameRecord3D();
        c += ref.read(a, c);
        b(ref);
        continue;
      }

      if (t == Token.REF)
      {
        Record ref = new RefRecord();
        c += ref.read(a, c);
        b(ref);
        continue;
      }

      if (t == Token.AREA)
      {
        Record ref = new AreaRecord();
        c += ref.read(a, c);
        b(ref);
        continue;
      }

      if (t == Token.BARE)
      {
        Record br = new BareRecord();
        c += br.read(a, c);
        b(br);
        continue;
      }

      if (t == Token.ATTR)
      {
        Record br = new AttrRecord();
        c += br.read(a, c);
        b(br);
        continue;
      }

      if (t == Token.REFERENCE)
      {
        Record rr = new ReferenceRecord();
        c += rr.read(a, c);
        b(rr);
        continue;
      }

      if (t == Token.REFERENCE_3D)
      {
        Record rr = new Reference3DRecord();
        c += rr.read(a, c);
        b(rr);
        continue;
      }

      if (t == Token.BLANK)
      {
        Record br = new BlankRecord();
        c += br.read(a, c);
        b(br);
        continue;
      }

      if (t == Token.BOOL_OPERAND)
      {
        Record bor = new BoolOperandRecord();
        c += bor.read(a, c);
        b(bor);
        continue;
      }

      if (t == Token.STRING)
      {
        Record sr = new StringRecord();
        c += sr.read(a, c);
        b(sr);
        continue;
      }

      if (t == Token.PAREN)
      {
        Record pr = new ParenRecord();
        c += pr.read(a, c);
        b(pr);
        continue;
      }

      if (t == Token.AREA_3D)
      {
        Record ar = new Area3DRecord();
        c += ar.read(a, c);
        b(ar);
        continue;
      }

      if (t == Token.MISSING_ARG)
      {
        Record mar = new MissingArgRecord();
        c += mar.read(a, c);
        b(mar);
        continue;
      }

      if (t == Token.EXTENDED)
      {
        ExtendedRecord er = new ExtendedRecord();
        c += er.read(a, c);
        b(er);
        continue;
      }

      if (t == Token.FUNCTION_CALL)
      {
        FunctionCall fc = new FunctionCall(g);
        c += fc.read(a, c);

        // A call that is neither complete nor waiting for an operand is neither pushed nor held.
        if (fc.isComplete())
        {
          // Complete, so just push onto the stack
          b(fc);
        }
        else if (fc.expectsOperand())
        {
          // Hold on to the call until its operand has been parsed
          functionArgs.push(fc);
        }
        
        continue;
      }

      if (t == Token.SHEET)
      {
        SheetRecord shr = new SheetRecord(g);
        c += shr.read(a, c);
        b(shr);
        continue;
      }

      if (t == Token.FUNCTION_OPERAND)
      {
        // The count byte and two type bytes at c, c+1 and c+2 must all exist.
        if (c + 2 >= a.length)
        {
          throw new FormulaException(FormulaException.a, token);
        }

        g_2 fo = new g_2(g);
        c += fo.f(a, c);

        // The count must fit what the stack holds, or popping the arguments would fail.
        if (fo.d < 0 || fo.d > d.size())
        {
          throw new FormulaException(FormulaException.a, token);
        }

        // Non-enclosed operands are pushed like other items; enclosed ones take their arguments
        // and go into a function call.
        if (fo.e() != ArgumentType.ENCLOSED)
        {
          b(fo);
        }
        else
        {
          fo.d(d);

          // The function call which encloses this function operand
          FunctionCall sf;

          // Without a held function call, a new one takes the operand
          if (functionArgs.empty())
          {
            // Held calls are matched last in, first out, so the most recently held call takes the
            // operand.
            sf = new FunctionCall(g);
          }
          else
          {
            sf = (FunctionCall) functionArgs.pop();
          }
          sf.setOperand(fo);

          // Add the enclosing function back to the stack  
          d.push(sf);
        }
        continue;
      }

      if (t == Token.PLAIN)
      {
        // These records wrap a nested token run; see c(ValueRecord).
        c(new PlainRecord());
        continue;
      }

      if (t == Token.LENGTH)
      {
        c(new LengthRecord());
        continue;
      }
    }

    // t holds the last token seen, so this throws only when the loop stopped on an unknown token;
    // empty input leaves t null and returns.
    if (t == Token.UNKNOWN)
    {
      throw new FormulaException(FormulaException.a, token);
    }
  }
}
