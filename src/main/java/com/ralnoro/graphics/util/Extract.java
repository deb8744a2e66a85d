/*
 * Reads values out of loosely typed containers (Vectors, SortedVectors, boxed and primitive
 * arrays, or a single scalar) through one uniform set of getters. A caller first classifies the
 * source with getSourceType, then passes that code with an index to getNumberItems and the typed
 * getters, which switch on it to cast the source and convert one element. A code that doesn't
 * match the source's real class makes the cast throw a ClassCastException. Null or unconvertible
 * elements fall back to a per-getter default: NaN, -1, the caller's boolean, or null. getItems,
 * elements and toObjectArray build on these to copy or walk every element.
 */
package com.ralnoro.graphics.util;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds only static helpers; an instance is created solely to host ListEnumeration, which as a
 * non-static inner class needs an enclosing object.
 */
public class Extract
{
	// null = 0
	// Vector = 1
	// Integer[] = 2
	// int[] = 3
	// Long[] = 4
	// long[] = 5
	// Float[] = 6
	// float[] = 7
	// Double[] = 8
	// double[] = 9
	// String[] = 10
	// Color[] = 11
	// Object[] = 12
	// boolean[] = 13
	// Boolean[] = 14
	// SortedVector = 15
	// Integer = 16
	// Long = 17
	// Float = 18
	// Double = 19
	// String = 20
	// Color = 21
	// Boolean = 22
	// Object but not Object[] = 23
	public final static int IS_VECTOR = 1;
	public final static int IS_INTEGER_ARRAY = 2;
	public final static int IS_INT_ARRAY = 3;
	/**
	 * Codes 4 to 9, 13 and 14 name each element type twice: BIG names are boxed-element arrays and
	 * LITTLE names primitive arrays, as the table above shows, which decides whether a null
	 * element is possible and whether a getter must box.
	 */
	public final static int IS_BIG_LONG_ARRAY = 4;
	public final static int IS_LITTLE_LONG_ARRAY = 5;
	public final static int IS_BIG_FLOAT_ARRAY = 6;
	public final static int IS_LITTLE_FLOAT_ARRAY = 7;
	public final static int IS_BIG_DOUBLE_ARRAY = 8;
	public final static int IS_LITTLE_DOUBLE_ARRAY = 9;
	public final static int IS_STRING_ARRAY = 10;
	public final static int IS_COLOR_ARRAY = 11;
	public final static int IS_OBJECT_ARRAY = 12;
	public final static int IS_LITTLE_BOOLEAN_ARRAY = 13;
	public final static int IS_BIG_BOOLEAN_ARRAY = 14;
	public final static int IS_SORTED_VECTOR = 15;
	public final static int IS_INTEGER = 16;
	public final static int IS_LONG = 17;
	public final static int IS_FLOAT = 18;
	public final static int IS_DOUBLE = 19;
	public final static int IS_STRING = 20;
	public final static int IS_COLOR = 21;
	public final static int IS_BOOLEAN = 22;
	public final static int IS_OBJECT = 23;

	/**
	 * Classifies by instanceof and returns the first match; null gives 0 and anything unmatched
	 * gives IS_OBJECT, so every non-null value gets a nonzero code.
	 */
	public static int getSourceType(Object source)
	{
		// The Object[] test follows the Integer[], Long[], Float[], Double[], String[], Color[]
		// and Boolean[] tests because array covariance makes each of those an Object[] too; moved
		// earlier, an Integer[] would come back as 12 instead of 2. Primitive arrays are never
		// Object[].
		if( source == null )
			return 0;
		else if( source instanceof Vector )
			return IS_VECTOR;
		else if( source instanceof SortedVector )
			return IS_SORTED_VECTOR;
		else if( source instanceof Integer[] )
			return IS_INTEGER_ARRAY;
		else if( source instanceof int[] )
			return IS_INT_ARRAY;
		else if( source instanceof Long[] )
			return IS_BIG_LONG_ARRAY;
		else if( source instanceof long[] )
			return IS_LITTLE_LONG_ARRAY;
		else if( source instanceof Float[] )
			return IS_BIG_FLOAT_ARRAY;
		else if( source instanceof float[] )
			return IS_LITTLE_FLOAT_ARRAY;
		else if( source instanceof Double[] )
			return IS_BIG_DOUBLE_ARRAY;
		else if( source instanceof double[] )
			return IS_LITTLE_DOUBLE_ARRAY;
		else if( source instanceof String[] )
			return IS_STRING_ARRAY;
		else if( source instanceof Color[] )
			return IS_COLOR_ARRAY;
		else if( source instanceof boolean[] )
			return IS_LITTLE_BOOLEAN_ARRAY;
		else if( source instanceof Boolean[] )
			return IS_BIG_BOOLEAN_ARRAY;
		else if( source instanceof Object[] )
			return IS_OBJECT_ARRAY;
		else if( source instanceof Integer )
			return IS_INTEGER;
		else if( source instanceof Long )
			return IS_LONG;
		else if( source instanceof Float )
			return IS_FLOAT;
		else if( source instanceof Double )
			return IS_DOUBLE;
		else if( source instanceof String )
			return IS_STRING;
		else if( source instanceof Color )
			return IS_COLOR;
		else if( source instanceof Boolean )
			return IS_BOOLEAN;
		// Reached for any other non-null value, such as a Character or a Hashtable, which the
		// getters then treat as one single item.
		return IS_OBJECT;
	}

