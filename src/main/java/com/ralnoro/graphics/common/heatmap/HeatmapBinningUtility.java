package com.ralnoro.graphics.common.heatmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.util.Bin;
import com.ralnoro.graphics.util.BinUtilities;
import com.ralnoro.graphics.util.BinValues;
import com.ralnoro.graphics.util.gtk.AInitAction;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Utility API for binning for heat maps and other binned plots. 
 */
public class HeatmapBinningUtility {
	protected Variable xVariable;
	protected Variable yVariable;
	protected Variable colorVariable;
	protected NumericVariable frequencyVariable;
	
	protected int xNumberOfBins = 10;
	protected int yNumberOfBins = 10;

	// explicitly specified bin boundaries
	// - can be null
	protected double[] xBinBoundaries = null;
	protected double[] yBinBoundaries = null;

	// bins
	protected Vector<Bin> xbins;
	protected Vector<Bin> ybins;
	protected Integer[] binIndex;

	// the values computed for each bin
	protected BinValues binValues;

	protected boolean xBinToDataRange = false;
	protected int xBoundary = 0;

	protected boolean yBinToDataRange = false;
	protected int yBoundary = 0;

	// used to hold bar position info
	protected Vector[] binPositionAndLengthArrays = null;

	// results vectors for selection
	// - will have as many entries as there are non-empty bins
	private Variable xBinVariable = null;
	private Variable yBinVariable = null;
	private Variable binCountVariable = null;
	private Variable binColorVariable = null;
	
	// map of x,y bin to variable index in xBinVariable, yBinVariable
	private int[][] xyBinToVariableIndexMap = null;
	// map of variable index to bin index (reverse of xyBinToVariableIndexMap)
	private LinkedHashMap<Integer,Point> binVarIndexToBinMap = null;
	
	private DataRange xRange = null;
	private DataRange yRange = null;
	
	/**
	 * Size of bins along x-axis.
	 * 
	 * If bin type is discrete, xBinSize is 1
	 */
	private double xBinSize = Double.NaN;
	
	/**
	 * Size of bins along y-axis
	 * 
	 * If bin type is discrete, yBinSize is 1
	 */
	private double yBinSize = Double.NaN;
	
	
	/**
	 * @return the xVariable
	 */
	public Variable getXVariable() {
		return xVariable;
	}

	/**
	 * @param variable the xVariable to set
	 */
	public void setXVariable(Variable variable) {
		xVariable = variable;
	}

	/**
	 * @return the yVariable
	 */
	public Variable getYVariable() {
		return yVariable;
	}

	/**
	 * @param variable the yVariable to set
	 */
	public void setYVariable(Variable variable) {
		yVariable = variable;
	}

	/**
	 * @return the colorVariable
	 */
	public Variable getColorVariable() {
		return colorVariable;
	}

	/**
	 * @param variable the colorVariable to set
	 */
	public void setColorVariable(Variable variable) {
		colorVariable = variable;
	}

	/**
	 * @return the frequencyVariable
	 */
	public NumericVariable getFrequencyVariable() {
		return frequencyVariable;
	}

	/**
	 * @param variable the frequencyVariable to set
	 */
	public void setFrequencyVariable(NumericVariable variable) {
		frequencyVariable = variable;
	}


