/*
 * Byte constants naming the dimensions data can be assigned to, such as axes, colours, sizes,
 * error bars and limits. The values run consecutively from 1 to 26, so each is distinct and fits
 * in a byte.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.range;

/**
 * Identifiers for the dimensions that data can be assigned to.
 */
public class DataDimension
{
  
  /**
   * Numbering starts at 1, so a zero byte matches no dimension here.
   */
  public static final byte X = 1; 
  public static final byte Y = 2;  
  public static final byte Z = 3; 
  public static final byte COLOR = 4;
  public static final byte SIZE = 5;
  public static final byte SHAPE = 6;
  public static final byte XUERROR = 7;
  public static final byte XLERROR = 8;
  public static final byte YUERROR = 9;
  public static final byte YLERROR = 10;
  public static final byte XULIMIT = 11;
  public static final byte XLLIMIT = 12;
  public static final byte YULIMIT = 13;
  public static final byte YLLIMIT = 14;
  public static final byte LINE = 15;
  public static final byte SHAPECOLOR = 16;
  public static final byte LINECOLOR = 17; 
  public static final byte SLICE = 18;
  public static final byte XORIGIN = 19;
  public static final byte YORIGIN = 20;
  public static final byte FILLPATTERN = 21;
  public static final byte FILLPATTERNCOLOR = 22;
  public static final byte SHAPE2COLOR = 23;
  public static final byte SHAPEFILLCOLOR = 24;
  public static final byte DATALABELCOLOR = 25;
  public static final byte THICKNESS = 26;

}