	/**
	 * Container codes give their element count and every scalar code, IS_OBJECT included, gives 1;
	 * a null source counts as 0 whatever the code.
	 */
	public static int getNumberItems(Object source, int type)
	{
		int n = 0;

		if( source == null )
			return 0;
		switch(type)
		{
			case IS_VECTOR : n = ((Vector)source).size(); break;
			case IS_INTEGER_ARRAY : n = ((Integer[])source).length; break;
			case IS_INT_ARRAY : n = ((int[])source).length; break;
			case IS_BIG_LONG_ARRAY : n = ((Long[])source).length; break;
			case IS_LITTLE_LONG_ARRAY : n = ((long[])source).length; break;
			case IS_BIG_FLOAT_ARRAY : n = ((Float[])source).length; break;
			case IS_LITTLE_FLOAT_ARRAY : n = ((float[])source).length; break;
			case IS_BIG_DOUBLE_ARRAY : n = ((Double[])source).length; break;
			case IS_LITTLE_DOUBLE_ARRAY : n = ((double[])source).length; break;
			case IS_STRING_ARRAY : n = ((String[])source).length; break;
			case IS_COLOR_ARRAY : n = ((Color[])source).length; break;
			case IS_OBJECT_ARRAY : n = ((Object[])source).length; break;
			case IS_LITTLE_BOOLEAN_ARRAY : n = ((boolean[])source).length; break;
			case IS_BIG_BOOLEAN_ARRAY : n = ((Boolean[])source).length; break;
			case IS_SORTED_VECTOR : n = ((SortedVector)source).size(); break;
			default : n = 1; // all of the other types are just single items...
		}
		return n;
	}

	/**
	 * Reference containers hand back the stored element unchanged (possibly null), primitive
	 * arrays are boxed into a new wrapper, and scalar codes ignore idx and return source itself.
	 * An out-of-range idx throws from the array or Vector access.
	 */
	public static Object getObject(Object source, int idx, int type)
	{
		Object out = null;

		switch(type)
		{
			case IS_VECTOR : out = ((Vector)source).elementAt(idx); break;
			case IS_INTEGER_ARRAY : out = ((Integer[])source)[idx]; break;
			case IS_INT_ARRAY : out = new Integer(((int[])source)[idx]); break;
			case IS_BIG_LONG_ARRAY : out = ((Long[])source)[idx]; break;
			case IS_LITTLE_LONG_ARRAY : out = new Long(((long[])source)[idx]); break;
			case IS_BIG_FLOAT_ARRAY : out = ((Float[])source)[idx]; break;
			case IS_LITTLE_FLOAT_ARRAY : out = new Float(((float[])source)[idx]); break;
			case IS_BIG_DOUBLE_ARRAY : out = ((Double[])source)[idx]; break;
			case IS_LITTLE_DOUBLE_ARRAY : out = new Double(((double[])source)[idx]); break;
			case IS_STRING_ARRAY : out = ((String[])source)[idx]; break;
			case IS_COLOR_ARRAY : out = ((Color[])source)[idx]; break;
			case IS_OBJECT_ARRAY : out = ((Object[])source)[idx]; break;
			case IS_LITTLE_BOOLEAN_ARRAY : out = new Boolean(((boolean[])source)[idx]); break;
			case IS_BIG_BOOLEAN_ARRAY : out = ((Boolean[])source)[idx]; break;
			case IS_SORTED_VECTOR : out = ((SortedVector)source).elementAt(idx); break;
			default : out = source; // all of the other types are just single items...
		}
		return out;
	}