	/**
	 * Compute bins, and the values for each bin, based on data and binning parameters.
	 * 
	 * @param xRange data range corresponding to x variable, can be null if x variable is discrete
	 * @param yRange data range corresponding to y variable, can be null if y variable is discrete
	 * @param xAxisIsDiscrete if the x axis values are discrete or numeric
	 * @param yAxisIsDiscrete if the y axis values are discrete or numeric
	 */
	public void computeBins(DataRange xRange, DataRange yRange, boolean xAxisIsDiscrete, boolean yAxisIsDiscrete) {
		// Without both axis variables nothing is recomputed, and results from an earlier call stay
		// in place.
		if(xVariable == null || yVariable == null)
			return;

		this.xRange = xRange;
		this.yRange = yRange;
				
		// A fresh BinValues per call, so per-bin counts and observation indices never mix across
		// calls.
		binValues = new BinValues();

		// The same vectors are reused and cleared, so references already handed out see the new
		// bins.
		if(xbins == null)
			xbins = new Vector<Bin>();
		else
			xbins.clear();
		if(ybins == null)
			ybins = new Vector<Bin>();
		else
			ybins.clear();

		BinUtilities.doBivariateBinning(xVariable, xRange, xAxisIsDiscrete, xNumberOfBins, xBinBoundaries, xBoundary, xBinToDataRange,
				yVariable, yRange, yAxisIsDiscrete, yNumberOfBins, yBinBoundaries, yBoundary, yBinToDataRange,
				frequencyVariable, colorVariable,
				xbins, ybins,
				binValues);
		
		// generate vector variables from the binning results
		buildVariablesFromBins(xVariable, yVariable, xbins, ybins, binValues);
		
		// Any range that is not continuous, including null, gives a bin size of 1.0.
		if(xRange instanceof ContinuousRange)
			xBinSize = computeBinSize((ContinuousRange)xRange, xNumberOfBins);
		else
			xBinSize = 1.0;
		if(yRange instanceof ContinuousRange)
			yBinSize = computeBinSize((ContinuousRange)yRange, yNumberOfBins);
		else
			yBinSize = 1.0;
	}
	
	/**
	 * Computes bin size on a continuous range
	 */
	private double computeBinSize(ContinuousRange cr, int numBins) {
		// A null range or a non-positive bin count yields NaN.
		if(cr == null || numBins <= 0)
			return Double.NaN;
		// Uniform width from the range and the bin count, e.g. a range of 0 to 100 with 10 bins
		// gives 10. It ignores any explicit bin boundaries.
		return (cr.getMax() - cr.getMin())/numBins;
	}

	/**
	 * Builds the output bin variables for selection processing.
	 */
	private void buildVariablesFromBins(Variable xVar, Variable yVar, Vector<Bin> xBins, Vector<Bin> yBins, BinValues binValues) {
		if(xVar == null || xBins == null || yVar == null || yBins == null)
			return;
		
		// Discreteness is judged from the variable's type here, not from the axis flags passed to
		// computeBins.
		boolean xDiscrete = (xVar instanceof StringVariable);
		boolean yDiscrete = (yVar instanceof StringVariable);
		
		Vector<String> xValues = null;
		Vector<Double> xMidPoints = null;
		// xBins.size() * yBins.size() is only the upper bound used as initial capacity, since
		// empty bins are skipped.
		if(xDiscrete)
			xValues = new Vector<String>(xBins.size() * yBins.size());
		else
			xMidPoints = new Vector<Double>(xBins.size() * yBins.size());
		
		Vector<String> yValues = null;
		Vector<Double> yMidPoints = null;
		if(yDiscrete)
			yValues = new Vector<String>(xBins.size() * yBins.size());
		else
			yMidPoints = new Vector<Double>(xBins.size() * yBins.size());
		
		Vector<Double> binCount = new Vector<Double>(xBins.size() * yBins.size());
		Vector<Double> binColor = new Vector<Double>(xBins.size() * yBins.size());

		
		// used to map x/y bin indices to index in vector variable holding results
		xyBinToVariableIndexMap = new int[xBins.size()][yBins.size()];
		binVarIndexToBinMap = new LinkedHashMap<Integer,Point>();
		

		for(int i = 0; i < xBins.size(); i++) {
			String xValue = null;
			double xMidPoint = Double.NaN;
			if(xDiscrete)
				xValue = xBins.elementAt(i).getDiscreteValue();
			else
				xMidPoint = xBins.elementAt(i).getMidpoint();
			
			for(int j = 0; j < yBins.size(); j++) {
				double count = binValues.getCount(i,j);
				// Empty bins, and any with a zero or negative count, are left out, so the result
				// vectors hold one entry per non-empty bin rather than one per grid cell.
				if(count <= 0.0)
					continue;
				
				// this bin is non-empty...
				
				if(xDiscrete)
					xValues.add(xValue);
				else
					xMidPoints.add(Double.valueOf(xMidPoint));
				
				if(yDiscrete)
					yValues.add(yBins.elementAt(j).getDiscreteValue());
				else
					yMidPoints.add(Double.valueOf(yBins.elementAt(j).getMidpoint()));
				
				// Taken before the add below, this is the index the current bin will have in all
				// four result vectors, which grow in step. Bins are visited x-major: with 2x3 bins
				// where only (0,1) and (1,0) are non-empty, they get indices 0 and 1.
				int binVarIndex = binCount.size();
				// Empty bins are never written here and keep the int default of 0, the same index
				// as the first non-empty bin, so callers must check getBinCount before trusting
				// getBinVariableIndex.
				xyBinToVariableIndexMap[i][j] = binVarIndex;
				binVarIndexToBinMap.put(binVarIndex, new Point(i,j));
				
				binCount.add(Double.valueOf(count));
				binColor.add(Double.valueOf(binValues.getColorNumeric(i, j)));
			}
		}
		
		if(xDiscrete) {
			StringVectorVariable sv = new StringVectorVariable();
			sv.connectFrom(xValues.toArray(new String[xValues.size()]));
			xBinVariable = sv;
		}
		else {
			NumericVectorVariable nv = new NumericVectorVariable();
			double[] vals = new double[xMidPoints.size()];
			for(int i = 0; i < vals.length; i++)
				vals[i] = xMidPoints.elementAt(i).doubleValue();
			nv.connectFrom(vals);
			xBinVariable = nv;
		}
		if(yDiscrete) {
			StringVectorVariable sv = new StringVectorVariable();
			sv.connectFrom(yValues.toArray(new String[yValues.size()]));
			yBinVariable = sv;
		}
		else {
			NumericVectorVariable nv = new NumericVectorVariable();
			double[] vals = new double[yMidPoints.size()];
			for(int i = 0; i < vals.length; i++)
				vals[i] = yMidPoints.elementAt(i).doubleValue();
			nv.connectFrom(vals);
			yBinVariable = nv;
		}
		
		NumericVectorVariable countVar = new NumericVectorVariable();
		double[] vals = new double[binCount.size()];
		for(int i = 0; i < vals.length; i++)
			vals[i] = binCount.elementAt(i).doubleValue();
		countVar.connectFrom(vals);
		// Count and color vectors get an init action, while the x and y vectors do not.
		countVar.value.init(new AInitAction());
		binCountVariable = countVar;
		
		// The color result vector is built only when a color variable is set.
		if(colorVariable != null) {
			NumericVectorVariable colorVar = new NumericVectorVariable();
			vals = new double[binColor.size()];
			for(int i = 0; i < vals.length; i++)
				vals[i] = binColor.elementAt(i).doubleValue();
			colorVar.connectFrom(vals);
			colorVar.value.init(new AInitAction());
			binColorVariable = colorVar;
		}
		else
			binColorVariable = null;
	}
	
