package com.ralnoro.graphics.util;

import com.ralnoro.graphics.silk.util.ResourceLoader;
import com.ralnoro.text.SASFormat;

import java.awt.Color;

public class ColorParse
{
	/*
	 Class to handle converting color value names and values to/from
	 the Java color type.

	 This class deals with color strings in the form "#rrggbb" and also uses
	 SAS hex format strings like "rrggbb", "0xrrggbb" or "cxrrggbb".

	 Shading is represented in the color attribute with the keywords
	 BRIGHTER or DARKER as dot-separated suffixes. For example, the color
	 string seagreen.darker.darker means two steps darker than seagreen.

	 Named colors are loaded from a table class implementing
	 ColorNameListInterface, with an optional second table.
	*/

	protected static int[][] colors = null;
	protected static String[] colorNames = null;
	protected static int[][] colors2 = null;	//second color name table
	protected static String[] colorNames2 = null;
	
	protected static String[] selectColorNames = null;
	
	protected static SASFormat rrggbb = SASFormat.getInstance("HEX6.0");

	protected static int compareString( String val, String vecval) 
	{
		int ret = StringCompare.compareTo(val, vecval);
		if(ret < 0)
			return -1;
		if(ret > 0)
			return 1;
		return 0;
	}
	
	/**
	 * Binary search, so vec must be sorted in the same order that compareString uses. When
	 * ignoreCase is true, the sort must be on the upper-cased names. A negative uselen searches
	 * the whole array.
	 */
	protected static int binarylookup(String val, String[] vec, int uselen, boolean ignoreCase)
	{
		int len = uselen;
		String compareValue = null;
		String vecEntry = null;

		if ( len < 0 )
			len = vec.length;
		if ( val == null )
			return -1;
		
		if (ignoreCase)
			compareValue = val.toUpperCase();
		else
			compareValue = val;
		
		int ret = -1;
		int lo = 0;
		int mi = 0;
		int hi = len - 1;
		while ( lo <= hi )
		{
			mi = (lo + hi) / 2;
			if (ignoreCase)
				vecEntry = vec[mi].toUpperCase();
			else
				vecEntry = vec[mi];
			ret = compareString( compareValue, vecEntry);

			switch (ret) {
			 case -1:
				hi = mi - 1;
				break;
			 case 1:
				lo = mi + 1;
				break;
			 case 0:
				return mi;
			}
		}

		// On a miss, this returns -(insertion point + 1). For example, "B" in {"A","C"} ends with
		// mi=1 and ret=-1, which gives -2, meaning insert at 1.
		return  -(mi + 1 + (ret != 1 ? 0 : 1));
	}
	
	public static boolean isNamedColor( String name)
	{
		 
	  // The default table is loaded on first use. If it fails to load, colorNames stays null and
	  // every later call tries again.
	  if (  colorNames == null )
		  loadColorTable("com.ralnoro.graphics.util.HTML32Colors");

	  if (  colorNames != null )
	  {
	  	 if ( binarylookup(name, colorNames, -1, true) >= 0 )
	  	 	return true;
	  }
	  
	  if ( colorNames2 != null ) 
	  {
		 if ( binarylookup( name, colorNames2, -1, true) >= 0 )
		 	return true;
	  }
	  return false;
	}

	protected static String findColorNameFromValue( Color value)
	{
		int i = -1;
		 	  
		if ( value == null )
			return null;
		
		int r = value.getRed();
		int g = value.getGreen();
		int b = value.getBlue();

		if ( colorNames == null )
			loadColorTable("com.ralnoro.graphics.util.HTML32Colors");
		if ( colors != null && colorNames !=null )
		{
			for( i = 0; i < colors.length; i++)
		   	 if ( colors[i][0] == r &&
		   	 	  colors[i][1] == g &&
		   	 	  colors[i][2] == b )
		   	break;
		}

		if ( colorNames != null && i < colorNames.length )
			return colorNames[i];
		
		if ( colors2 != null && colorNames2 != null ) 
		{
			for( i = 0; i < colors2.length; i++)
			   	 if ( colors2[i][0] == r &&
			   	 	  colors2[i][1] == g &&
			   	 	  colors2[i][2] == b )
			   	break;
		}
		if ( colorNames2 != null && i < colorNames2.length )
			return colorNames2[i];
		
		return null;	
	}
	
