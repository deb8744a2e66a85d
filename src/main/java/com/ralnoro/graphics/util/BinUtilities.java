package com.ralnoro.graphics.util;

import com.ralnoro.MissingValues;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.silk.interfaces.DataFilterInfoInterface;
import com.ralnoro.graphics.silk.interfaces.DataFilterReadInterface;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.Variable;

import java.util.Vector;

import org.apache.xalan.xsltc.runtime.Hashtable;

/**
 * Utility class containing methods useful for bin widget elements.
 */
public class BinUtilities {
	/**
	 * Negative codes so they cannot clash with 0-based bin indices. getBinIndex also returns -3
	 * for a NaN value.
	 */
	protected final static int BELOW_FIRST_BIN = -1;
	protected final static int ABOVE_LAST_BIN = -2;
	
	/**
	 * Executes bivariate bin (histogram) calculations.  See
	 * below for descriptions of input parameters.  Results
	 * are explained under the RETURNS parameters section.
	 *
	 * Input parameters:
	 * xGTKVariable            - GTKVariable returned via a call to
	 *                           DataFilterInfoInterface.getColumnData.
	 *                           Supported data types for xGTKVariable
	 *                           are NumericVariable and StringVariable.
	 * xAxisDataRange          - DataRange returned via a call to
	 *                           DataFilterInfoInterface.
	 *                           getDataRange.
	 * xAxisIsDiscrete         - whether x-axis variable is discrete or
	 *                           continuous
	 * xNumberOfBins           - number of bins that will be used to
	 *                           segment x-axis variable.  Value is only
	 *                           used when xAxisIsDiscrete is false.
	 * xAxisBinBoundaries      - optional x-axis bin boundaries, only used
	 *                           when xAxisIsDiscrete is false.
	 * xBinBoundaryValueInclusionRule
	 *                         - rule to be used in determining the bin
	 *                           to which a x-axis variable value with a
	 *                           value equal to a bin boundary belongs.
	 * xBinToDataRange         - whether to start and end bins using the
	 *                           data range of xGTKVariable or use the
	 *                           xAxisDataRange as specified.  Value is
	 *                           only used when xAxisIsDiscrete is false.
	 * yGTKVariable            - GTKVariable returned via a call to
	 *                           DataFilterInfoInterface.getColumnData.
	 *                           Supported data types for yGTKVariable
	 *                           are NumericVariable and StringVariable.
	 * yAxisDataRange          - DataRange returned via a call to
	 *                           DataFilterInfoInterface.
	 *                           getDataRange.
	 * yAxisIsDiscrete         - whether y-axis variable is discrete or
	 *                           continuous
	 * yNumberOfBins           - number of bins that will be used to
	 *                           segment y-axis variable.  Value is only
	 *                           used when yAxisIsDiscrete is false.
	 * yAxisBinBoundaries      - optional y-axis bin boundaries, only used
	 *                           when yAxisIsDiscrete is false.
	 * yBinBoundaryValueInclusionRule
	 *                         - rule to be used in determining the bin
	 *                           to which a y-axis variable value with a
	 *                           value equal to a bin boundary belongs.
	 * yBinToDataRange         - whether to start and end bins using the
	 *                           data range of yGTKVariable or use the
	 *                           yAxisDataRange as specified.  Value is
	 *                           only used when yAxisIsDiscrete is false.
	 * frequencyGTKVariable    - optional variable containing frequency
	 *                           values, that is, the number of times that
	 *                           a particular observation should be entered
	 *                           in the calculations.
	 * colorGTKVariable        - optional variable containing color value
	 *                           associated with corresponding observation.
	 *                           Supported data types are NumericVariable
	 *                           and StringVariable.
	 * <p>
	 * binValues (input)       - has previously been created in
	 *                           calling routine, and if not null,
	 *                           will contain values returned
	 *                           in RETURNS parameters section.
	 * <p>
	 * RETURNS parameters:
	 * binValues (output)      - contains calculated values as follows.
	 * binValues.getXYBinCount() returns the number of observations
	 * contained in each cell.  The number of cells is the product of
	 * the number of bins for the x-axis variable and the number of bins
	 * for the y-axis variable.
	 * <p>
	 * binValues.getXYBinColorNumeric() returns the color values for
	 * a numeric colorGTKVariable.
	 * <p>
	 * binValues.getXYBinColorDiscrete() returns the color values for
	 * a textual colorGTKVariable.
	 * <p>
	 * xBins (output)          - contains Bin values for the x-axis variable.
	 *                           If not null, it is cleared and reused.
	 * <p>
	 * yBins (output)          - contains Bin values for the y-axis variable.
	 *                           If not null, it is cleared and reused.
	 * <P>
	 *@return true - the calculations were all successful.
	 *        false - a variable or data range is null, or a continuous
	 *                data range has a NaN minimum or maximum.
	 *               
	 */
	public static boolean doBivariateBinning(
			Variable                  xGTKVariable,
			DataRange                 xAxisDataRange,
			boolean                   xAxisIsDiscrete,
			int                       xNumberOfBins,
			double[]                  xAxisBinBoundaries,
			int                       xBinBoundaryValueInclusionRule,
			boolean                   xBinToDataRange,
			Variable                  yGTKVariable,
			DataRange                 yAxisDataRange,
			boolean                   yAxisIsDiscrete,
			int                       yNumberOfBins,
			double[]                  yAxisBinBoundaries,
			int                       yBinBoundaryValueInclusionRule,
			boolean                   yBinToDataRange,
			NumericVariable                  frequencyGTKVariable,
			Variable                  colorGTKVariable,
			Vector<Bin>               xBins,
			Vector<Bin>               yBins,
			BinValues				  binValues)  {
			
		// Exits before any bin vector is cleared or filled.
		if (  (xGTKVariable == null) ||
				(yGTKVariable == null) ||
				(xAxisDataRange == null) ||
				(yAxisDataRange == null)) {
			return(false);
		}
		
		// Receives the bin start and end from both the x and the y bin creation. The x values are
		// copied out before step 2 reuses this array.
		double[] temp = new double[2];
		Hashtable xMap = null;
		Hashtable yMap = null;
		double xBinStart, xBinEnd;
		double yBinStart, yBinEnd;
		
		// 1. Set up x-axis bins
		if (!xAxisIsDiscrete) {
			// A continuous axis requires a ContinuousRange and a NumericVariable, because the
			// casts throw otherwise. The NaN check applies to the given range even when
			// xBinToDataRange replaces it afterwards.
			ContinuousRange cr = (ContinuousRange)xAxisDataRange;
			NumericVariable nv = (NumericVariable)xGTKVariable;
			if ((Double.isNaN(cr.getMin())) || 
					(Double.isNaN(cr.getMax())) || 
					(Double.isNaN(cr.getMin())) || 
					(Double.isNaN(cr.getMax()))) {
				return(false);
			}
			
			if (xBinToDataRange) {
				xAxisDataRange = new ContinuousRange(nv.getMin(), nv.getMax());
			}
			// xBins is reassigned here. When the caller passed null, the new vector stays local
			// and only binValues carries the results back.
			xBins = BinUtilities.createContinuousBins((ContinuousRange)xAxisDataRange, xNumberOfBins, xAxisBinBoundaries, xBins, temp);
		}
		else {	// xGTKVariable is discrete
			// Discrete values map to indices 0..n-1 in range order, and createDiscreteBins centers
			// bin i on i.
			xMap = buildIndexMap((DiscreteRange)xAxisDataRange);
			xBins = BinUtilities.createDiscreteBins((DiscreteRange)xAxisDataRange, xBins, temp);
		}
		// The actual bin count replaces the argument. With explicit boundaries, n boundaries give
		// n - 1 bins.
		xNumberOfBins = xBins.size();
		xBinStart = temp[0];
		xBinEnd = temp[1];
		
		// 2. Set up y-axis bins
		if (!yAxisIsDiscrete) {
			ContinuousRange cr = (ContinuousRange)yAxisDataRange;
			NumericVariable nv = (NumericVariable)yGTKVariable;
			if ((Double.isNaN(cr.getMin())) || 
					(Double.isNaN(cr.getMax())) || 
					(Double.isNaN(cr.getMin())) || 
					(Double.isNaN(cr.getMax()))) {
				return(false);
			}
			
			if (yBinToDataRange) {
				yAxisDataRange = new ContinuousRange(nv.getMin(), nv.getMax());
			}
			yBins = BinUtilities.createContinuousBins((ContinuousRange)yAxisDataRange, yNumberOfBins, yAxisBinBoundaries, yBins, temp);
		}
		else {
			yMap = buildIndexMap((DiscreteRange)yAxisDataRange);
			yBins = BinUtilities.createDiscreteBins((DiscreteRange)yAxisDataRange, yBins, temp);
		}
		yNumberOfBins = yBins.size();
		yBinStart = temp[0];
		yBinEnd = temp[1];
		
		if ((xBins == null) || (yBins == null)) {
			return(false);
		}
		
		// With no binValues, only the bins are built and no observation is read.
		if(binValues == null) {
			return true;
		}
		
		// 3. For every observation determine the xBinIndex and yBinIndex
		//    and update binValues
		int colorVariableType          = 2;	// no color variable
		int colorVariableStatisticType = 30;
		if (colorGTKVariable != null) {
			// Because may not be able to determine colorVariableType type by
			// the Java type of the first value in a given bin, we need to
			// determine that before processing the observations.
			if (colorGTKVariable instanceof NumericVariable) {
				colorVariableType = 1;	// numeric color variable
			} else {
				colorVariableType = 0;	// discrete color variable
			}
		}
		binValues.initWith(xNumberOfBins, yNumberOfBins, colorVariableType, colorVariableStatisticType);
		
		int frequency = 1;	// default frequency
		Object colorValue = null;
		double xValue, yValue;
		int xBinIndex;
		int yBinIndex;
		// The observation count comes from x only; y, frequency and color are read at the same
		// index i.
		int numberOfObservations = xGTKVariable.getValueCount();			
		for (int i = 0; i < numberOfObservations; i++) {				//for each observation
			// get x and y values
			xValue = BinUtilities.getNumericValue(xGTKVariable, xMap, i, xAxisIsDiscrete);
			yValue = BinUtilities.getNumericValue(yGTKVariable, yMap, i, yAxisIsDiscrete);
			
			// The equal-width shortcut is used only when no explicit boundaries are given.
			// Discrete bins also count as equal width, each 1 wide.
			xBinIndex = BinUtilities.getBinIndex(xBins, xBinStart, xBinEnd, xValue, xBinBoundaryValueInclusionRule, xAxisBinBoundaries == null);
			yBinIndex = BinUtilities.getBinIndex(yBins, yBinStart, yBinEnd, yValue, yBinBoundaryValueInclusionRule, yAxisBinBoundaries == null);

			if (frequencyGTKVariable != null) {
				// When frequency is given it is read for every observation, with no clamping of
				// negative values.
				frequency = ((Number)Variable.getValue(frequencyGTKVariable, i, false)).intValue();
			}
			if (colorGTKVariable != null){
				//handle missing values for 2D feature
				colorValue = Variable.getValue(colorGTKVariable, i, false);
				if (colorValue instanceof MissingValues){
					colorValue = Double.NaN;
				}
			}
				// An out-of-range or missing value reaches binValues as BELOW_FIRST_BIN,
				// ABOVE_LAST_BIN or -3.
				binValues.update(xBinIndex, yBinIndex, frequency, colorValue, i);
				binValues.addBinToObservationIndex(xBinIndex, yBinIndex, i);
		}

		return true;
	}
	