	public Variable getXBinVariable() {
		return xBinVariable;
	}

	public Variable getYBinVariable() {
		return yBinVariable;
	}
	
	
	public Variable getBinCountVariable() {
		return binCountVariable;
	}

	public Variable getBinColorVariable() {
		return binColorVariable;
	}

	
	/**
	 * @return the xBoundary
	 */
	public int getXBoundary() {
		return xBoundary;
	}

	/**
	 * @param boundary
	 */
	public void setXBoundary(int boundary) {
		xBoundary = boundary;
	}

	/**
	 * @return the yBoundary
	 */
	public int getYBoundary() {
		return yBoundary;
	}

	/**
	 * @param boundary
	 */
	public void setYBoundary(int boundary) {
		yBoundary = boundary;
	}

	/**
	 * @return the xBinToDataRange
	 */
	public boolean isXBinToDataRange() {
		return xBinToDataRange;
	}

	/**
	 * @param binToDataRange
	 */
	public void setXBinToDataRange(boolean binToDataRange) {
		xBinToDataRange = binToDataRange;
	}
	/**
	 * @return the yBinToDataRange
	 */
	public boolean isYBinToDataRange() {
		return yBinToDataRange;
	}

	/**
	 * @param binToDataRange
	 */
	public void setYBinToDataRange(boolean binToDataRange) {
		yBinToDataRange = binToDataRange;
	}


