package com.ralnoro.graphics.util;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;

import java.util.LinkedHashMap;
import java.util.Vector;

/*
 * Holds count and color information for a grid of bins, plus extra bins
 * for observations where one or both of the binned variables are missing.
 */
public class BinValues
{
	//coded values of missing data
	public static final int MISSING = -3;

	//defined values of bin color types
	public static final int COLOR_DISCRETE = 0;
	public static final int COLOR_NUMERIC = 1;
	public static final int COLOR_IS_NULL = 2;
	
	//defined values of statistical evaluations for the color-variable
	public static final int STAT_SUM = 30;
	public static final int STAT_MEAN = 31;

	protected int colorType = BinValues.COLOR_NUMERIC;
	protected int statisticType = STAT_SUM;
	protected double maxXYBinCount = Double.NEGATIVE_INFINITY;
	protected double minContinuousColorValue = Double.POSITIVE_INFINITY;
	protected double maxContinuousColorValue = Double.NEGATIVE_INFINITY;

	protected int numberOfRows = 0;
	protected int numberOfColumns = 0;


	protected double[] 	xyBinCount; 
	protected double[] 	xMissingBinCount;	//missing data for x, in-range data for y 	
	protected double[] 	yMissingBinCount;	//missing data for y, in-range data for x 

	protected String[]	xyBinColorDiscrete;	
	protected String[]	xMissingBinColorDiscrete;	//missing data for x, in-range data for y 	
	protected String[]	yMissingBinColorDiscrete;	//missing data for y, in-range data for x 

	protected double[] 	xyBinColorNumeric;
	protected double[] 	xMissingBinColorNumeric;	//missing data for x, in-range data for y 	
	protected double[] 	yMissingBinColorNumeric;	//missing data for y, in-range data for x 
	
	protected double	bothXYMissingBinCount = 0;
	protected double	bothXYMissingBinColorNumeric = 0;
	protected String	bothXYMissingBinColorDiscrete;
	
	//Maps from the row of the data set to the bins.
	//should be row-index (int) maps to bin-index (int)
	protected LinkedHashMap<Integer, Integer> xBinMap = null; 
	protected LinkedHashMap<Integer, Integer> yBinMap = null; 

	public BinValues()
	{
	}
	
	/**
	 * Resets the grid for a new pass. Rows follow the y bins and columns follow the x bins. Only
	 * the color array that matches the color type is allocated. Any other type becomes
	 * COLOR_IS_NULL, and then only counts are kept.
	 */
	public void initWith(int numberOfXBins, int numberOfYBins, int colorVariableType, int statisticType)
	{

		numberOfRows = numberOfYBins;
		numberOfColumns = numberOfXBins;
		this.statisticType = statisticType;
		xyBinCount = new double[numberOfColumns * numberOfRows];
		xMissingBinCount = null;
		yMissingBinCount = null;
		bothXYMissingBinCount = 0;
		bothXYMissingBinColorNumeric = 0;
		bothXYMissingBinColorDiscrete = null;
		maxXYBinCount = Double.NEGATIVE_INFINITY;
		minContinuousColorValue = Double.POSITIVE_INFINITY;
		maxContinuousColorValue = Double.NEGATIVE_INFINITY;

		switch (colorVariableType)
		{
			case COLOR_DISCRETE:
				colorType = colorVariableType;
				xyBinColorDiscrete = new String[xyBinCount.length];
				break;
			case COLOR_NUMERIC:
				colorType = colorVariableType;
				xyBinColorNumeric = new double[xyBinCount.length];
				break;
			default:
				colorType = COLOR_IS_NULL;
				break;
		}
		xBinMap = new LinkedHashMap<Integer, Integer>();
		yBinMap = new LinkedHashMap<Integer, Integer>();

		//reuse the existing observation map
		if ( binToObsIndexMap != null)
			binToObsIndexMap.clear();
	}

	/**
	 * Maps x bin to y bin to the data-set rows in that bin. Duplicate rows are kept. initWith()
	 * clears this map instead of replacing it.
	 */
	protected LinkedHashMap<Integer, LinkedHashMap<Integer, Vector<Integer>>> binToObsIndexMap	= new LinkedHashMap<Integer, LinkedHashMap<Integer, Vector<Integer>>>();
	
