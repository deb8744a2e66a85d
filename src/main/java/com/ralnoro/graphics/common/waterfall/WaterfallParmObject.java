package com.ralnoro.graphics.common.waterfall;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.Accumulator;
import com.ralnoro.graphics.util.gtk.BooleanVector;
import com.ralnoro.graphics.util.gtk.Calculator;
import com.ralnoro.graphics.util.gtk.ColorMap;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMapper;
import com.ralnoro.graphics.util.gtk.Element;
import com.ralnoro.graphics.util.gtk.GTKFormat;
import com.ralnoro.graphics.util.gtk.IntegerVector;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMap;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVector;
import com.ralnoro.graphics.util.gtk.Probe;
import com.ralnoro.graphics.util.gtk.StringProperty;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToColorMapper;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMapper;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.TextStyle;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.Bar;
import com.ralnoro.graphics.util.gtk.gl.LineSegment;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.RasterLabel;
import com.ralnoro.graphics.util.gtk.gl.SelectResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/* Gets and sets the definition of the state of a waterfall chart
 */
public class WaterfallParmObject {

	protected Channel channel;
	protected NetworkRoot root;

	// required elements for the network
	protected Bar transactionBar;
	protected Bar initialBar;
	protected Bar finalBar;
	protected RasterLabel barLabel;

	// variables connected to the input variables
	protected Variable categoryVariable;
	protected Variable responseVariable;
	protected Variable colorVariable;
	protected Variable dataLabelVariable;

	// intermediate objects contained in the network
	protected StringToNumericMapper categoryMapper;

	protected ContinuousRangeToNumericMapper startValueMapper;
	protected ContinuousRangeToNumericMapper endValueMapper;

	protected ColorMapper colorMapper;

	private Accumulator cumulativeResponse;
	private Calculator computedEndValue;
	private Calculator computedStartValue;

	private BooleanVector isCategorySelected;

	// state
	protected boolean reconnectRequired = false;
	protected DataRange categoryRange;
	protected DataRange responseRange;
	protected DataRange colorRange;
	protected int totalNumberOfCategories;
	protected double barThicknessAsPercentage;
	protected double barThicknessRelative;

	protected Image barSkin; // skin image to overlay on bars
	protected int skinType; // skin image type
	protected boolean displayBarLabels;
	protected boolean showBarLabels;
	protected boolean showTrendLine;
	protected boolean showBarEdge;
	protected boolean showBarFill;
	protected boolean showInitialBar;
	protected boolean showFillColor;
	protected boolean showFinalBar;

	// a horizontal line which is used to reference the starting point of negative bars
	protected double baselineIntercept;
	protected int trendlineType;
	public static final int TREND_TO_END = 1;
	public static final int TREND_TO_START = 0;

	// style objects.
	protected FillAttrs transactionBarFillAttrs = null;
	protected FillAttrs initialBarFillAttrs = null;
	protected FillAttrs finalBarFillAttrs = null;
	protected LineAttrs barOutlineAttrs = null;
	protected LineAttrs trendlineAttrs = null;
	protected TextStyle barLabelStyle;  // style for label for statistic
	protected TextStyle dataLabelStyle;  // style for label from the data label variable

	protected double initialBarValue;
	protected double finalBarValue;
	protected String initialBarTickmarkLabel;
	protected String finalBarTickmarkLabel;

	// Bar color policy constants
	private static final int BAR_COLOR_POLICY_DEFAULT = 0;
	public static final int BAR_COLOR_POLICY_CHART = 1;
	public static final int BAR_COLOR_POLICY_DISCRETE = 2;
	public static final int BAR_COLOR_POLICY_CONTINUOUS = 3;
	public static final int BAR_COLOR_POLICY_DISCRETE_GRADIENT = 4;
	public static final int BAR_COLOR_POLICY_CONTINUOUS_GRADIENT = 5;

	private int barColorPolicy = BAR_COLOR_POLICY_DEFAULT;
	private String colorModel = null;

	public WaterfallParmObject() {

		showBarLabels = false;
		showTrendLine = true; // default to true
		showBarEdge = true;
		showBarFill = true;
		showFillColor = true;
		showInitialBar = false;
		showFinalBar = true;
		// No data label variable exists yet, so label display simply follows showBarLabels.
		displayBarLabels = showBarLabels;
		baselineIntercept = 0.0;
		barThicknessAsPercentage = 0.85;
		totalNumberOfCategories = 0;
		barLabelStyle = new TextStyle();
		barLabelStyle.setColor(Color.BLUE);
		dataLabelStyle = new TextStyle();
		dataLabelStyle.setColor(Color.MAGENTA);

		initialBarValue = 0.0;
		finalBarValue = 0.0;   // current sum range (+/-) on vertical axis
		initialBarTickmarkLabel = "Initial";  // tick mark label
		initialBarFillAttrs = new FillAttrs();
		initialBarFillAttrs.setColor(Color.GRAY);
		initialBarFillAttrs.setTransparency(0.0);

		transactionBarFillAttrs = new FillAttrs();
		transactionBarFillAttrs.setColor(Color.BLUE);
		transactionBarFillAttrs.setTransparency(0.0);

		finalBarTickmarkLabel = "Final";
		finalBarFillAttrs = new FillAttrs();
		finalBarFillAttrs.setColor(Color.GRAY);
		finalBarFillAttrs.setTransparency(0.0);

		barOutlineAttrs = new LineAttrs();
		barOutlineAttrs.setColor(Color.black);
		barOutlineAttrs.setWidth(1);

		trendlineAttrs = new LineAttrs();
		trendlineAttrs.setColor(Color.GREEN);
		trendlineAttrs.setPatternName("Solid");
		trendlineAttrs.setWidth(1);
		trendlineType = TREND_TO_START; 
	}

