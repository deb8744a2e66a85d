/*
 * Holds shared, mutable static settings for UI pickers: a color palette, line-pattern and marker
 * name lists, marker sizes and line thicknesses, layout metrics scaled from the combo-box font,
 * stock borders and position constants. The lists are exposed by reference through getters and
 * setters. The two insert methods replace the size arrays with a larger sorted copy, so an array
 * fetched earlier goes stale after an insert. selectColor edits the palette in place and pushes it
 * into a combo box. The position helpers translate between the POSITION_ constants and list
 * indices in both directions, and the image helpers load resources relative to a class.
 */
package com.ralnoro.graphics.styles.ui.swatch;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 Convenience utility class for UI.
 
 */
public class UIUtil {
	
	/**
	 * NUM_COLOR_ROWS times NUM_COLOR_COLS is 32, the number of entries in the initial colors
	 * palette below.
	 */
	public static final int NUM_COLOR_ROWS = 4;
	public static final int NUM_COLOR_COLS = 8;
	
	/**
	 * Initial palette of 32 colors; selectColor rewrites entries of this array in place, and after
	 * setColors it rewrites the caller's own array instead.
	 */
	private static Color colors[] = { Color.black,
											 Color.white,
											 new Color(  0,   0, 255),
											 new Color(  0, 255,   0),
											 new Color(  0, 255, 255),
											 new Color(255,   0,   0),
											 new Color(255,   0, 255),
											 new Color(255, 255,   0),
											 new Color(232, 230, 232),
											 new Color(198, 195, 198),
											 new Color(164, 165, 164),
											 new Color(132, 130, 132),
											 new Color( 96,  98,  96),
											 new Color( 74,  77,  74),
											 new Color( 66,  65,  66),
											 new Color( 24,  24,  24),
											 new Color(165,  40,  41),
											 new Color(255, 130, 115),
											 new Color( 57, 130, 140),
											 new Color(222, 182, 140),
											 new Color(239, 130, 139),
											 new Color( 99, 113, 173),
											 new Color(140, 166,  66),
											 new Color(156,  52,  24),
											 new Color(255, 203,  99),
											 new Color(140, 166, 206),
											 new Color(107, 117,   0),
											 new Color(189, 125,  49),
											 new Color(214, 199, 107),
											 new Color( 90,  81, 140),
											 new Color( 99, 154,  33),
											 new Color(206,  85,  57)
	                               };
	
	/**
	 * Public and not final, so any caller can change entries; lines copies entries from it by
	 * position during class initialization, so reordering this array changes which patterns lines
	 * holds.
	 */
	public static String stipNames[] = { "Default",   // 0
		   								 "Solid",     // 1
		   								 "Dash1",
		   								 "Dash2",
		   								 "Dash3",
		   								 "Dash4",
		   								 "Dash5",
		   								 "Dash6",
		   								 "Dash3Dash1", // 8
		   								 "Dash4Dash1",
		   							     "Dash5Dash1",
		   								 "Dash6Dash1",
		   								 "Dash5Dash3",
		   								 "Dash6Dash3", // 13
		   								 "Dash3Dash1Dash1",
		   								 "Dash4Dash1Dash1",
		   								 "Dash5Dash1Dash1",
		   								 "Dash6Dash1Dash1",
		   								 "Dash5Dash3Dash3",
		   								 "Dash6Dash3Dash3", // 19
		   								 "Dash2Space",  // 20
		   								 "Dash3Space",
		   								 "Dash4Space",
		   								 "Dash5Space",
		   								 "Dash6Space",
		   								 "Dash3Dash2",
		   								 "Dash4Dash2",
		   								 "Dash5Dash2",
		   								 "Dash6Dash2",
		   								 "Dash3Dash2Dash2",
		   								 "Dash4Dash2Dash2",
		   								 "Dash5Dash2Dash2",
		   								 "Dash6Dash2Dash2",
		   								 "Dot1", // 33
		   								 "Dot1Space",
		   								 "Dot1Space2",
		   								 "Dot2",
		   								 "Dot3",
		   								 "Dot2Dot1",
		   								 "Dot3Dot1",
		   								 "Dot3Dot2",
		   								 "Dash3Dot1",
		   								 "Dash3Dot2",
		   								 "Dash3Dot3",
		   								 "Dash3Dot2Dash3Dot1",
		   								 "Dash3Dot3Dash3Dot1",
		   								 "Dash3Dot3Dash3Dot2"
	};
	