	/**
	 * Returns an array of 4 objects that correspond to the bin represented 
	 * by the selected element.
	 * 
	 *   0: Bin along x axis
	 *   1: Bin along y axis
	 *   2: Bin count
	 *   3: Bin color value (if applicable)
	 *   
	 *   Returns NULL if the selected element corresponds to an empty bin (should not happen)
	 */
	public Object[] getBinCorrespondingToSelectResult(SelectResult selection) {
		if(selection == null)
			return null;
		
		// get element
		int index = selection.getValueIndex();
	
		// The selection index refers to the result vectors, so it is looked up through the reverse
		// map built with them.
		if(binVarIndexToBinMap != null && binVarIndexToBinMap.containsKey(index)) {
			Point p = binVarIndexToBinMap.get(index);
			Object colorValue = null;
			// color type: 0 = discrete, 1 = numeric
			switch(binValues.getColorType()) {
			case 0:
				colorValue = binValues.getColorDiscrete(p.x, p.y);
				break;
			case 1:
				// Color type 0 means discrete and 1 means numeric; any other type leaves the color
				// slot null.
				colorValue = new Double(binValues.getColorNumeric(p.x, p.y));
				break;
			default:
				break;
			}
			
			// The count is cast to int, so a fractional count from a frequency variable is
			// truncated, e.g. 2.7 becomes 2.
			return new Object[] { 
					xbins.elementAt(p.x), 
					ybins.elementAt(p.y), 
					new Integer((int)binValues.getCount(p.x, p.y)),
					colorValue };
		}
		
		return null;
	}
	
	/**
	 * Returns the bin that observation OBS falls into along the X variable.
	 * 
	 * Returns -1 if no bins have been computed.
	 */
	public int getXBinIndex(int obs) {
		if(binValues == null)
			return -1;
		
		return binValues.getXBinIndex(obs);
	}
	
	/**
	 * Returns the bin that observation OBS falls into along the Y variable.
	 * 
	 * Returns -1 if no bins have been computed.
	 */
	public int getYBinIndex(int obs) {
		if(binValues == null)
			return -1;
		
		return binValues.getYBinIndex(obs);

	}
	
	/**
	 * Returns the index of the binning output variable corresponding 
	 * to the bin at the user specified x index and y index.
	 * 
	 * @param xBinIndex the x-index of the bin
	 * @param yBinIndex the y-index of the bin
	 * 
	 * @return the index in the x/y/count/color binning result variables 
	 * 		corresponding to the bin at the user specified x and y indices. 
	 */
	public int getBinVariableIndex(int xBinIndex, int yBinIndex) {
		// Requires computeBins to have run and both indices to lie within the bin counts.
		return xyBinToVariableIndexMap[xBinIndex][yBinIndex];
	}
	
	/**
	 * @return the xNumberOfBins
	 */
	public int getXNumberOfBins() {
		return xNumberOfBins;
	}

	/**
	 * @param numberOfBins the xNumberOfBins to set
	 */
	public void setXNumberOfBins(int numberOfBins) {
		xNumberOfBins = numberOfBins;
	}

	/**
	 * @return the yNumberOfBins
	 */
	public int getYNumberOfBins() {
		return yNumberOfBins;
	}

	/**
	 * @param numberOfBins the yNumberOfBins to set
	 */
	public void setYNumberOfBins(int numberOfBins) {
		yNumberOfBins = numberOfBins;
	}

	  /**
	   * Returns the tickmark values for the given dimension, where
	   * dimension is either 1 (x) or 2 (y).
	   */
	  public Object[] getTickmarkValuesForDimension(byte dimension, boolean endLabels) {
	    
		Variable var = null;
		Vector<Bin> bins = null;
		
		switch(dimension) {
		case 1:
			var = xVariable;
			bins = xbins;
			break;
		case 2:
			var = yVariable;
			bins = ybins;
			break;
		default:
			break;
		}
		
		// Only numeric variables get tick values, and an unknown dimension also leads to null.
		if(var == null || !(var instanceof NumericVariable) || bins == null || bins.size() == 0)
			return null;
	    
		// With end labels there is one tick per bin minimum plus the last bin's maximum; without,
		// one midpoint per bin. Bins 0-10 and 10-20 give 0, 10, 20 or 5, 15.
		int extraTick = endLabels ? 1 : 0;
		
		Object[] ticks = new Object[bins.size() + extraTick];
		
		for(int i = 0; i < ticks.length - extraTick; i++) {
			Bin b = bins.get(i);
			if(endLabels) {
				ticks[i] = b.getMin();
				// On the last bin, the slot kept free by extraTick receives its maximum.
				if(i == ticks.length - 2)
					ticks[i+1] = b.getMax();
			}
			else
				ticks[i] = b.getMidpoint();
		}
	    return ticks;
	  }

	  
	/**
	 * Returns the color value of the bin at the given x and y indices.
	 * 
	 * @return the color of the specified bin
	 */
	public double getBinColorValue(int xBinIndex, int yBinIndex) {
		// Requires computeBins to have run; binValues is null before that.
		return binValues.getColorNumeric(xBinIndex, yBinIndex);
	}
	