	/* Configures display of waterfall parts
	 * @param mode a space separated list of tokens
	 *  (FinalBar TrendLines Fill Outline). An empty string changes nothing,
	 *  "standard" equals "FinalBar Fill Outline"
	 *  "all" equals "FinalBar TrendLines Fill Outline"
	 */
	public void setDisplayMode(String mode) {
		// Custom token lists start from everything off, so "Fill" alone hides the outline, trend
		// line and final bar. Unknown tokens are ignored, matching is case-insensitive, and
		// showInitialBar is never changed here.
		if (mode.length() == 0) {
			return;
		} else if (mode.equalsIgnoreCase("standard")) {
			showFinalBar = true;
			showTrendLine = false;
			showBarEdge = true;
			showBarFill = true;
		} else if (mode.equalsIgnoreCase("all")) {
			showFinalBar = true;
			showTrendLine = true;
			showBarEdge = true;
			showBarFill = true;
		} else {
			showFinalBar = false;
			showTrendLine = false;
			showBarEdge = false;
			showBarFill = false;

			StringTokenizer st = new StringTokenizer(mode);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();

				if ("Fill".equalsIgnoreCase(token)) {
					showBarFill = true;
				} else if ("Outline".equalsIgnoreCase(token)) {
					showBarEdge = true;
				} else if ("TrendLines".equalsIgnoreCase(token)) {
					showTrendLine = true;
				} else if ("FinalBar".equalsIgnoreCase(token)) {
					showFinalBar = true;
				}
			}
		}
	}

	public Font getBarLabelFont() {
		return barLabelStyle.getFont();
	}

	public void setBarLabelFont(Font font) {
		barLabelStyle.setFont(font);
	}

	public Color getBarLabelColor() {
		return barLabelStyle.getColor();
	}

	public void setBarLabelColor(Color color) {
		barLabelStyle.setColor(color);
	}

	public Image getBarSkin() {
		return barSkin;
	}

	public void setBarSkin(Image barSkin) {
		this.barSkin = barSkin;
	}

	public void setSkinType(int t) {
		skinType = t;
	}

	public Color getBarEdgeColor() {
		return barOutlineAttrs.getColor();
	}

	public void setBarEdgeColor(Color barEdgeColor) {
		barOutlineAttrs.setColor(barEdgeColor);
	}

	public int getBarEdgeWidth() {
		return barOutlineAttrs.getWidth();
	}

	public void setBarEdgeWidth(int barEdgeWidth) {
		barOutlineAttrs.setWidth(barEdgeWidth);
	}

	public double getBarThicknessAsPercentage() {
		return barThicknessAsPercentage;
	}

	public void setBarThicknessAsPercentage(double barThicknessAsPercentage) {
		this.barThicknessAsPercentage = barThicknessAsPercentage;
	}

	public double getTransactionBarTransparency() {
		return transactionBarFillAttrs.getTransparency();
	}

	public void setTransactionBarTransparency(double transparency) {
		transactionBarFillAttrs.setTransparency(transparency);
	}

	public boolean isShowBarLabels() {
		return showBarLabels;
	}

	public void setShowBarLabels(boolean showBarLabels) {
		this.showBarLabels = showBarLabels;
		checkDisplayLabels();
	}

	public boolean isShowTrendLine() {
		return showTrendLine;
	}

	public void setShowTrendLine(boolean showTrendLine) {
		this.showTrendLine = showTrendLine;
	}

	public boolean isShowInitialBar() {
		return showInitialBar;
	}

	public void setShowInitialBar(boolean showInitialBar) {
		this.showInitialBar = showInitialBar;
	}

	public boolean isShowFinalBar() {
		return showFinalBar;
	}

	public void setShowFinalBar(boolean showFinalBar) {
		this.showFinalBar = showFinalBar;
	}

	public double getBaselineIntercept() {
		return baselineIntercept;
	}

	public void setBaselineIntercept(double baselineIntercept) {
		this.baselineIntercept = baselineIntercept;
	}

	public int getTrendlineType() {
		return trendlineType;
	}

	public void setTrendlineType(int trendlineType) {
		this.trendlineType = trendlineType; //(TREND_TO_END, TREND_TO_START)
	}

	public double getInitialBarValue() {
		return initialBarValue;
	}

	public double getFinalBarValue() {
		return finalBarValue;
	}

	public void setInitialBarValue(double initialBarValue) {
		this.initialBarValue = initialBarValue;
		// Any non-NaN value turns the initial bar on. NaN leaves the flag as it was, and this
		// setter never turns the bar off.
		if (!Double.isNaN(initialBarValue)) {
			showInitialBar = true;
		}
	}

	public Color getInitialBarColor() {
		return initialBarFillAttrs.getColor();
	}

	public void setInitialBarColor(Color initialBarColor) {
		initialBarFillAttrs.setColor(initialBarColor);
	}

	public double getInitialBarTransparency() {
		return initialBarFillAttrs.getTransparency();
	}

	public void setInitialBarTransparency(double initialBarTransparency) {
		initialBarFillAttrs.setTransparency(initialBarTransparency);
	}

	public String getInitialBarTickmarkLabel() {
		return initialBarTickmarkLabel;
	}

	public void setInitialBarTickmarkLabel(String initialBarTickmarkLabel) {
		this.initialBarTickmarkLabel = initialBarTickmarkLabel;
	}

	public Color getFinalBarColor() {
		return finalBarFillAttrs.getColor();
	}

	public void setFinalBarColor(Color finalBarColor) {
		finalBarFillAttrs.setColor(finalBarColor);
	}

	public double getFinalBarTransparency() {
		return finalBarFillAttrs.getTransparency();
	}

	public void setFinalBarTransparency(double finalBarTransparency) {
		finalBarFillAttrs.setTransparency(finalBarTransparency);
	}

	public String getFinalBarTickmarkLabel() {
		return finalBarTickmarkLabel;
	}

	public void setFinalBarTickmarkLabel(String finalBarTickmarkLabel) {
		this.finalBarTickmarkLabel = finalBarTickmarkLabel;
	}

	public TextStyle getBarLabelStyle() {
		return barLabelStyle;
	}

	public void setBarLabelStyle(TextStyle barLabelStyle) {
		this.barLabelStyle = barLabelStyle;
	}

	public FillAttrs getTransactionBarFillAttrs() {
		return transactionBarFillAttrs;
	}

	public void setTransactionBarFillAttrs(FillAttrs transactionBarFillAttrs) {
		this.transactionBarFillAttrs = transactionBarFillAttrs;
	}

	public FillAttrs getInitialBarFillAttrs() {
		return initialBarFillAttrs;
	}

	public void setInitialBarFillAttrs(FillAttrs initialBarFillAttrs) {
		this.initialBarFillAttrs = initialBarFillAttrs;
	}

	public FillAttrs getFinalBarFillAttrs() {
		return finalBarFillAttrs;
	}

	public void setFinalBarFillAttrs(FillAttrs finalBarFillAttrs) {
		this.finalBarFillAttrs = finalBarFillAttrs;
	}

	public LineAttrs getBarOutlineAttrs() {
		return barOutlineAttrs;
	}

	public void setBarOutlineAttrs(LineAttrs barOutlineAttrs) {
		this.barOutlineAttrs = barOutlineAttrs;
	}

	public LineAttrs getTrendlineAttrs() {
		return trendlineAttrs;
	}

	public void setTrendlineAttrs(LineAttrs trendlineAttrs) {
		this.trendlineAttrs = trendlineAttrs;
	}

	protected void initInitialBar() {
		initialBar = new Bar();
		initialBar.setTwoD(true);
		initialBar.selectEnabled.setValue(true);
		initialBar.selectDetailEnabled.setValue(true);
		initialBar.verticalOn.setValue(true);
		initialBar.fillOn.setValue(showFillColor);
		initialBar.color1.setValue(adjustTransparency(initialBarFillAttrs.getColor(), initialBarFillAttrs.getTransparency()));
		initialBar.edgeOn.setValue(showBarEdge);
		// This overrides the showFillColor value set above, so showBarFill decides the fill.
		initialBar.fillOn.setValue(showBarFill);
		initialBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		initialBar.edgeColor.setValue(barOutlineAttrs.getColor());
		initialBar.trendLineColor.setValue(trendlineAttrs.getColor());    
		if (barSkin != null) {
			initialBar.setSkin(barSkin);
		}
		initialBar.setSkinType(skinType);
	}

	protected void initTransactionBar() {
		transactionBar = new Bar();
		transactionBar.setTwoD(true);
		transactionBar.selectEnabled.setValue(true);
		transactionBar.selectDetailEnabled.setValue(true);
		transactionBar.verticalOn.setValue(true);
		transactionBar.fillOn.setValue(showFillColor);

		transactionBar.trendLineOn.setValue(showTrendLine); // default to true
		transactionBar.trendLineType.setValue(trendlineType); // default to TREND_TO_START
		// The trend line starts from the initial bar only when both the trend line and the initial
		// bar are shown.
		transactionBar.trendLineInitialOn.setValue(showTrendLine && showInitialBar);
		transactionBar.trendLineColor.setValue(trendlineAttrs.getColor());

		transactionBar.edgeOn.setValue(showBarEdge);
		transactionBar.fillOn.setValue(showBarFill);
		transactionBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		transactionBar.edgeColor.setValue(barOutlineAttrs.getColor());
		if (barSkin != null) {
			transactionBar.setSkin(barSkin);
		}
		transactionBar.setSkinType(skinType);
	}

	protected void initFinalBar() {
		finalBar = new Bar();
		finalBar.setTwoD(true);
		finalBar.selectEnabled.setValue(true);
		finalBar.selectDetailEnabled.setValue(true);
		finalBar.verticalOn.setValue(true);
		finalBar.fillOn.setValue(showFillColor);
		finalBar.color1.setValue(adjustTransparency(finalBarFillAttrs.getColor(), finalBarFillAttrs.getTransparency()));

		finalBar.trendLineOn.setValue(showTrendLine);
		finalBar.trendLineInitialOn.setValue(showTrendLine);
		finalBar.trendLineColor.setValue(trendlineAttrs.getColor());
		finalBar.trendLineType.setValue(TREND_TO_END); // final bar always trends to end

		finalBar.edgeOn.setValue(showBarEdge);
		finalBar.fillOn.setValue(showBarFill);
		finalBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		finalBar.edgeColor.setValue(barOutlineAttrs.getColor());
		if (barSkin != null) {
			finalBar.setSkin(barSkin);
		}
		finalBar.setSkinType(skinType);
	}

	public void draw() {
		if (!allRequiredVariablesAreValid()) {
			return;
		}

		// GL state changes are bracketed by push and pop, so the caller's state is restored
		// afterwards.
		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);
		root.draw(root.getChannel(), false);
		channel.glPopAttrib();
	}

	/**
	 * incremental selection
	 */
	public void select() {
		if (root == null || !allRequiredVariablesAreValid()) {
			return;
		}

		root.draw(root.getChannel(), true);
	}

	/**
	 * return full selection
	 */
	public Vector getSelected(Rectangle r) {
		if (!allRequiredVariablesAreValid()) {
			return null;
		}

		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);

		Vector selectedObservations = root.select(r.x, r.y, r.width, r.height, true, true);

		// When nothing is hit, the initial and final highlights are cleared. Each is cleared only
		// if that bar is shown.
		if (selectedObservations.size() == 0) {
			if (showInitialBar) {
				initialBar.highlightOn.setValue(false);
			}
			if (showFinalBar) {
				finalBar.highlightOn.setValue(false);
			}
		}

		// remove all items which do not match transactionBar
		for (int i = selectedObservations.size() - 1; i >= 0; i--) {
			Element selectedElement = ((SelectResult) selectedObservations.get(i)).getElement();
			if (!selectedElement.equals(transactionBar)) {
				if (selectedElement.equals(initialBar)) {
					initialBar.highlightOn.setValue(true);
				} else if (selectedElement.equals(finalBar)) {
					finalBar.highlightOn.setValue(true);
				}
				selectedObservations.remove(i);
			}
		}

		channel.glPopAttrib();

		return selectedObservations;
	}

	/**
	 * Support for selection by brush. Provides array of indexes to be selected.
	 */
	public void setSelected(int[] selectedObservationsArray) {
		// Every entry is cleared first, so a null or empty array clears the selection. Indexes at
		// or beyond the capacity are ignored.
		for (int i = isCategorySelected.capacity() - 1; i >= 0; i--) {
			isCategorySelected.setValueAt(false, i);
		}
		if (selectedObservationsArray != null && selectedObservationsArray.length > 0) {
			int numberOfSelectableCategories = isCategorySelected.capacity();
			for (int i = selectedObservationsArray.length - 1; i >= 0; i--) {
				if (selectedObservationsArray[i] < numberOfSelectableCategories) {
					isCategorySelected.setValueAt(true, selectedObservationsArray[i]);
				}
			}
		}
	}

	/**
	 * Rollovers support. Returns set of String comprising the following fields.
	 * <ol>
	 *   <li>Column name for category axis</li>
	 *   <li>The actual category variable value for this particular observation (or "Initial" or "Final")</li>
	 *   <li>Column name for response variable</li>
	 *   <li>The actual response variable value for this particular observation (or actual bar value for "Initial" or "Final")</li>
	 * </ol>
	 *
	 * @param x x-coordinate of point
	 * @param y y-coordinate of point
	 * @return descriptive tip text for rollover
	 *
	 */
	public String getTipText(int x, int y) {
		Rectangle r = new Rectangle(x, y, 1, 1);
		Vector selectResults = getSelected(r);
		if (selectResults == null || selectResults.size() == 0) {
			return null;
		}

		SelectResult result = (SelectResult) selectResults.elementAt(0);
		Element selectedBar = result.getElement();
		int observationIndex = result.getValueIndex();

		if (observationIndex < 0 || observationIndex > categoryVariable.getValueCount()) {
			return null; // invalid index value but should never happen
		}

		StringBuffer sb = new StringBuffer();

		// Bars are matched by identity. The initial value is shown relative to the baseline; for
		// example, initial 10 and baseline 2 show 8.
		if (selectedBar == initialBar) {
			sb.append("\n");
			sb.append(categoryVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(initialBarTickmarkLabel);
			sb.append("\n");
			sb.append(responseVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(initialBarValue - baselineIntercept);
		} else if (selectedBar == finalBar) {
			sb.append("\n");
			sb.append(categoryVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(finalBarTickmarkLabel);
			sb.append("\n");
			sb.append(responseVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(finalBarValue - baselineIntercept);
		} else {
			sb.append("\n");
			sb.append(categoryVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(Variable.getValue(categoryVariable, observationIndex, true));
			sb.append("\n");
			sb.append(responseVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(Variable.getValue(responseVariable, observationIndex, true));
		}

		return sb.toString();
	}

	/**
	 * Returns the current calculated range for the specified dimension.
	 * In this chart there are typically three dimensions.
	 * @param dimension 1 for category, 2 for response, 4 for color
	 */
	public DataRange getDataRange(byte dimension) {
		switch (dimension) {
			case 1:
				return categoryRange;
			case 2:
				return responseRange;
			case 4:
				return colorRange;
			default:
				return null;
		}
	}

	/**
	 * Count up # of unique categories so bars of an appropriate width can be generated
	 */
	protected void computeTotalNumberOfCategories() {
		// Example: 5 unique categories plus the initial and final bars gives 7 slots. Bar width
		// and margins are divided by this count.
		totalNumberOfCategories = categoryVariable == null ? 0 : categoryVariable.getUniqueValueCount();
		if (showInitialBar) {
			totalNumberOfCategories++;
		}
		if (showFinalBar) {
			totalNumberOfCategories++;
		}
	}

	/**
	 * category is a discrete range.
	 * <b> side-effect</b> count the number of categories
	 */
	protected void computeCategoryRange() {
		DataRange newRange = null;
		DataRange oldRange = categoryRange;

		computeTotalNumberOfCategories();

		if (categoryVariable != null) {
			// nothing to range over; keep the previous range
			if (categoryVariable.getUniqueValueCount() == 0) {
				return;
			}

			int numberOfUniqueValues = categoryVariable.getUniqueValueCount();
			// Slot layout: the initial label goes at 0, categories are shifted by one when the
			// initial bar is shown, and the final label goes last. Example: initial and final
			// shown with 3 unique values gives [Initial, c0, c1, c2, Final].
			Object[] values = new Object[totalNumberOfCategories];
			if (showInitialBar) {
				values[0] = initialBarTickmarkLabel;
			}

			for (int i = numberOfUniqueValues - 1; i >= 0; i--) {
				try {
					values[i + (showInitialBar ? 1 : 0)] = categoryVariable.formattedUniqueValue.getValue(i);
				} catch (MissingValueException e) {
					e.printStackTrace();
				}
			}
			if (showFinalBar) {
				values[totalNumberOfCategories - 1] = finalBarTickmarkLabel;
			}

			newRange = new DiscreteRange(values);
			newRange.setLabel(categoryVariable.getLabel());
		}

		// The previous instance is kept when the contents are equal, so the field changes identity
		// only when the range really changes.
		if (newRange != null && newRange.equals(oldRange)) {
			newRange = oldRange;
		}

		categoryRange = newRange;
	}

	/**
	 * computeResponseRange: sets final bar value
	 */
	protected void computeResponseRange() {
		DataRange newRange = null;
		DataRange oldRange = responseRange;

		if (responseVariable == null) {
			;
		} else if (responseVariable.getValueCount() == 0) {
			// nothing to range over; keep the previous range
			return;
		} else {

			if (responseVariable instanceof NumericVariable) {
				NumericVariable nv = (NumericVariable) responseVariable;

				// The range must span the baseline, the initial value and every running total.
				// Example: initial 10, baseline 0 and values 5, -20, 3 give totals 15, -5, -2, so
				// the range is [-5, 15] and finalBarValue is -2. A missing value leaves the total
				// unchanged.
				final double relativeMin = Math.min(initialBarValue, baselineIntercept);
				final double relativeMax = Math.max(initialBarValue, baselineIntercept);

				double responseTotal = initialBarValue;
				double relativeResponseMin = relativeMin;
				double relativeResponseMax = relativeMax;

				final int numberOfValues = nv.getValueCount();
				for (int i = 0; i < numberOfValues; i++) {
					try {
						responseTotal += nv.value.getValue(i);
						// A running total can extend only one side at a time, so else-if is
						// enough.
						if (responseTotal < relativeResponseMin) {
							relativeResponseMin = responseTotal;
						} else if (responseTotal > relativeResponseMax) {
							relativeResponseMax = responseTotal;
						}
					} catch (MissingValueException e) {
						; // missing values are skipped
					}
				}
				finalBarValue = responseTotal;
				newRange = new ContinuousRange(relativeResponseMin, relativeResponseMax);
			}
		}
		if (newRange != null && newRange.equals(oldRange)) {
			newRange = oldRange;
		}
		if (newRange != null) {
			newRange.setLabel(responseVariable.getLabel());
		}
		responseRange = newRange;
	}

	/**
	 * the values of this variable are never used, only range is used
	 * <br> side-effect set assignment of colorVariable for mapping
	 */
	protected void computeColorRange() {
		DataRange newRange = null;

		if (!(responseVariable instanceof NumericVariable)) {
			;
		} else if (responseVariable.getValueCount() == 0) {
			// nothing to range over; keep the previous range
			return;
		} else {
			NumericVariable rv = (NumericVariable) responseVariable;

			// Each observation is classed by sign: zero counts as Positive, and a missing value is
			// Missing. The range always lists all three classes in this order.
			if (getBarColorPolicy() == BAR_COLOR_POLICY_CHART || getBarColorPolicy() == BAR_COLOR_POLICY_DISCRETE || getBarColorPolicy() == BAR_COLOR_POLICY_DISCRETE_GRADIENT) {
				StringVector cv = new StringVector();
				int n = responseVariable.getValueCount();
				for (int i = 0; i < n; i++) {
					try {
						if (rv.value.getValue(i) >= 0.0) {
							cv.addValue("Positive");
						} else {
							cv.addValue("Negative");
						}
					} catch (MissingValueException e) {
						cv.addValue("Missing");
					}
				}

				StringVectorVariable svv = new StringVectorVariable();
				svv.connectFrom(cv);

				colorVariable = svv;
				newRange = new DiscreteRange(new Object[]{"Positive", "Negative", "Missing"});
			} else if (getBarColorPolicy() == BAR_COLOR_POLICY_CONTINUOUS || getBarColorPolicy() == BAR_COLOR_POLICY_CONTINUOUS_GRADIENT) {
				NumericVariable nv = new NumericVariable();
				nv.connectFrom(rv);
				colorVariable = nv;
				// The continuous color range is the response's own min and max.
				newRange = new ContinuousRange(rv.getMin(), rv.getMax());
			}
		}

		colorRange = newRange;
	}

	public Insets getPreferredInnerMargin() {
		if (categoryVariable == null || responseVariable == null) {
			return null;
		}

		int t = 5;
		int b = t; // base margin before room for labels is added
		int l; // left and right will be identical. This will be the greater value between the two
		int r;

		// determine width needed by bars themselves
		// depending upon data this may force more margins between first and last bars. Otherwise would be half-width of bar thickness.
		int componentBasedWidth = (int) Math.rint(channel.getComponent().getWidth() / totalNumberOfCategories); 

		// determine width of bars as determined by the category mapper
		int mapperBasedWidth = (categoryMapper == null ? 0 : (int) Math.rint((categoryMapper.getOutputMax() - categoryMapper.getOutputMin()) / totalNumberOfCategories));

		// leave one full bar width of padding between first and last bars
		l = Math.max(componentBasedWidth, mapperBasedWidth) / 2;
		r = l;

		// Label room is added at the top when the response range reaches the baseline or above,
		// and at the bottom when it reaches the baseline or below. This requires responseRange to
		// be a ContinuousRange.
		if (displayBarLabels) {
			double requiredBarLabelHeight = Math.max(dataLabelStyle.getFont().getSize(), barLabelStyle.getFont().getSize());

			ContinuousRange continuousResponseRange = ((ContinuousRange) responseRange);
			if (continuousResponseRange.getMin() <= baselineIntercept) {
				b += (int) requiredBarLabelHeight;
			}
			if (continuousResponseRange.getMax() >= baselineIntercept) {
				t += (int) requiredBarLabelHeight;
			}
		}

		return new Insets(t, l, b, r);
	}

	public void setDataRegionBounds(Rectangle bounds) {
		channel.getComponent().setBounds(bounds);
	}

	public void setChannel(Channel aChannel) {
		// A null channel is ignored, and the existing channel and network stay in place.
		if (aChannel == null) {
			return;
		}

		channel = aChannel;
		// Every new channel gets a fresh network root. Elements of the previous root are not
		// carried over.
		createNetwork();
	}

	public Channel getChannel() {
		return channel;
	}

	protected void createNetwork() {
		root = new NetworkRoot(channel);
	}

	public Variable getCatetoryVariable() {
		return categoryVariable;
	}

	/**
	 * Sets the category variable and resets the selection state for its observations.
	 */
	public void setCategoryVariable(Variable variable) {
		// A null variable is ignored and keeps the current one.
		if (variable == null) {
			return;
		}
		categoryVariable = variable;
		// The vector gets one false entry per observation.
		isCategorySelected = new BooleanVector(categoryVariable.getValueCount());
		for (int i = isCategorySelected.capacity() - 1; i >= 0; i--) {
			isCategorySelected.addValue(false);
		}

		reconnectRequired = true;

		computeCategoryRange();
	}

	public Variable getResponseVariable() {
		return responseVariable;
	}

	/**
	 * should have the same number of observation as categoryVariable
	 */
	public void setResponseVariable(Variable variable) {
		if (variable == null) {
			return;
		}

		responseVariable = variable;
		reconnectRequired = true;
		// The color range is derived from the response, so it is recomputed with it.
		computeResponseRange();
		computeColorRange();
	}

	public boolean isReconnectRequired() {
		return reconnectRequired;
	}

	/**
	 * Drawing, selection and connecting all require a channel, a network root, and connected
	 * category, response and color variables.
	 */
	public boolean allRequiredVariablesAreValid() {
		if (root == null || channel == null) {
			return false;
		}

		if (categoryVariable == null || responseVariable == null || colorVariable == null) {
			return false;
		} else if (!(categoryVariable.isConnected() && responseVariable.isConnected() && colorVariable.isConnected())) {
			return false;
		}

		return true;
	}

	public boolean connectNetwork(
			StringToNumericMap categorymap,
			ContinuousRangeToNumericMap responsemap,
			ColorMap colormap,
			Probe probe,
			Probe initBarProbe,
			Probe finalBarProbe) {

		if (!allRequiredVariablesAreValid()) {
			return false;
		}

		// The bars, label and baseline are removed and then added back below, so each reconnect
		// starts from the current instances and draws one baseline.
		root.removeAllElements();

		// Order matters. connectCategoryMappers rebuilds transactionBar (and the initial and final
		// bars), and the response and color mappers connect into that new instance. The baseline
		// below also needs startValueMapper, which connectResponseMappers creates.
		boolean rc = connectCategoryMappers(categorymap);
		rc &= connectResponseMappers(responsemap);
		rc &= connectColorMappers(colormap);

		LineSegment baseLine = new LineSegment();
		root.addElement(baseLine);
		// The baseline spans the x limits from setXLimits, so those must be set before connecting.
		baseLine.beginX.setValue(this.lowerLimit);
		baseLine.beginY.setValue(startValueMapper.getValue(baselineIntercept));
		baseLine.endX.setValue(this.upperLimit);
		baseLine.endY.setValue(startValueMapper.getValue(baselineIntercept));
		baseLine.color.setValue(Color.black);
		baseLine.lineWidth.setValue(1.0);


		if (showInitialBar) {
			initialBar.setUserData(initBarProbe);
		}

		transactionBar.setUserData(probe);
		if (showFinalBar) {
			finalBar.setUserData(finalBarProbe);
		}

		if (showInitialBar) {
			root.addElement(initialBar);
		}
		root.addElement(transactionBar);
		if (showFinalBar) {
			root.addElement(finalBar);
		}

		checkDisplayLabels();
		if (displayBarLabels) {
			rc &= connectBarLabelMappers();
			root.addElement(barLabel);
		}

		// A failed mapper leaves reconnectRequired set, so the caller can retry.
		reconnectRequired = !rc;
		return rc;
	}

	/**
	 * return true unless the map is missing or the last category value is missing
	 * <br> side-effect: assign categoryMapper and bar position attributes
	 */
	protected boolean connectCategoryMappers(StringToNumericMap categorymap) {
		if (categorymap == null) {
			return false;
		}

		if (categoryMapper == null) {
			categoryMapper = new StringToNumericMapper();
		}
		// Disconnecting first means the mapper follows only the current category variable.
		categoryMapper.input.disconnect();
		categoryMapper.input.connectFrom(categoryVariable.formattedValue);
		categoryMapper.setMap(categorymap);

		// set category rectangle position attributes; common to initial, transaction, and final bars
		computeBarThickness(categorymap);

		// This replaces transactionBar with a fresh instance, so its connections must follow this
		// call.
		initTransactionBar();

		transactionBar.position.connectFrom(categoryMapper);
		transactionBar.thickness.setValue(barThicknessRelative);
		transactionBar.highlightOn.connectFrom(isCategorySelected);

		if (showInitialBar) {
			initInitialBar();
			// The initial bar sits at the low end of the map's output, and the final bar sits at
			// the high end (see finalBar.position below).
			initialBar.position.setValue(categorymap.getOutputMin());
			initialBar.thickness.setValue(barThicknessRelative);
			// The initial trend line starts half a bar thickness past the initial bar's position.
			transactionBar.trendLineInitialX.setValue(initialBar.position.getValue() + (barThicknessRelative / 2.0));
		}

		if (showFinalBar) {
			initFinalBar();
			finalBar.position.setValue(categorymap.getOutputMax());
			finalBar.thickness.setValue(barThicknessRelative);

			try {
				// The final trend line starts half a bar thickness past the mapped position of the
				// last observation's category. A missing last value makes the whole category
				// connection fail.
				finalBar.trendLineInitialX.setValue(categoryMapper.getValue(Variable.getValue(categoryVariable, categoryVariable.getValueCount() - 1, true)) + (barThicknessRelative / 2.0));
			} catch (MissingValueException e) {
				e.printStackTrace();
				return false;
			}
		}

		return true; // at this point
	}

	/**
	 * Set y-values for Bar bodies. Each transaction bar starts at the
	 * cumulative response before its observation and ends after it.
	 *
	 * <br> side-effect: assign startValueMapper and endValueMapper attributes
	 *
	 * @param responsemap map from response values to positions
	 */
	protected boolean connectResponseMappers(ContinuousRangeToNumericMap responsemap) {
		if (responsemap == null) {
			return false;
		}

		if (cumulativeResponse == null) {
			cumulativeResponse = new Accumulator();
			cumulativeResponse.setPostAccumulate(true);
			// The start value is only set when the accumulator is first created. A later
			// setInitialBarValue does not reach it through this method.
			cumulativeResponse.setStartValue(initialBarValue);
		}

		cumulativeResponse.input.disconnect();
		cumulativeResponse.input.connectFrom(((NumericVariable) responseVariable).value);

		// Both calculators are created together under this single null check, so they must stay
		// non-null as a pair.
		if (computedEndValue == null) {
			computedStartValue = new Calculator("inA");
			// The start value is the running total and the end value is the running total plus the
			// observation. Example: a running total of 15 and an observation of -20 give a bar
			// from 15 down to -5.
			computedEndValue = new Calculator("inA + inB"); //previous+observation
		}
		computedStartValue.inA.connectFrom(cumulativeResponse);
		computedEndValue.inA.connectFrom(cumulativeResponse);
		computedEndValue.inB.connectFrom(((NumericVariable) responseVariable).value);

		if (startValueMapper == null) {
			startValueMapper = new ContinuousRangeToNumericMapper();
		}
		startValueMapper.input.disconnect();
		startValueMapper.input.connectFrom(computedStartValue);
		startValueMapper.setMap(responsemap);

		if (endValueMapper == null) {
			endValueMapper = new ContinuousRangeToNumericMapper();
		}
		endValueMapper.input.disconnect();
		endValueMapper.input.connectFrom(computedEndValue);
		endValueMapper.setMap(responsemap);

		transactionBar.startValue.connectFrom(startValueMapper);
		transactionBar.endValue.connectFrom(endValueMapper);

		if (showInitialBar) {
			// The initial bar spans from the baseline to the initial value in mapped units.
			initialBar.startValue.setValue(startValueMapper.getValue(baselineIntercept));
			initialBar.endValue.setValue(startValueMapper.getValue(initialBarValue));

			transactionBar.trendLineInitialY.setValue(startValueMapper.getValue(initialBarValue));
		}

		if (showFinalBar) {
			// The final bar runs from the baseline to initial plus the sum of all responses.
			// Example: initial 10 and sum -12 give an end of -2. trendLineInitialY is set first
			// because endValue is read back from it.
			finalBar.trendLineInitialY.setValue(startValueMapper.getValue(((NumericVariable) responseVariable).getSum() + initialBarValue)); // (endValue of last response)
			finalBar.startValue.setValue(startValueMapper.getValue(baselineIntercept));
			finalBar.endValue.setValue(finalBar.trendLineInitialY.getValue());
		}

		return true; // at this point
	}

	/**
	 * Set bar labels
	 * <br> side-effect: assign barLabel attribute
	 */
	protected boolean connectBarLabelMappers() {
		if (responseVariable == null || categoryVariable == null || categoryMapper == null) {
			return false;
		}

		GTKFormat responseLabelFormat = responseVariable.getFormat();
		int responseCount = responseVariable.getValueCount();

		NumericVector responseValues = new NumericVector();  // values shown in the labels
		StringVector labelValues = new StringVector(); // formatted values for label text
		double extraPadding = 0.0; // space between bar end and label

		// assemblage of pieces
		NumericVector offset = new NumericVector(); // space between bar-end and start of text
		// These vectors run in parallel: entry k of allEndValues, computedCategoryPositions,
		// labelValues, offset and justificationStyle describes the same label. Every add must
		// follow the same order in each vector.
		NumericVector allEndValues = new NumericVector();// all end values: from negative to positive 
		NumericVector computedCategoryPositions = new NumericVector();

		TextStyle labelStyle = null;

		if (showInitialBar && showBarLabels) {
			allEndValues.addValue(initialBar.endValue.getValue()); // all bar ending values
			computedCategoryPositions.addValue(initialBar.position.getValue());
		}

		// step 1=> allEndValues: all the ending values for all the non-initial and non-final bars
		// spatial x-positions for the same are stored in computedCategoryPositions
		for (int i = 0; i < responseCount; i++) {
			try {
				allEndValues.addValue(endValueMapper.getValue(i));
				computedCategoryPositions.addValue(categoryMapper.getValue(i));
			} catch (MissingValueException e) {
				e.printStackTrace();
			}
		}

		if (showFinalBar && showBarLabels) {
			allEndValues.addValue(finalBar.endValue.getValue()); // all bar ending values
			computedCategoryPositions.addValue(finalBar.position.getValue());
		}

		// The label's y value is the bar end plus its offset. With extraPadding at 0.0 the offset
		// adds nothing.
		Calculator responsePlusOffset = new Calculator("inA + inB");
		responsePlusOffset.inA.connectFrom(allEndValues);
		responsePlusOffset.inB.connectFrom(offset);

		// "align" the text so that it always rests beyond the end of the bar. Rather than
		// computing this per label at draw time we set up an array representing all the
		// 'styles' of the text. The array holds only two different values:
		// 3 (non-negative bar) and 0 (negative bar)
		IntegerVector justificationStyle = new IntegerVector();

		// step 2: compute responseValues, categoryPositions used for display labels, and offset
		final boolean labelOverride = dataLabelVariable != null && dataLabelVariable.isConnected();

		if (!labelOverride) { // display numbers in the default label style
			labelStyle = barLabelStyle;
			// Default labels show the running total, not the observation. Example: initial 10 and
			// values 5, -20 give labels 10, 15, -5. The sign test uses the observation, so the
			// justification follows the bar's direction.
			double lastValue = 0.0;
			if (showInitialBar) {
				double v = initialBarValue - baselineIntercept;
				updateBarLabelMetaDataVectors(initialBarValue, v < 0.0, extraPadding, responseLabelFormat, responseValues, labelValues, offset, justificationStyle);
				lastValue = initialBarValue;
			}

			for (int i = 0; i < responseCount; i++) {
				try {
					double v = ((NumericVariable) responseVariable).value.getValue(i);
					double value = lastValue + v;

					updateBarLabelMetaDataVectors(value, v < 0.0, extraPadding, responseLabelFormat, responseValues, labelValues, offset, justificationStyle);

					lastValue = value;

				} catch (MissingValueException e) {
					e.printStackTrace();
				}
			}

			if (showFinalBar) {
				double v = initialBarValue + ((NumericVariable) responseVariable).getSum();
				// The final label is negative only when its total lies below the baseline.
				updateBarLabelMetaDataVectors(v, v - baselineIntercept < 0, extraPadding, responseLabelFormat, responseValues, labelValues, offset, justificationStyle);
			}
		} else { // display user-override variable values: dataLabelVariable
			labelStyle = dataLabelStyle;

			if (showBarLabels && showInitialBar) {
				double v = initialBarValue - baselineIntercept;
				updateBarLabelMetaDataVectors(initialBarValue, v < 0.0, extraPadding, responseLabelFormat, responseValues, labelValues, offset, justificationStyle);
			}

			for (int i = 0; i < responseCount; i++) {
				try {
					Object fdl = Variable.getValue(dataLabelVariable, i, true); // formatted display label
					// A null label becomes an empty string, so each observation still adds exactly
					// one entry to the parallel vectors.
					String label = ""; // default to zero-length string used to display nulls
					if (fdl != null) {
						label = fdl.toString();
					}
					double v = ((NumericVariable) responseVariable).value.getValue(i);
					updateBarLabelMetaDataVectors(label, v < 0.0, extraPadding, labelValues, offset, justificationStyle);

				} catch (MissingValueException e) {
					e.printStackTrace();
				}
			}

			if (showBarLabels && showFinalBar) {
				double v = initialBarValue + ((NumericVariable) responseVariable).getSum();
				updateBarLabelMetaDataVectors(v, v - baselineIntercept < 0, extraPadding, responseLabelFormat, responseValues, labelValues, offset, justificationStyle);
			}
		}

		StringProperty labelProperty = new StringProperty();
		labelProperty.connectFrom(labelValues);

		// Color and font are read from the style only when the label is first created. Later style
		// changes, or switching between bar and data labels, do not reach an existing label.
		if (barLabel == null) {
			barLabel = new RasterLabel();
			// following states are only set when the label is first created
			barLabel.trimOn.setValue(true);
			barLabel.color.setValue(labelStyle.getColor());
			barLabel.fontName.setValue(labelStyle.getFont().getName());
			barLabel.fontSize.setValue(labelStyle.getFont().getSize());
			barLabel.fontStyle.setValue(labelStyle.getFont().getStyle());
			barLabel.horizontalJustification.setValue(1);
		} else {
			// An existing label is disconnected before reconnecting, so it follows only the newly
			// built vectors.
			barLabel.string.disconnect();
			barLabel.transform.translateX.disconnect();
			barLabel.transform.translateY.disconnect();
			barLabel.verticalJustification.disconnect();
		}

		barLabel.string.connectFrom(labelProperty);
		barLabel.transform.translateX.connectFrom(computedCategoryPositions);
		barLabel.transform.translateY.connectFrom(responsePlusOffset);
		barLabel.verticalJustification.connectFrom(justificationStyle);

		return true; // at this point
	}

	/**
	 * Adds a formatted numeric label with its offset and justification.
	 */
	protected void updateBarLabelMetaDataVectors(double newValue, boolean negativeValue,
			double extraPadding, GTKFormat responseLabelFormat, NumericVector responseValues,
			StringVector labelValues, NumericVector offset, IntegerVector justificationStyle) {
		responseValues.addValue(newValue);
		labelValues.addValue(responseLabelFormat.format(new Double(newValue)));

		if (!negativeValue) {
			offset.addValue(extraPadding);

			// see justification comment above
			justificationStyle.addValue(3);
		} else if (negativeValue) {
			offset.addValue(-extraPadding);

			// see justification comment above
			justificationStyle.addValue(0);
		}
	}

	/**
	 * Display the text of a label variable instead of data.
	 */
	protected void updateBarLabelMetaDataVectors(String newValue, boolean negativeValue,
			double extraPadding, StringVector labelValues, NumericVector offset,
			IntegerVector justificationStyle) {
		labelValues.addValue(newValue);

		if (!negativeValue) {
			offset.addValue(extraPadding);

			// see justification comment above
			justificationStyle.addValue(3);
		} else if (negativeValue) {
			offset.addValue(-extraPadding);

			// see justification comment above
			justificationStyle.addValue(0);
		}
	}

	/**
	 *
	 * @param map seems to specify the width, but actually the same interface
	 *        as other mappers used here
	 * <br> side-effect: set barThicknessRelative
	 *
	 */
	protected double computeBarThickness(NumericMap map) {

		// Thickness is a share of the mapped output span divided among all slots, including the
		// initial and final bars. Example: 0.85 * (100 - 0) / 10 = 8.5 output units.
		// totalNumberOfCategories must already be counted by computeCategoryRange, so that must
		// run before the network is connected.
		barThicknessRelative = barThicknessAsPercentage * (map.getOutputMax() - map.getOutputMin()) / totalNumberOfCategories;

		return barThicknessRelative;
	}

	/**
	 * Should be set once responses and category variables are defined.<br>
	 * <br> side-effect: assign colorMapper and the transaction bar color
	 */
	protected boolean connectColorMappers(ColorMap colormap) {
		boolean rc = false;

		// Only DISCRETE and CONTINUOUS connect a color mapper. CHART, the gradient policies and a
		// map of the wrong type fall back to a single fill color. The method therefore always
		// returns true.
		switch (getBarColorPolicy()) {

			case BAR_COLOR_POLICY_DISCRETE:
				if ((Object) colormap instanceof StringToColorMap) {
					StringToColorMap stcmap = (StringToColorMap) (Object) colormap;
					// The mapper is replaced when the policy has switched from the other kind of
					// mapping.
					if ((colorMapper == null) || !(colorMapper instanceof StringToColorMapper)) {
						colorMapper = new StringToColorMapper();
					}
					StringToColorMapper stcmapper = (StringToColorMapper) colorMapper;
					stcmapper.input.disconnect();
					stcmapper.input.connectFrom(((StringVariable) colorVariable).value);
					stcmapper.setMap(stcmap);

					transactionBar.color1.connectFrom(stcmapper.value); // could connect color2 as well

					rc = true; // at this point
				}
				break;
			case BAR_COLOR_POLICY_CONTINUOUS:
				if ((Object) colormap instanceof ContinuousRangeToColorMap) {
					ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap) (Object) colormap;
					Color[] mappedColors = crtcmap.getColorSpectrumColors();
					// The alpha is set rather than scaled, so reconnecting repeatedly yields the
					// same colors.
					for (int i = mappedColors.length - 1; i >= 0; i--) {
						mappedColors[i] = adjustTransparency(mappedColors[i], this.transactionBarFillAttrs.getTransparency());
					}
					crtcmap.setColorSpectrumColors(mappedColors);

					if ((colorMapper == null) || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
						colorMapper = new ContinuousRangeToColorMapper();
					}
					ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper) colorMapper;
					crtcmapper.input.disconnect();
					crtcmapper.input.connectFrom(((NumericVariable) colorVariable).value);
					crtcmapper.setMap(crtcmap);

					transactionBar.color1.connectFrom(crtcmapper.value); // could connect color2 as well
					rc = true; // at this point
				}
				break;
			default:
				;
		}

		if (!rc) {
			Color c = this.transactionBarFillAttrs.getColor(); //default: blue
			double fillTransparency = this.transactionBarFillAttrs.getTransparency();
			transactionBar.color1.setValue(adjustTransparency(c, fillTransparency));
			rc = true;
		}

		return rc;
	}

	/**
	 * Transparency 0.0 to 1.0 becomes alpha 255 to 0. Example: 0.25 gives (int)(255 * 0.75) = 191.
	 * At 0.0 or below the color is returned unchanged, keeping its own alpha. Values above 1.0
	 * give a negative alpha, which the Color constructor rejects.
	 */
	protected Color adjustTransparency(Color color, double transparency) {
		// transparency goes from 0.0 to 1.0 in the fill attributes,
		// however the bar color's alpha goes from 0 to 255.
		// therefore, manual adjustments are made.
		if (transparency > 0.0) {
			return new Color(
					color.getRed(),
					color.getGreen(),
					color.getBlue(),
					(int) (255.0 * (1 - transparency)));
		}

		return color;
	}

	/**
	 * Returns the unique values of a categorical dimension.
	 */
	public String[] getUniqueValues(byte dim) {
		// Only the color dimension with a discrete range has unique values. Every other case
		// returns null.
		if (dim == 4 && colorRange instanceof DiscreteRange) {
			Object[] vals = ((DiscreteRange) colorRange).getValues().toArray();
			if (vals != null) {
				String[] str = new String[vals.length];
				for (int i = 0; i < vals.length; i++) {
					str[i] = vals[i].toString();
				}
				return str;
			}
		}

		return null;
	}

	private double lowerLimit = 0.0;
	private double upperLimit = 0.0;

	/**
	 * Set the limits for the x-axis.
	 */
	public void setXLimits(double lowerLimit, double upperLimit) {
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}

	/**
	 * @return Value of dataLabelVariable.
	 */
	public Variable getDataLabelVariable() {
		return dataLabelVariable;
	}

	/**
	 * Set the value of dataLabelVariable.
	 */
	public void setDataLabelVariable(Variable dataLabelVariable) {
		this.dataLabelVariable = dataLabelVariable;
		checkDisplayLabels();
	}

	private void checkDisplayLabels() {
		// Labels are displayed either when requested or when a connected data label variable
		// supplies them.
		displayBarLabels = showBarLabels || (dataLabelVariable != null && dataLabelVariable.isConnected());
	}

	public int getBarColorPolicy() {
		// An explicitly set policy wins. Otherwise a null color model means CHART, the two ramp
		// models mean CONTINUOUS, and any other model means DISCRETE.
		if (BAR_COLOR_POLICY_DEFAULT == barColorPolicy) {
			if (colorModel == null) {
				return BAR_COLOR_POLICY_CHART;
			} else if ("ThreeColorRamp".equalsIgnoreCase(colorModel)
					|| "ThreeColorAltRamp".equalsIgnoreCase(colorModel)) {
				return BAR_COLOR_POLICY_CONTINUOUS;
			} else {
				return BAR_COLOR_POLICY_DISCRETE;
			}
		}

		return barColorPolicy;
	}

	public void setBarColorPolicy(int barColorPolicy) {
		// Unknown values, including the private default 0, are ignored. Once set, the policy
		// cannot return to being derived from the color model.
		switch (barColorPolicy) {
			case BAR_COLOR_POLICY_CHART:
			case BAR_COLOR_POLICY_DISCRETE:
			case BAR_COLOR_POLICY_CONTINUOUS:
			case BAR_COLOR_POLICY_DISCRETE_GRADIENT:
			case BAR_COLOR_POLICY_CONTINUOUS_GRADIENT:
				this.barColorPolicy = barColorPolicy;
				break;
			default:
				;
		}
	}

	/**
	 * @return the dataLabelStyle
	 */
	public TextStyle getDataLabelStyle() {
		return dataLabelStyle;
	}

	/**
	 * @param dataLabelStyle the dataLabelStyle to set
	 */
	public void setDataLabelStyle(TextStyle dataLabelStyle) {
		this.dataLabelStyle = dataLabelStyle;
	}
}