	protected static int parseColorString( String clrStrg)
  					throws NumberFormatException,IllegalArgumentException
	{
		String colorCopy = null;
		String parseStrg = null;

		String prefix = null;

		/*
		 Strip off shading in trailing dot-separated fields, like
		 "skyblue.darker.brighter". This routine uses only the base name
		 and optional leading 0X, CX, or #.
		 */

		if ( clrStrg == null )
 		{
			throw new
			 	IllegalArgumentException (ResourceLoader.getResourceString( 
			 			ResourceLoader.loadBundle( "com.ralnoro.graphics.util.silk_util_NLS"),
			 			"ColorParse.Invalid_Color_String.txt","Invalid Color String"));
		}
		
		if ( (colorCopy = clrStrg.trim()) == null  )
		{
			throw new
			 IllegalArgumentException (ResourceLoader.getResourceString( 
			 			ResourceLoader.loadBundle( "com.ralnoro.graphics.util.silk_util_NLS"),
			 			"ColorParse.Invalid_Color_String.txt","Invalid Color String"));
		}
		
		//now remove trailing .brighter or .darker color shading markers.
		
		int idx;
		// Only the text before the first dot is parsed, so "seagreen.darker" resolves as
		// "seagreen".
		if ( ( idx = colorCopy.indexOf('.')) >= 0 )
		{
			colorCopy = colorCopy.substring(0,idx);
		}
		
		if ( colorNames == null )
			loadColorTable("com.ralnoro.graphics.util.HTML32Colors");
		
		//first see if it's the name of a predefined color...
		
		int icolor;
		if ( colorNames != null && colors != null )
		{
			
			// Names are tried before hex, so a name that is also valid hex resolves to the table
			// entry. The result is packed as r<<16 + g<<8 + b.
			if ( (icolor = binarylookup(colorCopy, colorNames, -1, true )) >= 0 )
				return  (colors[icolor][0]<<16) + (colors[icolor][1]<<8) +
						colors[icolor][2] ;
		}
		
		if ( colorNames2 != null && colors2 != null )
		{
			
			if ( (icolor = binarylookup(colorCopy, colorNames2, -1, true )) >= 0 )
				return  (colors2[icolor][0]<<16) + (colors2[icolor][1]<<8) +
						colors2[icolor][2] ;
		}

		//we could just be clever and let a hex parse raise an exception...

		if ((prefix = colorCopy.length() >= 2 ? colorCopy.substring( 0,2) : null) != null &&
			 	(prefix.equalsIgnoreCase("0X") ||
				 prefix.equalsIgnoreCase("CX") ))
			parseStrg = colorCopy.substring(2);
		else if ( colorCopy.startsWith("#"))
			parseStrg = colorCopy.substring(1);
		else
			parseStrg = colorCopy;

		// Throws NumberFormatException for non-hex text, and the public callers catch it. The
		// value is not limited to six digits.
		int icolor2 = Integer.parseInt( parseStrg, 16);
		return(icolor2);
	}

	protected static int parseColorShading( String clrStrg)
									throws NumberFormatException
	{
		/*
		 Look for shading in trailing fields, like
		 "skyblue.darker.brighter" (not case-sensitive). The
		 returned shading value is the number of steps
		 brighter than the base color; negative means darker.
		 */

		int out = 0;
		int idx;
		String s;

		s = clrStrg;
		if(s == null)
			return 0;

		// Each dot-separated suffix that starts with DARKER or BRIGHTER counts as one step. For
		// example, "seagreen.darker.darker" gives -2 and "skyblue.darker.brighter" gives 0. Other
		// suffixes are ignored.
		while((idx = s.indexOf('.')) >= 0)
		{
			s = s.substring(idx+1);
			s = s.toUpperCase();
			if(s.startsWith("DARKER"))
				out--;
			else if(s.startsWith("BRIGHTER"))
				out++;
		}

		return out;
	}

  	public static boolean loadColorTable( String tableName)
	{
		return loadColorTable( tableName, null);
	}
	