	/**
	 * Returns NaN when the element is null or not a Number, for String arrays, and for codes not
	 * listed, such as Color or boolean arrays. For example, an Integer[] {null, 7} gives NaN at 0
	 * and 7.0 at 1.
	 */
	public static double getNumeric(Object source, int idx, int type)
	{
		double out = Double.NaN;
		Object obj = null;
		Number num = null;

		switch( type )
		{
			case IS_VECTOR :
				if( ((obj = ((Vector)source).elementAt(idx)) != null) && (obj instanceof Number) )
					out = ((Number)obj).doubleValue();
				break;
			// The four boxed-number codes share one branch because array covariance lets an
			// Integer[], Long[], Float[] or Double[] be read through a Number[] cast.
			case IS_INTEGER_ARRAY :
			case IS_BIG_LONG_ARRAY :
			case IS_BIG_FLOAT_ARRAY :
			case IS_BIG_DOUBLE_ARRAY :
				if( (num = ((Number[])source)[idx]) != null )
					out = num.doubleValue();
				break;
			case IS_INT_ARRAY : out = ((int[])source)[idx]; break;
			case IS_LITTLE_LONG_ARRAY : out = ((long[])source)[idx]; break;
			case IS_LITTLE_FLOAT_ARRAY : out = ((float[])source)[idx]; break;
			case IS_LITTLE_DOUBLE_ARRAY : out = ((double[])source)[idx]; break;
			case IS_STRING_ARRAY : break;
			case IS_OBJECT_ARRAY :
				if( ((obj = ((Object[])source)[idx]) != null) && (obj instanceof Number) )
					out = ((Number)obj).doubleValue();
				break;
			case IS_SORTED_VECTOR :
				if( ((obj = ((SortedVector)source).elementAt(idx)) != null) && (obj instanceof Number) )
					out = ((Number)obj).doubleValue();
				break;
			// Scalar codes: a Number source converts whatever idx is; any other single value
			// leaves NaN.
			default :
				if( (source != null) && (source instanceof Number) ) out = ((Number)source).doubleValue();
		}
		return out;
	}

	/**
	 * Uses the same dispatch as getNumeric but returns an int, with -1 as the fallback for null or
	 * non-numeric elements, so a stored -1 can't be told apart from a missing one. Floating values
	 * truncate toward zero (2.9 gives 2, -2.9 gives -2), and longs keep only their low 32 bits.
	 */
	public static int getInteger(Object source, int idx, int type)
	{
		int out = -1;
		Object obj = null;
		Number num = null;

		switch( type )
		{
			case IS_VECTOR :
				if( ((obj = ((Vector)source).elementAt(idx)) != null) && (obj instanceof Number) ) out = ((Number)obj).intValue();
				break;
			case IS_INTEGER_ARRAY :
			case IS_BIG_LONG_ARRAY :
			case IS_BIG_FLOAT_ARRAY :
			case IS_BIG_DOUBLE_ARRAY :
				if( (num = ((Number[])source)[idx]) != null )
					out = num.intValue();
				break;
			case IS_INT_ARRAY : out = ((int[])source)[idx]; break;
			case IS_LITTLE_LONG_ARRAY : out = (int)((long[])source)[idx]; break;
			case IS_LITTLE_FLOAT_ARRAY : out = (int)((float[])source)[idx]; break;
			case IS_LITTLE_DOUBLE_ARRAY : out = (int)((double[])source)[idx]; break;
			case IS_STRING_ARRAY : break; // no good
			case IS_OBJECT_ARRAY :
				if( ((obj = ((Object[])source)[idx]) != null) && (obj instanceof Number) )
					out = ((Number)obj).intValue();
				break;
			case IS_SORTED_VECTOR :
				if( ((obj = ((SortedVector)source).elementAt(idx)) != null) && (obj instanceof Number) )
					out = ((Number)obj).intValue();
				break;
			default :
				if( (source != null) && (source instanceof Number) ) out = ((Number)source).intValue();
		}
		return out;
	}