	//obs should be the row of the data set.
	public void addBinToObservationIndex(int xBinIndex, int yBinIndex, int obs)
	{
		LinkedHashMap<Integer, Vector<Integer>> m = null;
		if ( !binToObsIndexMap.containsKey(xBinIndex) )	//init for this x bin
			binToObsIndexMap.put(xBinIndex, new LinkedHashMap<Integer, Vector<Integer>>() );
		m = binToObsIndexMap.get(xBinIndex);
		
		Vector<Integer> obsList = null;
		if ( !m.containsKey(yBinIndex) )
			m.put(yBinIndex, new Vector<Integer>() );
		obsList = m.get(yBinIndex);
		obsList.add(obs);
	}
	
	/**
	 * Returns null rather than an empty array when the bin has no rows recorded.
	 */
	public int[] getObservationIndices(int xBinIndex, int yBinIndex)
	{
		int[] obs = null;
		if ( binToObsIndexMap.containsKey(xBinIndex) )
		{
			LinkedHashMap<Integer, Vector<Integer>> m = binToObsIndexMap.get(xBinIndex);
			if ( m.containsKey(yBinIndex))
			{
				Vector<Integer> obsList = m.get(yBinIndex);
				if ( obsList.size() > 0 )
				{
					obs = new int[obsList.size()];
					for ( int i = 0; i < obsList.size(); i++)
						obs[i] = obsList.elementAt(i);
				}
			}
		}
		return obs;
	}

	/**
	 * Records one row. Every row is saved in the row maps, including rows with a MISSING index. A
	 * MISSING index updates only the side bins. Any negative index returns before the grid is
	 * touched.
	 */
	public void update(int xIndex, int yIndex, int count, Object colorValue,
						int obs)
	{
		xBinMap.put(obs, xIndex);	//save bins for current row 
		yBinMap.put(obs, yIndex);	//save bins for current row 
		//check and save to special meta-bins (missing data)
		if ( xIndex == MISSING || yIndex == MISSING )
		{
			// When both indices are missing, a discrete color keeps only the last value seen,
			// while a numeric color is summed.
			if ( xIndex == MISSING && yIndex == MISSING )
			{
				bothXYMissingBinCount += count;
				switch (colorType)
				{
					case COLOR_DISCRETE:
						bothXYMissingBinColorDiscrete = (String) colorValue;
						break;
					case COLOR_NUMERIC:
						if ( colorValue instanceof Number )
							bothXYMissingBinColorNumeric += ((Number)colorValue).doubleValue();
						break;
				}
			}
			else if ( xIndex == MISSING && yIndex >= 0 )
			{
				// The missing-x bins are indexed by yIndex, so they are sized by rows. The
				// missing-y bins further down are indexed by xIndex and sized by columns.
				if ( xMissingBinCount == null )	//lazy init
				{
					xMissingBinCount = new double[numberOfRows];
					switch (colorType)
					{
						case COLOR_DISCRETE:
							xMissingBinColorDiscrete = new String[numberOfRows];
							break;
						case COLOR_NUMERIC:
							xMissingBinColorNumeric = new double[numberOfRows];
							break;
					}
				}
				switch (colorType)
				{
					case COLOR_DISCRETE:
						updateBin(yIndex, xMissingBinCount, count, xMissingBinColorDiscrete, colorValue);
						break;
					case COLOR_NUMERIC:
						updateBin(yIndex, xMissingBinCount, count, xMissingBinColorNumeric, colorValue);
						break;
				}
			}
			else if ( yIndex == MISSING && xIndex >= 0 )
			{
				if ( yMissingBinCount == null )	//lazy init
				{
					yMissingBinCount = new double[numberOfColumns];
					switch (colorType)
					{
						case COLOR_DISCRETE:
							yMissingBinColorDiscrete = new String[numberOfColumns];
						break;
						case COLOR_NUMERIC:
							yMissingBinColorNumeric = new double[numberOfColumns];
						break;
					}
				}
				
				switch (colorType)
				{
					case COLOR_DISCRETE:
						updateBin(xIndex, yMissingBinCount, count, yMissingBinColorDiscrete, colorValue);
					  break;
					case COLOR_NUMERIC:
						updateBin(xIndex, yMissingBinCount, count, yMissingBinColorNumeric, colorValue);
					  break;
				}
			}
		}
		// Indices are known to be non-negative past this point. Values of numberOfColumns or
		// numberOfRows or more are not checked.
		if ( xIndex < 0 )
			return;	//not a conventional bin
		if ( yIndex < 0 )
			return;	//not a conventional bin


		//save bins for the conventional bins
		switch (colorType)
		{
			case COLOR_DISCRETE:
				// Bins are stored row by row. With 4 columns, x=1 and y=2 map to 2*4+1 = 9.
				updateBin(yIndex * numberOfColumns + xIndex, xyBinCount, 
						  count, xyBinColorDiscrete, colorValue);
				break;
			case COLOR_NUMERIC:
				updateBin(yIndex * numberOfColumns + xIndex, xyBinCount, 
						  count, xyBinColorNumeric, colorValue);
				break;
			default:
				xyBinCount[yIndex * numberOfColumns + xIndex] += count;
				break;
		}
	}