	/**
	 * Returns the count of the bin at the given x and y indices.
	 * 
	 * @return the count of the specified bin
	 */
	public double getBinCount(int xBinIndex, int yBinIndex) {
		return binValues.getCount(xBinIndex, yBinIndex);
	}
	
	/**
	 * @return the xRange
	 */
	public DataRange getXRange() {
		return xRange;
	}

	/**
	 * @return the yRange
	 */
	public DataRange getYRange() {
		return yRange;
	}

	  
	public int[] getObservationIndices(int xBinIndex, int yBinIndex) {
		return binValues.getObservationIndices(xBinIndex, yBinIndex);
	}

	/**
	 * @return the xBinBoundaries
	 */
	public double[] getXBinBoundaries() {
		return xBinBoundaries;
	}

	/**
	 * @param binBoundaries the xBinBoundaries to set
	 */
	public void setXBinBoundaries(double[] binBoundaries) {
		xBinBoundaries = binBoundaries;
	}

	/**
	 * @return the yBinBoundaries
	 */
	public double[] getYBinBoundaries() {
		return yBinBoundaries;
	}

	/**
	 * @param binBoundaries the yBinBoundaries to set
	 */
	public void setYBinBoundaries(double[] binBoundaries) {
		yBinBoundaries = binBoundaries;
	}

	  /**
	   * Returns the width of each x axis bin. 
	   * If x axis is discrete, returns 1.0.
	   */
	  public double getXBinSize() {
		  return xBinSize;
	  }
	  
	  /**
	   * Returns the width of each y axis bin. 
	   * If y axis is discrete, returns 1.0.
	   */
	  public double getYBinSize() {
		  return yBinSize;
	  }
	  
	/**
	 * Disconnects the input variables as well as the result variables built here, so the caller's
	 * variables are disconnected too.
	 */
	public void dispose() {
		// Once xVariable is null, computeBins returns at once.
		if(xVariable != null) {
			xVariable.disconnect();
			xVariable = null;
		}
		if(yVariable != null) {
			yVariable.disconnect();
			yVariable = null;
		}
		if(colorVariable != null) {
			colorVariable.disconnect();
			colorVariable = null;
		}
		if(frequencyVariable != null) {
			frequencyVariable.disconnect();
			frequencyVariable = null;
		}
		
		xBinBoundaries = null;
		yBinBoundaries = null;
		
		if(xbins != null)
			xbins.clear();
		xbins = null;
		if(ybins != null)
			ybins.clear();
		ybins = null;
		binIndex = null;
		
		if(binValues != null)
			binValues.dispose();
		
		if(binPositionAndLengthArrays != null) {
			for(int i = 0; i < binPositionAndLengthArrays.length; i++) {
				if(binPositionAndLengthArrays[i] != null) {
					binPositionAndLengthArrays[i].clear();
					binPositionAndLengthArrays[i] = null;
				}
			}
		}
		binPositionAndLengthArrays = null;
		
		if(xBinVariable != null) {
			xBinVariable.disconnect();
			xBinVariable = null;
		}
		if(yBinVariable != null) {
			yBinVariable.disconnect();
			yBinVariable = null;
		}
		if(binCountVariable != null) {
			binCountVariable.disconnect();
			binCountVariable = null;
		}
		if(binColorVariable != null) {
			binColorVariable.disconnect();
			binColorVariable = null;
		}
		
		xyBinToVariableIndexMap = null;
		if(binVarIndexToBinMap != null)
			binVarIndexToBinMap.clear();
		binVarIndexToBinMap = null;

		xRange = null;
		yRange = null;
	}
}