	/**
	 * Returns the numeric value of an observation.  For a discrete variable
	 * the value is the index of the observation's value in the given map.
	 * 
	 * @param variable the variable to read
	 * @param map maps discrete values to indices; used only for discrete variables
	 * @param index the observation index
	 * @param variableIsDiscrete whether the variable is discrete
	 * @return the numeric value, or NaN if missing or not in the map
	 */
	public static double getNumericValue(Variable variable, Hashtable map, int index, boolean variableIsDiscrete) {
		try {
			// Continuous values are read directly; map is ignored and may be null.
			if (!variableIsDiscrete) {
				return(((NumericVariable)variable).value.getValue(index));
			}
			// else variable is discrete
			Object key = Variable.getValue(variable, index, true);
			if (key instanceof MissingValues){
				key = "";
			}
			// A discrete value not found in the range becomes NaN, so getBinIndex treats it like a
			// missing value. map must be non-null for discrete variables.
			if (!map.containsKey(key)) {
				return(Double.NaN);
			}
			return(((Number)map.get(key)).doubleValue());
		} catch (MissingValueException e) {
			return(Double.NaN);
		}
	}

    /**
     * Takes a continuous range and either generates new bins or reuses bin vector containing bins.  
     * 
     * At least one of either numberOfBins or binNames should be supplied for method to operate.
     * Note that if binNames is supplied and contains n values,
     * then (n-1) bins will be created with bin j running
     * from binNames[j-1] to binNames[j].
     *
     *
     * There is no need to set binMinMax parameter to non-null value if caller is not interested in
     * getting bin min and max values stored in binMinMax by this method.
     * <p>
     * @param dataRange binning method should use the min and max values as well as the range (max-min).
     * @param numberOfBins number of bins that will be used when binning data range.
     * @param binNames bin boundary points.
     * @param bins for re-use.
     * @param binMinMax if not null, should be size of 2. used to hold min and max of generated bin values.
     * @return Vector containing bins with initialized properties bin.min and bin.max.
     */
    protected static Vector<Bin> createContinuousBins(ContinuousRange dataRange, int numberOfBins,
		double []binNames, Vector<Bin> bins, double[] binMinMax) {
	
		// get the specified bins
		if (bins == null) {	
			// Only a capacity hint; with n boundaries, n - 1 bins are actually added.
			bins = new Vector<Bin>((binNames != null) ? binNames.length : numberOfBins);
		}
		else {	// clear vector if not null
			bins.clear();
		}
	
		// store the min and max values for the binned data
		if (binMinMax == null) {
			binMinMax = new double[2];
		}
		// Reset so that an empty result leaves 0 and 0. A binMinMax allocated here is local, so
		// its values are not visible to the caller.
		binMinMax[0] = 0;
		binMinMax[1] = 0;
	
		if (binNames != null) {
			// use input binNames array to define bins 
			Bin b = null;
			// Bins follow the array order, and nothing here sorts or checks it. Example: {0, 10,
			// 25} gives [0,10] and [10,25].
			for (int i = 1; i < binNames.length; i++) {
				b = new Bin();
				b.setMin(binNames[i-1]);
				b.setMax(binNames[i]);
				b.setIndex(i-1);
				bins.add(b);
			}
			// set min and max values for the binned data
			binMinMax[0] = binNames[0];
			binMinMax[1] = binNames[binNames.length-1];
		} // end defining bins using input binNames array
		else {
			// there are no user-specified binNames, need to create binNames
			// that have even spacing based on the range of the continuous data range
		
			double min = dataRange.getMin();
			double max = dataRange.getMax();
			// Example: min 0, max 100 and 4 bins give a step of 25 and bins 0-25, 25-50, 50-75,
			// 75-100. numberOfBins of 0 or less creates no bins.
			double step = (max - min)/ numberOfBins;
			Bin b = null;
		
			// create the bins with even spacing
			for (int i = 0; i < numberOfBins; i++) {
				b = new Bin();
				b.setMin(min + i * step);
				// Each edge is computed from min rather than accumulated, so rounding error does
				// not build up across bins.
				b.setMax(min + (i + 1) * step);
				b.setIndex(i);
				bins.add(b);
			}
			
			binMinMax[0] = min;
			binMinMax[1] = max;
		}
		
		return(bins);
	} // end createContinuousBins method

