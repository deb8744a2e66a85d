package com.ralnoro.graphics.common.heatmap;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.CustomBinnedRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.SimpleBinnedRange;
import com.ralnoro.graphics.common.attrmap.DiscreteAttrMapper;
import com.ralnoro.graphics.common.attrmap.RangeAttrMapper;
import com.ralnoro.graphics.silk.interfaces.HeatmapElementPropertyInterface;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.Calculator;
import com.ralnoro.graphics.util.gtk.ColorMap;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToLogarithmicMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMapper;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMap;
import com.ralnoro.graphics.util.gtk.NumericMapper;
import com.ralnoro.graphics.util.gtk.NumericProperty;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVectorVariable;
import com.ralnoro.graphics.util.gtk.Probe;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToColorMapper;
import com.ralnoro.graphics.util.gtk.StringToNumberMap;
import com.ralnoro.graphics.util.gtk.StringToNumberMapper;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMapper;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.VariableProcessor;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.Rectangle;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds and manages the properties and data used by the GTK to draw a heatmap element.
 * 
 */
public class HeatmapParmObject implements HeatmapElementPropertyInterface {
	
	protected Channel channel;
	
	protected NetworkRoot root;

	protected NetworkRoot rootSelected;
	
	protected Rectangle chicklet;
	
	protected Rectangle chickletSelected;
	
	protected Variable xVariable;
	
	protected Variable yVariable;
	
	protected Variable colorVariable;
	
	protected Variable xVariableSelected;
	
	protected Variable yVariableSelected;
	
	protected Variable colorVariableSelected;
	
	protected NumericVectorVariable xBinPositionVariable;
	
	protected NumericVectorVariable xBinPositionVariableSelected;
	
	protected NumericVectorVariable yBinPositionVariable;
	
	protected NumericVectorVariable yBinPositionVariableSelected;
	
	protected NumericVectorVariable xBinLengthVariable;
	
	protected NumericVectorVariable xBinLengthVariableSelected;

	protected NumericVectorVariable yBinLengthVariable;

	protected NumericVectorVariable yBinLengthVariableSelected;

	protected VariableProcessor selectionProcessor;
	
	protected NumericMapper xPositionMapper;
	
	protected NumericMapper yPositionMapper;
	
	protected ColorMapper colorMapper;
	
	protected NumericMapper xPositionMapperSelected;
	
	protected NumericMapper yPositionMapperSelected;
	
	protected ColorMapper colorMapperSelected;
	
	protected Color[] rampColors;
	
	protected double[] rampValues;
	
	protected boolean reconnectRequired = false;
	
	protected FillAttrs fillAttrs = new FillAttrs();
	
	protected LineAttrs outlineAttrs = new LineAttrs();
	
	protected boolean xBinAxis = true, xEndLabels = false;
	
	// 333661 = midpoint, 333662 = left, 333663 = right
	protected int xValuesType = 333661;
	
	/**
	 * Null means no custom bins. Boundaries must be non-decreasing and need at least two entries
	 * to be used for ticks and range.
	 */
	protected double[] xBinBoundaries = null;
	protected double xBinSize = 0; 
	protected boolean yBinAxis = true, yEndLabels = false;
	
	protected int yValuesType = 333661;
	
	protected double[] yBinBoundaries = null;
	protected double yBinSize = 0;
	
	/**
	 * NaN until a variable is set. It stays NaN for a non-numeric variable without a bin size.
	 */
	protected double xStep = Double.NaN;
	
	protected double yStep = Double.NaN;
	
	protected double xGap = 0;
	
	protected double yGap = 0;
	
	protected boolean showChickletOutlines = false;

	protected Color missingColor = null;
	
	protected boolean logX = false, logY = false;
	
	/**
	 * Creates a new HeatmapParmObject.
	 */
	public HeatmapParmObject() {
		
		// Create the heatmap chicklet
		chicklet = new Rectangle();

		// These properties are invariant, so we can set them now.  The other properties
		// will be set when the heatmap is connected to the data.
		chicklet.set2D(true);
		// Only the main chicklet takes part in picking. The selected overlay is drawn over the
		// same cells, so picking it too would report each cell twice.
		chicklet.selectEnabled.setValue(true);
		chicklet.selectDetailEnabled.setValue(true);

		// Create the heatmap selected chicklet
		chickletSelected = new Rectangle();

		// These properties are invariant, so we can set them now.  The other properties
		// will be set when the heatmap is connected to the data.
		chickletSelected.set2D(true);
		chickletSelected.selectEnabled.setValue(false);
		chickletSelected.selectDetailEnabled.setValue(true);

		// Create the variable processor that will select the observations
		selectionProcessor = new VariableProcessor();
	}
	
	/**
	 * Sets the GTK channel on which the heatmap will be drawn.
	 * 
	 * @param aChannel A GTK Channel on which the heatmap will be drawn.
	 */
	public void setChannel(Channel aChannel) {
		// A null channel is ignored and the current one is kept. Each non-null channel builds new
		// network roots, which replace the previous ones.
		if (aChannel == null) return;
		channel = aChannel;
		createNetwork();
	}

	/**
	 * Returns the channel on which the heatmap will be drawn.
	 * 
	 * @return The GTK Channel on which the heatmap will be drawn or null if the channel has not been set.
	 */
	public Channel getChannel() {
		return channel;
	}

	/**
	 * Creates the GTK network for the heatmap and its selection representation.
	 */
	protected void createNetwork() {
		
		// Connect chicklet to network
		root = new NetworkRoot(channel);
		root.addElement(chicklet);
		
		// Connect chickletSelected to network
		rootSelected = new NetworkRoot(channel);
		rootSelected.addElement(chickletSelected);
	}

	/**
	 * Draws the heatmap network in selection mode.
	 */
	public void select() {
        // Unlike draw(), this checks only that the network exists, not that the variables are
        // connected.
        if (root == null) return;
        
		// Select the chicklets.
		root.draw(root.getChannel(), true);
	}
	
