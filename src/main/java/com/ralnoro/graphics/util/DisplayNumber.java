package com.ralnoro.graphics.util;

/**
 * A {@link Number} with an optional name for display purposes in the UI.
 */
public class DisplayNumber extends Number
{
	private static final long serialVersionUID = -748507290108221540L;
	
	protected int number;
	protected String name;
	protected String englishName = null;

	/**
	 * Construct a new DisplayNumber with the specified integer value and 
	 * a name for display in the UI    
	 * @param num the number
	 * @param nam display name
	 */
	public DisplayNumber(int num, String nam)
	{
		this(num, nam, null);
	}
	
	/**
	 * Construct a new DisplayNumber with the specified integer value and 
	 * a name for display in the UI    
	 * @param num the number
	 * @param nam display name
	 * @param englishName English name
	 */
	public DisplayNumber(int num, String nam, String englishName)
	{
		number = num;
		name = nam;
		this.englishName = englishName;
	}
	
	/**
	 * Construct a DisplayNumber from any number. The display name will be the 
	 * same as the number.
	 * @param num number to use for both the display name and value
	 */
	public DisplayNumber(int num)
	{
		this(num, null, null);
	}
	
	@Override
	public int intValue()
	{
		return number;
	}

	@Override
	public long longValue()
	{
		return number;
	}

	@Override
	public float floatValue()
	{
		return number;
	}

	@Override
	public double doubleValue()
	{
		return number;
	}
	
	public String toString()
	{
		// With no display name, the number itself is shown.
		if(name == null)
		{
			return Integer.toString(number);
		}

		return name;
	}
	
	/**
	 * Returns the English name, or the display string if there is none
	 * @return the English name, or the display string if there is none
	 */
	public String getEnglishName()
	{
		// Falls back to toString(), which may be the bare number.
		if (englishName == null){
			return toString();
		}
		
		return englishName;
	}
	
	@Override
	public int hashCode()
	{
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + number;
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		//first check DisplayNumber
		if(obj != null && obj instanceof DisplayNumber)
		{
			// Another DisplayNumber is equal only if the int values match and its text equals this
			// one's text, ignoring case.
			DisplayNumber n1 = (DisplayNumber)obj;
			//for keys, I am implying that the key is the int value.
			if(n1.intValue() == this.intValue() && //string names can be translated
					n1.toString() != null && n1.toString().equalsIgnoreCase(this.toString()))
			{
				return true;
			}
			
			return false;
		}
		
		//secondary check for all numbers
		if(obj != null && obj instanceof Number)
		{
			// Any other Number is compared by intValue(), so 2.7 equals a DisplayNumber of 2.
			Number n = (Number)obj;
			return (n.intValue() == this.number);
		}
		
		//compare strings against the display name and the English name
		if(obj != null && obj instanceof String && name != null)
		{
			// A String matches either the display name or the English name, ignoring case.
			boolean b = name.equalsIgnoreCase((String)obj);
			boolean b1 = (englishName == null) ? false : englishName.equalsIgnoreCase((String)obj);

			return (b || b1);
		}
		
		return super.equals(obj);
	}
}