    /**
     * Takes a discrete range and constructs either new bins or reuses the bin vector, one bin per value.
     * <p>
     * @param dataRange range containing the discrete values.
     * @param bins for re-use.
     * @param binMinMax if not null, should be size of 2. used to hold min and max of generated bin values.
     * @return Vector containing bins with initialized properties bin.min and bin.max.
     */
    protected static Vector<Bin> createDiscreteBins(DiscreteRange dataRange, Vector<Bin> bins, double[] binMinMax) {        

	if (bins == null) {
		bins = new Vector<Bin>(dataRange.getValuesSize());
	} 
	else {
	bins.clear();
	}
	
	if (binMinMax == null) {
		binMinMax = new double[2];
	}
	
	int numberOfBins = dataRange.getValuesSize();
	Bin b = null;
	Vector<String> discreteValues = dataRange.getValues();
	// Bin i spans i - 0.5 to i + 0.5, matching the index from buildIndexMap. With 3 values,
	// binMinMax becomes -0.5 and 2.5.
	for (double i = 0; i < numberOfBins; i++) {
		b = new Bin();
		b.setMin(i-.5);
		b.setMax(i+.5);
		b.setIndex((int)i);
		b.setDiscreteValue(discreteValues.elementAt((int)i));
		bins.add(b);
    }
    binMinMax[0] = -0.5;
    binMinMax[1] = (numberOfBins -1) + 0.5;
	
    return(bins);
    }