	/**
	 * Draws the heatmap onto the GTK channel.
	 */
	public void draw() {
		if (!allRequiredVariablesAreValid()) return;		
		
		// Attribute state is pushed before the disables and popped after drawing, so the disables
		// do not affect other elements drawn on the same channel.
		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);
		root.draw();
		channel.glPopAttrib();
	}
	
	/**
	 * Draws the selected heatmap chicklets onto the GTK channel.
	 */
	public void drawSelected() {
		if (!allRequiredVariablesAreValid()) return;		
		
		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);
		rootSelected.draw();
		channel.glPopAttrib();
	}

	/**
	 * Returns the SelectResult objects for the cells in the heatmap that fall within
	 * the specified rectangle.
	 * 
	 * @param r A rectangle in 2D pixel coordinates.
	 * 
	 * @return A Vector of SelectResult objects or null if the required variables are not valid.
	 */
	public Vector<SelectResult> getSelected(java.awt.Rectangle r) {
		if (!allRequiredVariablesAreValid()) return null;		

		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);

		Vector<SelectResult> selectedObservations = root.select(r.x, r.y, r.width, r.height, true, true);
		
		channel.glPopAttrib();
		
		return selectedObservations;
	}
	
	/**
	 * Sets which heatmap cells are selected.
	 * 
	 * @param selectedObservationsArray an int array of selected observation indices.
	 */
	public void setSelected(int[] selectedObservationsArray) {
		// Null or empty clears the subset rather than selecting nothing.
		if (selectedObservationsArray == null || selectedObservationsArray.length == 0) {
			selectionProcessor.clearSubsetByObservation();
		} else {
			selectionProcessor.setSubsetByObservation( selectedObservationsArray, selectedObservationsArray.length);
		}
	}
	
	/**
	 * Returns an array of tick mark values which should be drawn along the X axis or null if
	 * no tick marks are required for the specified dimension.
	 * 
	 * @param dimension Specifies the X (1) or Y dimension (2).
	 * 
	 * @return An array of values that represent tick mark positions.
	 */
	public Object[] getTickmarkValuesForDimension(byte dimension) {
		Object[] tickmarkValues = null;
		switch (dimension) {
		case 1:
			// custom bin boundaries?
			tickmarkValues = getUniqueTickmarkValuesFromCustomBins(xBinBoundaries, xEndLabels); 
			if (tickmarkValues != null) return tickmarkValues;
				
			if (xVariable instanceof NumericVariable) {
				return getEquallySpacedTickmarkValues(
					(NumericVariable)xVariable, xValuesType, xStep, xEndLabels);
			}
			break;
		case 2:
			// custom bin boundaries?
			tickmarkValues = getUniqueTickmarkValuesFromCustomBins(yBinBoundaries, yEndLabels);
			if (tickmarkValues != null) return tickmarkValues;
			
			if (yVariable instanceof NumericVariable) {
				return getEquallySpacedTickmarkValues(
					(NumericVariable)yVariable, yValuesType, yStep, yEndLabels);
			}
			break;
		default:
			return null;
		}
		return null;
	}	

	/**
	 * Returns bin boundaries as an array of tickmark values 
	 * or null if no bin boundaries were specified.
	 * 
	 * @param boundaries A non-decreasing vector of bin boundaries or null.
	 * @param showEndLabels Pass true to display tick marks at the beginning and end of each bin.
	 * 
	 * @return An object array containing the tick marks or null.
	 */
	protected Object[] getUniqueTickmarkValuesFromCustomBins(
			double[] boundaries, boolean showEndLabels) {
		// At least two boundaries are needed to form one bin.
		if (boundaries == null || boundaries.length <= 1) return null;
		
		Object[] tickmarkValues = null;
		// With end labels every boundary is a tick; otherwise each bin's midpoint is a tick. For
		// example, [0, 10, 30] gives 0, 10, 30 or 5, 20.
		if (showEndLabels) {
			tickmarkValues = new Object[boundaries.length];
			for (int i = tickmarkValues.length - 1; i >= 0; i--) {
				tickmarkValues[i] = new Double(boundaries[i]);
			}
			
		} else {
			tickmarkValues = new Object[boundaries.length - 1];
			for (
					int i = 0, j = 0; 
					i < tickmarkValues.length; 
					i++, j++) {
				tickmarkValues[i] = new Double(
						(boundaries[j + 1] + boundaries[j]) / 2);
			}
		}
		return tickmarkValues;
	}
		
	/**
	 * Returns values as an array of tick mark values which should be drawn along 
	 * the corresponding axis.
	 * 
	 * @param variable A Variable containing a column of input numeric data.
	 * @param valuesType 333661 (midpoint), 333662 (left) or 333663 (right).
	 * @param step the difference between non-consecutive data tick marks, or 0 if the tick marks are consecutive.
	 * @param showEndLabels true to display tick marks for each side of the bins or false to display a single tick mark.
	 * 
	 * @return An array of values that represent tick mark positions.
	 */
	protected Object[] getEquallySpacedTickmarkValues(NumericVariable variable, int valuesType, double step, boolean showEndLabels) {
		
		double[] values = variable.newValueArray();
		
		int numberOfValues = values.length;
		Vector<Double> tickmarkValues = new Vector<Double>();
		
		// if there is only one value and no step, return the value as the one tickmark value
		if (step == 0 && numberOfValues == 1) {
			tickmarkValues.add(Double.valueOf(values[0]));
			return tickmarkValues.toArray();
		}
		
		// Each value adds both of its bin edges. Adjacent bins share an edge, so the same value
		// can appear twice. For example, midpoints 10 and 20 with step 10 give 5, 15, 15, 25.
		if (showEndLabels) {
			switch (valuesType) {
			case 333661:
				double halfStep = step / 2;
				for (int i = 0; i < numberOfValues; i++) {
					tickmarkValues.add(new Double(values[i] - halfStep));
					tickmarkValues.add(new Double(values[i] + halfStep));
				}
				break;
			case 333662:
				for (int i = 0; i < numberOfValues; i++) {
					tickmarkValues.add(new Double(values[i]));
					tickmarkValues.add(new Double(values[i] + step));
				}
				break;
			case 333663:
				for (int i = 0; i < numberOfValues; i++) {
					tickmarkValues.add(new Double(values[i] - step));
					tickmarkValues.add(new Double(values[i]));
				}
				break;
			}		
		} else {
			// Without end labels the ticks run from the first bin center through the maximum in
			// steps. For min 0, max 20 and step 10: midpoint gives 0, 10, 20; left starts at 5 and
			// runs to 30, giving 5, 15, 25; right starts at -5, giving -5, 5, 15.
			double tickmarkValue = variable.getMin();
			double maxTickmarkValue = variable.getMax();
			switch (valuesType) {
			case 333662:
				tickmarkValue += step / 2;
				maxTickmarkValue += step;
				break;
			case 333663:
				tickmarkValue -= step / 2;
				break;
			}
			// A zero step (all values equal) gives the one tick; stepping by 0 would never end.
			if (step == 0) {
				tickmarkValues.add(Double.valueOf(tickmarkValue));
				return tickmarkValues.toArray();
			}
			// The initial capacity counts the ticks expected from the loop. For the left example,
			// (30 - 5) / 10 + 1 = 3.5, which floors to 3.
			tickmarkValues = new Vector<Double>((int)Math.floor((maxTickmarkValue - tickmarkValue) / step + 1));
			while (tickmarkValue <= maxTickmarkValue) {
				tickmarkValues.add(new Double(tickmarkValue));
				tickmarkValue += step;
			}
		}
		
		return tickmarkValues.toArray();
	}
	
	/**
	 * Gets the variable bound to the x-position of the heatmap.
	 * 
	 * @return Variable the variable bound to the x-position of the heatmap.
	 */
	public Variable getXVariable() {
		return xVariable;
	}

	/**
	 * Sets the variable bound to the x-position of the heatmap.
	 * 
	 * @param variable the variable bound to the x-position of the heatmap.
	 */
	public void setXVariable(Variable variable) {
		xVariable = variable;
		
		// The step is fixed at the moment the variable is set. A bin size must therefore be set
		// before the variable to take effect, and a later setXBinSize does not change xStep.
		if (xBinSize > 0) {
			// use the bin size as the step when one was set
			// this value gets used for tick marks
			xStep = xBinSize;
		} else if (xVariable instanceof NumericVariable) {
			xStep = computeStep((NumericVariable) xVariable);
		} else {
			xStep = Double.NaN;
		}
		setReconnectRequired(true);
	}
	
	/**
	 * Returns the variable bound to the y-position of the heatmap.
	 * 
	 * @return Variable the variable bound to the y-position of the heatmap.
	 */
	public Variable getYVariable() {
		return yVariable;
	}

	/**
	 * Sets the variable bound to the y-position of the heatmap.
	 * 
	 * @param variable the variable bound to the y-position of the heatmap.
	 */
	public void setYVariable(Variable variable) {
		yVariable = variable;
		
		// The step is fixed at the moment the variable is set. A bin size must therefore be set
		// before the variable to take effect, and a later setYBinSize does not change yStep.
		if (yBinSize > 0) {
			// use the bin size as the step when one was set
			// this value gets used for tick marks
			yStep = yBinSize;
		} else if (yVariable instanceof NumericVariable) {
			yStep = computeStep((NumericVariable) yVariable);
		} else {
			yStep = Double.NaN;
		}
		setReconnectRequired(true);
	}

	/**
	 * Returns the variable bound to the color of the heatmap.
	 * 
	 * @return Variable the variable bound to the color of the heatmap.
	 */
	public Variable getColorVariable() {
		return colorVariable;
	}

	/**
	 * Sets the variable bound to the color of the heatmap.
	 * 
	 * @param variable the variable bound to the color of the heatmap.
	 */
	public void setColorVariable(Variable variable) {
		colorVariable = variable;
		setReconnectRequired(true);
	}
	
	/**
	 * Returns true if (re)connect is required.
	 * 
	 * @return True if (re)connect is required.
	 */
	public boolean isReconnectRequired() {
		return reconnectRequired;
	}

	/**
	 * Sets whether (re)connect is required.
	 * 
	 * @param flag True if (re)connect is required, false otherwise.
	 */
	public void setReconnectRequired(boolean flag) {
		reconnectRequired = flag;
	}

	/**
	 * Returns true if all required variables are valid (or connected)
	 * 
	 * @return True if all required variables are valid.
	 */
	public boolean allRequiredVariablesAreValid() {
		// Drawing and selection need both networks, a channel and all three variables connected;
		// otherwise they do nothing or return null.
		if (root == null || 
			rootSelected == null ||
			channel == null ||
			xVariable == null || 
			yVariable == null || 
			colorVariable == null ||
			!xVariable.isConnected() || 
			!yVariable.isConnected() || 
			!colorVariable.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * @param xmap map from x data values to x-axis coordinates
	 * @param ymap map from y data values to y-axis coordinates
	 * @param colorMap colorMap to use
	 * @param rangeAttrMapper GTK RangeAttrMapper
	 * @param discreteAttrMapper GTK discreteAttrMapper
	 * @param probe tip Probe 
	 * @return True if GTK (re)connect and link should proceed.
	 */
	public boolean connectNetwork(NumericMap xmap, NumericMap ymap, ColorMap colorMap, RangeAttrMapper rangeAttrMapper, 
			DiscreteAttrMapper discreteAttrMapper, Probe probe) {
		// Both chicklets are detached first. They are added back only when every connection
		// succeeded, so after a failure nothing of this heatmap is drawn until a later connect
		// succeeds.
		if (!allRequiredVariablesAreValid()) return false;

		// Reset the heatmap parameters.
		root.removeElement(chicklet);
		rootSelected.removeElement(chickletSelected);

		// (Re)connect the variables.  If any variables are not connected in a way that 
		// satisfies the (re)draw criteria, then connectXXX() returns false.
		boolean rc = false;

		rc = connectSelectedVariables();

		// This result alone decides success, together with reconnectRequired below.
		rc = connectMappers(xmap, ymap, colorMap, rangeAttrMapper, discreteAttrMapper);

		// Attach the tip probe to this GTK element so we can find it later when processing the user interaction.
		// e.g. on mouseOver events
		if (probe != null) {
			chicklet.setUserData(probe);
		}
		// Set properties on the generator of the draw commands.
		chicklet.edgeColor.setValue(getOutlineAttrs().getColor());
		chicklet.edgeWidth.setValue(getOutlineAttrs().getWidth());
		chicklet.edgePattern.setValue(getOutlineAttrs().getLinePattern());
		
		chicklet.fillOn.setValue(true);
		chicklet.edgeOn.setValue(showChickletOutlines);
		
		// After a failure the flag stays set, so callers know to try again.
		reconnectRequired = !rc;
		
		// if something went wrong, connectNetwork failed.
		if (reconnectRequired) return false;
		
		// Set properties on the generator of the draw commands.
		chickletSelected.fillOn.setValue(false);
		chickletSelected.edgeOn.setValue(true);
		chickletSelected.edgeColor.setValue(getOutlineAttrs().getColor());
		// The selection overlay is an unfilled outline of fixed width 3 in the outline color,
		// drawn over the normal cell.
		chickletSelected.edgeWidth.setValue(3);

		// Re-add the chicklets removed above.
		root.addElement(chicklet);
		rootSelected.addElement(chickletSelected);

		return rc;
	}
	
	/**
	 * Default cell width for a StringToNumberMapper x axis; 0 unless set.
	 */
	private double discreteChickletXWidth = 0;
	private double discreteChickletYWidth = 0;
	
	protected boolean connectMappers(NumericMap xmap, NumericMap ymap, ColorMap colorMap, RangeAttrMapper rangeAttrMapper,
			DiscreteAttrMapper discreteAttrMapper) {
		// A log map changes how position and size are wired in connectXPositionMapper and
		// connectYPositionMapper. In this class these flags are only ever set to true.
		if ((Object) xmap instanceof ContinuousRangeToLogarithmicMap) logX = true; 
		if ((Object) ymap instanceof ContinuousRangeToLogarithmicMap) logY = true;
		
		boolean rc = false;
		
		rc = connectXPositionMapper(xmap);
		rc &= connectYPositionMapper(ymap);
		rc &= connectColorMapper(colorMap, rangeAttrMapper, discreteAttrMapper);
		
		// On a log axis, sizeX and sizeY are already connected to the mapped bin edges, so the
		// linear length wiring is skipped.
		if (!logX) {
			rc &= connectLengthVariable(xBinLengthVariable, xBinLengthVariableSelected,xPositionMapper, xStep, xGap, chicklet.sizeX, chickletSelected.sizeX, discreteChickletXWidth); 
		}
		if (!logY) {
			rc &= connectLengthVariable(yBinLengthVariable, yBinLengthVariableSelected,yPositionMapper, yStep, yGap, chicklet.sizeY, chickletSelected.sizeY, discreteChickletYWidth); 
		}
		return rc;
	}

	/**
	 * Creates a selected copy of the input variables attached to this heatmap.
	 * 
	 * @return True if all the input variables were added to the selection processor.
	 */
	protected boolean connectSelectedVariables() {
		
		selectionProcessor.removeAllVariables();
		
		// Selected copies are connected from the originals and filtered by the selection
		// processor, so the overlay draws only selected observations. Anything that is not a
		// StringVariable is cast to NumericVariable.
		if (xVariable instanceof StringVariable) {
			xVariableSelected = new StringVariable();
			((StringVariable)xVariableSelected).connectFrom((StringVariable)xVariable);
		} else {
			xVariableSelected = new NumericVariable();
			((NumericVariable)xVariableSelected).connectFrom((NumericVariable)xVariable);
		}
		xVariableSelected.setFormat(xVariable.getFormat());
		selectionProcessor.addVariable(xVariableSelected);
		
		if (yVariable instanceof StringVariable) {
			yVariableSelected = new StringVariable();
			((StringVariable)yVariableSelected).connectFrom((StringVariable)yVariable);
		} else {
			yVariableSelected = new NumericVariable();
			((NumericVariable)yVariableSelected).connectFrom((NumericVariable)yVariable);
		}
		yVariableSelected.setFormat(yVariable.getFormat());

		selectionProcessor.addVariable(yVariableSelected);
		
		return true;
	}
	
	/**
	 * @param xmap a NumericMap which contains the mapping from data values to x-axis coordinates.
	 * @return false if no map was given, true otherwise.
	 */
	protected boolean connectXPositionMapper(NumericMap xmap) {
		
		if (xmap == null) {
			return false;
		}
		
		Calculator middle = null;
		Calculator length = null;
		if (xmap instanceof StringToNumericMap) {
			StringToNumericMap stnmap = (StringToNumericMap) xmap;
			// A mapper is reused only if it is already of the kind this map needs; otherwise it is
			// replaced. The input is disconnected before reconnecting, so that repeated connects
			// do not stack inputs.
			if (xPositionMapper == null || !(xPositionMapper instanceof StringToNumericMapper)) {
				xPositionMapper = new StringToNumericMapper();
			}
			StringToNumericMapper stnmapper = (StringToNumericMapper) xPositionMapper;
			stnmapper.setMap(stnmap);
			stnmapper.input.disconnect();

			// String maps key on the formatted text, so the display format of the variable decides
			// which category a value lands in.
			stnmapper.input.connectFrom(xVariable.formattedValue);

			if (xPositionMapperSelected == null || !(xPositionMapperSelected instanceof StringToNumericMapper)) {
				xPositionMapperSelected = new StringToNumericMapper();
			}
			
			StringToNumericMapper stnmapperSelected = (StringToNumericMapper) xPositionMapperSelected;
			stnmapperSelected.setMap(stnmap);
			stnmapperSelected.input.disconnect();

			stnmapperSelected.input.connectFrom(xVariableSelected.formattedValue);
			
		} else if ((Object) xmap instanceof StringToNumberMap) {
			StringToNumberMap stnmap = (StringToNumberMap) (Object) xmap;
			if (xPositionMapper == null || !(xPositionMapper instanceof StringToNumberMapper)) {
				xPositionMapper = new StringToNumberMapper();
			}
			StringToNumberMapper stnmapper = (StringToNumberMapper) xPositionMapper;
			stnmapper.setMap(stnmap);
			stnmapper.input.disconnect();
			stnmapper.input.connectFrom(xVariable.formattedValue);
			
			if (xPositionMapperSelected == null || !(xPositionMapperSelected instanceof StringToNumberMapper)) {
				xPositionMapperSelected = new StringToNumberMapper();
			}
			
			StringToNumberMapper stnmapperSelected = (StringToNumberMapper) xPositionMapperSelected;
			stnmapperSelected.setMap(stnmap);
			stnmapperSelected.input.disconnect();
			stnmapperSelected.input.connectFrom(xVariableSelected.formattedValue);
			
		} else if ((Object) xmap instanceof ContinuousRangeToNumericMap) {
			ContinuousRangeToNumericMap crtnMap = (ContinuousRangeToNumericMap) (Object) xmap;
			if (xPositionMapper == null || !(xPositionMapper instanceof ContinuousRangeToNumericMapper)) {
				xPositionMapper = new ContinuousRangeToNumericMapper();
			}
			ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper) xPositionMapper;
			crtnMapper.setMap(crtnMap);
			crtnMapper.input.disconnect();

			if (xPositionMapperSelected == null || !(xPositionMapperSelected instanceof ContinuousRangeToNumericMapper)) {
				xPositionMapperSelected = new ContinuousRangeToNumericMapper();
			}
			ContinuousRangeToNumericMapper crtnMapperSelected = (ContinuousRangeToNumericMapper) xPositionMapperSelected;
			crtnMapperSelected.setMap(crtnMap);
			crtnMapperSelected.input.disconnect();
			
			if (xBinBoundaries != null) {
				// All four bin vectors are created together the first time they are needed and
				// reused after that. The null check on the length variable stands for all four.
				if (xBinLengthVariable == null) {
					xBinPositionVariable = new NumericVectorVariable();
					xBinPositionVariableSelected = new NumericVectorVariable();
					xBinLengthVariable = new NumericVectorVariable();
					xBinLengthVariableSelected = new NumericVectorVariable();
				}

				if (computeBinPositionAndLengthVariables((NumericVariable) xVariable, xBinPositionVariable, xBinLengthVariable, xBinBoundaries, xGap, xPositionMapper)) {
					xBinPositionVariableSelected.connectFrom(xBinPositionVariable.value);
					xBinLengthVariableSelected.connectFrom(xBinLengthVariable.value);
					crtnMapper.input.connectFrom(xBinPositionVariable.value);
					crtnMapperSelected.input.connectFrom(xBinPositionVariableSelected.value);
					// With custom bins the mapper reads bin midpoints rather than raw values. The
					// selection processor must therefore filter the bin positions in place of the
					// selected x copy, so that selected cells line up with drawn cells.
					selectionProcessor.removeVariable(xVariableSelected);
					selectionProcessor.addVariable(xBinPositionVariableSelected);
				}
			} else {				
				connectBinPositionVariableToMapperUsingCalculator(crtnMapper, (NumericVariable) xVariable, xValuesType, xStep);
				connectBinPositionVariableToMapperUsingCalculator(crtnMapperSelected, (NumericVariable) xVariableSelected, xValuesType, xStep);
			}
			
			if (logX) {
				ContinuousRangeToNumericMapper leftMapper = new ContinuousRangeToNumericMapper();
				leftMapper.setMap(crtnMap);
				ContinuousRangeToNumericMapper rightMapper = new ContinuousRangeToNumericMapper();
				rightMapper.setMap(crtnMap);
				
				if (xBinBoundaries != null) {
					connectBinBoundary(leftMapper, rightMapper, (NumericVariable) xVariable, xBinBoundaries);
				} else {
					connectBinBoundary(leftMapper, rightMapper, (NumericVariable) xVariable, xValuesType, xStep);
				}
				
				// On a log axis the center of a cell in data units is not the center on screen.
				// Each bin edge is therefore mapped separately, and the cell's position and size
				// are taken in output space. Each cell then gets its own width.
				middle = new Calculator("(inA+inB)/2");
				middle.inA.connectFrom(leftMapper);
				middle.inB.connectFrom(rightMapper);
				
				length = new Calculator("inB - inA");
				length.inA.connectFrom(leftMapper);
				length.inB.connectFrom(rightMapper);
			}
		}
		
		if (logX) {
			chicklet.coordX.connectFrom(middle);
			chickletSelected.coordX.connectFrom(middle);

			chicklet.sizeX.connectFrom(length);
			chickletSelected.sizeX.connectFrom(length);
		} else {
			chicklet.coordX.connectFrom(xPositionMapper.value);
			chickletSelected.coordX.connectFrom(xPositionMapperSelected.value);
		}
		
		// Returns true for any non-null map, including map types that none of the branches above
		// handles.
		return true;
	}

	/**
	 * @param ymap a NumericMap which contains the mapping from data values to y-axis coordinates.
	 * @return false if no map was given, true otherwise.
	 */
	protected boolean connectYPositionMapper(NumericMap ymap) {
		if (ymap == null) {
			return false;
		}
		
		Calculator middle = null;
		Calculator length = null;
		if (ymap instanceof StringToNumericMap) {
			StringToNumericMap stnmap = (StringToNumericMap) ymap;
			if (yPositionMapper == null || !(yPositionMapper instanceof StringToNumericMapper)) {
				yPositionMapper = new StringToNumericMapper();
			}
			StringToNumericMapper stnmapper = (StringToNumericMapper) yPositionMapper;
			stnmapper.setMap(stnmap);
			stnmapper.input.disconnect();
			stnmapper.input.connectFrom(yVariable.formattedValue);
			
			if (yPositionMapperSelected == null || !(yPositionMapperSelected instanceof StringToNumericMapper)) {
				yPositionMapperSelected = new StringToNumericMapper();
			}
			
			StringToNumericMapper stnmapperSelected = (StringToNumericMapper) yPositionMapperSelected;
			stnmapperSelected.setMap(stnmap);
			stnmapperSelected.input.disconnect();
			stnmapperSelected.input.connectFrom(yVariableSelected.formattedValue);
			
		} else if ((Object) ymap instanceof StringToNumberMap) {
			StringToNumberMap stnmap = (StringToNumberMap) (Object) ymap;
			if (yPositionMapper == null || !(yPositionMapper instanceof StringToNumberMapper)) {
				yPositionMapper = new StringToNumberMapper();
			}
			StringToNumberMapper stnmapper = (StringToNumberMapper) yPositionMapper;
			stnmapper.setMap(stnmap);
			stnmapper.input.disconnect();
			stnmapper.input.connectFrom(yVariable.formattedValue);

			if (yPositionMapperSelected == null || !(yPositionMapperSelected instanceof StringToNumberMapper)) {
				yPositionMapperSelected = new StringToNumberMapper();
			}
			
			StringToNumberMapper stnmapperSelected = (StringToNumberMapper) yPositionMapperSelected;
			stnmapperSelected.setMap(stnmap);
			stnmapperSelected.input.disconnect();
			stnmapperSelected.input.connectFrom(yVariableSelected.formattedValue);
			
		} else if ((Object) ymap instanceof ContinuousRangeToNumericMap) {
			ContinuousRangeToNumericMap crtnMap = (ContinuousRangeToNumericMap) (Object) ymap;
			if (yPositionMapper == null || !(yPositionMapper instanceof ContinuousRangeToNumericMapper)) {
				yPositionMapper = new ContinuousRangeToNumericMapper();
			}
			ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper) yPositionMapper;
			crtnMapper.setMap(crtnMap);
			crtnMapper.input.disconnect();
			
			if (yPositionMapperSelected == null || !(yPositionMapperSelected instanceof ContinuousRangeToNumericMapper)) {
				yPositionMapperSelected = new ContinuousRangeToNumericMapper();
			}
			ContinuousRangeToNumericMapper crtnMapperSelected = (ContinuousRangeToNumericMapper) yPositionMapperSelected;
			crtnMapperSelected.setMap(crtnMap);
			crtnMapperSelected.input.disconnect();
			
			if (yBinBoundaries != null) {
				if (yBinLengthVariable == null) {
					yBinPositionVariable = new NumericVectorVariable();
					yBinPositionVariableSelected = new NumericVectorVariable();
					yBinLengthVariable = new NumericVectorVariable();
					yBinLengthVariableSelected = new NumericVectorVariable();
				}

				if(computeBinPositionAndLengthVariables((NumericVariable)yVariable,yBinPositionVariable,yBinLengthVariable, yBinBoundaries, yGap, yPositionMapper)) {
					yBinPositionVariableSelected.connectFrom(yBinPositionVariable.value);
					yBinLengthVariableSelected.connectFrom(yBinLengthVariable.value);
					crtnMapper.input.connectFrom(yBinPositionVariable.value);
					crtnMapperSelected.input.connectFrom(yBinPositionVariableSelected.value); 
					selectionProcessor.removeVariable(yVariableSelected);
					selectionProcessor.addVariable(yBinPositionVariableSelected);
				}
			} else {
				connectBinPositionVariableToMapperUsingCalculator(crtnMapper, (NumericVariable) yVariable, yValuesType, yStep);
				connectBinPositionVariableToMapperUsingCalculator(crtnMapperSelected, (NumericVariable) yVariableSelected, yValuesType, yStep);
			}

			if (logY) {
				ContinuousRangeToNumericMapper bottomMapper = new ContinuousRangeToNumericMapper();
				bottomMapper.setMap(crtnMap);
				ContinuousRangeToNumericMapper topMapper = new ContinuousRangeToNumericMapper();
				topMapper.setMap(crtnMap);

				if (yBinBoundaries != null) {
					connectBinBoundary(bottomMapper, topMapper, (NumericVariable) yVariable, yBinBoundaries);
				} else {
					connectBinBoundary(bottomMapper, topMapper, (NumericVariable) yVariable, yValuesType, yStep);
				}
				
				middle = new Calculator("(inA+inB)/2");
				middle.inA.connectFrom(bottomMapper);
				middle.inB.connectFrom(topMapper);
				
				length = new Calculator("inB - inA");
				length.inA.connectFrom(bottomMapper);
				length.inB.connectFrom(topMapper);
			}
		}
		
		if (logY) {
			chicklet.coordY.connectFrom(middle);
			chickletSelected.coordY.connectFrom(middle);

			chicklet.sizeY.connectFrom(length);
			chickletSelected.sizeY.connectFrom(length);
		} else {
			chicklet.coordY.connectFrom(yPositionMapper.value);
			chickletSelected.coordY.connectFrom(yPositionMapperSelected.value);
		}
		return true;
	}

	/**
	 * Connects the mapper input to the variable values, shifted by half a step
	 * for left and right values.
	 * 
	 * @param crtnMapper the mapper whose input is connected
	 * @param variable the variable supplying the values
	 * @param variableValuesType 333661 (midpoint), 333662 (left) or 333663 (right)
	 * @param step the bin size
	 */
	protected void connectBinPositionVariableToMapperUsingCalculator(ContinuousRangeToNumericMapper crtnMapper, NumericVariable variable,
			int variableValuesType, double step) {
		switch(variableValuesType) {
		case 333662:
			// Left values are shifted right by half a step to the bin center. For example, 10 with
			// step 4 becomes 12. The right case below subtracts instead, so 10 becomes 8.
			Calculator midpoint = new Calculator("inA+inB/2");
			midpoint.inA.connectFrom(variable.value);
			midpoint.inB.setValue(step);
			crtnMapper.input.connectFrom(midpoint);
			break;
		case 333661:
			crtnMapper.input.connectFrom(variable.value);
			break;			
		case 333663:
			midpoint = new Calculator("inA-inB/2");
			midpoint.inA.connectFrom(variable.value);
			midpoint.inB.setValue(step);
			crtnMapper.input.connectFrom(midpoint);
			break;
		default:
			crtnMapper.input.connectFrom(variable.value);
		}
	}
	
	/**
	 * Connects the lower and upper mappers to the bin edges derived from the values and step.
	 * 
	 * @param lowerMapper mapper for the lower bin edge
	 * @param upperMapper mapper for the upper bin edge
	 * @param variable the variable supplying the values
	 * @param variableValuesType 333661 (midpoint), 333662 (left) or 333663 (right)
	 * @param step the bin size
	 */
	protected void connectBinBoundary(ContinuousRangeToNumericMapper lowerMapper,
			ContinuousRangeToNumericMapper upperMapper, NumericVariable variable,
			int variableValuesType, double step) {
		// Edges per value type. Left: v and v + step. Right: v - step and v. Midpoint and anything
		// else: v - step/2 and v + step/2. For example, v = 10 and step 4 give 10..14, 6..10 and
		// 8..12.
		Calculator lower, upper;
		switch(variableValuesType) {
		case 333662:
			lowerMapper.input.connectFrom(variable.value);
			upper = new Calculator("inA+inB");
			upper.inA.connectFrom(variable.value);
			upper.inB.setValue(step);
			upperMapper.input.connectFrom(upper);
			break;
		default:
			lower = new Calculator("inA-inB/2");
			lower.inA.connectFrom(variable.value);
			lower.inB.setValue(step);
			lowerMapper.input.connectFrom(lower);
			upper = new Calculator("inA+inB/2");
			upper.inA.connectFrom(variable.value);
			upper.inB.setValue(step);
			upperMapper.input.connectFrom(upper);
			break;			
		case 333663:
			lower = new Calculator("inA-inB");
			lower.inA.connectFrom(variable.value);
			lower.inB.setValue(step);
			lowerMapper.input.connectFrom(lower);			
			upperMapper.input.connectFrom(variable.value);
			break;
		}
	}

	/**
	 * Connects the lower and upper mappers to the edges of the custom bins containing each value.
	 * 
	 * @param lowerMapper mapper for the lower bin edge
	 * @param upperMapper mapper for the upper bin edge
	 * @param numericVariable the variable supplying the values
	 * @param binBoundaries the custom bin boundaries
	 */
	protected void connectBinBoundary(ContinuousRangeToNumericMapper lowerMapper,
			ContinuousRangeToNumericMapper upperMapper, NumericVariable numericVariable, double[] binBoundaries) {
		// A value that is missing or outside every bin gets NaN for both edges.
		int numberOfValues = numericVariable.getValueCount();
		
		double[] lowerpoint = new double[numberOfValues]; 
		double[] upperpoint = new double[numberOfValues]; 
		for (int i = 0; i < numberOfValues; i++) {
			double val = Double.NaN;
			try {
				val = numericVariable.value.getValue(i);
			} catch (MissingValueException e) {
			}
			int binIndex = getBinIndex(binBoundaries, val);
			lowerpoint[i] = getLowerPoint(binBoundaries, binIndex);
			upperpoint[i] = getUpperPoint(binBoundaries, binIndex);
		}
		NumericVectorVariable binLowerPositionVariable = new NumericVectorVariable();
		NumericVectorVariable binUpperPositionVariable = new NumericVectorVariable();
		
		binLowerPositionVariable.connectFrom(lowerpoint);
		binUpperPositionVariable.connectFrom(upperpoint);

		lowerMapper.input.connectFrom(binLowerPositionVariable.value);
		upperMapper.input.connectFrom(binUpperPositionVariable.value);
	}

	/**
	 * Fills the position and length variables with the midpoint and mapped length
	 * of the custom bin containing each value.
	 * 
	 * @param numericVariable the variable supplying the values
	 * @param binPositionVariable receives the bin midpoints
	 * @param binLengthVariable receives the mapped bin lengths
	 * @param binBoundaries the custom bin boundaries
	 * @param axisGap the gap subtracted from each side of a bin
	 * @param mapper the axis mapper
	 * @return true if the variables were computed, false otherwise
	 */
	protected boolean computeBinPositionAndLengthVariables(NumericVariable numericVariable,
			NumericVectorVariable binPositionVariable, NumericVectorVariable binLengthVariable, double[] binBoundaries, double axisGap, NumericMapper mapper) {
		// Returns false without touching the variables. The caller then leaves the mapper input
		// unconnected.
		if (binPositionVariable == null || binLengthVariable == null || binBoundaries == null || binBoundaries.length < 1) return false;
		
		binPositionVariable.disconnect();
		binLengthVariable.disconnect();
		// A missing value is read as NaN, which getBinIndex places in no bin, so its midpoint and
		// length become NaN.
		double[] midpoint = new double[numericVariable.getValueCount()]; 
		double[] binLength = new double[numericVariable.getValueCount()];
		int numberOfValues = numericVariable.getValueCount();
		
		ContinuousRangeToNumericMapper m = (ContinuousRangeToNumericMapper)mapper;
		// Converts a width in data units to axis units. For example, input 0..100 mapped to output
		// 0..500 gives 5, so a bin 10 wide becomes 50, and 46 after a gap of 2 on each side. The
		// multiplier is read once here, so later changes to the mapper range show up only when
		// this runs again.
		double mapperMultiplier = (m.getOutputMax() - m.getOutputMin()) / (m.getInputMax() - m.getInputMin());

		for (int i = 0; i < numberOfValues; i++) {
			double val = Double.NaN;
			try {
				val = numericVariable.value.getValue(i);
			} catch (MissingValueException e) {
			}
			int binIndex = getBinIndex(binBoundaries, val);
			midpoint[i] = getMidPoint(binBoundaries, binIndex);
			binLength[i] = getBinSize(binBoundaries, binIndex) * mapperMultiplier - 2 * axisGap;
		}
		binPositionVariable.connectFrom(midpoint);
		binLengthVariable.connectFrom(binLength);
		return true;
	}
	
	private double getBinSize(double[] boundaries, int binIndex) {
		// An index of -1 from getBinIndex yields NaN here, so an observation outside every bin
		// gets a NaN length.
		if (boundaries == null || binIndex < 0 || binIndex >= boundaries.length - 1) return Double.NaN;
		return boundaries[binIndex + 1] - boundaries[binIndex];

	}

	private double getMidPoint(double[] boundaries, int binIndex) {
		if (boundaries == null || binIndex < 0 || binIndex >= boundaries.length - 1) return Double.NaN;
		return (boundaries[binIndex] + boundaries[binIndex + 1]) / 2; 
	}

	private double getLowerPoint(double[] boundaries, int binIndex) {
		if (boundaries == null || binIndex < 0 || binIndex >= boundaries.length) return Double.NaN;
		return boundaries[binIndex]; 
	}

	private double getUpperPoint(double[] boundaries, int binIndex) {
		if (boundaries == null || binIndex < 0 || binIndex >= boundaries.length - 1) return Double.NaN;
		return boundaries[binIndex + 1]; 
	}

	/**
	 * Returns the index of the bin containing the value; the last boundary belongs to the last bin.
	 * 
	 * @return the bin index or -1 if the value lies in no bin
	 */
	private int getBinIndex(double[] boundaries, double value) {
		// Bins are half-open, [b(i), b(i+1)), except that a value equal to the last boundary falls
		// in the last bin. For [0, 10, 30]: 0 gives 0, 10 gives 1, 30 gives 1, and 31 or NaN gives
		// -1 because every comparison fails.
		if (boundaries == null) return -1;
		// With fewer than two boundaries there is no real bin, yet index 0 is still returned.
		if (boundaries.length < 2) return 0;
		for (int i = 0; i < boundaries.length - 1; i++) {
			if (boundaries[i] <= value && value < boundaries[i + 1]) {
				return i;
			}
		}
		if (boundaries[boundaries.length - 1] == value) {
			return boundaries.length - 2;
		}
		return -1;
	}


	/**
	 * @param colorMap GTK
	 * @param rangeAttrMapper GTK
	 * @param discreteAttrMapper GTK
	 * @return false if no color map was given, true otherwise
	 */
	public boolean connectColorMapper(ColorMap colorMap, RangeAttrMapper rangeAttrMapper, DiscreteAttrMapper discreteAttrMapper) {
		// A null map fails the whole connect. A map of an unhandled type still returns true with
		// the color left unconnected.
		if (colorMap == null) {
			return false;
		}
		if ((Object) colorMap instanceof StringToColorMap) {
			StringToColorMap stcmap = (StringToColorMap) (Object) colorMap;
			if (colorMapper == null || !(colorMapper instanceof StringToColorMapper)) {
				colorMapper = new StringToColorMapper();
			}
			StringToColorMapper stcmapper = (StringToColorMapper) colorMapper;
			stcmapper.input.disconnect();
			stcmapper.input.connectFrom(colorVariable.formattedValue);
			stcmapper.setMap(stcmap);
			// When a discrete attribute mapper is given, the cell color comes from its fill color,
			// so that the cells and the legend share one mapping.
			if (discreteAttrMapper != null) {
				discreteAttrMapper.variable = colorVariable.formattedValue;
				discreteAttrMapper.fillColorMapper = stcmapper;
				discreteAttrMapper.lineColorMapper = stcmapper;
				chicklet.color.connectFrom(discreteAttrMapper.fillColor);
			} else {
				chicklet.color.connectFrom(stcmapper.value);
			}
		} else if(rangeAttrMapper != null && (Object) colorMap instanceof ContinuousRangeToColorMap) {
			rangeAttrMapper.variable = ((NumericVariable)colorVariable).value;

			chicklet.color.connectFrom(rangeAttrMapper.color);
		} else if ((Object) colorMap instanceof ContinuousRangeToColorMap) {
			ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap) (Object) colorMap;
			
			// The missing-value replacement is set on the shared map object, so other users of the
			// same map see it too.
			if (missingColor != null) {
				crtcmap.setReplaceMissingValues(true);
				crtcmap.setMissingReplacement(missingColor);
			}
			
			if (colorMapper == null || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
				colorMapper = new ContinuousRangeToColorMapper();
			}
			ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper) colorMapper;
			crtcmapper.input.disconnect();
			crtcmapper.input.connectFrom(((NumericVariable)colorVariable).value);
			crtcmapper.setMap(crtcmap);
			chicklet.color.connectFrom(crtcmapper.value);
		}
		
		return true;
	}

	
	/**
	 * @param lengthVariable optional variable values describing the length of the length axis heatmap cell.
	 * @param lengthVariableSelected optional variable values describing the length of the selected length axis heatmap cell 
	 * @param axisMapper
	 * @param axisStep
	 * @param axisGap
	 * @param chickletAxisLength
	 * @param chickletAxisLengthSelected
	 * @param discreteChickletWidth the default width for a discrete chicklet
	 * @return true
	 */
	protected boolean connectLengthVariable(NumericVectorVariable lengthVariable, NumericVectorVariable lengthVariableSelected, NumericMapper axisMapper, double axisStep, double axisGap,
			NumericProperty chickletAxisLength, NumericProperty chickletAxisLengthSelected, double discreteChickletWidth) {
		
		if (axisMapper instanceof StringToNumericMapper) {
			StringToNumericMapper m = (StringToNumericMapper) axisMapper;
			if (m.getUniqueValueCount() >= 1) {
				double chickletWidthTemp = Math.abs((m.getStrideValue()));
				// The gap is taken from both sides only when the cell stays wider than the two
				// gaps. A stride of 40 with gap 5 gives 30, while a stride of 8 with gap 5 stays
				// 8, so the width never goes negative.
				chickletWidthTemp -= chickletWidthTemp > 2 * axisGap ? 2 * axisGap : 0;
				chickletAxisLength.setValue(chickletWidthTemp);
				chickletAxisLengthSelected.setValue(chickletWidthTemp); 
			}
		}
		else if (axisMapper instanceof StringToNumberMapper) {
			// A StringToNumberMapper has no stride, so the width comes from
			// setDiscreteChickletXWidth or setDiscreteChickletYWidth. With the default of 0 the
			// cell has zero width.
			double chickletWidthTemp = discreteChickletWidth;
			chickletWidthTemp -= chickletWidthTemp > 2 * axisGap ? 2 * axisGap : 0;
			chickletAxisLength.setValue(chickletWidthTemp);
			chickletAxisLengthSelected.setValue(chickletWidthTemp);
		} else if (axisMapper instanceof ContinuousRangeToNumericMapper){
			ContinuousRangeToNumericMapper m = (ContinuousRangeToNumericMapper) axisMapper;
			if (lengthVariable != null) {
				// bin boundaries have been applied, so use the per-observation lengths
				lengthVariableSelected.connectFrom(lengthVariable.value);
				selectionProcessor.addVariable(lengthVariableSelected); 
				chickletAxisLength.connectFrom(lengthVariable.value);
				chickletAxisLengthSelected.connectFrom(lengthVariableSelected.value);
			} else {
				// use the provided axisStep
				double step = axisStep;
				// A zero step means the data has at most one distinct value; 1 is used so that the
				// division below stays finite.
				if (step == 0) {
					step = 1;
				}
				// The step converted to axis units: the output span divided by the number of steps
				// in the input span. For example, output 0..400, input 0..100 and step 5 give 400
				// / 20 = 20.
				double chickletWidthTemp = Math.abs( (m.getOutputMax() - m.getOutputMin()) / ((m.getInputMax() - m.getInputMin()) / step)); 
				chickletWidthTemp -= chickletWidthTemp > 2 * axisGap ? (2 * axisGap) : 0;
				chickletAxisLength.setValue(chickletWidthTemp);
				chickletAxisLengthSelected.setValue((chickletWidthTemp)); 
			}
		}
		return true;
	}
	
	/**
	 * Compute the smallest difference between distinct adjacent values from the provided variable.
	 * 
	 * @param var the numeric variable whose values are considered
	 * @return the smallest difference between distinct adjacent values, or 0 if there is none.
	 */
	private double computeStep(NumericVariable var) {
		// make a copy
		NumericVariable v = new NumericVariable();
		// The sort runs on a connected copy, so the order of the caller's variable is left alone.
		v.connectFrom(var);
		
		// sort the variable ascending so the following loop works
		VariableProcessor vp = new VariableProcessor();
		vp.addVariable(v);
		vp.setSort(v, 1);

		// now find the difference between unique values in the set
		double step = Double.POSITIVE_INFINITY;
		double prev = Double.NaN;
		int start = 0;
		int numberOfValues = v.getValueCount();
		// Leading non-numeric or NaN entries are skipped, so the first difference is measured from
		// a real value.
		for (; start < numberOfValues; start++) {
		 	Object o = Variable.getValue(v, start, false);
			if (o instanceof Number) {
				prev = ((Number)o).doubleValue();
				if (!Double.isNaN(prev)) {
					break; //started!
				}
			}
		}
		for (int i = start + 1; i < numberOfValues; i++) {
		 	Object o = Variable.getValue(v, i, false);
			if (o instanceof Number) {
				double val = ((Number)o).doubleValue();
				if (Double.isNaN(val)) {
					continue;
				}
				// Repeats are skipped, so the step is the smallest gap between distinct values.
				// For example, 1, 3, 3, 4, 8 gives 1.
				if (prev != val) {
					step = Math.min(step, val - prev);
					prev = val;
				}
			}
		}
		vp.removeAllVariables();
		vp = null;
		// Covers no values, a single distinct value and all-NaN data; callers treat 0 as "no
		// step".
		if (step == Double.POSITIVE_INFINITY) {
			step = 0;  //in case every value is repeated
		}
		return step;
	}

	/**
	 * Dimensions other than 1 (x) and 2 (y) get the range back unchanged.
	 */
	public DataRange adjustRange(DataRange range, byte dim) {
		DataRange adjustedRange = null;
		switch(dim) {
		case 1:
			adjustedRange = adjustRange(range, xValuesType, xBinAxis, xEndLabels, xStep, xBinBoundaries);
			break;
		case 2:
			adjustedRange = adjustRange(range, yValuesType, yBinAxis, yEndLabels, yStep, yBinBoundaries);
			break;
		default :
			adjustedRange = range;
		break;
		}
		return adjustedRange;
	}
	
	/**
	 * @param range from the ContinuousMapper
	 * @param values
	 * @param binAxis
	 * @param endLabels
	 * @param step
	 * @param boundaries
	 * @return new range based on the input range and data values
	 */
	protected DataRange adjustRange(DataRange range, int values,
			boolean binAxis, boolean endLabels, double step, double[] boundaries) {
		if (range == null || !(range instanceof ContinuousRange)) {
			return range;
		}

		DataRange adjustedRange = null;
		double min = ((ContinuousRange) range).getMin();
		double max = ((ContinuousRange) range).getMax();

		// Custom boundaries take precedence over the step. With a binned axis they become the
		// bins; otherwise the range is simply their first to last value.
		if (boundaries != null && boundaries.length > 1) { // boundaries were selected!
			if (binAxis) { // custom bins
				CustomBinnedRange cbr = new CustomBinnedRange(boundaries);
				cbr.setEndLabels(endLabels);
				adjustedRange = cbr;
			} else { // using boundary values instead of bin midpoints
				adjustedRange = new ContinuousRange(boundaries[0], boundaries[boundaries.length - 1]);
			}
		} else if (binAxis) { // binnedRange
			SimpleBinnedRange sbr = new SimpleBinnedRange();
			sbr.setEndLabels(endLabels);
			sbr.setBinSize(step);
			switch (values) {
			default:	
				// The binned range expects bin midpoints, so left values move right by half a step
				// and right values move left by half a step. For example, with min 0 and step 10,
				// left gives a first midpoint of 5.
				sbr.setFirstMidpoint(min);
				sbr.setLastMidpoint(max);
				break;
			case 333662:
				sbr.setFirstMidpoint(min + step / 2);
				sbr.setLastMidpoint(max + step / 2);
				break;
			case 333663:
				sbr.setFirstMidpoint(min - step / 2);
				sbr.setLastMidpoint(max - step / 2);
				break;
			}
			adjustedRange = sbr;		
		} else { // continuous Range
			switch (values) {
			// The range is padded so that the end cells are not cut off. For min 0, max 100 and
			// step 10: midpoint gives -5..105, left gives 0..110, right gives -10..100.
			default:
				min -= step / 2;
				max += step / 2;
				break;
			case 333662:
				max += step;
				break;
			case 333663:
				min -= step;
				break;
			}
			adjustedRange = new ContinuousRange(min, max);
		}

		// A binned axis also carries a plain continuous copy of itself as its dual.
		if (binAxis) {
			ContinuousRange cr = new ContinuousRange(adjustedRange);
			adjustedRange.setDual(cr);
		}

		return adjustedRange;
	}
		
	/**
	 * Gets the fill color used by heatmap elements
	 * 
	 * @return FillAttrs the FillAttrs object for the chicklets
	 */
	public FillAttrs getFillAttrs() {
		return this.fillAttrs;
	}
	
	/**
	 * Sets the FillAttrs on the chicklets
	 * 
	 * @param fillAttrs A FillAttrs object.
	 */
	public void setFillAttrs(FillAttrs fillAttrs) {
		this.fillAttrs = fillAttrs;
	}

	/**
	 * Gets the outline color used by heatmap elements
	 * 
	 * @return LineAttrs The LineAttrs used to draw the outline around the chicklets.
	 */
	public LineAttrs getOutlineAttrs() {
		return this.outlineAttrs;
	}
	
	/**
	 * Sets the LineAttrs on the outline around the chicklets.
	 * 
	 * @param outlineAttrs A LineAttrs object.
	 */
	public void setOutlineAttrs(LineAttrs outlineAttrs) {
		this.outlineAttrs = outlineAttrs;
	}
	
	/**
	 * Returns whether the x-axis is binned.
	 * 
	 * @return True when the x-axis is binned.
	 */
	public boolean isXBinAxis() {
		return xBinAxis;
	}
	
	/**
	 * Sets whether the x-axis is binned.
	 * 
	 * @param binAxis Pass true to bin the x-axis.
	 */
	public void setXBinAxis(boolean binAxis) {
		this.xBinAxis = binAxis;
	}
	
	/**
	 * Returns whether to display tick marks at the beginning and end of each x-axis bin.
	 * 
	 * @return True to display tick marks at the beginning and end of each x-axis bin.
	 */
	public boolean isXEndLabels() {
		return xEndLabels;
	}
	
	/**
	 * Sets whether to show end labels on the x-axes.
	 * 
	 * @param endLabels Pass true to display tick marks at the beginning and end of each x-axis bin.
	 */
	public void setXEndLabels(boolean endLabels) {
		this.xEndLabels = endLabels;
	}
	
	/**
	 * Returns the tick mark position on the x-axis.
	 * 
	 * @return 333661 (midpoint), 333662 (left) or 333663 (right).
	 */
	public int getXValues() {
		return xValuesType;
	}

	/**
	 * Sets the tick mark position on the x-axis.
	 * 
	 * @param values Pass 333661 (midpoint), 333662 (left) or 333663 (right).
	 */
	public void setXValues(int values) {
		this.xValuesType = values;
	}
	
	/**
	 * Returns whether the y-axis is binned.
	 * 
	 * @return True when the y-axis is binned.
	 */
	public boolean isYBinAxis() {
		return yBinAxis;
	}
	
	/**
	 * Sets whether the y-axis is binned.
	 * 
	 * @param binAxis Pass true to bin the y-axis.
	 */
	public void setYBinAxis(boolean binAxis) {
		this.yBinAxis = binAxis;
	}

	/**
	 * Returns whether to display tick marks at the beginning and end of each y-axis bin.
	 *  
	 * @return True to display tick marks at the beginning and end of each y-axis bin.
	 */
	public boolean isYEndLabels() {
		return yEndLabels;
	}

	/**
	 * Sets whether to show end labels on the y-axes.
	 * 
	 * @param endLabels Pass true to display tick marks at the beginning and end of each y-axis bin.
	 */
	public void setYEndLabels(boolean endLabels) {
		this.yEndLabels = endLabels;
	}
	
	/**
	 * Returns the tick mark position on the y-axis.
	 * 
	 * @return 333661 (midpoint), 333662 (left) or 333663 (right).
	 */
	public int getYValues() {
		return yValuesType;
	}

	/**
	 * Sets the tick mark position on the y-axis.
	 * 
	 * @param values Pass 333661 (midpoint), 333662 (left) or 333663 (right).
	 */
	public void setYValues(int values) {
		this.yValuesType = values;
	}
	
	/**
	 * Returns the number of pixels between x-axis chicklet bands.
	 * 
	 * @return The number of pixels between x-axis chicklet bands.
	 */
	public double getXGap() {
		return xGap;
	}
	
	/**
	 * Sets the number of pixels between x-axis chicklet bands.
	 * 
	 * @param gap the number of pixels between x-axis chicklet bands.
	 */
	public void setXGap(double gap) {
		this.xGap = gap;
	}
	
	/**
	 * Returns true if the chicklet outline is displayed, otherwise returns false.
	 * 
	 * @return true if the chicklet outline is displayed, otherwise returns false.
	 */
	public boolean showOutline() {
		return showChickletOutlines;
	}
	
	/**
	 * Use to show the line drawn around the chicklet perimeter.
	 * 
	 * @param b Pass true to show the line drawn around the perimeter of the heatmap cell.
	 */
	public void setShowOutline(boolean b) {
		showChickletOutlines = b;
	}

	/**
	 * Returns the number of pixels between y axis chicklet bands.
	 * 
	 * @return The number of pixels between y axis chicklet bands.
	 */
	public double getYGap() {
		return yGap;
	}

	/**
	 * Sets the number of pixels between y axis chicklet bands.
	 * 
	 * @param gap the number of pixels between y axis chicklet bands.
	 */
	public void setYGap(double gap) {
		this.yGap = gap;
	}
	
	public void setDisplayMode(String mode) {
		// An empty mode keeps the current outline setting. "standard" turns outlines off, "all"
		// turns them on, and any other mode turns them on only if it contains the word "Outline"
		// in any case; for example, "fill outline" turns them on.
		if(mode.length()==0){
			return;
		}
		
		if (mode.equalsIgnoreCase("standard")) {
			showChickletOutlines = false;
		} else if (mode.equalsIgnoreCase("all")) {
			showChickletOutlines = true;
		} else {
			showChickletOutlines = false;
			StringTokenizer st = new StringTokenizer(mode);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if ("Outline".equalsIgnoreCase(token)) {
					showChickletOutlines = true;
				}
			}
		}
	}

	/**
	 * Returns X bin boundaries.
	 * 
	 * @return x bin boundaries as an array of double values.
	 */
	public double[] getXBoundaries() {
		return xBinBoundaries;
	}

	/**
	 * Sets the x bin boundaries used to determine which heatmap chicklets to draw.
	 * 
	 * @param boundaries A non-decreasing vector of bin boundaries.
	 */
	public void setXBoundaries(double[] boundaries) {
		xBinBoundaries = boundaries;
	}

	/**
	 * Returns Y bin boundaries.
	 * 
	 * @return y bin boundaries as an array of double values.
	 */
	public double[] getYBoundaries() {
		return yBinBoundaries;
	}

	/**
	 * Sets the y bin boundaries used to determine which heatmap chicklets to draw.
	 * 
	 * @param boundaries A non-decreasing vector of bin boundaries.
	 */
	public void setYBoundaries(double[] boundaries) {
		yBinBoundaries = boundaries;
	}

	/**
	 * Returns the x-step.
	 * 
	 * @return the x-step.
	 */
	public double getXStep() {
		return xStep;
	}

	/**
	 * Sets the x-step.
	 * 
	 * @param step The difference between x consecutive data points or 0 if no value.
	 */
	public void setXStep(double step) {
		this.xStep = step;
	}

	/**
	 * Returns the y-step.
	 * 
	 * @return the y-step.
	 */
	public double getYStep() {
		return yStep;
	}

	/**
	 * Sets the y-step.
	 * 
	 * @param step The difference between y consecutive data points or 0 if no value.
	 */
	public void setYStep(double step) {
		this.yStep = step;
	}
	
	public LegendItem[] getLegendItems(StringVariable scVar, int attrType,
			DiscreteAttrMapper discreteAttrMapper, HashMap colorMap) {
		Vector<LegendItem> legendItems = new Vector<LegendItem>();
		// Legend items are built only for a character color variable. Without any items the result
		// is null rather than an empty array.
		if (colorVariable instanceof StringVectorVariable) {
			if (discreteAttrMapper != null && scVar != null) {
				discreteAttrMapper.variable = scVar.formattedValue;
			}
			if (scVar != null) {
				for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
					try {
						// The color is looked up by formatted value. A non-null fill color from
						// the discrete mapper at the value's first occurrence takes precedence.
						int idx = scVar.getFirstOccurringValueIndex(i);
						String value = scVar.formattedValue.getValue(idx);
						LegendItem item = new LegendItem(3,
								value);
						Color c = (Color) colorMap.get(value);
						if(discreteAttrMapper !=null){
							Color col = discreteAttrMapper.fillColor.getValue(idx);
							if(col!=null){
								c = col;
							}
						}
						item.getSymbolAttrs().setColor(c);
						if(showChickletOutlines){
							item.setSecondarySymbolAttrs(outlineAttrs);
						}
						// A missing value throws before this point, so that category is left out
						// of the legend.
						legendItems.add(item);
					} catch (MissingValueException e) {
					}
				}
			}
		}
		if (legendItems.size() > 0) {
			return legendItems.toArray(new LegendItem[legendItems
					.size()]);
		}
		return null;
	}
	/**
	 * Used only when the x axis maps strings through a StringToNumberMapper.
	 */
	public void setDiscreteChickletXWidth(double discreteChickletXWidth) {
		this.discreteChickletXWidth = discreteChickletXWidth;
	}

	public void setDiscreteChickletYWidth(double discreteChickletYWidth) {
		this.discreteChickletYWidth = discreteChickletYWidth;
	}

	public Color getMissingColor() {
		return missingColor;
	}

	public void setMissingColor(Color missingColor) {
		this.missingColor = missingColor;
	}

	public double getXBinSize() {
		return xBinSize;
	}

	/**
	 * Becomes the x step only when it is positive and set before setXVariable.
	 */
	public void setXBinSize(double xBinSize) {
		this.xBinSize = xBinSize;
	}
	
	public double getYBinSize() {
		return yBinSize;
	}

	/**
	 * Becomes the y step only when it is positive and set before setYVariable.
	 */
	public void setYBinSize(double yBinSize) {
		this.yBinSize = yBinSize;
	}
	
}