	/**
	 * Adds the count and overwrites the color, so a discrete bin shows the last value seen.
	 */
	protected void updateBin(int index, double[] binCount, int count, 
							 String[] binColor, Object colorValue)
	{
		binCount[index] += count;
		binColor[index] = (String) colorValue;
	}

	protected void updateBin(int index, double[] binCount, int count, 
							 double[] binColor, Object colorValue)
	{
		// A color value that is not a Number counts as NaN. In an empty bin, NaN records the row
		// and leaves the color as NaN. If the count is still 1, a later real value replaces the
		// NaN and its count. In a bin that is not empty, NaN is ignored.
		double d = Double.NaN;
		
		if ( colorValue instanceof Number )
			d = ((Number)colorValue).doubleValue();
		
		if (Double.isNaN(d))
		{
			//don't replace existing value
			if (binCount[index] != 0) 
				return;
			binCount[index] += count;
			binColor[index] += d;
		}
		else if (binCount[index] == 1 && Double.isNaN(binColor[index]))
		{
			//replace NaN
			binCount[index] = count;
			binColor[index] = d;
		}
		else
		{
			//add to existing valid value
			binCount[index] += count;
			binColor[index] += d;
		}
	}
	
	public int getColorType()
	{
		return colorType;
	}

	//get values for the bin at binX and binY indices.
	public double getCount(int xIndex, int yIndex)
	{
		// The layout here must match the one used in update(): x + y * numberOfColumns.
		return xyBinCount[xIndex + yIndex * numberOfColumns];
	}

	public double getColorNumeric(int xIndex, int yIndex)
	{
		if ( xyBinColorNumeric == null )
			return Double.NaN;
		switch ( statisticType )
		{
			// The mean is the summed color divided by the bin count. An empty bin gives 0/0 = NaN.
			case STAT_MEAN:
				//TODO: subtract out the missing observations
				return xyBinColorNumeric[xIndex + yIndex * numberOfColumns]
					   / getCount(xIndex, yIndex);
			default:	//STAT_SUM
				return xyBinColorNumeric[xIndex + yIndex * numberOfColumns];
		}
	}

	public String getColorDiscrete(int xIndex, int yIndex)
	{
		if ( xyBinColorDiscrete == null )
			return null;
		return xyBinColorDiscrete[xIndex + yIndex * numberOfColumns];
	}

	public double[] getXYBinCount()
	{
		return xyBinCount;
	}

	public double[] getXYBinColorNumeric()
	{
		return xyBinColorNumeric;
	}

	public String[] getXYBinColorDiscrete()
	{
		return xyBinColorDiscrete;
	}

	public double[] getXMissingBinCount()
	{
		return xMissingBinCount;
	}

	public double[] getYMissingBinCount()
	{
		return yMissingBinCount;
	}

	public double getMaxBinCount()
	{
		// The infinite start value means "not yet computed". After the first call, the result is
		// cached and is reset only by initWith(), not by update().
		if ( Double.isInfinite(maxXYBinCount) )
			findMinMaxCounts();
		return maxXYBinCount;
	}

	public double getMinBinColorValue()
	{
		if ( Double.isInfinite(minContinuousColorValue) &&
			 colorType == COLOR_NUMERIC )
		{
			findMinMaxContinuousColorValues();
		}
		return minContinuousColorValue;
	}