	/**
	 * Picks twelve stipNames entries by position (1, 2, 4, 8 up to 44); it must stay declared
	 * after stipNames because static initializers run in textual order and Java rejects a forward
	 * reference here.
	 */
	private static String lines[]  = { stipNames[1],
		  							   stipNames[2],
		  							   stipNames[4],
		  							   stipNames[8],
		  							   stipNames[10],
		  							   stipNames[14],
		  							   stipNames[17],
		  							   stipNames[20],
		  							   stipNames[22],
		  							   stipNames[30],
		  							   stipNames[33],
		  							   stipNames[44]
		                              };
	
	/**
	 * The array reference is final, but any caller can still reassign its 26 elements.
	 */
	public static final String PretyNames[] = {"-DEFAULT-", "-NONE-", "Circle", "Plus", "X", "Triangle", "Tilde", "Ibeam",
		  			    				 "Square", "Asterisk", "Y", "Diamond", "Z", "Union", "Hash", "Tack",
			  			    			 "HomeDown", "GreaterThan", "ArrowDown", "Star", "CircleFilled", 
			  			    			 "TriangleFilled", "SquareFilled", "DiamondFilled", "HomedownFilled", "StarFilled" };
	
	/**
	 * Every PretyNames entry from index 2 through 25, that is, 24 names skipping the first two;
	 * like lines, it must stay declared after its source array.
	 */
	private static String markers[] = { PretyNames[2],
	 	   							    PretyNames[3],
	 	   							    PretyNames[4],
	 	   							    PretyNames[5],
	 	   							    PretyNames[6],
	 	   							    PretyNames[7],
	 	   							    PretyNames[8],
	 	   							    PretyNames[9],
	 	   							    PretyNames[10],
	 	   							    PretyNames[11],
	 	   							    PretyNames[12],
	 	   							    PretyNames[13],
	 	   							    PretyNames[14],
	 	   							    PretyNames[15],
	 	   							    PretyNames[16],
	 	   							    PretyNames[17],
	 	   							    PretyNames[18], 
	 	   							    PretyNames[19], 
	 	   							    PretyNames[20], 
	 	   							    PretyNames[21], 
	 	   							    PretyNames[22], 
	 	   							    PretyNames[23], 
	 	   							    PretyNames[24], 
	 	   							    PretyNames[25]
	 		                          };
	
	/**
	 * Must stay in ascending numeric order and hold only strings Integer.parseInt accepts, because
	 * insertMarkerSize depends on both.
	 */
	private static String markerSizes[] = { Integer.toString(1),
		                                 Integer.toString(3),
		                                 Integer.toString(5),
		                                 Integer.toString(7),
		                                 Integer.toString(9),
		                                 Integer.toString(10),
		                                 Integer.toString(11),
		                                 Integer.toString(13),
		                                 Integer.toString(15),
		                                 Integer.toString(17),
		                                 Integer.toString(19),
		                                 Integer.toString(20),
		                                 Integer.toString(25),
		                                 Integer.toString(30),
		                                 Integer.toString(35),
		                                 Integer.toString(40),
		                                 Integer.toString(45),
		                                 Integer.toString(50),
		                                 Integer.toString(55),
		                                 Integer.toString(60),
		                                 Integer.toString(65),
		                                 Integer.toString(75),
		                                 Integer.toString(100)
			                          };
	
	/**
	 * The same ordering and parse rules apply here for insertLineThickness.
	 */
	private static String lineThickness[] = { Integer.toString(1),
                                              Integer.toString(2),
                                              Integer.toString(3),
                                              Integer.toString(4),
                                              Integer.toString(5),
                                              Integer.toString(6),
                                              Integer.toString(7),
                                              Integer.toString(8),
                                              Integer.toString(9),
                                              Integer.toString(10)
                                         };
	
	public static void setColors( Color[] colorlist) {
		// Keeps the caller's array itself, so later edits by either side are shared.
		colors = colorlist;
	}
	public static Color[] getColors() {
		// Returns the live array; writing into it changes the palette for every user of this
		// class.
		return colors;
	}
	public static void setLines( String[] linelist) {
		lines = linelist;
	}
	public static String[] getLines() {
		return lines;
	}
	public static void setLineThickness( String[] list) {
		lineThickness = list;
	}
    public static String[] getLineThickness() {
        return lineThickness;
    }
    public static void setMarkers( String[] markerlist) {
		markers = markerlist;
	}
    
    public static String[] getMarkerSizes() {
		return markerSizes;
	}
    public static void setMarkerSizes( String[] list) {
        markerSizes = list;
    }
    
	public static String[] getMarkers() {
		return markers;
	}
	