	/**
	 * Each table must return equal-length value and name arrays, or both fields are cleared and
	 * false is returned. If the second table fails, the first stays loaded but the result is still
	 * false.
	 */
	public static boolean loadColorTable( String tableName, String altTableName)
	{
		/*
		Load the predefined color tables named herein. Avoid exceptions
		if the classes aren't loaded, because not everything uses them.
		*/
	  
	  Class cls = null;
	  Object obj = null;

	  if ( tableName == null)
		  return false;
	  
	  try{
		cls = Class.forName( tableName);
	  }
	  catch (ClassNotFoundException e)
	  {
		return false;
	  }
	  
	  try{
		 obj = cls.newInstance();
	  }
	  catch (Exception e)
	  {
		 return false;
	  }

	  if ( obj == null || !(obj instanceof ColorNameListInterface ))
	  {
		  return false;
	  }
	  
	  colors = ((ColorNameListInterface)obj).getColorValues();
	  colorNames = ((ColorNameListInterface)obj).getColorNames();

	  if ( colors == null || colorNames == null || colors.length != colorNames.length )
	  {
		 colors = null;
		 colorNames = null;

		 return false; 
	  }

	  if ( altTableName == null)
		  return true;
	  
	  cls = null;
	  obj = null;
	  
	  //Load a second customization class, if specified.
	  
	  try{
		cls = Class.forName( altTableName);
	  }
	  catch (ClassNotFoundException e)
	  {
		return false;
	  }
	  
	  try{
		 obj = cls.newInstance();
	  }
	  catch (Exception e)
	  {
		 return false;
	  }

	  if ( obj == null || !(obj instanceof ColorNameListInterface ))
	  {
		  return false;
	  }
	  
	  colors2 = ((ColorNameListInterface)obj).getColorValues();
	  colorNames2 = ((ColorNameListInterface)obj).getColorNames();

	  if ( colors2 == null || colorNames2 == null || colors2.length != colorNames2.length )
	  {
		 colors2 = null;
		 colorNames2 = null;

		 return false; 
	  }

	  return true; 
	}
	
	public static Color getColorFromString( String colorSpec)
	{
		 Color c = null;

		/*
		 Get the java.awt.Color corresponding to the string and its
		 optional shading suffixes.
		 */

		if(colorSpec == null)
			return c;

		int icolor;
		try
		{
			icolor = parseColorString(colorSpec);
		}
		catch(NumberFormatException e)
		{
			return c;
		}
		catch (IllegalArgumentException e)
		{
			return c;
		}

		int shade;
		if(( c =  new Color(icolor)) != null &&
			( shade = parseColorShading(colorSpec)) != 0)
		{
			int inc;

			if(shade < 0)
				inc = 1;
			else
				inc = -1;

			// Applies darker() or brighter() |shade| times. For example, shade -2 darkens twice.
			for(int i = shade; i != 0; i += inc)
			{
				if(shade < 0)
					c = c.darker();
				else
					c = c.brighter();
			}       
		}
		return c;
	}

	public static int getColorValue (Color c)
	{
		/*
		 Get a packed color value.
		 */
		int rgbValue = 0;
		int r=0, g=0, b=0;

		if (c != null)
		{
			r = c.getRed();
			b = c.getBlue();
			g = c.getGreen();
			// For example, r=255, g=128, b=0 packs to 0xFF8000.
			rgbValue = (r << 16) + (g << 8) + b;
		}

		return rgbValue;
 	}

	public static String getColorStrg( Color c, boolean searchNameList)
	{
		/*
		 Return a string value of a java.awt.Color object in hexadecimal
		 notation, like "rrggbb". If 'searchNameList' is true then search
		 a table of named colors to convert the value to a name.
		 */

		String result = null;
	  
		if ( searchNameList )
			result = findColorNameFromValue( c );

		if ( result == null && rrggbb != null ) 
		{
			int codedColor = getColorValue(c);
			result = rrggbb.format(new Integer(codedColor));
		}

		return result;
	}

	public static String[] getNamedColors()
	{
		/*
		 Provide the list of predefined color names.
		 */
		if ( colorNames == null)
			loadColorTable("com.ralnoro.graphics.util.HTML32Colors");
		return colorNames;
	}
	
	public static boolean colorMatchesString( Color c, String name)
	{
		/*
		 Compare a java.awt.Color RGB value to an encoded RGB value
		 in hex notation. Match on all six hex digits.
		 Ignore shading/coloring suffixes!
		 */

		if(c == null)
		{
			// A null color matches a null name or "None", ignoring case.
			if ( name != null && !name.equalsIgnoreCase("None"))
				return false;
			return true;
		}

		if( name == null )
			return false;

		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();

		int icolor;
		try
		{
			icolor = parseColorString(name);
		}
		catch(NumberFormatException e)
		{
			return false;
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}

		// Compares blue, then green, then red, one byte each. Bits above the low 24 of the parsed
		// value are not compared.
		if((icolor&0xff) != b)
			return false;
		icolor = icolor >> 8;
		if((icolor&0xff) != g)
			return false;
		icolor = icolor >> 8;
		if((icolor&0xff)  != r)
			return false;
		return true;
	}

}