    /** Retrieve a continuous range for a variable.
     * <p>
     * @param infoFilter filter containing data.
     * @param var GTKVariable containing data.
     * @return the range, or null if either argument is null.
     */
    protected static ContinuousRange getDataRange(DataFilterInfoInterface infoFilter, Object var) {
    	if ((var == null) || (infoFilter == null)) {
    		return(null);
    	}	
    	
    	// range to be populated
    	double min = 0, max = 0;
    	
    	// return values retrieved from filter
    	Object o = infoFilter.getMinimumValue(var);
    	// A minimum or maximum that is not a Number leaves 0 for that end.
    	if (o instanceof Number) {
    		min = ((Number)o).doubleValue();
    	}
    	
    	o = infoFilter.getMaximumValue(var);
    	if (o instanceof Number) {
    		max = ((Number)o).doubleValue();
    	}
    	
    	return(new ContinuousRange(min, max));
    }
    
    /*
     * Get the number of times to count a given observation (ie 0, 1, 3...)
     * <p>
     * @param filter
     * @param obs current observation.
     * @param frequencyVarIndex index of the frequency variable.
     * @return frequency (cast as int) for the observation.  1 if no filter
     * or no frequency specified (i.e., frequencyVarIndex negative), 0 if negative.
     */
    protected static int getFrequencyCount(DataFilterReadInterface filter, int obs, int frequencyVarIndex) {
    	int count = 1;	// default count
    	
    	if((filter != null) && (frequencyVarIndex >=0)) {
    		// The cast truncates toward zero, so 2.7 counts as 2 and -0.5 counts as 0.
    		count = (int)filter.getNumericValue(frequencyVarIndex, obs);
    	}

    	// if count is negative, then return 0 so that observation gets skipped
    	// in subsequent processing steps
    	count = (count < 0) ? 0 : count;
    	
    	return(count);
    }
    