	/**
	 * Starts from defaultValue and replaces it only when the element can be read. Booleans are
	 * taken as they are, and any Number is true when its double value is nonzero: 0.5 gives true,
	 * 0 and -0.0 give false, and NaN gives true because NaN != 0 holds.
	 */
	public static boolean getBoolean(Object source, int idx, int type, boolean defaultValue)
	{
		boolean out = defaultValue;
		Object obj = null;
		Number num = null;

		switch( type )
		{
			case IS_VECTOR :
				if( ((obj = ((Vector)source).elementAt(idx)) != null) )
				{
					if( obj instanceof Boolean ) out = ((Boolean)obj).booleanValue();
					else if( obj instanceof Number ) out = ((Number)obj).doubleValue() != 0;
				}
				break;
			case IS_INTEGER_ARRAY :
			case IS_BIG_LONG_ARRAY :
			case IS_BIG_FLOAT_ARRAY :
			case IS_BIG_DOUBLE_ARRAY :
				if( (num = ((Number[])source)[idx]) != null )
					out = (num.doubleValue() != 0);
				break;
			case IS_INT_ARRAY : out = (((int[])source)[idx] != 0); break;
			case IS_LITTLE_LONG_ARRAY : out = (((long[])source)[idx] != 0); break;
			case IS_LITTLE_FLOAT_ARRAY : out = (((float[])source)[idx] != 0); break;
			case IS_LITTLE_DOUBLE_ARRAY : out = (((double[])source)[idx] != 0); break;
			// Strings don't use the default: Boolean.valueOf is true only for "true" in any letter
			// case, so "yes", "1" or a null entry all give false.
			case IS_STRING_ARRAY : out = (Boolean.valueOf( ((String[])source)[idx] )).booleanValue(); break;
			case IS_OBJECT_ARRAY :
				if( ((obj = ((Object[])source)[idx]) != null) )
				{
					if( obj instanceof Boolean ) out = ((Boolean)obj).booleanValue();
					else if( obj instanceof Number ) out = ((Number)obj).doubleValue() != 0;
				}
				break;
			case IS_LITTLE_BOOLEAN_ARRAY : out = ((boolean[])source)[idx]; break;
			case IS_BIG_BOOLEAN_ARRAY :
				if( ((Boolean[])source)[idx] != null )
					out = ((Boolean[])source)[idx].booleanValue();
				break;
			case IS_SORTED_VECTOR :
				if( ((obj = ((SortedVector)source).elementAt(idx)) != null) )
				{
					if( obj instanceof Boolean ) out = ((Boolean)obj).booleanValue();
					else if( obj instanceof Number ) out = ((Number)obj).doubleValue() != 0;
				}
				break;
			// Scalar codes: only a Boolean source is read; a single Number, unlike a numeric
			// element inside a container, keeps the default.
			default :
				if( (source != null) && (source instanceof Boolean) ) out = ((Boolean)source).booleanValue();
		}
		return out;
	}

	/**
	 * Works in two stages: fetch the element (boxing primitives), then convert it. Color elements
	 * pass through, while a Number is truncated to an int and read as packed 0xRRGGBB bits with
	 * bits above 23 dropped; for example, 0x336699 gives red 51, green 102 and blue 153. Strings
	 * and other elements give null, and codes missing from the switch, including the boolean
	 * arrays and every scalar code, leave obj null.
	 */
	public static Color getColor(Object source, int idx, int type)
	{
		Object obj = null;
		Color out = null;
		switch(type)
		{
			case IS_VECTOR : obj = ((Vector)source).elementAt(idx); break;
			case IS_INTEGER_ARRAY : obj = ((Integer[])source)[idx]; break;
			case IS_INT_ARRAY : obj = new Integer(((int[])source)[idx]); break;
			case IS_BIG_LONG_ARRAY : obj = ((Long[])source)[idx]; break;
			case IS_LITTLE_LONG_ARRAY : obj = new Long(((long[])source)[idx]); break;
			case IS_BIG_FLOAT_ARRAY : obj = ((Float[])source)[idx]; break;
			case IS_LITTLE_FLOAT_ARRAY : obj = new Float(((float[])source)[idx]); break;
			case IS_BIG_DOUBLE_ARRAY : obj = ((Double[])source)[idx]; break;
			case IS_LITTLE_DOUBLE_ARRAY : obj = new Double(((double[])source)[idx]); break;
			case IS_STRING_ARRAY : obj = ((String[])source)[idx]; break;
			case IS_COLOR_ARRAY : obj = ((Color[])source)[idx]; break;
			case IS_OBJECT_ARRAY : obj = ((Object[])source)[idx]; break;
			case IS_SORTED_VECTOR : obj = ((SortedVector)source).elementAt(idx); break;
			default : break;
		}
		if( obj == null ) return null;

		if( obj instanceof Color ) out = (Color)obj;
		else if( obj instanceof Number )
		{
		    int icolor = ((Number)obj).intValue();
            out = new Color( (icolor >> 16) & 0x000000FF, ((icolor >> 8) & 0x000000FF), (icolor & 0x000000FF) );
        }

		return out;
	}

