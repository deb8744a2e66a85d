/*
 * Builds and drives a waterfall bar chart on a scene-graph network. One Bar element draws every
 * per-category transaction bar, optional separate Bar elements draw the initial and final totals,
 * a LineSegment draws the baseline, and a RasterLabel can print a value beside each bar. Callers
 * set the channel (which creates the NetworkRoot), the category and response variables and the
 * styling, then call connectNetwork with the axis and color maps; it clears the root and rewires
 * mappers so each bar's start and end heights come from a running sum of the response.
 * computeResponseRange, getPreferredInnerMargin and connectNetwork pass label-width,
 * lowest-negative-total and label-rotation state to one another through fields, so they are meant
 * to run in that order. draw, select, getSelected and getTipText then work on the connected
 * network, and do nothing or return null while the channel, root or required variables are absent.
 */
package com.ralnoro.graphics.common.waterfall;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DiscreteRange;
import com.ralnoro.graphics.common.attrmap.DiscreteAttrMapper;
import com.ralnoro.graphics.common.attrmap.RangeAttrMapper;
import com.ralnoro.graphics.common.bubble.BubbleObject;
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
import com.ralnoro.graphics.util.legend.LegendItem;
import com.ralnoro.text.SASFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

public class WaterfallChartObject {

	/**
	 * GL channel used for drawing and for the attribute push/pop around it; setChannel replaces
	 * the whole network when it changes.
	 */
	protected Channel channel;

	/**
	 * Scene root whose children are removed and re-added on each connectNetwork; null until
	 * setChannel receives a non-null channel.
	 */
	protected NetworkRoot root;

	/**
	 * One Bar element that holds a bar for each response observation; initTransactionBar replaces
	 * it with a new object on every category connection, so wiring made on an earlier instance
	 * does not carry over.
	 */
	protected Bar transactionBar;
	/**
	 * Built only when showInitialBar is set at connection time; positioned at the category map's
	 * minimum output.
	 */
	protected Bar initialBar;
	protected Bar finalBar;

	/**
	 * Created once, when a bar label format is present, and afterwards only disconnected and
	 * reconnected, so its font and color keep the values taken at creation.
	 */
	protected RasterLabel barLabel;

	protected Variable categoryVariable;
	protected Variable responseVariable;
	private Variable colorVariable;

	/**
	 * Maps formatted category strings to positions on the category axis; created once and reused,
	 * with its input reconnected on each connection.
	 */
	protected StringToNumericMapper categoryMapper;
	/**
	 * Maps the running total before each bar to output units; it is also used directly to place
	 * the baseline and the initial and final bar ends.
	 */
	protected ContinuousRangeToNumericMapper startValueMapper;
	/**
	 * Maps the running total after each bar (total before plus the bar's own response) to output
	 * units; bar labels read their y position from it.
	 */
	protected ContinuousRangeToNumericMapper endValueMapper;
	protected ColorMapper colorMapper;
	protected ColorMapper outlineColorMapper;

	// extra processing elements
	private Accumulator cumulativeResponse;
	/**
	 * Calculator holding "inA + inB": the running total plus the current response, which gives the
	 * top (or bottom) of each transaction bar.
	 */
	private Calculator computedEndValue;
	private Calculator computedStartValue;
	/**
	 * One flag per category observation; connected to the transaction bar's highlight, cleared and
	 * set by setSelected.
	 */
	private BooleanVector isCategorySelected;

	/**
	 * Raised whenever a category or response variable is assigned and reset to the inverse of
	 * connectNetwork's result, so it stays true until a connection succeeds.
	 */
	protected boolean reconnectRequired = false;

	/**
	 * Y-axis range spanning the baseline, the initial value and every running total; null for a
	 * non-numeric response.
	 */
	protected DataRange responseRange;
	protected DataRange colorRange;
	/**
	 * Unique category count plus one slot each for the initial and final bars when they were shown
	 * at the time it was computed.
	 */
	protected int totalNumberOfCategories;
	/**
	 * Share of the distance between adjacent category positions that a bar fills; the default 0.85
	 * leaves 15% as a gap.
	 */
	protected double barThicknessAsPercentage;
	/**
	 * Bar thickness in the category map's output units, produced by computeBarThickness and handed
	 * to all three bar elements.
	 */
	protected double barThicknessRelative;

	protected Image barSkin;

	protected Image legendSkin;
	protected int skinType;

	/**
	 * Handed to every bar element at initialization, alongside the skin type and DPI scale factor.
	 */
	private Image[] pixelBenderImages;
	private Image[] legendPixelBenderImages;
	private float DPIScaleFactor = 1.0f;

	// things that can be hidden
	protected boolean showBarLabels;
	protected boolean showTrendLine;
	protected boolean showBarEdge;
	protected boolean showBarFill;
	/**
	 * Starts false and is switched on by setInitialBarValue with any non-NaN value.
	 */
	protected boolean showInitialBar;
	protected boolean showFinalBar;

	// horizontal reference line
	protected double baselineIntercept;

	// trendline operand
	protected int trendlineType;
	/**
	 * The final bar always uses this trend type; the transaction bar uses whatever trendlineType
	 * holds.
	 */
	public static final int TREND_TO_END = 1;
	public static final int TREND_TO_START = 0; // DEFAULT

	// Values start with transactionBarFillAttrs
	protected FillAttrs transactionBarFillAttrs = null;

	// Values below start with initialBar
	protected FillAttrs initialBarFillAttrs = null;
	protected FillAttrs finalBarFillAttrs = null;

	// The following attrs can be applied to all bars
	protected FillAttrs barIncreasingFillAttrs = null;
	protected FillAttrs barDecreasingFillAttrs = null;
	protected LineAttrs barOutlineAttrs = null;
	protected LineAttrs trendlineAttrs = null;
	protected LineAttrs trendlineIncreasingAttrs = null;
	protected LineAttrs trendlineDecreasingAttrs = null;
	protected TextStyle barLabelStyle;
	protected LineAttrs baseLineAttrs = null;

	// initial and final bars
	protected double initialBarValue;
	protected double finalBarValue;
	protected String initialBarTickmarkLabel;
	protected String finalBarTickmarkLabel;

	protected boolean overrideInitialTickmarkLabel = false;

	// dynamic color
	private static final int BAR_COLOR_POLICY_DEFAULT = 0;
	public static final int BAR_COLOR_POLICY_CHART = 1;
	public static final int BAR_COLOR_POLICY_DISCRETE = 2;
	public static final int BAR_COLOR_POLICY_CONTINUOUS = 3;
	public static final int BAR_COLOR_POLICY_DISCRETE_GRADIENT = 4;
	public static final int BAR_COLOR_POLICY_CONTINUOUS_GRADIENT = 5;

	private int responseStatistic = 6;
	private int colorResponseStatistic = 6;

	/**
	 * Applied through adjustTransparency to outlines, trend lines, the baseline, labels and the
	 * zero-response color; a negative value leaves those colors untouched.
	 */
	private double dataTransparency = 0; // range is 0-1, 1.0 being totally
											// transparent

	private int fillType = 1;
	/**
	 * When fillType equals FILL_GRADIENT, initTransactionBar turns on the transaction bar
	 * gradient, which blends toward neutralColor; any other value leaves it off.
	 */
	public static final int FILL_SOLID = 1;
	public static final int FILL_GRADIENT = 2;

	/**
	 * Second color of the transaction bars, paired with the first color when a gradient is drawn.
	 */
	private Color neutralColor = Color.white;

	/**
	 * Formats bar labels and the totals measured in computeResponseRange; that method formats with
	 * it unconditionally, so it has to be set before a numeric response variable is assigned.
	 */
	private SASFormat barLabelFormat = null;

	/**
	 * Rebuilt on each initTrendline call for a non-empty numeric response, mapping the
	 * per-observation sign keys to trend line colors.
	 */
	private StringToColorMapper trendlineColorMapper = null;

	/**
	 * When set, the transaction fill color replaces per-value or per-sign fill colors, both on the
	 * bars and in legend items.
	 */
	private boolean overrideFillColor = false;
	private boolean overrideOutlineColor = false;

	/**
	 * Used by connectNetwork only when no color map is supplied; it colors bars by whether each
	 * response is above, below or equal to zero.
	 */
	private boolean colorByResponseSign = false;

	/**
	 * These four labels double as the keys of the sign color map and as legend item text, so
	 * changing them changes both.
	 */
	String barIncreasingLegendLabel = null;
	String barDecreasingLegendLabel = null;
	String barZeroLegendLabel = null;
	String barMissingLabel = null;

	/**
	 * Lets getPreferredInnerMargin rotate labels when the widest one is wider than a category
	 * slot.
	 */
	private boolean autoRotateLabel = true;
	/**
	 * Both flags are recomputed by each getPreferredInnerMargin call while labels are shown;
	 * connectNetwork skips labels when dropped and connectBarLabelMappers rotates them and adds
	 * padding when rotated.
	 */
	private boolean labelRotated = false;
	private boolean labelDropped = false;
	/**
	 * Pixel width of the widest formatted running total, measured in computeResponseRange and used
	 * to size label margins.
	 */
	private int maxBarLabelWidth = 0;
	/**
	 * Lowest running total reached right after a negative response; Double.MAX_VALUE means no
	 * negative response was seen.
	 */
	private double minNegativeBar = Double.MAX_VALUE;

	/**
	 * When set, the trend line skips missing responses and, if the last category's response is
	 * missing, the final bar draws no trend line.
	 */
	private boolean connectSkipMiss = false;