	/**
	 * Inserts a new color into the list and sets the
	 * combo box to use the new color.
	 * Reorders the list to put the new color at
	 * the top of the list.
	 * 
	 * @param cb the combo box
	 * @param newColor the new color
	 *
	 */
	static public void selectColor(SwatchComboBox cb, Color newColor) {
		// Stays -1 unless an equal color is found; Color.equals compares the RGB and alpha values.
		int insert = -1;
		for( int i=0; i<(colors.length); i++) {
			// newColor must not be null, since equals is called on it.
			if (newColor.equals(colors[i])) {
				cb.setSelectedIndex(i);
				insert = i;
				break;
			}
		}

		// Not found: every entry moves one slot down and the last color is dropped, so the palette
		// length never changes.
		if (insert == -1) {
			// Walks from the second-to-last index downward so each entry is copied before it is
			// overwritten; with 32 colors, colors[30] moves to 31 and the old colors[31] is lost.
			// An empty palette throws ArrayIndexOutOfBoundsException at colors[0].
			for( int i=colors.length-2; i>=0; i--) {
				colors[i+1] = colors[i];
			}
			colors[0] = newColor;
			// The model is set first so that index 0, selected next, is newColor in the array just
			// passed.
			cb.setModel(colors);
			cb.setSelectedIndex(0);
		}
	}
	
	/**
	 * Maps a position constant to its list index.
	 * @see #POSITION_LEFT et cetera
	 * @param swingConstant the position constant
	 * @return the list index, 0 for an unknown constant
	 */
	static public int swingToList( int swingConstant) {
		// Unknown constants take the default branch and keep 0, which is also the list index of
		// POSITION_BOTTOM.
		int li = 0;
		
		// Inverse of listToSwing for the constants 0 to 8; for example, POSITION_LEFT (2) maps to
		// 6, and listToSwing(6) returns 2.
		switch (swingConstant) {
		case POSITION_TOP				: li = 4; break;
		case POSITION_BOTTOM				: li = 0; break;
		case POSITION_LEFT 				: li = 6; break;
		case POSITION_RIGHT        : li = 3; break;
		case POSITION_CENTER 				: li = 8; break;
		case POSITION_TOP_LEFT			: li = 1; break;
		case POSITION_TOP_RIGHT 			: li = 7; break;
		case POSITION_BOTTOM_LEFT 		: li = 2; break;
		case POSITION_BOTTOM_RIGHT		: li = 5; break;
		default		: break;
		}
		return( li);
	}
	/**
	 * Maps a list index to its position constant.
	 * @see #POSITION_LEFT et cetera
	 * @param listIndex the list index
	 * @return the position constant, 0 for an unknown index
	 */
	static public int listToSwing( int listIndex) {
		// An index outside 0 to 8 yields 0, which equals POSITION_TOP, so it cannot be told apart
		// from index 4.
		int li = 0;
		
		// The cases use literal values rather than the POSITION_ names, so changing any POSITION_
		// value means updating these cases to keep the two methods inverse.
		switch (listIndex) {
		case 0	: li = 1; break;	// BOTTOM
		case 1	: li = 5; break;	// TOP-LEFT
		case 2	: li = 7; break;	// BOTTOM-LEFT
		case 3 	: li = 3; break;	// RIGHT
		case 4	: li = 0; break;	// TOP
		case 5	: li = 8; break;	// BOTTOM-RIGHT
		case 6	: li = 2; break;	// LEFT
		case 7	: li = 6; break;	// TOP-RIGHT
		case 8	: li = 4; break;	// CENTER
		default		: break;
		}
		return( li);
	}
	/**
	 * Inserts the given size into the array of marker sizes.
	 * The list of possible sizes is kept in ascending order.
	 * @param value the size to insert
	 */
	static public void insertMarkerSize( int value) {
        int mlen = markerSizes.length;
        // Defaults to the array length, meaning the new size is appended when no larger entry
        // exists.
        int index = mlen;
        
        // Scans in ascending order, stopping at the first larger entry and returning unchanged on
        // an equal one; this only catches duplicates when the list is sorted.
        for( int i=0; i<mlen; i++) {
            int avalue = Integer.parseInt(markerSizes[i]);
            if (value == avalue) return;
            if (value < avalue) {
                index = i;
                break;
            }
        }
        //must change size of array and move values
        String[] temp = new String[mlen+1];
        // With the default sizes, inserting 12 stops at "13" (i = 7), copies entries 0 to 6,
        // writes "12" at 7 and shifts the remaining 16 entries to slots 8 to 23 of the 24-slot
        // array.
        System.arraycopy( markerSizes, 0, temp, 0, index);
        temp[index] = Integer.toString(value);
        // Skipped when appending; for example, inserting 200 gives index 23 and nothing to shift.
        if (index < mlen) {
        	System.arraycopy( markerSizes, index, temp, index+1, mlen-index);
        }
        // A new array replaces the field, so arrays obtained earlier from getMarkerSizes do not
        // see the insertion.
        markerSizes = temp;
    }
	