	/**
	 * Fills an int[] or double[], chosen by outputClass, through getInteger or getNumeric, so
	 * unreadable slots get -1 or NaN. Returns null for a null or empty source, a null outputClass
	 * or any other class. A non-null storage must be an array of the requested type; it is reused
	 * only if it holds at least n items, leaving slots from n upward untouched. Otherwise a new
	 * array of exactly n is made. For example, a 3-item Vector with 5-slot storage fills slots 0
	 * to 2 of that storage.
	 */
	protected static Object getItems(Object source, Object storage, Class outputClass)
	{
		int type = getSourceType(source);
		int outType = 0; // 3 = IS_INT_ARRAY, 9 = IS_LITTLE_DOUBLE_ARRAY
		Object out = null;

		if( type <= 0 ) return null;

		int n = 0;
		if( (n = getNumberItems(source, type)) <= 0 ) return null;

		if( outputClass == null ) return null;
		if( outputClass == int[].class ) outType = IS_INT_ARRAY;
		else if( outputClass == double[].class ) outType = IS_LITTLE_DOUBLE_ARRAY;

		switch(outType)
		{
			case IS_INT_ARRAY:
				if( (storage != null) && (((int[])storage).length >= n) ) out = storage;
				else { if( (out = new int[n]) == null ) return null; }
				break;
			case IS_LITTLE_DOUBLE_ARRAY:
				if( (storage != null) && (((double[])storage).length >= n) ) out = storage;
				else { if( (out = new double[n]) == null ) return null; }
				break;
		}
		for(int i=0; i<n; i++)
		{
			switch(outType)
			{
				case IS_INT_ARRAY : ((int[])out)[i] = getInteger(source, i, type); break;
				case IS_LITTLE_DOUBLE_ARRAY : ((double[])out)[i] = getNumeric(source, i, type); break;
			}
		}
		return out;
	}

	/**
	 * Callers may pass the previous result back as storage to avoid reallocating, but must keep
	 * the returned array, since a too-short storage is replaced.
	 */
	public static int[] getIntegers(Object source, int[] storage)
	{
		return (int[])getItems(source, storage, int[].class);
	}

	public static double[] getNumerics(Object source, double[] storage)
	{
		return (double[])getItems(source, storage, double[].class);
	}

	/**
	 * Returns an existing Enumeration as it is, or walks any other source through getObject. A
	 * null source enumerates nothing, and a scalar enumerates once, yielding itself.
	 */
	public static Enumeration elements(Object source)
	{
		if( source instanceof Enumeration ) return (Enumeration)source;
		return (new Extract()).new ListEnumeration(source);
	}

	/**
	 * Copies into an array of exactly the element count. When source is an Enumeration, this
	 * consumes it, so it can't be walked again afterwards.
	 */
	public static Object[] toObjectArray(Object source)
	{
		Enumeration e = elements(source);
		Vector v = new Vector();
		while( e.hasMoreElements() ) v.addElement(e.nextElement());
		Object[] rc = new Object[v.size()];
		return v.toArray(rc);
	}



	/**
	 * Fixes the type code and count at construction, so items appended to a Vector source later
	 * are not visited; callers must check hasMoreElements before each nextElement.
	 */
	class ListEnumeration implements Enumeration
	{
		private int numItems = 0, currentItem = 0;
		private Object source = null;
		private int type = 0;

		public ListEnumeration(Object source)
		{
			this.source = source;
			type = getSourceType(source);
			numItems = getNumberItems(source, type);
		}
		public boolean hasMoreElements() { return currentItem < numItems; }
		public Object nextElement() { return getObject(source, currentItem++, type); }
	}
}