	/**
	 * Defaults: trend line, outlines, fill and final bar on; labels and initial bar off; gray
	 * initial and final bars, blue transaction bars, green and red for rising and falling values.
	 */
	public WaterfallChartObject() {
		showBarLabels = false;
		showTrendLine = true;
		showBarEdge = true;
		showBarFill = true;
		// Hidden until setInitialBarValue receives a non-NaN value.
		showInitialBar = false;
		showFinalBar = true;

		baselineIntercept = 0;
		barThicknessAsPercentage = .85d;
		totalNumberOfCategories = 0;

		// Blue label text by default; the font stays whatever a new TextStyle carries until
		// setBarLabelFont is called.
		barLabelStyle = new TextStyle();
		barLabelStyle.setColor(Color.BLUE);

		initialBarValue = showInitialBar ? 0 : 0;
		finalBarValue = 0;
		initialBarTickmarkLabel = "Initial";
		initialBarFillAttrs = new FillAttrs();
		initialBarFillAttrs.setColor(Color.GRAY);
		initialBarFillAttrs.setTransparency(0);
		transactionBarFillAttrs = new FillAttrs();
		transactionBarFillAttrs.setColor(Color.BLUE);
		transactionBarFillAttrs.setTransparency(0);
		finalBarTickmarkLabel = "Final";
		finalBarFillAttrs = new FillAttrs();
		finalBarFillAttrs.setColor(Color.GRAY);
		finalBarFillAttrs.setTransparency(0);
		barIncreasingFillAttrs = new FillAttrs();
		barIncreasingFillAttrs.setColor(Color.GREEN);
		barDecreasingFillAttrs = new FillAttrs();
		barDecreasingFillAttrs.setColor(Color.RED);
		barOutlineAttrs = new LineAttrs();
		barOutlineAttrs.setColor(Color.black);
		barOutlineAttrs.setWidth(1);
		trendlineAttrs = new LineAttrs();
		trendlineAttrs.setColor(Color.GREEN);
		trendlineAttrs.setPatternName("Solid");
		trendlineAttrs.setWidth(1);
		trendlineIncreasingAttrs = new LineAttrs();
		trendlineIncreasingAttrs.setColor(Color.GREEN);
		trendlineIncreasingAttrs.setPatternName("Solid");
		trendlineIncreasingAttrs.setWidth(1);
		trendlineDecreasingAttrs = new LineAttrs();
		trendlineDecreasingAttrs.setColor(Color.RED);
		trendlineDecreasingAttrs.setPatternName("Solid");
		trendlineDecreasingAttrs.setWidth(1);
		baseLineAttrs = new LineAttrs();
		baseLineAttrs.setColor(Color.black);
		baseLineAttrs.setWidth(1);

		trendlineType = TREND_TO_START;

		barIncreasingLegendLabel = "Increasing";
		barDecreasingLegendLabel = "Decreasing";
		barZeroLegendLabel = "Zero";
		barMissingLabel = "Missing";
	}

