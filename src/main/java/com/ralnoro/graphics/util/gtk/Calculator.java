/*
 * Evaluates its expression afresh at every index with a small recursive-descent parser. sum
 * handles + and - and calls product for * and /, which calls operand for names, numbers, unary
 * minus and parenthesized sums, so * and / bind tighter and each level folds left to right. The
 * parse cursor pos and the input values a and b are fields shared by the three parsing methods,
 * which is why getValue is synchronized. For inA+inB/2 with a=4 and b=6, sum takes 4 and sees +,
 * then product gives 6/2=3, so the result is 7.
 */
package com.ralnoro.graphics.util.gtk;

/**
 * A pipe that computes an arithmetic expression of its two inputs at each index, for example
 * "inA+inB/2". The expression may use inA, inB, numbers, + - * / and parentheses; a missing input
 * makes the result missing.
 */
public class Calculator implements NumericPipe
{
  public final NumericProperty inA = new NumericProperty();
  public final NumericProperty inB = new NumericProperty();

  private final String expression;
  private int pos;
  private double a;
  private double b;

  public Calculator(String expression)
  {
    this.expression = expression.replace(" ", "");
  }

  public void init(AInitAction action)
  {
    inA.init(action);
    inB.init(action);
  }

  public void reset(AResetAction action)
  {
    inA.reset(action);
    inB.reset(action);
  }

  public synchronized double getValue(int index) throws MissingValueException
  {
    // An input is read only when the expression names it, so an unused input never makes the
    // result missing.
    a = (expression.indexOf("inA") >= 0) ? inA.getValue(index) : 0;
    b = (expression.indexOf("inB") >= 0) ? inB.getValue(index) : 0;
    pos = 0;
    double v = sum();
    // Text left unparsed, as in inA)2, means the whole expression could not be read.
    if (pos != expression.length())
      throw new IllegalArgumentException("Bad expression: " + expression);
    return v;
  }

  private double sum()
  {
    double v = product();
    while (pos < expression.length())
    {
      char c = expression.charAt(pos);
      if (c == '+')
      {
        pos++;
        v += product();
      }
      else if (c == '-')
      {
        pos++;
        v -= product();
      }
      else
        break;
    }
    return v;
  }

  private double product()
  {
    double v = operand();
    while (pos < expression.length())
    {
      char c = expression.charAt(pos);
      if (c == '*')
      {
        pos++;
        v *= operand();
      }
      else if (c == '/')
      {
        pos++;
        v /= operand();
      }
      else
        break;
    }
    return v;
  }

  private double operand()
  {
    if (expression.startsWith("inA", pos))
    {
      pos += 3;
      return a;
    }
    if (expression.startsWith("inB", pos))
    {
      pos += 3;
      return b;
    }
    char c = expression.charAt(pos);
    if (c == '(')
    {
      pos++;
      double v = sum();
      pos++; // ')'
      return v;
    }
    if (c == '-')
    {
      pos++;
      // The recursion allows repeated signs, so --2 gives 2.
      return -operand();
    }
    int start = pos;
    while ((pos < expression.length())
        && (Character.isDigit(expression.charAt(pos)) || (expression.charAt(pos) == '.')))
      pos++;
    // An empty span, such as an operator where an operand should be, makes parseDouble throw
    // NumberFormatException.
    return Double.parseDouble(expression.substring(start, pos));
  }
}