    /**
     * Returns index of the bin that the x-value belongs to given a set of bins.
     * The index is 0 based.
     * <p>
     * @param bins the bins to search.
     * @param binStart min value for bins.
     * @param binEnd max value for bins.
     * @param value of a variable
     * @param boundary value representing boundary inclusive or exclusive.
     * @param equalSpacedBins whether all bins have the same length.
     * @return the index that corresponds to the matching bin, -3 for a NaN value,
     * BELOW_FIRST_BIN or ABOVE_LAST_BIN if the value is out of range.
     */
    protected static int getBinIndex(Vector<Bin> bins, double binStart, double binEnd,
    		double value, int boundary, boolean equalSpacedBins) {

    	// if value is missing don't assign bin
    	if (Double.isNaN(value)) {
    		// Its own code, distinct from the two out-of-range codes.
    		return(-3);
    	}

    	// With no bins, even an in-range value reports BELOW_FIRST_BIN.
    	if ((bins == null) || (bins.size() < 1)) {
    		return(BELOW_FIRST_BIN);
    	}

    	// These tests are strict, so values equal to binStart or binEnd continue to the bin
    	// search.
    	if (value < binStart) {
    		return(BELOW_FIRST_BIN);
    	}

    	if (value > binEnd) {
    		return(ABOVE_LAST_BIN);
    	}

    	// value is within bounds, figure out in which bin the value belongs.
    	// If equalSpacedBins is true, start the search at a smarter starting
    	// point.  If the bins are not equally spaced, always start at 0.
    
    	int numberOfBins = bins.size();

    	if (equalSpacedBins) {
    		Bin b = bins.elementAt(0);
    		// The width is taken from the first bin only. Zero or negative width puts every
    		// in-range value in bin 0.
    		double equalBinWidth = b.getLength();
    		if (equalBinWidth <= 0) {	// bins of zero length
    			return(0);
    		}

    		// Starts one bin early to allow for rounding. Example: start 0, width 25, value 60
    		// gives 1.4, so the search checks bin 1 and then finds it in bin 2. The cast truncates
    		// toward zero, so -0.6 becomes 0.
    		int startIndex = (int)((value - binStart) / equalBinWidth - 1);
    		for(int i = Math.max(startIndex, 0); i < numberOfBins; i++) {
    			b = bins.elementAt(i);
    			if((b != null) && (b.contains(value, boundary))) {
    				return(i);
    			}
    		}

    	}
    	else {		// do the "slow" way of searching through the bins
    		// iteratively go through the bins until we find the bin
    		// that this value belongs to.

    		for(int i = 0; i < numberOfBins; i++) {
    			if (bins.elementAt(i).contains(value, boundary)) {
    				return(i);
    			}
    		}
    	}
                    
    	// no bin contained the value; assign it to the last bin
    	if (value <= binEnd) {
    		return(bins.size() - 1);
    	}
    	return(ABOVE_LAST_BIN);	// undetermined bin index
    }

	
	/**
	 * 
	 * Builds vectors to be used in creating 2D Features and BinFeatures.  The bin contents
	 * are used to populate vectors containing x and y positions of 2D feature elements,
	 * and feature width and height used for rendering the elements.  Bins with a zero count are skipped.
	 * <p>
	 * Note that the method returns an array of vectors, where the indices are:
	 * <p>
	 * index 0 - Vector containing x-position value for bin.
	 * <p>
	 * index 1 - Vector containing width value for bin.
	 * <p>
	 * index 2 - Vector containing y-position value for bin.
	 * <p>
	 * index 3 - Vector containing height value for bin.
	 * <p>
	 * index 4 - Vector containing total frequency count for bin.
	 * <p>
	 * index 5 - Vector containing color values for bin.  Values could be either numeric or discrete.
	 * Null if there are no color values.
	 * <p>
	 * index 6 - Vector containing indices of those bins with a count of greater than zero
	 * <p>
	 * @param xBins bins for x variable.
	 * @param yBins bins for y variable.
	 * @param binValues contains all the information needed to create 2D feature.
	 * @param xGap value to be subtracted from the bin width (xWidth - xGap) for each bin.
	 * @param yGap value to be subtracted from the bin height (yHeight - yGap) for each bin.
	 * @return vector of vectors containing x and y positions, width, frequency, color values.
	 * Returns null if there is a problem with supplied parameters.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static Vector[] pruneBinVectorsOfEmptyBinsAndProduceBinPositionAndLengthArrays( Vector<Bin> xBins, Vector<Bin> yBins, BinValues binValues, double xGap, double yGap) {
		// binCount must hold xBins.size() * yBins.size() entries in row order, or get() fails.
		if ((xBins == null) || (yBins == null) || (binValues == null)) {
			return(null);
		}
		int numberOfColumns = xBins.size();
		
		// row wise vector of bin counts: element i belongs to
		// x bin (i % numberOfColumns) and y bin (i / numberOfColumns)
		double[] binCount = binValues.getXYBinCount();

		Vector<Double> xBinPosition = new Vector<Double>();
		Vector<Double> xBinLength = new Vector<Double>();
		Vector<Double> yBinPosition = new Vector<Double>();
		Vector<Double> yBinLength = new Vector<Double>();
		Vector<Integer> binIndex = new Vector<Integer>();
		Vector<Double> binNonZeroCount = new Vector<Double>();
		
		double[] binColorNumeric  = binValues.getXYBinColorNumeric();
		String[] binColorDiscrete = binValues.getXYBinColorDiscrete();
		Vector<Object> binNonZeroColor = null;
		if ((binColorNumeric != null) || (binColorDiscrete != null)) {
			binNonZeroColor = new Vector<Object>();
		}
		
		int numberOfBins = binCount.length;
		Bin xBin;
		Bin yBin;
		int colNumber, rowNumber;
		for (int i = 0; i < numberOfBins; i++) {
			// With 3 columns, i = 7 is column 1, row 2.
			colNumber = i % numberOfColumns;
			rowNumber = (int)Math.floor(i / numberOfColumns);
			
			// Zero, negative and NaN counts are all skipped.
			if (binCount[i] > 0) {
				xBin = xBins.get(colNumber);
				yBin = yBins.get(rowNumber);
				xBinPosition.add(Double.valueOf(xBin.getMidpoint()));
				// Nothing clamps the result, so a gap larger than the bin length gives a negative
				// width.
				xBinLength.add(Double.valueOf(xBin.getLength() - xGap));
				yBinPosition.add(Double.valueOf(yBin.getMidpoint()));
				yBinLength.add(Double.valueOf(yBin.getLength() - yGap));
				binNonZeroCount.add(Double.valueOf(binCount[i]));
				// Discrete colors take precedence when both color arrays are present.
				if (binColorDiscrete != null) {
					binNonZeroColor.add(binColorDiscrete[i]);
				}
				else {
					if (binColorNumeric != null) {
						binNonZeroColor.add(Double.valueOf(binColorNumeric[i]));
					}
				}
				// Records the position in the full row-order array so callers can map results back
				// to cells.
				binIndex.add(Integer.valueOf(i));
			}
		}
		
		// The vectors are parallel: element k of each refers to the same cell. Entry 5 is null
		// when there are no color arrays.
		return(new Vector[] {xBinPosition, xBinLength, yBinPosition, yBinLength, binNonZeroCount, binNonZeroColor, binIndex});
	}
     
    /**
     * Builds a hashtable instance for use mapping string values like "F" or "M" to
     * integer values.
     * @param dataRange range containing the discrete values
     * @return map from each value to its index, or null if dataRange is null
     */
    private static Hashtable buildIndexMap(DiscreteRange dataRange) {
        if (dataRange == null) {
            return null;
        }
        // Index i is stored as an Integer, which getNumericValue reads back as a double.
        int numValues = dataRange.getValuesSize();
        Vector values = dataRange.getValues();
        Hashtable map = new Hashtable(numValues);
        for (int i = 0; i < numValues; i++) {
            map.put(values.elementAt(i), Integer.valueOf(i));
        }
        return map;
    }
}