	/**
	 * An empty string changes nothing; a null string throws NullPointerException from length().
	 * showBarLabels and showInitialBar are never touched here.
	 */
	public void setDisplayMode(String mode) {
		if (mode.length() == 0)
			return;

		// "standard" and "all" both switch on final bar, trend line, outlines and fill, compared
		// without regard to case.
		if (mode.equalsIgnoreCase("standard")) {
			showFinalBar = true;
			showTrendLine = true;
			showBarEdge = true;
			showBarFill = true;
		} else if (mode.equalsIgnoreCase("all")) {
			showFinalBar = true;
			showTrendLine = true;
			showBarEdge = true;
			showBarFill = true;
		} else {
			// Any other value starts from all four off, then turns on one feature per
			// whitespace-separated token, ignoring case and unknown tokens. For example "fill
			// CONNECT" leaves fill and trend line on, outlines and final bar off.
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
				} else if ("Connect".equalsIgnoreCase(token)) {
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

	/**
	 * Changes the shared label style; label widths reflect the new font only after
	 * computeResponseRange runs again, and an existing bar label keeps its old font.
	 */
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

	/**
	 * Read when bars are initialized, so it reaches the chart at the next connectNetwork; a null
	 * skin leaves each bar's own default.
	 */
	public void setBarSkin(Image barSkin) {
		this.barSkin = barSkin;
	}

	public void setLegendSkin(Image legendSkin) {
		this.legendSkin = legendSkin;
	}

	public void setSkinType(int t) {
		skinType = t;
	}

	public void setPixelBenderImages(Image[] imgs) {
		this.pixelBenderImages = imgs;
	}

	public void setLegendPixelBenderImages(Image[] imgs) {
		this.legendPixelBenderImages = imgs;
	}

	public void setDPIScaleFactor(float fac) {
		this.DPIScaleFactor = fac;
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

	public boolean isShowBarFill() {
		return showBarFill;
	}

	public boolean isShowBarEdge() {
		return showBarEdge;
	}

	public boolean isShowBarLabels() {
		return showBarLabels;
	}

	public void setShowBarLabels(boolean showBarLabels) {
		this.showBarLabels = showBarLabels;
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

	/**
	 * Does not recompute totalNumberOfCategories; that count, and so bar thickness and margins,
	 * only change when setCategoryVariable runs again.
	 */
	public void setShowInitialBar(boolean showInitialBar) {
		this.showInitialBar = showInitialBar;
	}

	public boolean isShowFinalBar() {
		return showFinalBar;
	}

	/**
	 * Like the initial bar flag, this does not update totalNumberOfCategories until the category
	 * variable is reassigned.
	 */
	public void setShowFinalBar(boolean showFinalBar) {
		this.showFinalBar = showFinalBar;
	}

	public double getBaselineIntercept() {
		return baselineIntercept;
	}

	/**
	 * The response range includes the baseline only after computeResponseRange runs again;
	 * baseline and bar positions move at the next connectNetwork.
	 */
	public void setBaselineIntercept(double baselineIntercept) {
		this.baselineIntercept = baselineIntercept;
	}

	public int getTrendlineType() {
		return trendlineType;
	}

	/**
	 * Copied into the transaction bar by initTransactionBar; the final bar ignores it and always
	 * uses TREND_TO_END.
	 */
	public void setTrendlineType(int trendlineType) {
		this.trendlineType = trendlineType;
	}

	public double getInitialBarValue() {
		return initialBarValue;
	}

	public double getFinalBarValue() {
		return finalBarValue;
	}

	/**
	 * A NaN value stores NaN but leaves showInitialBar as it was, so it never hides the bar. The
	 * running-sum accumulator takes this value as its start only when connectResponseMappers first
	 * creates it.
	 */
	public void setInitialBarValue(double initialBarValue) {
		this.initialBarValue = initialBarValue;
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

	/**
	 * Marks the label as overridden by the caller, which isInitialTickmarkLabelOverriden then
	 * reports.
	 */
	public void setInitialBarTickmarkLabel(String initialBarTickmarkLabel) {
		setInitialBarTickmarkLabel(initialBarTickmarkLabel, false);
	}

	/**
	 * Passing initialize as true stores the text without raising the override flag, so a default
	 * label can be set without counting as a caller's choice.
	 */
	public void setInitialBarTickmarkLabel(String initialBarTickmarkLabel,
			boolean initialize) {
		this.initialBarTickmarkLabel = initialBarTickmarkLabel;
		if (!initialize)
			overrideInitialTickmarkLabel = true;

	}

	public boolean isInitialTickmarkLabelOverriden() {
		return overrideInitialTickmarkLabel;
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

	/**
	 * Creates a fresh Bar each call; position, thickness and heights are filled in later by the
	 * category and response connection methods. Fill uses the initial bar's own transparency,
	 * while trend and outline colors use dataTransparency.
	 */
	protected void initInitialBar() {
		initialBar = new Bar();
		initialBar.setTwoD(true);
		initialBar.selectEnabled.setValue(true);
		initialBar.selectDetailEnabled.setValue(true);
		initialBar.verticalOn.setValue(true);
		// Only the initial and final bars get a fixed fill color here; transaction bar colors are
		// chosen later in connectNetwork.
		initialBar.color1.setValue(adjustTransparency(
				initialBarFillAttrs.getColor(),
				initialBarFillAttrs.getTransparency()));
		initialBar.trendLineColor.setValue(adjustTransparency(
				trendlineAttrs.getColor(), dataTransparency));
		initialBar.edgeOn.setValue(showBarEdge);
		initialBar.fillOn.setValue(showBarFill);
		initialBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		initialBar.edgePattern.setValue(barOutlineAttrs.getLinePattern());
		initialBar.edgeColor.setValue(adjustTransparency(
				barOutlineAttrs.getColor(), dataTransparency));

		// Without a skin the bar keeps its default appearance; skin type, DPI factor and images
		// are still applied.
		if (barSkin != null)
			initialBar.setSkin(barSkin);

		initialBar.setSkinType(skinType);
		initialBar.setDPIScaleFactor(DPIScaleFactor);
		initialBar.setPixelBenderImages(pixelBenderImages);
	}

	public Bar getTransactionBarElement() {
		return transactionBar;
	}

	/**
	 * Creates a fresh Bar on every call, so callers must re-add it to the root and reconnect its
	 * inputs afterwards, as connectNetwork does.
	 */
	protected void initTransactionBar() {
		transactionBar = new Bar();
		// FILL_GRADIENT turns on the gradient between color1 and color2; any other fillType draws
		// solid bars.
		if (fillType == FILL_GRADIENT)
			transactionBar.gradientOn.setValue(true);
		else
			transactionBar.gradientOn.setValue(false);

		transactionBar.setTwoD(true);
		transactionBar.selectEnabled.setValue(true);
		transactionBar.selectDetailEnabled.setValue(true);
		transactionBar.verticalOn.setValue(true);
		transactionBar.trendLineOn.setValue(showTrendLine);
		transactionBar.trendLineType.setValue(trendlineType);
		// The trend line leads in from the initial bar only when both the trend line and the
		// initial bar are shown.
		transactionBar.trendLineInitialOn.setValue(showTrendLine
				&& showInitialBar);
		// Trend styling comes first so that per-observation trend colors, widths and patterns are
		// connected before edge settings are applied.
		initTrendline(transactionBar);
		transactionBar.edgeOn.setValue(showBarEdge);
		transactionBar.fillOn.setValue(showBarFill);
		transactionBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		transactionBar.edgePattern.setValue(barOutlineAttrs.getLinePattern());

		if (barSkin != null)
			transactionBar.setSkin(barSkin);

		transactionBar.setSkinType(skinType);
		transactionBar.setDPIScaleFactor(DPIScaleFactor);
		transactionBar.setPixelBenderImages(pixelBenderImages);

		// Passes the skip-missing choice so the trend line bridges gaps rather than breaking at
		// missing responses.
		transactionBar.setSkipMissingOnTrendLine(connectSkipMiss);

	}

	/**
	 * Sets constant trend color, width and pattern, then, for a non-empty numeric response,
	 * replaces them with one value per observation. For responses 5, -3 and a missing value the
	 * keys are Positive, Negative, Missing, with widths from the increasing, decreasing and
	 * default trend attributes.
	 */
	protected void initTrendline(Bar bar) {
		bar.trendLineColor.setValue(adjustTransparency(trendlineAttrs.getColor(), dataTransparency));
		bar.trendLineWidth.setValue(trendlineAttrs.getWidth());
		bar.trendLinePattern.setValue(trendlineAttrs.getLinePattern());

		// A non-numeric or empty response keeps the constant trend styling set above.
		if (responseVariable instanceof NumericVariable
				&& responseVariable.getValueCount() > 0) {
			NumericVariable rv = (NumericVariable) responseVariable;
			StringVector cv = new StringVector();
			int i, n = responseVariable.getValueCount();
			NumericVector wv = new NumericVector();
			NumericVector pv = new NumericVector();

			for (i = 0; i < n; i++) {
				try {
					// Zero counts as Positive here, unlike the sign color mapper, which gives zero
					// its own class.
					if (rv.value.getValue(i) >= 0) {
						cv.addValue("Positive");
						wv.addValue(trendlineIncreasingAttrs.getWidth());
						pv.addValue(trendlineIncreasingAttrs.getLinePattern());
					} else {
						cv.addValue("Negative");
						wv.addValue(trendlineDecreasingAttrs.getWidth());
						pv.addValue(trendlineDecreasingAttrs.getLinePattern());
					}
				} catch (MissingValueException e) {
					// Missing observations take the default trend width and pattern; the color map
					// holds entries only for Positive and Negative.
					cv.addValue("Missing");
					wv.addValue(trendlineAttrs.getWidth());
					pv.addValue(trendlineAttrs.getLinePattern());
				}
			}

			// The key vector is wrapped in a variable so the color mapper can read it through that
			// variable's value output.
			StringVectorVariable svv = new StringVectorVariable();
			svv.connectFrom(cv);

			// Both colors pass through dataTransparency, so the trend line fades together with the
			// other data marks.
			StringToColorMap map = new StringToColorMap();
			map.add("Positive", adjustTransparency(trendlineIncreasingAttrs.getColor(), dataTransparency));
			map.add("Negative", adjustTransparency(trendlineDecreasingAttrs.getColor(), dataTransparency));

			trendlineColorMapper = new StringToColorMapper();
			trendlineColorMapper.input.disconnect();
			trendlineColorMapper.input.connectFrom(svv.value);
			trendlineColorMapper.setMap(map);

			// These connections drive the line from the per-observation vectors in place of the
			// constants set at the top of the method.
			bar.trendLineColor.connectFrom(trendlineColorMapper.value);
			bar.trendLineWidth.connectFrom(wv);
			bar.trendLinePattern.connectFrom(pv);
		}
	}

	/**
	 * Creates a fresh final Bar; its position, thickness, heights and trend start are set by the
	 * category and response connection methods.
	 */
	protected void initFinalBar() {
		finalBar = new Bar();
		finalBar.setTwoD(true);
		finalBar.selectEnabled.setValue(true);
		finalBar.selectDetailEnabled.setValue(true);
		finalBar.verticalOn.setValue(true);
		finalBar.color1
				.setValue(adjustTransparency(finalBarFillAttrs.getColor(),
						finalBarFillAttrs.getTransparency()));
		finalBar.trendLineOn.setValue(showTrendLine);
		// The final bar's lead-in trend segment follows the trend line flag alone, whether or not
		// an initial bar is shown.
		finalBar.trendLineInitialOn.setValue(showTrendLine);
		finalBar.trendLineColor.setValue(adjustTransparency(
				trendlineAttrs.getColor(), dataTransparency));
		finalBar.trendLineWidth.setValue(trendlineAttrs.getWidth());
		finalBar.trendLinePattern.setValue(trendlineAttrs.getLinePattern());
		// Fixed trend type for the closing segment, independent of trendlineType.
		finalBar.trendLineType.setValue(TREND_TO_END);
		finalBar.edgeOn.setValue(showBarEdge);
		finalBar.fillOn.setValue(showBarFill);
		finalBar.edgeWidth.setValue(barOutlineAttrs.getWidth());
		finalBar.edgePattern.setValue(barOutlineAttrs.getLinePattern());
		finalBar.edgeColor.setValue(adjustTransparency(
				barOutlineAttrs.getColor(), dataTransparency));

		if (barSkin != null)
			finalBar.setSkin(barSkin);

		finalBar.setSkinType(skinType);
		finalBar.setDPIScaleFactor(DPIScaleFactor);
		finalBar.setPixelBenderImages(pixelBenderImages);
	}

	/**
	 * Draws nothing until the channel, root and connected variables are all present.
	 */
	public void draw() {
		if (!allRequiredVariablesAreValid())
			return;

		// Saves GL attributes before disabling two capabilities, and the pop afterwards restores
		// them so later drawing is unaffected.
		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);
		// The false flag makes this a normal render pass rather than a pick pass.
		root.draw(root.getChannel(), false);
		channel.glPopAttrib();
	}

	public void select() {
		if (root == null || !allRequiredVariablesAreValid())
			return;

		root.draw(root.getChannel(), true);
	}

	/**
	 * Picks elements inside the rectangle and returns only transaction bar hits; initial and final
	 * bar hits set their highlight and are removed. Their highlights are cleared only when the
	 * rectangle hits nothing. Returns null while the network is not ready.
	 */
	public Vector getSelected(Rectangle r) {
		if (!allRequiredVariablesAreValid())
			return null;

		channel.glPushAttrib(0);
		channel.glDisable(4);
		channel.glDisable(3);

		// The two true flags are passed through to the root's select call; the result is cast to a
		// Vector of SelectResult entries.
		Vector selectedObservations = (Vector) root.select(r.x, r.y, r.width,
				r.height, true, true);

		// An empty pick clears the highlights of whichever of the initial and final bars are
		// shown.
		if (selectedObservations.size() == 0) {
			if (showInitialBar) {
				initialBar.highlightOn.setValue(false);
			}
			if (showFinalBar) {
				finalBar.highlightOn.setValue(false);
			}
		}

		// Walks from the end so that removing an entry by index does not shift entries still to be
		// visited.
		for (int i = selectedObservations.size() - 1; i >= 0; i--) {
			Element selectedElement = ((SelectResult) selectedObservations
					.get(i)).getElement();

			// update the appearance of initial and final bars
			if (selectedElement.equals(transactionBar)) {
				// do nothing
			} else {
				// Equality against the element objects decides which bar was hit; a transaction
				// bar hit is kept as is.
				if (selectedElement.equals(initialBar)) {
					initialBar.highlightOn.setValue(true);
				} else if (selectedElement.equals(finalBar)) {
					finalBar.highlightOn.setValue(true);
				}

				// but remove it from array so that collection code
				// only sees transaction bars
				selectedObservations.remove(i);
			}
		}

		// Restores the GL attributes saved before the pick, matching the earlier push.
		channel.glPopAttrib();
		return selectedObservations;
	}

	/**
	 * Requires setCategoryVariable to have run first, since the flag vector is created there.
	 * Every flag is cleared, then each listed index below the flag count is set; larger indices
	 * are ignored, and a null or empty array leaves nothing selected.
	 */
	public void setSelected(int[] selectedObservationsArray) {
		// clear previous selection
		for (int i = isCategorySelected.capacity() - 1; i >= 0; i--) {
			isCategorySelected.setValueAt(false, i);
		}

		// With no indices given, the cleared state is the final selection.
		if (selectedObservationsArray != null
				&& selectedObservationsArray.length > 0) {
			int numberOfSelectableCategories = isCategorySelected.capacity();
			for (int i = selectedObservationsArray.length - 1; i >= 0; i--) {
				// Indices are observation positions; duplicates simply set the same flag again.
				if (selectedObservationsArray[i] < numberOfSelectableCategories) { // only
																					// enable
																					// selectable
																					// values
					isCategorySelected.setValueAt(true,
							selectedObservationsArray[i]);
				}
			}
		}
	}

	/**
	 * Picks a one-pixel rectangle at the screen point and builds a tooltip from the first result,
	 * with each line starting with a newline and pairing a column name and a value around a
	 * tab-equals-tab separator. Returns null when nothing is hit or the index is negative or past
	 * the category value count.
	 */
	public String getTipText(int screenX, int screenY) {
		// first test to see if we have Initial or Final Bar to select
		Rectangle selectArea = new Rectangle(screenX, screenY, 1, 1);
		// getSelected has already dropped initial and final bar hits and set their highlights.
		Vector selectResults = getSelected(selectArea);
		if (selectResults == null || selectResults.size() == 0) {
			return null;
		}

		SelectResult result = ((SelectResult) selectResults.elementAt(0));
		Element selectedBar = result.getElement(); // at this point all the
													// other selections have
													// been filtered out
		int observationIndex = (result).getValueIndex();
		// Guards the category and response lookups below against indexes outside the category
		// variable.
		if (observationIndex < 0
				|| observationIndex > categoryVariable.getValueCount()) {
			return null;
		}

		StringBuffer sb = new StringBuffer();

		if (selectedBar == initialBar) {
			sb.append("\n");
			sb.append(categoryVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(initialBarTickmarkLabel);
			sb.append("\n");
			sb.append(responseVariable.getColumnName());
			sb.append(" \t=\t ");
			// Reported relative to the baseline: an initial value of 120 with a baseline of 100
			// shows 20.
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
			sb.append(Variable.getValue(categoryVariable, observationIndex,
					true));
			sb.append("\n");
			sb.append(responseVariable.getColumnName());
			sb.append(" \t=\t ");
			sb.append(Variable
					.getValue(responseVariable, observationIndex, true));
		}
		return sb.toString();
	}

	/**
	 * Only the response dimension has a range; every other dimension returns null.
	 */
	public DataRange getDataRange(byte dimension) {
		switch (dimension) {
		case (byte) 2: // y
			return responseRange;
		default:
			return null;
		}
	}

	/**
	 * Counts unique category values plus the extra bars, e.g. four categories with both initial
	 * and final bars gives 6. A null category variable counts as zero before the extra bars are
	 * added.
	 */
	protected void computeTotalNumberOfCategories() {
		totalNumberOfCategories = (categoryVariable == null) ? 0
				: categoryVariable.getUniqueValueCount();

		if (showInitialBar) {
			totalNumberOfCategories++;
		}

		if (showFinalBar) {
			totalNumberOfCategories++;
		}
	}

	/**
	 * Walks the running total from initialBarValue, widening a min/max seeded with the initial
	 * value and the baseline. With initial 0, baseline 0 and responses 10, -4, 6 the totals are
	 * 10, 6, 12, giving range 0..12, finalBarValue 12 and minNegativeBar 6. It also records the
	 * widest formatted total for label margins.
	 */
	protected void computeResponseRange() {
		DataRange newRange = null;
		DataRange oldRange = responseRange;

		// Widths are measured with the current label font, so a font change needs this method to
		// run again.
		FontMetrics fm = BubbleObject.getFontMetrics(barLabelStyle.getFont());

		if (responseVariable != null) {
			// An empty response returns early, leaving the previous range, finalBarValue and label
			// measurements in place.
			if (responseVariable.getValueCount() == 0) {
				return;
			}

			// A non-numeric response leaves newRange null, so responseRange becomes null.
			if (responseVariable instanceof NumericVariable) {
				NumericVariable nv = (NumericVariable) responseVariable;
				double relativeMin = Math.min(initialBarValue,
						baselineIntercept);
				double relativeMax = Math.max(initialBarValue,
						baselineIntercept);
				double responseTotal = initialBarValue;

				// The starting total is measured too, so the initial value's label counts toward
				// the widest label.
				String label = barLabelFormat.format(Double.valueOf(responseTotal)).trim();
				maxBarLabelWidth = fm.stringWidth(label);
				// Reset to the sentinel so only negatives in this pass count.
				minNegativeBar = Double.MAX_VALUE;

				int numberOfValues = nv.getValueCount();
				// A missing value throws before the total changes, so it is skipped without
				// affecting totals, range or label widths.
				for (int i = 0; i < numberOfValues; ++i) {
					try {
						responseTotal += nv.value.getValue(i);

						// track lowest and highest cumulative values
						// for the Y range
						if (responseTotal < relativeMin) {
							relativeMin = responseTotal;
						} else if (responseTotal > relativeMax) {
							relativeMax = responseTotal;
						}

						label = barLabelFormat.format(Double.valueOf(responseTotal)).trim();
						maxBarLabelWidth = Math.max(maxBarLabelWidth,
								fm.stringWidth(label));

						// get tallest negative bar
						if (nv.value.getValue(i) < 0) {
							minNegativeBar = Math.min(responseTotal,
									minNegativeBar);
						}
					} catch (MissingValueException e) {
					}
				}

				// responseTotal holds the initial value plus all added bars
				finalBarValue = responseTotal;

				// The final total becomes finalBarValue, so the final bar value tracks the last
				// computed range.
				newRange = new ContinuousRange(relativeMin, relativeMax);
			}
		}

		// Reusing the old object when the bounds are equal lets callers see by identity that the
		// range did not change.
		if (newRange != null && newRange.equals(oldRange)) {
			newRange = oldRange; // reuse old range to indicate no change
		}

		if (newRange != null) {
			newRange.setLabel(responseVariable.getLabel());
		}
		responseRange = newRange;
	}

	/**
	 * Without a map, negative-bar space is not measured and a reversed axis is not detected.
	 */
	public Insets getPreferredInnerMargin(double wallWidth, double wallHeight) {
		return getPreferredInnerMargin(wallWidth, wallHeight, null);
	}

	/**
	 * Returns null without both variables. Starts with 5 pixels top and bottom and, per side, half
	 * a category slot, using the larger of the component width and the wall width split across all
	 * categories; e.g. 600 and 580 pixels over 6 categories gives 100 and 97, so 50 per side.
	 * Shown labels then add room and may rotate or be dropped.
	 */
	public Insets getPreferredInnerMargin(double wallWidth, double wallHeight,
			ContinuousRangeToNumericMap map) {
		if (categoryVariable == null || responseVariable == null)
			return null;

		// if categoryVariable is empty, then we can't do much with it
		int b, t = b = 5;
		// An empty category variable gets only the fixed top and bottom padding and no side
		// margins.
		if (categoryVariable.getValueCount() == 0) {
			return new Insets(t, 0, b, 0);
		}

		// Both slot widths divide by totalNumberOfCategories, so the initial and final bars take
		// slots like any category.
		int componentBasedWidth = (int) Math.rint(channel.getComponent()
				.getWidth()
				/ totalNumberOfCategories);
		int mapperBasedWidth = (int) Math.rint(wallWidth
				/ totalNumberOfCategories);
		int l, r = l = Math.max(componentBasedWidth, mapperBasedWidth) / 2;

		if (showBarLabels) {
			// A map whose input runs from high to low flips the axis, and the top and bottom
			// additions are swapped at the end.
			boolean reverse = map != null
					&& map.getInputMin() > map.getInputMax();

			// The label height is taken as the font's point size.
			double requiredBarLabelHeight = Math.max(barLabelStyle.getFont()
					.getSize(), barLabelStyle.getFont().getSize());

			// Requires responseRange to be a ContinuousRange whenever bar labels are shown.
			ContinuousRange continuousResponseRange = (ContinuousRange) responseRange;

			// Padding is 15% of the font size rounded up, e.g. size 12 gives ceil(1.8) = 2 pixels.
			int extraPadding = (int) Math.ceil(requiredBarLabelHeight * .15);

			labelRotated = false;
			labelDropped = false;
			// Rotation happens when the widest label exceeds the narrower of the two slot widths;
			// labelRotated and labelDropped are reset first so stale values never survive.
			if (autoRotateLabel
					&& maxBarLabelWidth > Math.min(componentBasedWidth,
							mapperBasedWidth)) {
				labelRotated = true;
			}

			if (labelRotated) {
				// A rotated label still needs a slot as wide as the font size; if it is wider than
				// the narrower slot, labels are dropped and no label room is added.
				labelDropped = requiredBarLabelHeight > Math.min(
						componentBasedWidth, mapperBasedWidth);

				if (!labelDropped) {
					int b0 = b;
					int t0 = t;

					// A range reaching below the baseline gets the full rotated label length at
					// the bottom. Otherwise, when a negative step exists and a map is known, only
					// the shortfall between the pixels below the lowest negative total and the
					// label length is added.
					if (continuousResponseRange.getMin() < baselineIntercept) {
						b += maxBarLabelWidth + extraPadding;
					} else if (minNegativeBar != Double.MAX_VALUE
							&& map != null) {
						// Pixels per data unit: map input 0..100 to output 0..400 gives 4. With
						// minNegativeBar at 2 that leaves 8 pixels, so a 12-pixel need adds 4.
						double ratio = Math.abs((map.getOutputMax() - map
								.getOutputMin())
								/ (map.getInputMax() - map.getInputMin()));
						double space = Math.abs((minNegativeBar - Math.min(
								map.getInputMin(), map.getInputMax()))
								* ratio);
						if (space < maxBarLabelWidth + extraPadding)
							b = (int) (b + (maxBarLabelWidth + extraPadding - space));
					}

					// Labels above positive bars need room at the top whenever the range maximum
					// is at or above the baseline.
					if (continuousResponseRange.getMax() >= baselineIntercept)
						t += maxBarLabelWidth + extraPadding;

					// Rotated labels occupy the font height across the axis, so each side needs at
					// least half that.
					r = l = (int) Math.ceil(Math.max(l,
							requiredBarLabelHeight * 0.5));
				}
			} else {

				// Unrotated labels stack vertically, so the font height is added in place of the
				// label width.
				if (continuousResponseRange.getMin() < baselineIntercept) {
					b += requiredBarLabelHeight;
				} else if (minNegativeBar != Double.MAX_VALUE && map != null) {
					double ratio = Math.abs((map.getOutputMax() - map
							.getOutputMin())
							/ (map.getInputMax() - map.getInputMin()));
					double space = Math.abs((minNegativeBar - Math.min(
							map.getInputMin(), map.getInputMax()))
							* ratio);
					if (space < requiredBarLabelHeight)
						b = (int) (b + (requiredBarLabelHeight - space));
				}

				if (continuousResponseRange.getMax() >= baselineIntercept)
					t += requiredBarLabelHeight;

				// Unrotated labels spread sideways, so each side needs at least half the widest
				// label plus padding.
				r = l = (int) Math.ceil(Math.max(l, (maxBarLabelWidth + extraPadding) * 0.5));
			}

			// Swaps the additions so label room stays at the visual top and bottom when the axis
			// runs backwards.
			if (reverse) {
				int temp = t;
				t = b;
				b = temp;
			}
		}

		return new Insets(t, l, b, r);
	}

	public void setDataRegionBounds(Rectangle bounds) {
		channel.getComponent().setBounds(bounds);
	}

	/**
	 * A null channel is ignored; otherwise a new, empty root replaces the old one, so
	 * connectNetwork has to run again before anything draws.
	 */
	public void setChannel(Channel aChannel) {
		if (aChannel == null)
			return;

		channel = aChannel;
		// Any elements connected to the previous root are left behind with it.
		createNetwork();
	}

	public Channel getChannel() {
		return channel;
	}

	protected void createNetwork() {
		root = new NetworkRoot(channel);
	}

	public NetworkRoot getNetworkRoot() {
		return root;
	}

	public Variable getCatetoryVariable() {
		return categoryVariable;
	}

	/**
	 * A null variable is ignored. Selection flags are reallocated with one false entry per
	 * observation, which drops any earlier selection, and the category count is recomputed with
	 * the current initial and final bar flags.
	 */
	public void setCategoryVariable(Variable variable) {
		if (variable == null)
			return;

		categoryVariable = variable;

		// clear previous selection
		isCategorySelected = new BooleanVector(categoryVariable.getValueCount());
		// The capacity comes from the value count, so one false flag is added per observation.
		for (int i = isCategorySelected.capacity() - 1; i >= 0; i--) {
			isCategorySelected.addValue(false);
		}

		// The network must be reconnected before the new categories are drawn.
		reconnectRequired = true;

		// Uses the show flags as they stand now; toggling them later does not update this count.
		computeTotalNumberOfCategories();
	}

	public Variable getResponseVariable() {
		return responseVariable;
	}

	/**
	 * A null variable is ignored; otherwise the response range, final total and label measurements
	 * are recomputed at once.
	 */
	public void setResponseVariable(Variable variable) {
		if (variable == null)
			return;

		responseVariable = variable;
		reconnectRequired = true;
		// Needs barLabelFormat for a non-empty numeric response, since the range computation
		// formats every running total.
		computeResponseRange();
	}

	public boolean isReconnectRequired() {
		return reconnectRequired;
	}

	/**
	 * True only when root and channel exist and both the category and response variables are
	 * present and connected.
	 */
	public boolean allRequiredVariablesAreValid() {
		if (root == null || channel == null) {
			return false;
		}

		if (categoryVariable == null || responseVariable == null
				|| !categoryVariable.isConnected()
				|| !responseVariable.isConnected()) {
			return false;
		}

		return true;
	}

	/**
	 * Rebuilds the scene: clears the root, wires category then response mappers, picks bar colors,
	 * adds the baseline and bars, then labels. Fill color is chosen from an explicit color map
	 * first, then response-sign coloring, then the transaction fill attributes. Returns false,
	 * leaving reconnectRequired set, when any step fails.
	 */
	public boolean connectNetwork(StringToNumericMap categorymap,
			ContinuousRangeToNumericMap responsemap, ColorMap colormap,
			ColorMap outlineColorMap, RangeAttrMapper rangeAttrMapper,
			DiscreteAttrMapper discreteAttrMapper, Probe probe,
			Probe initBarProbe, Probe finalBarProbe) {
		if (!allRequiredVariablesAreValid()) {
			return false;
		}

		// Init methods create new bar objects on each call, so old elements must go before the new
		// ones are added.
		root.removeAllElements();

		// Category wiring builds the bars the later steps use, so its failure stops the call here
		// with an empty root and reconnectRequired unchanged.
		boolean rc = connectCategoryMappers(categorymap);
		if (!rc) {
			return false;
		}

		// From here failures are and-ed into rc but do not stop the remaining wiring.
		rc &= connectResponseMappers(responsemap);

		// The three color branches are exclusive; only the sign branch can fail, for a non-numeric
		// or empty response.
		if (colormap != null) {
			rc &= connectColorMapper(colormap, outlineColorMap,
					rangeAttrMapper, discreteAttrMapper);
		}

		else if (isColorByResponseSign()) {
			rc &= connectResponseSignColorMapper();
		}

		else {
			// Without a color map the previous mapper is dropped so it is not reused later.
			colorMapper = null;
		}

		// Apply color to transaction bars when we dont have the color annoation
		// variable or response sign color.
		if (colormap == null && !isColorByResponseSign()) {
			// A constant fill, with color2 as the neutral end of a gradient when gradients are on.
			transactionBar.color1.setValue(adjustTransparency(
					transactionBarFillAttrs.getColor(),
					transactionBarFillAttrs.getTransparency()));
			transactionBar.color2.setValue(adjustTransparency(neutralColor,
					transactionBarFillAttrs.getTransparency()));
		}

		// A new baseline segment is made on every connection, spanning the x limits at the mapped
		// baseline value.
		LineSegment baseLine = new LineSegment();
		root.addElement(baseLine);
		// Limits come from setXLimits and stay at 0 if it was never called.
		baseLine.beginX.setValue(lowerLimit);
		baseLine.beginY.setValue(startValueMapper
				.getValue(baselineIntercept));
		baseLine.endX.setValue(upperLimit);
		baseLine.endY.setValue(startValueMapper.getValue(baselineIntercept));
		baseLine.color.setValue(adjustTransparency(baseLineAttrs.getColor(),
				dataTransparency));
		baseLine.lineWidth.setValue(baseLineAttrs.getWidth());
		baseLine.linePattern.setValue(baseLineAttrs.getLinePattern());

		// The constant outline applies when the outline override is set or no outline map was
		// given; otherwise connectColorMapper may have connected per-value edge colors.
		if (overrideOutlineColor || outlineColorMap == null) {
			transactionBar.edgeColor.setValue(adjustTransparency(
					barOutlineAttrs.getColor(), dataTransparency));
		}

		// Probes are attached as user data, letting each bar element carry its own probe.
		if (showInitialBar) {
			initialBar.setUserData(initBarProbe);
		}

		transactionBar.setUserData(probe);

		if (showFinalBar) {
			finalBar.setUserData(finalBarProbe);
		}

		// Initial, transaction and final bars are added in that order after the baseline.
		if (showInitialBar) {
			root.addElement(initialBar);
		}
		root.addElement(transactionBar);
		if (showFinalBar) {
			root.addElement(finalBar);
		}

		// Uses labelDropped from the last margin computation, so labels omitted for lack of room
		// are not connected.
		if (showBarLabels && !labelDropped) {
			rc &= connectBarLabelMappers();
			root.addElement(barLabel);
		}

		// Success clears the flag; failure leaves it raised so callers know to retry.
		reconnectRequired = !rc;
		return rc;

	}

	/**
	 * Returns false for a null map or an empty category variable. Computes bar thickness before
	 * creating the bars, then places transaction bars by category and puts the initial and final
	 * bars at the map's minimum and maximum output. The final bar's trend start needs a
	 * non-missing last category value.
	 */
	protected boolean connectCategoryMappers(StringToNumericMap categorymap) {
		if (categorymap == null || (categoryVariable.getValueCount() == 0)) {
			return false;
		}

		// The mapper persists across connections; only its input and map are replaced.
		if (categoryMapper == null) {
			categoryMapper = new StringToNumericMapper();
		}

		// Disconnecting first keeps only one upstream source on the mapper's input.
		categoryMapper.input.disconnect();
		categoryMapper.input.connectFrom(categoryVariable.formattedValue);
		categoryMapper.setMap(categorymap);

		// scale bar thickness to the category axis range
		// this assumes that a linear map is used in StringToNumericMapper
		computeBarThickness(categorymap);

		// each bar is positioned at the continuous range mapper value associated
		// with the categorical variable observation
		initTransactionBar();
		transactionBar.position.connectFrom(categoryMapper);
		transactionBar.thickness.setValue(barThicknessRelative);
		// Highlighting follows the selection flags, so setSelected changes take effect without
		// reconnecting.
		transactionBar.highlightOn.connectFrom(isCategorySelected);

		if (showInitialBar) {
			initInitialBar();
			// The low end of the category map is taken by the initial bar.
			initialBar.position.setValue(categorymap.getOutputMin());
			initialBar.thickness.setValue(barThicknessRelative);

			// set initial x value for trend line to halfway through the initial
			// bar
			transactionBar.trendLineInitialX
					.setValue(initialBar.position.getValue()
							+ (barThicknessRelative / 2));
		}

		if (showFinalBar) {
			initFinalBar();
			// The high end of the category map is taken by the final bar.
			finalBar.position.setValue(categorymap.getOutputMax());
			finalBar.thickness.setValue(barThicknessRelative);

			// set final bar trend line x starting value equal to the x position
			// of the final value of the responseVariable
			try {
				// Starts the closing segment at the middle of the last category's bar, found by
				// mapping its formatted value.
				finalBar.trendLineInitialX
						.setValue(categoryMapper.getValue(Variable.getValue(
								categoryVariable,
								categoryVariable.getValueCount() - 1, true))
								+ (barThicknessRelative / 2));
			} catch (MissingValueException e) {
				// A missing last category prints the stack trace and fails the connection.
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns false for a null map. Each bar spans from the accumulated total before it to that
	 * total plus its own response, both mapped to output units: with initial value 100 and
	 * responses 10 and -4 the bars run 100 to 110 and 110 to 106. The response must be a
	 * NumericVariable, or the casts throw ClassCastException.
	 */
	protected boolean connectResponseMappers(
			ContinuousRangeToNumericMap responsemap) {
		if (responsemap == null) {
			return false;
		}

		// The accumulator is created once, so its start value is the initialBarValue current at
		// first connection.
		if (cumulativeResponse == null) {
			cumulativeResponse = new Accumulator();
			cumulativeResponse.setPostAccumulate(true);
			cumulativeResponse.setStartValue(initialBarValue);
		}
		cumulativeResponse.input.disconnect();
		// Disconnect then connect gives the accumulator a single source, the response values.
		cumulativeResponse.input
				.connectFrom(((NumericVariable) responseVariable).value);

		// Both calculators are created together, so testing one covers both.
		if (computedEndValue == null) {
			computedStartValue = new Calculator("inA");
			computedEndValue = new Calculator("inA + inB");
		}

		// The start calculator passes the accumulated total through unchanged; the end calculator
		// adds the current response.
		computedStartValue.inA.connectFrom(cumulativeResponse);
		computedEndValue.inA.connectFrom(cumulativeResponse);
		computedEndValue.inB.connectFrom(((NumericVariable) responseVariable).value);

		if (startValueMapper == null) {
			startValueMapper = new ContinuousRangeToNumericMapper();
		}
		startValueMapper.input.disconnect();
		startValueMapper.input.connectFrom(computedStartValue);
		// Both value mappers share the response map so start and end heights sit on the same
		// scale.
		startValueMapper.setMap(responsemap);

		if (endValueMapper == null) {
			endValueMapper = new ContinuousRangeToNumericMapper();
		}
		endValueMapper.input.disconnect();
		endValueMapper.input.connectFrom(computedEndValue);
		endValueMapper.setMap(responsemap);

		// Transaction bar heights update through these connections whenever the response data
		// changes.
		transactionBar.startValue.connectFrom(startValueMapper);
		transactionBar.endValue.connectFrom(endValueMapper);

		if (showInitialBar) {
			// The initial bar rises from the baseline to the initial value, and the transaction
			// trend line starts at its top.
			initialBar.startValue.setValue(startValueMapper
					.getValue(baselineIntercept));
			initialBar.endValue.setValue(startValueMapper
					.getValue(initialBarValue));

			// set trend line y starting value equal to the initial bar's y end
			// value
			transactionBar.trendLineInitialY.setValue(startValueMapper
					.getValue(initialBarValue));
		}

		// The final total is the response sum plus the initial value; the final bar rises from the
		// baseline to it.
		if (showFinalBar) {
			// set final bar trend line starting value
			finalBar.trendLineInitialY
					.setValue(startValueMapper
							.getValue(((NumericVariable) responseVariable)
									.getSum()
									+ initialBarValue));

			finalBar.startValue.setValue(startValueMapper
					.getValue(baselineIntercept));
			// Copies the mapped total so the bar top and the trend line start agree.
			finalBar.endValue.setValue(finalBar.trendLineInitialY.getValue());

			// The closing trend segment needs to start from the last bar that actually has a
			// value.
			if (showTrendLine) {
				// set final bar trend line x starting value equal to the x
				// position of the last non-missing value of the responseVariable
				int lastTransanctionBar = 0;
				// Scans backwards over the unique category count for the last non-missing
				// response; if every value is missing the index stays 0.
				int n = categoryVariable.getUniqueValueCount();
				for (int i = n - 1; i >= 0; i--) {
					try {
						((NumericVariable) responseVariable).value
								.getValue(i);
						lastTransanctionBar = i;
						break;
					} catch (MissingValueException e) {
					}
				}

				// If the last category's response is missing: with skip-missing on, the final bar
				// draws no trend line at all; otherwise the segment starts from the last
				// non-missing bar, e.g. index 3 when index 4 of five is missing.
				if (lastTransanctionBar != n - 1) {
					// Returning true here still counts as a successful connection.
					if (connectSkipMiss) {
						finalBar.trendLineOn.setValue(false);
						finalBar.trendLineInitialOn.setValue(false);
						return true;
					}
					
					// Re-points the trend start to the middle of the last non-missing bar.
					try {
						finalBar.trendLineInitialX
								.setValue(categoryMapper.getValue(Variable
										.getValue(categoryVariable,
												lastTransanctionBar, true))
										+ (barThicknessRelative / 2));
					} catch (MissingValueException e) {
						// A missing category value keeps the start set during category wiring and
						// still reports success.
						return true;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds parallel vectors for the label elements: x positions, y positions (mapped bar end
	 * plus a padding offset), text and justification, in the order initial bar, each non-missing
	 * response, final bar. Returns false if a variable or the category mapper is absent.
	 */
	protected boolean connectBarLabelMappers() {
		if (responseVariable == null || categoryVariable == null
				|| categoryMapper == null) {
			return false;
		}

		responseVariable.getFormat();
		// Loops cover every observation; missing ones throw and add no entries.
		int responseCount = responseVariable.getValueCount();

		NumericVector responseValues = new NumericVector(); // store bar label
															// values
		StringVector labelValues = new StringVector(); // store labels
		double extraPadding = 0;
		// Padding applies only to rotated labels; unrotated labels get a zero offset.
		if (labelRotated)
			extraPadding = (int) Math
					.ceil(barLabelStyle.getFont().getSize() * .15); // add vertical
																// space between
																// rotated
																// labels and
																// bar
		NumericVector offset = new NumericVector(); // store computed offset
													// value

		NumericVector allEndValues = new NumericVector(); // effective
															// bottom/top
															// values for y
		NumericVector computedCategoryPositions = new NumericVector();
		TextStyle labelStyle = null;

		// The initial bar's label sits at its mapped end, ahead of the transaction labels.
		if (showInitialBar && showBarLabels) {
			allEndValues.addValue(initialBar.endValue.getValue());
			computedCategoryPositions.addValue(initialBar.position.getValue());
		}

		// An observation whose mapped end value is missing adds no entry, so the vectors stay
		// aligned with the label text built below.
		for (int i = 0; i < responseCount; ++i) {
			try {
				allEndValues.addValue(endValueMapper.getValue(i));
				computedCategoryPositions.addValue(categoryMapper.getValue(i));
			} catch (MissingValueException e) {
				// let missing values make element not exist
			}
		}

		if (showFinalBar && showBarLabels) {
			allEndValues.addValue(finalBar.endValue.getValue());
			computedCategoryPositions.addValue(finalBar.position.getValue());
		}

		// both values are always required so we make this single
		// Calculator object connect up front
		// to make sure all listeners get attached and all the metadata get set
		// below
		Calculator responsePlusOffset = new Calculator("inA + inB");
		// Each label's y is its bar end plus the signed offset computed for that bar.
		responsePlusOffset.inA.connectFrom(allEndValues); // depends on
															// end/start values
		responsePlusOffset.inB.connectFrom(offset); // remember computed offset
													// values

		IntegerVector justificationStyle = new IntegerVector();

		// initialize responseValues, labelValues, and offset
		if (responseVariable != null && responseVariable.isConnected()) {
			// In this branch transaction labels show each bar's own response, while the initial
			// and final labels show totals.
			labelStyle = barLabelStyle;

			// The initial label's direction is judged against the baseline, not zero.
			if (showBarLabels && showInitialBar) {
				double v = initialBarValue - baselineIntercept;

				updateBarLabelMetaDataVectors(initialBarValue, v < 0,
						extraPadding, responseValues, labelValues, offset,
						justificationStyle);
			}

			for (int i = 0; i < responseCount; ++i) {
				try {
					// Called for its exception only: a missing value skips the observation,
					// matching the skipped position entries.
					Variable.getValue(responseVariable, i, true);
					double v = ((NumericVariable) responseVariable).value
							.getValue(i);
					// Formatted directly; the sign of the response itself decides the label side.
					String label = barLabelFormat.format(Double.valueOf(v));

					updateBarLabelMetaDataVectors(label, v < 0, extraPadding,
							labelValues, offset, justificationStyle);
				} catch (MissingValueException e) {
				}
			}

			// The final label shows the initial value plus the response sum, and its side is
			// judged against the baseline.
			if (showBarLabels && showFinalBar) {
				double v = initialBarValue
						+ ((NumericVariable) responseVariable).getSum();

				updateBarLabelMetaDataVectors(v, v - baselineIntercept < 0,
						extraPadding, responseValues, labelValues, offset,
						justificationStyle);
			}
		} else {
			// In this branch every label shows a running total: with initial 100 and responses 10
			// and -4 the labels read 100, 110, 106, then the final total.
			labelStyle = barLabelStyle;

			// Without an initial bar the running total starts from zero.
			double lastValue = 0;
			if (showInitialBar) {
				double v = initialBarValue - baselineIntercept;
				updateBarLabelMetaDataVectors(initialBarValue, v < 0,
						extraPadding, responseValues, labelValues, offset,
						justificationStyle);
				lastValue = initialBarValue;
			}

			for (int i = 0; i < responseCount; ++i) {
				try {
					double v = ((NumericVariable) responseVariable).value
							.getValue(i);
					// Missing responses throw before this, so they neither get a label nor change
					// the total.
					double value = lastValue + v;
					updateBarLabelMetaDataVectors(value, v < 0, extraPadding,
							responseValues, labelValues, offset,
							justificationStyle);
					lastValue = value;
				} catch (MissingValueException e) {
				}
			}

			// Shown whenever the final bar is, with the same initial-plus-sum total used by the
			// final bar.
			if (showFinalBar) {
				double v = initialBarValue
						+ ((NumericVariable) responseVariable).getSum();
				updateBarLabelMetaDataVectors(v, v - baselineIntercept < 0,
						extraPadding, responseValues, labelValues, offset,
						justificationStyle);
			}
		}

		// Wraps the text vector in a property the label element can connect to.
		StringProperty labelProperty = new StringProperty();
		labelProperty.connectFrom(labelValues);

		// create or reconnect label elements
		if (barLabelFormat != null) {
			// A new label takes font, color and centered horizontal justification from the current
			// style; an existing one only has its data inputs disconnected before reconnection.
			if (barLabel == null) {
				barLabel = new RasterLabel();
				barLabel.trimOn.setValue(true);
				barLabel.color.setValue(adjustTransparency(
						labelStyle.getColor(), dataTransparency));
				barLabel.fontName.setValue(labelStyle.getFont().getName());
				barLabel.fontSize.setValue(labelStyle.getFont().getSize());
				barLabel.fontStyle.setValue(labelStyle.getFont().getStyle());
				barLabel.horizontalJustification
						.setValue(1);
			} else {
				// Disconnecting first keeps each reused input with a single source.
				barLabel.string.disconnect();
				barLabel.transform.translateX.disconnect();
				barLabel.transform.translateY.disconnect();
				barLabel.verticalJustification.disconnect();
			}
		}

		// Connects text, x, y and justification as parallel per-label inputs.
		barLabel.string.connectFrom(labelProperty);
		barLabel.transform.translateX.connectFrom(computedCategoryPositions);
		barLabel.transform.translateY.connectFrom(responsePlusOffset);
		barLabel.verticalJustification.connectFrom(justificationStyle);
		// Rotation follows the last margin computation: 90 degrees when rotated, 0 otherwise.
		barLabel.angle.setValue(labelRotated ? 90.0d : 0.0d);

		return true;
	}

	/**
	 * Appends one label's value, formatted text, signed offset and justification code. With
	 * padding 2 a rising bar's label sits 2 units past its end value, a falling bar's 2 units
	 * below it.
	 */
	protected void updateBarLabelMetaDataVectors(double newValue,
			boolean negativeValue, double extraPadding,
			NumericVector responseValues, StringVector labelValues,
			NumericVector offset, IntegerVector justificationStyle) {
		// Always track all the values.
		responseValues.addValue(newValue);
		labelValues.addValue(barLabelFormat.format(new Double(newValue)));

		// Negative values are always justified on bottom, positive on top.
		if (!negativeValue) {
			// The offset sign follows the bar direction so the padding always points away from the
			// bar.
			offset.addValue(extraPadding);
			justificationStyle.addValue(3);
		} else if (negativeValue) {
			offset.addValue(-extraPadding);
			justificationStyle.addValue(0);
		}
	}

	/**
	 * Same as the numeric form, but the caller supplies the already formatted text and no numeric
	 * value is kept.
	 */
	protected void updateBarLabelMetaDataVectors(String newValue,
			boolean negativeValue, double extraPadding,
			StringVector labelValues, NumericVector offset,
			IntegerVector justificationStyle) {
		// Always track all the values.
		labelValues.addValue(newValue);

		// Negative values are always justified on bottom, positive on top.
		if (!negativeValue) {
			offset.addValue(extraPadding);
			justificationStyle.addValue(3);
		} else if (negativeValue) {
			offset.addValue(-extraPadding);
			justificationStyle.addValue(0);
		}
	}

	/**
	 * With the initial and final bars at the map's ends, n categories are spread over n - 1 gaps.
	 * For output 0..10, 6 categories and 0.85: 0.85 * 10 / 5 = 1.7.
	 */
	protected double computeBarThickness(NumericMap map) {
		barThicknessRelative = ((barThicknessAsPercentage * (map.getOutputMax() - map
				.getOutputMin())) / (totalNumberOfCategories - 1));
		return barThicknessRelative;
	}

	/**
	 * Classifies each response as rising, falling, zero or missing by the legend labels, maps
	 * those to colors and connects them as transaction fill. Returns false for a non-numeric or
	 * empty response.
	 */
	private boolean connectResponseSignColorMapper() {

		if (responseVariable instanceof NumericVariable
				&& responseVariable.getValueCount() > 0) {
			NumericVariable rv = (NumericVariable) responseVariable;
			StringVector cv = new StringVector();
			int i, n = responseVariable.getValueCount();

			// Unlike the trend line split, zero here is its own class rather than rising.
			for (i = 0; i < n; i++) {
				try {
					if (rv.value.getValue(i) > 0.0d) {
						cv.addValue(barIncreasingLegendLabel);
					} else if (rv.value.getValue(i) < 0.0d) {
						cv.addValue(barDecreasingLegendLabel);
					} else {
						cv.addValue(barZeroLegendLabel);
					}
				} catch (MissingValueException e) {
					cv.addValue(barMissingLabel);
				}
			}

			StringVectorVariable svv = new StringVectorVariable();
			svv.connectFrom(cv);

			StringToColorMap map = new StringToColorMap();
			// A transparency of -1 in the rising or falling fill means take dataTransparency
			// instead.
			double trans = barIncreasingFillAttrs.getTransparency() == -1 ? dataTransparency
					: barIncreasingFillAttrs.getTransparency();
			Color c = adjustTransparency(barIncreasingFillAttrs.getColor(),
					trans);
			// The override swaps in the transaction fill color but keeps each class's own
			// transparency.
			if (overrideFillColor) {
				c = adjustTransparency(transactionBarFillAttrs.getColor(),
						trans);
			}
			map.add(barIncreasingLegendLabel, c);
			trans = barDecreasingFillAttrs.getTransparency() == -1 ? dataTransparency
					: barDecreasingFillAttrs.getTransparency();
			c = adjustTransparency(barDecreasingFillAttrs.getColor(), trans);
			if (overrideFillColor) {
				c = adjustTransparency(transactionBarFillAttrs.getColor(),
						trans);
			}
			map.add(barDecreasingLegendLabel, c);
			// Zero-valued bars use the transaction fill color at dataTransparency; missing values
			// have no map entry.
			map.add(barZeroLegendLabel,
					adjustTransparency(transactionBarFillAttrs.getColor(),
							dataTransparency));

			StringToColorMapper stcMapper = new StringToColorMapper();
			stcMapper.input.disconnect();
			stcMapper.input.connectFrom(svv.value);
			stcMapper.setMap(map);

			transactionBar.color1.connectFrom(stcMapper.value);
			// The neutral color is used as is, without the data transparency.
			transactionBar.color2.setValue(neutralColor);

			return true;
		}
		return false;
	}

	/**
	 * Returns false only for a null map. A string map colors bars by the formatted color variable,
	 * optionally through the discrete attribute mapper and an outline map. A continuous map goes
	 * through the range attribute mapper when given, else a continuous color mapper. Other map
	 * types wire nothing but still return true.
	 */
	private boolean connectColorMapper(ColorMap colorMap,
			ColorMap outlineColorMap, RangeAttrMapper rangeAttrMapper,
			DiscreteAttrMapper discreteAttrMapper) {
		if (colorMap == null) {
			return false;
		}

		// overlay a discrete color map onto data points
		if (colorMap instanceof StringToColorMap) {
			// Requires the color variable to be a StringVariable for this branch.
			StringToColorMap stcmap = (StringToColorMap) colorMap;
			// An existing mapper is reused only if it is the right kind; a continuous mapper left
			// over from before is replaced.
			if (colorMapper == null
					|| !(colorMapper instanceof StringToColorMapper)) {
				colorMapper = new StringToColorMapper();
			}

			StringToColorMapper stcmapper = (StringToColorMapper) colorMapper;
			stcmapper.input.disconnect();
			stcmapper.input
					.connectFrom(((StringVariable) colorVariable).formattedValue);
			stcmapper.setMap(stcmap);

			// With a discrete attribute mapper, the fill comes from its fillColor output, and both
			// its fill and line mappers are pointed at this color mapper.
			if (discreteAttrMapper != null) {
				discreteAttrMapper.variable = colorVariable.formattedValue;
				discreteAttrMapper.fillColorMapper = stcmapper;
				discreteAttrMapper.lineColorMapper = stcmapper;
				transactionBar.color1.connectFrom(discreteAttrMapper.fillColor);
				transactionBar.color2.setValue(neutralColor);
			} else {
				transactionBar.color1.connectFrom(stcmapper.value);
				transactionBar.color2.setValue(neutralColor);
			}

			// The outline map applies only in the string case and connects per-value edge colors.
			if (outlineColorMap != null) {
				if (outlineColorMapper == null
						|| !(outlineColorMapper instanceof StringToColorMapper)) {
					outlineColorMapper = new StringToColorMapper();
				}

				StringToColorMapper outline_stcmapper = (StringToColorMapper) outlineColorMapper;
				outline_stcmapper.input.disconnect();
				outline_stcmapper.input
						.connectFrom(((StringVariable) colorVariable).formattedValue);
				outline_stcmapper.setMap((StringToColorMap) outlineColorMap);

				transactionBar.edgeColor.connectFrom(outline_stcmapper.value);
			}

			// The override sets a constant transaction fill after the per-value connection made
			// above.
			if (overrideFillColor) {
				transactionBar.color1.setValue(adjustTransparency(
						transactionBarFillAttrs.getColor(),
						transactionBarFillAttrs.getTransparency()));
			}

		} else if (rangeAttrMapper != null
				&& colorMap instanceof ContinuousRangeToColorMap) {

			// The range attribute mapper receives the numeric color values and supplies the fill
			// itself.
			rangeAttrMapper.variable = ((NumericVariable) colorVariable).value;
			transactionBar.color1.connectFrom(rangeAttrMapper.color);
			transactionBar.color2.setValue(neutralColor);

		} else if (colorMap instanceof ContinuousRangeToColorMap) {
			// Requires the color variable to be a NumericVariable.
			ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap) colorMap;
			if (colorMapper == null
					|| !(colorMapper instanceof ContinuousRangeToColorMapper)) {
				colorMapper = new ContinuousRangeToColorMapper();
			}

			ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper) colorMapper;
			crtcmapper.input.disconnect();
			crtcmapper.input
					.connectFrom(((NumericVariable) colorVariable).value);
			crtcmapper.setMap(crtcmap);
			transactionBar.color1.connectFrom(crtcmapper.value);
			transactionBar.color2.setValue(neutralColor);
		}
		// Reached for every non-null map, including types none of the branches handle.
		return true;
	}

	/**
	 * Replaces the color's alpha with 255 * (1 - transparency), truncated: 0 gives 255, 0.25 gives
	 * 191. A negative value returns the color unchanged with its own alpha; a value above 1 gives
	 * a negative alpha, which the Color constructor rejects with IllegalArgumentException.
	 */
	protected Color adjustTransparency(Color color, double transparency) {
		if (transparency >= 0) {
			return new Color(color.getRed(), color.getGreen(), color.getBlue(),
					(int) (255d * (1 - transparency)));
		} else {
			return color;
		}
	}

	/**
	 * Only dimension 4 with a discrete color range yields values, as strings from each entry's
	 * toString; anything else returns null.
	 */
	public String[] getUniqueValues(byte dim) {
		if ((dim == 4) && (colorRange instanceof DiscreteRange)) {
			Object[] vals = ((DiscreteRange) colorRange).getValues().toArray();
			if (vals != null) {
				String[] str = new String[vals.length];
				for (int i = 0; i < vals.length; ++i) {
					str[i] = vals[i].toString();
				}
				return str;
			}
		}
		return null;
	}

	// x extent of the baseline
	private double lowerLimit = 0d;
	private double upperLimit = 0d;

	/**
	 * Read when connectNetwork builds the baseline, so new limits appear only after the next
	 * connection.
	 */
	public void setXLimits(double lowerLimit, double upperLimit) {
		this.lowerLimit = lowerLimit;
		this.upperLimit = upperLimit;
	}


	public int getResponseStatistic() {
		return responseStatistic;
	}

	public void setResponseStatistic(int responseStatistic) {
		this.responseStatistic = responseStatistic;
	}

	public Variable getColorVariable() {
		return colorVariable;
	}

	public void setColorVariable(Variable colorVar) {
		this.colorVariable = colorVar;
	}

	/**
	 * With outlines shown, the item combines the transaction fill and the outline style; otherwise
	 * it is a symbol item colored with the fill. The legend skin and images are added when
	 * present.
	 */
	public LegendItem getOverlayLegendItem(String legendLabel) {
		LegendItem item = null;

		// The outline color goes through dataTransparency, while the fill uses the transaction
		// bar's own transparency.
		if (showBarEdge) {
			FillAttrs fa = new FillAttrs(
					adjustTransparency(transactionBarFillAttrs.getColor(),
							transactionBarFillAttrs.getTransparency()), 0);
			LineAttrs la = new LineAttrs(barOutlineAttrs);
			la.setColor(adjustTransparency(barOutlineAttrs.getColor(),
					dataTransparency));
			item = new LegendItem(fa, la, legendLabel, null);
		} else {
			item = new LegendItem(3, legendLabel);
			item.getSymbolAttrs()
					.setColor(
							adjustTransparency(transactionBarFillAttrs
									.getColor(), transactionBarFillAttrs
									.getTransparency()));
		}

		if (legendSkin != null) {
			item.setSkinImage(legendSkin);
		}

		if (legendPixelBenderImages != null) {
			item.setPixelBenderImages(legendPixelBenderImages);
		}

		item.setSkinType(skinType);

		return item;
	}

	/**
	 * For a string-vector color variable, makes one item per unique value; in sign mode, one
	 * rising and one falling item. Returns null when no items result.
	 */
	public LegendItem[] getLegendItems(StringVectorVariable scVar, int attrType,
			DiscreteAttrMapper discreteAttrMapper, StringToColorMap colorMap,
			StringToColorMap outlineColorMap) {

		Vector<LegendItem> legendItems = new Vector<LegendItem>();

		// Both colorMap and outlineColorMap are read in this branch, so callers must pass them
		// when the color variable is a string vector.
		if (colorVariable instanceof StringVectorVariable) {

			if (discreteAttrMapper != null && scVar != null) {
				discreteAttrMapper.variable = scVar.formattedValue;
			}

			if (scVar != null) {
				// Each unique value is looked up at its first occurring index, which also indexes
				// the attribute mapper outputs.
				for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
					try {
						// The mapper's variable is pointed at the same formatted values, so
						// per-index colors line up with these indices.
						int idx = scVar.getFirstOccurringValueIndex(i);

						String value = scVar.formattedValue.getValue(idx);

						Color c;

						// With fill shown, a value with no entry in the color map gets no legend
						// item.
						if (showBarFill) {
							c = colorMap.getValue(value);

							// Precedence for the fill: color map, then the attribute mapper's
							// per-index color, then the override.
							if (c != null) {

								// A null per-index fill keeps the color map's color.
								if (discreteAttrMapper != null) {
									if (discreteAttrMapper.fillColor
											.getValue(idx) != null) {
										c = discreteAttrMapper.fillColor
												.getValue(idx);
									}
								}
								FillAttrs fa = new FillAttrs();
								fa.setColor(c);

								// if override
								if (overrideFillColor
										&& !(colorVariable instanceof NumericVariable)) {

									double tr = transactionBarFillAttrs
											.getTransparency();
									Color tbfc = transactionBarFillAttrs
											.getColor();
									// Same alpha rule as adjustTransparency: non-negative
									// transparency sets alpha, negative keeps the color as is.
									if (tr >= 0) {
										int a = (int) (255d * (1 - tr));
										Color nc = new Color(tbfc.getRed(),
												tbfc.getGreen(), tbfc.getBlue(),
												a);
										fa.setColor(nc);
									} else {
										fa.setColor(tbfc);
									}
								}

								// Outline precedence mirrors the fill: outline map, attribute
								// mapper line color, then the outline override.
								c = outlineColorMap.getValue(value);
								if (discreteAttrMapper != null) {
									if (discreteAttrMapper.lineColor
											.getValue(idx) != null) {
										c = discreteAttrMapper.lineColor
												.getValue(idx);
									}
								}
								// The override uses the outline color without applying
								// dataTransparency.
								if (overrideOutlineColor) {
									c = barOutlineAttrs.getColor();
								}
								LineAttrs la = new LineAttrs();
								la
										.setLinePattern(barOutlineAttrs
												.getLinePattern());
								la.setWidth(barOutlineAttrs.getWidth());
								la.setColor(c);

								LegendItem item = showBarEdge ? new LegendItem(
										fa, la, value, null)
										: new LegendItem(fa, null, value, null);

								if (legendSkin != null) {
									item.setSkinImage(legendSkin);
								}

								if (legendPixelBenderImages != null) {
									item
											.setPixelBenderImages(legendPixelBenderImages);
								}

								item.setSkinType(skinType);

								legendItems.add(item);
							}
						} else {
							// With fill hidden, each value gets a line-symbol item showing only
							// its outline color.
							c = outlineColorMap.getValue(value);
							if (discreteAttrMapper != null) {
								if (discreteAttrMapper.lineColor.getValue(idx) != null) {
									c = discreteAttrMapper.lineColor
											.getValue(idx);
								}
							}
							if (overrideOutlineColor) {
								c = barOutlineAttrs.getColor();
							}

							LineAttrs la = new LineAttrs();
							la.setLinePattern(barOutlineAttrs.getLinePattern());
							la.setWidth(barOutlineAttrs.getWidth());
							la.setColor(c);

							// A line-type item; its symbol takes the outline pattern, width and
							// color.
							LegendItem item = new LegendItem(2, value);

							item.setSymbolAttrs(la);

							if (legendSkin != null) {
								item.setSkinImage(legendSkin);
							}

							if (legendPixelBenderImages != null) {
								item
										.setPixelBenderImages(legendPixelBenderImages);
							}

							item.setSkinType(skinType);

							legendItems.add(item);
						}
					} catch (MissingValueException e) {
						// A value whose first occurrence is missing is left out of the legend.
						continue;
					}
				}
			}
		} else if (isColorByResponseSign()) {
			// Only rising and falling items are produced; zero and missing values get none.
			FillAttrs ifa = new FillAttrs(barIncreasingFillAttrs.getColor(),
					barIncreasingFillAttrs.getTransparency());
			// The -1 sentinel again means use dataTransparency.
			if (ifa.getTransparency() == -1)
				ifa.setTransparency(dataTransparency);

			// The override replaces the color but keeps the transparency chosen above.
			if (overrideFillColor) {
				ifa.setColor(transactionBarFillAttrs.getColor());
			}

			LegendItem barIncreasingLegendItem = new LegendItem(ifa, null,
					barIncreasingLegendLabel, null);
			if (legendSkin != null) {
				barIncreasingLegendItem.setSkinImage(legendSkin);
			}

			if (legendPixelBenderImages != null) {
				barIncreasingLegendItem
						.setPixelBenderImages(legendPixelBenderImages);
			}

			barIncreasingLegendItem.setSkinType(skinType);
			legendItems.add(barIncreasingLegendItem);

			FillAttrs dfa = new FillAttrs(barDecreasingFillAttrs.getColor(),
					barDecreasingFillAttrs.getTransparency());
			if (dfa.getTransparency() == -1)
				dfa.setTransparency(dataTransparency);

			if (overrideFillColor) {
				dfa.setColor(transactionBarFillAttrs.getColor());
			}

			LegendItem barDecreasingLegendItem = new LegendItem(dfa, null,
					barDecreasingLegendLabel, null);
			if (legendSkin != null) {
				barDecreasingLegendItem.setSkinImage(legendSkin);
			}

			if (legendPixelBenderImages != null) {
				barDecreasingLegendItem
						.setPixelBenderImages(legendPixelBenderImages);
			}

			barDecreasingLegendItem.setSkinType(skinType);
			legendItems.add(barDecreasingLegendItem);

		}
		// Null rather than an empty array when nothing qualified.
		if (legendItems.size() > 0) {
			return legendItems.toArray(new LegendItem[legendItems.size()]);
		} else {
			return null;
		}
	}

	public double getDataTransparency() {
		return dataTransparency;
	}

	/**
	 * Read when elements are initialized and connected, so it shows after the next connectNetwork.
	 */
	public void setDataTransparency(double dataTransparency) {
		this.dataTransparency = dataTransparency;
	}

	public int getFillType() {
		return fillType;
	}

	/**
	 * Read by initTransactionBar, so it takes effect at the next category connection.
	 */
	public void setFillType(int fillType) {
		this.fillType = fillType;
	}

	public boolean isConnectSkipMiss() {
		return connectSkipMiss;
	}

	/**
	 * Read by initTransactionBar and connectResponseMappers at the next connection.
	 */
	public void setConnectSkipMiss(boolean b) {
		this.connectSkipMiss = b;
	}

	public Color getNeutralColor() {
		return neutralColor;
	}

	public void setNeutralColor(Color neutralColor) {
		this.neutralColor = neutralColor;
	}

	public SASFormat getBarLabelFormat() {
		return barLabelFormat;
	}

	/**
	 * Must be set before a numeric response variable is assigned, and before labels are connected,
	 * since both format through it.
	 */
	public void setBarLabelFormat(SASFormat barLabelFormat) {
		this.barLabelFormat = barLabelFormat;
	}

	public LineAttrs getTrendlineIncreasingAttrs() {
		return trendlineIncreasingAttrs;
	}

	public void setTrendlineIncreasingAttrs(
			LineAttrs trendlineIncreasingAttrs) {
		this.trendlineIncreasingAttrs = trendlineIncreasingAttrs;
	}

	public LineAttrs getTrendlineDecreasingAttrs() {
		return trendlineDecreasingAttrs;
	}

	public void setTrendlineDecreasingAttrs(
			LineAttrs trendlineDecreasingAttrs) {
		this.trendlineDecreasingAttrs = trendlineDecreasingAttrs;
	}

	public boolean isFillColorOverride() {
		return overrideFillColor;
	}

	public void setFillColorOverride(boolean overrideFillColor) {
		this.overrideFillColor = overrideFillColor;
	}

	public boolean isOutlineColorOverride() {
		return overrideOutlineColor;
	}

	public void setOutlineColorOverride(boolean overrideOutlineColor) {
		this.overrideOutlineColor = overrideOutlineColor;
	}

	public LineAttrs getBaseLineAttrs() {
		return baseLineAttrs;
	}

	public void setBaseLineAttrs(LineAttrs baseLineAttrs) {
		this.baseLineAttrs = baseLineAttrs;
	}

	public boolean isColorByResponseSign() {
		return colorByResponseSign;
	}

	/**
	 * Consulted by connectNetwork and getLegendItems only when no color map or string-vector color
	 * variable takes precedence.
	 */
	public void setColorByResponseSign(boolean colorByResponseSign) {
		this.colorByResponseSign = colorByResponseSign;
	}

	public FillAttrs getBarIncreasingFillAttrs() {
		return barIncreasingFillAttrs;
	}

	public void setBarIncreasingFillAttrs(FillAttrs barIncreasingFillAttrs) {
		this.barIncreasingFillAttrs = barIncreasingFillAttrs;
	}

	public FillAttrs getBarDecreasingFillAttrs() {
		return barDecreasingFillAttrs;
	}

	public void setBarDecreasingFillAttrs(FillAttrs barDecreasingFillAttrs) {
		this.barDecreasingFillAttrs = barDecreasingFillAttrs;
	}

	public String getBarIncreasingLegendLabel() {
		return barIncreasingLegendLabel;
	}

	public void setBarIncreasingLegendLabel(String barIncreasingLegendLabel) {
		this.barIncreasingLegendLabel = barIncreasingLegendLabel;
	}

	public String getBarDecreasingLegendLabel() {
		return barDecreasingLegendLabel;
	}

	public void setBarDecreasingLegendLabel(String barDecreasingLegendLabel) {
		this.barDecreasingLegendLabel = barDecreasingLegendLabel;
	}

	public boolean isAutoRotateLabel() {
		return autoRotateLabel;
	}

	public void setAutoRotateLabel(boolean rotate) {
		autoRotateLabel = rotate;
	}

	public int getColorResponseStatistic() {
		return colorResponseStatistic;
	}

	public void setColorResponseStatistic(int colorResponseStatistic) {
		this.colorResponseStatistic = colorResponseStatistic;
	}

}
