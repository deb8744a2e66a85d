package com.ralnoro.graphics.anno;

/**
 * Holds the shared integer codes for annotation units, spaces, anchors, image scaling and
 * arrowheads. Each group's codes start at 0 so they can index the name array beside them.
 */
public class Constants  {

  // Constants to specify Unit or Space measurement
  final public static int PERCENT = 0;  
  final public static int PIXEL = 1;  
  final public static int DATAVALUE = 2;  
  final public static int UNIT_COUNT = 3;  
  /**
   * Indexed by PERCENT, PIXEL and DATAVALUE, and UNIT_COUNT is its length, so all of these must
   * change together.
   */
  final public static String[] UNIT_TYPE = {"PERCENT","PIXEL","DATA"}; 

  // Constants to specify space measurement
  final public static int GRAPH_PIXEL = 0;  
  final public static int GRAPH_PERCENT = 1;  
  final public static int LAYOUT_PIXEL = 2;  
  final public static int LAYOUT_PERCENT = 3;  
  final public static int WALL_PIXEL = 4;  
  final public static int WALL_PERCENT = 5;  
  final public static int DATA_PIXEL = 6;  
  final public static int DATA_PERCENT = 7;  
  final public static int DATA_VALUE = 8;
  final public static int SPACE_COUNT = 9;  
  /**
   * The order must match the space codes 0 to 8, and SPACE_COUNT is the array length.
   */
  final public static String[] SPACE_UNIT = {"GRAPHPIXEL","GRAPHPERCENT","LAYOUTPIXEL","LAYOUTPERCENT","WALLPIXEL","WALLPERCENT","DATAPIXEL","DATAPERCENT","DATAVALUE"}; 

  // Constants to specify position of text annchor point in the annotation or alignment with anchor point of annotation
  final public static int CENTER = 0;  
  final public static int LEFT = 1;  
  final public static int RIGHT = 2;
  final public static int TOP = 3;
  final public static int BOTTOM = 4;
  final public static int TOPLEFT = 5;
  final public static int BOTTOMLEFT = 6;
  final public static int BOTTOMRIGHT = 7;
  final public static int TOPRIGHT = 8;
  final public static String[] POSITION = {"CENTER","BEGIN","END","ABOVE","BELOW"};
  /**
   * Indexed by CENTER through TOPRIGHT. POSITION covers only codes 0 to 4 and JUSTIFY only codes 0
   * to 2.
   */
  final public static String[] ALIGNMENT= {"CENTER","LEFT","RIGHT", "TOP","BOTTOM","TOPLEFT","BOTTOMLEFT","BOTTOMRIGHT", "TOPRIGHT"};
  final public static String[] JUSTIFY = {"CENTER","LEFT","RIGHT"};

  // Constants to specify scalling of image
  final public static int FIT = 0;  
  final public static int FITWIDTH = 1;  
  final public static int FITHEIGHT = 2;
  final public static int TILE = 3;
  final public static String[] SCALE = {"FIT","FITWIDTH","FITHEIGHT", "TILE"};

  // Constants to specify position/Direction of arrowheads
  final public static int OUT = 0;  
  final public static int IN = 1;  
  final public static int BOTH = 2;
  final public static String[] ARROWHEADDIRECTION = {"OUT", "IN", "BOTH"};

  // Constants to specify shape of arrowheads
  final public static int OPEN = 0;  
  final public static int CLOSED = 1;  
  final public static int FILLED = 2;
  final public static int BARBED = 3;
  final public static String[] ARROWHEADSHAPE = {"OPEN", "CLOSED", "FILLED", "BARBED"};  

  // Constants to specify where to add annotation
  final public static int GRAPH = 0;  
  final public static int LAYOUT = 1;  
  final public static int DATA = 2;  
  /**
   * NONE is -1, which lies outside every name array.
   */
  final public static int NONE = -1;
  
  final public static int ROTATION = 0;  
  /**
   * Codes 1 to 8 are not used in this group, so they coincide with the alignment codes LEFT
   * through TOPRIGHT.
   */
  final public static int MOVE = 9;
  final public static int TEXT = 10;
  final public static int RESIZE_FROM_CENTER = 11;
  static final int HANDLE_WIDTH=8;

  // Maps a space unit to the area it is measured in (GRAPH, LAYOUT or DATA)
  public static int getSpace(int spaceunit) {
    // Every code other than the graph and layout ones falls through to DATA, including WALL_PIXEL,
    // WALL_PERCENT and unknown codes.
    switch (spaceunit) {
      case Constants.GRAPH_PIXEL:
      case Constants.GRAPH_PERCENT:
         return Constants.GRAPH;
      case Constants.LAYOUT_PIXEL:
      case Constants.LAYOUT_PERCENT:
        return Constants.LAYOUT;
    }
    return Constants.DATA;
  }
}
