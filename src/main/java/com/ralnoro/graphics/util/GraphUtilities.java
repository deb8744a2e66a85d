package com.ralnoro.graphics.util;

import com.ralnoro.graphics.data.sort.SortContextFactory;
import com.ralnoro.graphics.silk.util.FilterFactory;
import com.ralnoro.text.SASCharacterFormat;
import com.ralnoro.text.SASDateTimeFormat;
import com.ralnoro.text.SASFormat;
import com.ralnoro.text.SASNumericFormat;
import com.ralnoro.text.SASUserDefinedFormat;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

/**
 * Utility class used to retrieve information about SASFormats.
 */
public class GraphUtilities
{

	/**
	 * Throwables print their stack trace. Anything else is printed to standard error through its
	 * string form, and null prints "null".
	 */
	public static void reportError( Object obj )
	{
		if( obj instanceof Throwable ) ((Throwable)obj).printStackTrace();
		else System.err.println(obj);
	}

	/**
	 * Uninitialized Format type.
	 */
	public final static int NO_TYPE = -1;
	/**
	 * Time Format type.
	 */
	public final static int TIME = 0;
	/**
	 * Date Format type.
	 */
	public final static int DATE = 1;
	/**
	 * Date Time Format type.
	 */
	public final static int DATE_TIME = 2;
	/**
	 * Numeric Format type.
	 */
	public final static int NUMERIC = 3;
	/**
	 * Character Format type.
	 */
	public final static int CHARACHTER = 4;
	/**
	 * UDF Format type.
	 */
	public final static int USER_DEFINED = 5;

	/**
	 * A list of available time formats.
	 */
	private static final String[] TIME_FORMATS = { "HHMM", "HOUR", "MMSS", "TIME", "TIMEAMPM", "NLTIME", "NLTIMAP" };

	/**
	 * A list of available date time formats.
	 */
	private static final String[] DATE_TIME_FORMATS =
	{
		"DATETIME", "DATEAMPM", "TOD", "DTDATE", "DTMONYY", "DTWKDATX", "DTYEAR", "NLDATM", "NLDATMAP", "NLDATMW",
		"NLDATMTM", "NLDATMYM", "NLDATMMD", "NLDATMDT",
		"AFRDFDT", "CATDFDT", "CRODFDT", "CSYDFDT", "DANDFDT", "DESDFDT", "DEUDFDT", "ENGDFDT", "ESPDFDT", "EURDFDT",
		"FINDFDT", "FRADFDT", "FRSDFDT", "HUNDFDT", "ITADFDT", "MACDFDT", "NLDDFDT", "NORDFDT", "POLDFDT", "PTGDFDT",
		"RUSDFDT", "SLODFDT", "SVEDFDT"
	};

	/**
	 * Returns the format type of the corresponding format.
	 */
	public static int getFormatType(SASFormat format)
	{
		if(format == null)
			return NO_TYPE;

		// Time names are checked before date-time names. Any date-time format in neither list
		// counts as DATE.
		if(format instanceof SASDateTimeFormat)
		{
			String formatName = format.getBaseFormatName();

			for(int i=0; i<TIME_FORMATS.length; i++)
				if(TIME_FORMATS[i].equalsIgnoreCase(formatName))
					return TIME;

			for(int i=0; i<DATE_TIME_FORMATS.length; i++)
				if(DATE_TIME_FORMATS[i].equalsIgnoreCase(formatName))
					return DATE_TIME;

			return DATE;
		}
		// When a format matches more than one of these classes, the order of the tests decides its
		// type.
		if(format instanceof SASUserDefinedFormat)
			return USER_DEFINED;
		if(format instanceof SASCharacterFormat)
			return CHARACHTER;
		if(format instanceof SASNumericFormat)
			return NUMERIC;

		return NO_TYPE;
	}

	/**
	 * With a single dot, as in "X.Y", the class is looked up as X under the silk interfaces
	 * package, then under the pfd interfaces package. With more dots, the part before the last dot
	 * is first tried as a full class name. Missing classes or fields and access failures all
	 * return null.
	 */
	public static Object getReflectedFieldValue(String name)
	{
		if( name == null ) return null;
		int first = name.indexOf('.');
		int last = name.lastIndexOf('.');
		if( (first < 0) || (last < 0) ) return null;
		else
		{
			String fieldName = name.substring(last + 1);
			String interfaceName = name.substring(0, last);
			String fullyQualifiedInterfaceName = interfaceName;
			if( first == last ) fullyQualifiedInterfaceName = "com.ralnoro.graphics.silk.interfaces." + interfaceName;
			Class cls = null;
			try { cls = Class.forName(fullyQualifiedInterfaceName); }
			catch(ClassNotFoundException e)
			{
				try { fullyQualifiedInterfaceName = "com.ralnoro.graphics.components.pfd.interfaces." + interfaceName; cls = Class.forName(fullyQualifiedInterfaceName); }
				catch(ClassNotFoundException cnfe) { return null; }
			}
			if( cls == null ) return null;
			Field field = null;
			try
			{
				field = cls.getField(fieldName);
			}
			catch(NoSuchFieldException nsfe) { return null; }
			catch(SecurityException se) { return null; }
			if( field == null ) return null;
			Object rc = null;
			try
			{
				// An instance field makes get(null) throw, and that exception is caught and turned
				// into null, so only static fields yield values.
				rc = field.get(null); // this is a static reference so can pass in a null object
			}
			catch(Exception e) { return null; }
			return rc;
		}
	}

    /**
     * The transparency argument is used only when a display exists. Headless runs always get
     * TYPE_INT_ARGB.
     */
    public static BufferedImage createCompatibleImage(int width, int height, int transparency)
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if( ge.isHeadlessInstance() )
        {
            // If the runtime does not have a valid graphics environment,
            // then some methods used below, such as GraphicsConfiguration.createCompatibleImage,
            // will throw a HeadlessException.
            BufferedImage compatibleImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            return compatibleImage;
        }
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        return gc.createCompatibleImage(width, height, transparency);
    }

    public static void clearImage(Image image)
    {
        if( image == null ) return;
        Graphics g = image.getGraphics();
        Graphics2D g2=null;
        if( g instanceof Graphics2D ) g2 = (Graphics2D)g;
        Composite old = g2.getComposite();
        // The Clear rule sets every covered pixel, alpha included, to zero. Restoring the old
        // composite keeps later drawing through this image's graphics unaffected.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0,0,image.getWidth(null),image.getHeight(null));
        g2.setComposite(old);
        g.dispose();
    }

    /**
     * This is used to detach all listeners for observers from the data model
     */
    public static void detachFromDataModel(Object dataModel)
    {
        if( dataModel == null ) return;
        // Sort contexts are detached before the filters.
        SortContextFactory.detachFromDataModel(dataModel); // get potential contexts
        FilterFactory.detachAllFilters(dataModel);   // get actual filters...
        System.gc();
    }

}