	/**
     * Inserts the given thickness into the array of line thicknesses.
     * The list of possible thickness is kept in ascending order.
     * @param value the thickness to insert
     */
    static public void insertLineThickness( int value) {
        int llen = lineThickness.length;
        int index = llen;
        
        // Same sorted insertion as insertMarkerSize; with the default list 1 to 10, inserting 0
        // lands at index 0 and shifts all ten entries, while inserting 5 returns at once.
        for( int i=0; i<llen; i++) {
            int avalue = Integer.parseInt(lineThickness[i]);
            if (value == avalue) return;
            if (value < avalue) {
                index = i;
                break;
            }
        }
        //must change size of array and move values
        String[] temp = new String[llen+1];
        System.arraycopy( lineThickness, 0, temp, 0, index);
        temp[index] = Integer.toString(value);
        if (index < llen) {
        	System.arraycopy( lineThickness, index, temp, index+1, llen-index);
        }
        // Replaces the reference, leaving arrays from earlier getLineThickness calls unchanged.
        lineThickness = temp;
    }

	/**
	 * A single chooser created at class load and shared through this public field.
	 */
	public static JColorChooser colorChooser = new JColorChooser();	
	
	/**
	 * Integer font size divided by 8, never below 1: a 12-point font gives 1 and a 16-point font
	 * gives 2. It is evaluated once during class initialization, so later UIManager font changes
	 * do not alter it.
	 */
	public static final int DLU = Math.max(1, UIManager.getFont("ComboBox.font").getSize()/8);
	
	/**
	 * Not final, so callers may override it; with DLU 2 the defaults become 288 wide and 28 high.
	 */
	public static int DEFAULT_WIDGET_WIDTH  =  144 * DLU;
	public static int DEFAULT_WIDGET_HEIGHT =  14  * DLU;
	
	public static int DEFAULT_LABEL_WIDTH   = 20 * DLU;
	public static int DEFAULT_LABEL_HEIGHT  = 14 * DLU;
	
	/**
	 * 7 DLU of padding on every side, for example 7 pixels when DLU is 1.
	 */
	public static final Border emptyBorder =
		BorderFactory.createEmptyBorder(7*DLU, 7*DLU, 7*DLU, 7*DLU);
	
	public static final Border lineBorder =
		BorderFactory.createLineBorder(new Color(0, 0, 132), 1);
	
	/**
	 * Draws 2-pixel white edges on the top and left only.
	 */
	public static final Border line2Border =
	   BorderFactory.createMatteBorder(2, 2, 0, 0, Color.white);
	
	/**
	 * Insets in top, left, bottom, right order: 4, 3, 4 and 2 DLU.
	 */
	public static final Border emptyItemBorder =
		BorderFactory.createEmptyBorder(4*DLU, 3*DLU, 4*DLU, 2*DLU);
	
	/**
	 * The values 0 to 8 are hard-coded into listToSwing, while swingToList switches on these
	 * names.
	 */
	public static final int POSITION_TOP 		 = 0;
	public static final int POSITION_BOTTOM	 = 1;
	public static final int POSITION_LEFT	 	 = 2;
	public static final int POSITION_RIGHT		 = 3;
	public static final int POSITION_CENTER 	 = 4;
	public static final int POSITION_TOP_LEFT	 = 5;
	public static final int POSITION_TOP_RIGHT = 6;
	public static final int POSITION_BOTTOM_LEFT = 7;
	public static final int POSITION_BOTTOM_RIGHT = 8;

	/**
     * Convenience Utility method for the creation of cursors.
     * Returns null in a headless environment.
     */ 
    final public static Cursor createCursor(String name, Point point, String file) {        
        // Checked first because Toolkit cursor creation throws HeadlessException when no display
        // is available.
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        // Passing null makes getImage resolve file relative to UIUtil.
        Image im = getImage(null, file);
        return Toolkit.getDefaultToolkit().createCustomCursor(im, point, name);
    }

	/**
	 * Convenience Utility method for loading images.
	 * 
	 * @param theClass
	 *        Class used to resolve the resource; UIUtil if null.
	 * @param name
	 *        Resource name of the image.
	 */
	public static Image getImage(Class theClass, String name) {
		Image image;
		
		if (theClass == null) {
			// With Class.getResource, a name without a leading slash is looked up in the package
			// of this class.
			theClass = UIUtil.class;
		}
		// Any exception thrown while resolving or loading becomes a null result instead of
		// reaching the caller.
		try {	
		   image = Toolkit.getDefaultToolkit().getImage(theClass.getResource(name));
		} 	
		catch (Exception e) {
			image = null;
		}
		return image;
	}
	
}