	public double getMaxBinColorValue()
	{
		if ( Double.isInfinite(minContinuousColorValue) &&
			 colorType == COLOR_NUMERIC )
		{
			findMinMaxContinuousColorValues();
		}
		return maxContinuousColorValue;
	}
	
	/**
	 * The missing-x and missing-y bins also count toward the maximum. The both-missing bin does
	 * not.
	 */
	protected void findMinMaxCounts()
	{
		//scan interior bins
		for ( int i = numberOfRows * numberOfColumns - 1; i >= 0; i-- )
		{
			maxXYBinCount = Math.max(maxXYBinCount, xyBinCount[i]);
		}
		//scan bins with missing x
		if ( xMissingBinCount != null )
		{
			for ( int i = numberOfRows - 1; i >= 0; i-- )
			{
				maxXYBinCount = Math.max(maxXYBinCount, xMissingBinCount[i]);
			}
		}
		//scan bins with missing y
		if ( yMissingBinCount != null )
		{
			for ( int i = numberOfColumns - 1; i >= 0; i-- )
			{
				maxXYBinCount = Math.max(maxXYBinCount, yMissingBinCount[i]);
			}
		}
	}

	protected void findMinMaxContinuousColorValues() 
	{
		//scan interior bins
		for ( int i = numberOfRows * numberOfColumns - 1; i >= 0; i-- )
		{
			double value = colorStatistic(xyBinColorNumeric[i], xyBinCount[i]);
			if ( Double.isNaN(value) )
				continue;
			minContinuousColorValue = 
					Math.min(minContinuousColorValue, value);
			maxContinuousColorValue = 
					Math.max(maxContinuousColorValue, value);
		}
		//scan bins with missing x
		if ( xMissingBinCount != null )
		{
			for ( int i = numberOfRows - 1; i >= 0; i-- )
			{
				double value = colorStatistic(xMissingBinColorNumeric[i], xMissingBinCount[i]);
				if ( Double.isNaN(value) )
					continue;
				minContinuousColorValue =
						Math.min(minContinuousColorValue, value);
				maxContinuousColorValue =
						Math.max(maxContinuousColorValue, value);
			}
		}
		//scan bins with missing y
		if ( yMissingBinCount != null )
		{
			for ( int i = numberOfColumns - 1; i >= 0; i-- )
			{
				double value = colorStatistic(yMissingBinColorNumeric[i], yMissingBinCount[i]);
				if ( Double.isNaN(value) )
					continue;
				minContinuousColorValue =
						Math.min(minContinuousColorValue, value);
				maxContinuousColorValue =
						Math.max(maxContinuousColorValue, value);
			}
		}
	}
	
	/** @return the color value a bin shows: its sum, or with STAT_MEAN the sum over the count */
	private double colorStatistic(double sum, double count)
	{
		return statisticType == STAT_MEAN ? sum / count : sum;
	}

	public ContinuousRange getContinuousColorRange() 
	{
		switch ( colorType )
		{
			case COLOR_DISCRETE:
				return null;
			case COLOR_NUMERIC:
				return new ContinuousRange(getMinBinColorValue(),
						getMaxBinColorValue());
			default:
				//Without a color variable the color ramp is on the count,
				//so use the max bin count as the max for the color ramp.
				return new ContinuousRange(1,getMaxBinCount());
		}
	}
	
	/**
	 * Returns -1 for a row never passed to update(), or after dispose(). This is distinct from
	 * MISSING (-3).
	 */
	public int getXBinIndex(int obs)
	{
		if ( xBinMap != null && xBinMap.containsKey(obs) )
			return xBinMap.get(obs);
		return -1;
	}
	public int getYBinIndex(int obs)
	{
		if ( yBinMap != null && yBinMap.containsKey(obs) )
			return yBinMap.get(obs);
		return -1;
	}
	
	public void dispose()
	{
		//release the arrays so they can be garbage-collected
		xyBinCount = null;
		xMissingBinCount = null;
		yMissingBinCount  = null;
		xyBinColorDiscrete = null;
		xMissingBinColorDiscrete = null;
		yMissingBinColorDiscrete = null;
		xyBinColorNumeric = null;
		xMissingBinColorNumeric = null;
		yMissingBinColorNumeric = null;
		
		if ( xBinMap != null )
			xBinMap.clear();
		xBinMap = null;
		if ( yBinMap != null )
			yBinMap.clear();
		yBinMap = null;
	}
}
