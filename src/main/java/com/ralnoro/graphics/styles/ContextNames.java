/*
 * Names the style contexts that style elements are looked up by, one string per graph part such as
 * data series, lines, text, fills, color ramps, KPI ranges and diagram nodes. The names are
 * grouped into data, ramp, line, text, fill and shadow arrays, plus allContexts, which contains
 * every member of those arrays and further names in no category. A context can sit in several
 * categories at once. Declaring a constant adds it to no array; each array is edited by hand.
 */
package com.ralnoro.graphics.styles;

public interface ContextNames {

    /**
     * GRAPH_DATA_1 to GRAPH_DATA_12 and GRAPH_DATA_DEFAULT each equal this prefix plus a number or
     * "Default", e.g. "GraphDataStyle" + "7" is GRAPH_DATA_7. GRAPH_DATA_STYLE_INITIAL, FINAL and
     * OTHER also start with it, so a prefix test alone matches those too.
     */
    public final static String GRAPH_DATA_PREFIX = "GraphDataStyle";
    public final static String GRAPH_DATA_1 =  "GraphDataStyle1";
    public final static String GRAPH_DATA_2 =  "GraphDataStyle2";
    public final static String GRAPH_DATA_3 =  "GraphDataStyle3";
    public final static String GRAPH_DATA_4 =  "GraphDataStyle4";
    public final static String GRAPH_DATA_5 =  "GraphDataStyle5";
    public final static String GRAPH_DATA_6 =  "GraphDataStyle6";
    public final static String GRAPH_DATA_7 =  "GraphDataStyle7";
    public final static String GRAPH_DATA_8 =  "GraphDataStyle8";
    public final static String GRAPH_DATA_9 =  "GraphDataStyle9";
    public final static String GRAPH_DATA_10 =  "GraphDataStyle10";
    public final static String GRAPH_DATA_11 =  "GraphDataStyle11";
    public final static String GRAPH_DATA_12 =  "GraphDataStyle12";
    /**
     * Same string AttributesTable gives a new entry's styleReference and uses for a ValueStyle
     * element without a styleElement attribute, so AttributesTable.getStyleElement resolves such
     * entries through this context.
     */
    public final static String GRAPH_DATA_DEFAULT =  "GraphDataStyleDefault";
    public final static String GRAPH_OUTLIER = "Outlier";
    public final static String THREE_COLOR_RAMP = "ThreeColorRamp";
    /**
     * Holds the same string as THREE_COLOR_RAMP, so both names address one context; only
     * THREE_COLOR_RAMP is written into rampContexts and allContexts.
     */
    public final static String THREE_COLOR_LOW_HIGH = THREE_COLOR_RAMP;
    public final static String THREE_COLOR_ALT_RAMP = "ThreeColorAltRamp";
    /**
     * Alias of THREE_COLOR_ALT_RAMP with an identical string, handled the same way as
     * THREE_COLOR_LOW_HIGH.
     */
    public final static String THREE_COLOR_ALT_LOW_HIGH = THREE_COLOR_ALT_RAMP;
    /**
     * This name, TWO_COLOR_ALT_RAMP and the two three-color ramps make up rampContexts exactly.
     */
    public final static String TWO_COLOR_RAMP = "TwoColorRamp";
    public final static String TWO_COLOR_ALT_RAMP = "TwoColorAltRamp";
    /**
     * GRAPH_AXIS_LINES through GRAPH_BORDER_LINES are all members of lineContexts.
     */
    public final static String GRAPH_AXIS_LINES = "AxisLines";
    public final static String GRAPH_REFERENCE = "Reference";
    public final static String GRAPH_GRID_LINES = "GridLines";
    public final static String GRAPH_MINOR_GRID_LINES = "MinorGridLines";
    public final static String GRAPH_OUTLINES = "Outlines";
    public final static String GRAPH_BORDER_LINES = "BorderLines";
    /**
     * GRAPH_TITLE_TEXT through GRAPH_VALUE_TEXT are all members of textContexts.
     */
    public final static String GRAPH_TITLE_TEXT = "TitleText";
    public final static String GRAPH_FOOTNOTE_TEXT = "FootnoteText";
    public final static String GRAPH_DATA_TEXT = "DataText";
    public final static String GRAPH_LABEL_TEXT = "LabelText";
    public final static String GRAPH_LABEL2_TEXT = "Label2Text";
    public final static String GRAPH_VALUE_TEXT = "ValueText";
    /**
     * GRAPH_BACKGROUND through GRAPH_HEADER_BACKGROUND are all members of fillContexts, though
     * their strings end in "Fill" rather than matching the constant names.
     */
    public final static String GRAPH_BACKGROUND = "Backfill";
    public final static String GRAPH_WALLS = "WallFill";
    public final static String GRAPH_FLOOR = "FloorFill";
    public final static String GRAPH_LEGEND_BACKGROUND = "LegendFill";
    public final static String GRAPH_HEADER_BACKGROUND = "HeaderFill";
    /**
     * The fit lines and the prediction line belong to lineContexts, while the confidence,
     * prediction-limit and error names below belong to dataContexts.
     */
    public final static String GRAPH_FIT_LINE = "Fit";
    public final static String GRAPH_FIT_LINE_2 = "Fit2";
    public final static String GRAPH_PREDICTION_LINE = "Prediction";
    public final static String GRAPH_CONFIDENCE = "Confidence";
    public final static String GRAPH_CONFIDENCE_2 = "Confidence2";
    public final static String GRAPH_PREDICTION_LIMIT = "PredictionLimits";
    public final static String GRAPH_ERROR = "Error";
    /**
     * The three box-plot parts are all in dataContexts, not lineContexts.
     */
    public final static String GRAPH_BOX_MEDIAN = "BoxMedian";
    public final static String GRAPH_BOX_MEAN = "BoxMean";
    public final static String GRAPH_BOX_WHISKER = "BoxWhisker";
    /**
     * The three annotation contexts fall into different categories: AnnoLine in lineContexts,
     * AnnoText in textContexts and AnnoShape in dataContexts.
     */
    public final static String GRAPH_ANNO_LINE = "AnnoLine";
    public final static String GRAPH_ANNO_TEXT = "AnnoText";
    public final static String GRAPH_ANNO_SHAPE = "AnnoShape";
    public final static String GRAPH_SELECTION = "Selection";
    public final static String GRAPH_MISSING = "Missing";
    public final static String GRAPH_CONTROL_LIMITS = "ControlLimits";
    public final static String GRAPH_RUN_TEST = "RunTest";
    public final static String GRAPH_STARS = "Stars";
    public final static String GRAPH_CLIPPING = "Clipping";
    /**
     * RangeFill is in fillContexts; DropShadow below is the only member of shadowContexts.
     */
    public final static String GRAPH_RANGE_FILL = "RangeFill";
    public final static String GRAPH_DROP_SHADOW = "DropShadow";
    public final static String GRAPH_BOX = "Box";
    public final static String GRAPH_HISTOGRAM = "Histogram";
    public final static String GRAPH_BAND = "Band";
    public final static String GRAPH_ELLIPSE = "Ellipse";
    public final static String GRAPH_CONNECT_LINE = "ConnectLine";
    public final static String GRAPH_UNICODE_TEXT = "UnicodeText";
    public final static String GRAPH_UPPER_THRESHOLD = "UpperThreshold";
    public final static String GRAPH_LOWER_THRESHOLD = "LowerThreshold";
    public final static String GRAPH_OUT_OF_RANGE = "OutOfRange";
    public final static String GRAPH_DATA_STYLE_INITIAL = "GraphDataStyleInitial";
    public final static String GRAPH_DATA_STYLE_FINAL = "GraphDataStyleFinal";
    public final static String GRAPH_DATA_STYLE_OTHER = "GraphDataStyleOther";
    public final static String GRAPH_ROW_COLUMN_AXIS_CELL_FILL =  "GraphRowColumnAxisCellFill";
    public final static String GRAPH_DATA_TIP_TEXT = "DataTipText";
    public final static String GRAPH_DATA_TIP_FILL = "DataTipFill";
    public final static String GRAPH_MILESTONE = "GraphMilestone";
    public final static String GRAPH_WEEKEND = "GraphWeekend";

	public final static String GRAPH_CONTOUR = "Contour";
    /**
     * Block and AltBlock are listed in allContexts but in no category array.
     */
    public final static String GRAPH_BLOCK = "Block";
    public final static String GRAPH_ALT_BLOCK = "AltBlock";
    /**
     * These short strings such as "Other" and "Initial" differ from GRAPH_DATA_STYLE_OTHER and
     * GRAPH_DATA_STYLE_INITIAL, which hold "GraphDataStyle"-prefixed strings; only the short ones
     * here are in dataContexts.
     */
    public final static String GRAPH_BAR = "Bar";
    public final static String GRAPH_OTHER = "Other";
    public final static String GRAPH_INITIAL = "Initial";
    public final static String GRAPH_FINAL = "Final";
    public final static String GRAPH_UNDERFLOW = "Underflow";
    public final static String GRAPH_OVERFLOW = "Overflow";
	public final static String GRAPH_CUT_LINE = "CutLine";
	/**
	 * HighLow and Polygon are in dataContexts and sit at the end of allContexts.
	 */
	public final static String GRAPH_HIGHLOW = "HighLow";
	public final static String GRAPH_POLYGON = "Polygon";

    /**
     * The five table contexts appear only in allContexts, not in the line, fill or text arrays
     * their names suggest.
     */
    public final static String GRAPH_TABLE_GRIDLINES = "TableGridLines";
    public final static String GRAPH_TABLE_HEADER_FILL = "TableHeaderFill";
    public final static String GRAPH_TABLE_HEADER_TEXT = "TableHeaderText";
    public final static String GRAPH_TABLE_DATA_FILL = "TableDataFill";
    public final static String GRAPH_TABLE_DATA_TEXT = "TableDataText";

    /**
     * Skins is listed only in allContexts.
     */
    public final static String GRAPH_SKINS = "Skins";

    /**
     * The two KPI text contexts are in textContexts; KPI_UNDERFLOW, KPI_OVERFLOW and the KPI
     * ranges appear only in allContexts.
     */
    public final static String KPI_RANGE_TEXT = "KPIRangeText";
    public final static String KPI_VALUE_TEXT = "KPIValueText";
    public final static String KPI_UNDERFLOW = "KPIUnderflow";
    public final static String KPI_OVERFLOW = "KPIOverflow";
    /**
     * KPI_RANGE_1 to KPI_RANGE_5 and KPI_RANGE_DEFAULT equal this prefix plus "1" to "5" or
     * "Default"; KPI_RANGE_TEXT ("KPIRangeText") starts with it as well, so a prefix test alone
     * would match it too.
     */
    public final static String KPI_RANGE_PREFIX = "KPIRange";
    public final static String KPI_RANGE_DEFAULT = "KPIRangeDefault";
    public final static String KPI_RANGE_1 = "KPIRange1";
    public final static String KPI_RANGE_2 = "KPIRange2";
    public final static String KPI_RANGE_3 = "KPIRange3";
    public final static String KPI_RANGE_4 = "KPIRange4";
    public final static String KPI_RANGE_5 = "KPIRange5";

    /**
     * Zone A is in the data and fill arrays, while Zone B and Zone C are in the data, line, text
     * and fill arrays, so one zone context can be read for any of those uses.
     */
    public final static String GRAPH_ZONE_A = "ZoneA";
    public final static String GRAPH_ZONE_B = "ZoneB";
    public final static String GRAPH_ZONE_C = "ZoneC";
    /**
     * PhaseBox is in the data, text and fill arrays; BlockHeader below is in the data and fill
     * arrays.
     */
    public final static String GRAPH_PHASE_BOX = "PhaseBox";
    public final static String GRAPH_BLOCK_HEADER = "BlockHeader";

    /**
     * GRAPH_DATA_NODE_1 to 12 and GRAPH_DATA_NODE_DEFAULT equal this prefix plus a number or
     * "Default", and all thirteen are in dataContexts.
     */
    public final static String GRAPH_DATA_NODE_PREFIX = "GraphDataNode";
    public final static String GRAPH_DATA_NODE_1 = "GraphDataNode1";
    public final static String GRAPH_DATA_NODE_2 = "GraphDataNode2";
    public final static String GRAPH_DATA_NODE_3 = "GraphDataNode3";
    public final static String GRAPH_DATA_NODE_4 = "GraphDataNode4";
    public final static String GRAPH_DATA_NODE_5 = "GraphDataNode5";
    public final static String GRAPH_DATA_NODE_6 = "GraphDataNode6";
    public final static String GRAPH_DATA_NODE_7 = "GraphDataNode7";
    public final static String GRAPH_DATA_NODE_8 = "GraphDataNode8";
    public final static String GRAPH_DATA_NODE_9 = "GraphDataNode9";
    public final static String GRAPH_DATA_NODE_10 = "GraphDataNode10";
    public final static String GRAPH_DATA_NODE_11 = "GraphDataNode11";
    public final static String GRAPH_DATA_NODE_12 = "GraphDataNode12";
    public final static String GRAPH_DATA_NODE_DEFAULT = "GraphDataNodeDefault";

    /**
     * Title, label, input label and link label are text contexts; NodeDetails and NodeLink appear
     * only in allContexts.
     */
    public final static String GRAPH_NODE_TITLE = "NodeTitle";
    public final static String GRAPH_NODE_LABEL = "NodeLabel";
    public final static String GRAPH_NODE_INPUT_LABEL = "NodeInputLabel";
    public final static String GRAPH_NODE_DETAILS = "NodeDetails";
    public final static String GRAPH_NODE_LINK = "NodeLink";
    public final static String GRAPH_NODE_LINK_LABEL = "NodeLinkLabel";
    /**
     * The two overview border-line names are in lineContexts and the two overview fills in
     * fillContexts; the constants' spelling "BODER" is only in the Java names, not in the strings.
     */
    public final static String GRAPH_OVERVIEW_BODER_LINES = "OverviewBorderLines";
    public final static String GRAPH_VIEWPORT_OVERVIEW_BODER_LINES = "OverviewViewportBorderLines";
    public final static String GRAPH_OVERVIEW_FILL = "OverviewFill";
    public final static String GRAPH_OVERVIEW_FILTER_FILL = "OverviewFilterFill";

    // must be added to for new data dependent styles
    static final String[] dataContexts = {
	GRAPH_DATA_1, GRAPH_DATA_2, GRAPH_DATA_3, GRAPH_DATA_4, GRAPH_DATA_5,
	GRAPH_DATA_6, GRAPH_DATA_7, GRAPH_DATA_8, GRAPH_DATA_9, GRAPH_DATA_10,
	GRAPH_DATA_11, GRAPH_DATA_12, GRAPH_DATA_DEFAULT, GRAPH_OUTLIER,
	GRAPH_BOX_MEDIAN, GRAPH_BOX_MEAN, GRAPH_BOX_WHISKER, GRAPH_ANNO_SHAPE,
	GRAPH_SELECTION, GRAPH_MISSING, GRAPH_CONTROL_LIMITS, GRAPH_RUN_TEST,
	GRAPH_STARS, GRAPH_CLIPPING, GRAPH_BOX, GRAPH_HISTOGRAM, GRAPH_BAND,
	GRAPH_ELLIPSE, GRAPH_CONFIDENCE, GRAPH_CONFIDENCE_2, GRAPH_PREDICTION_LIMIT,
	GRAPH_ERROR, GRAPH_BAR, GRAPH_HIGHLOW, GRAPH_POLYGON, GRAPH_OTHER, GRAPH_INITIAL,
	GRAPH_FINAL, GRAPH_UNDERFLOW, GRAPH_OVERFLOW, GRAPH_ZONE_A, GRAPH_ZONE_B,
	GRAPH_ZONE_C, GRAPH_PHASE_BOX, GRAPH_BLOCK_HEADER, GRAPH_DATA_NODE_1,
	GRAPH_DATA_NODE_2, GRAPH_DATA_NODE_3, GRAPH_DATA_NODE_4, GRAPH_DATA_NODE_5,
	GRAPH_DATA_NODE_6, GRAPH_DATA_NODE_7, GRAPH_DATA_NODE_8, GRAPH_DATA_NODE_9,
	GRAPH_DATA_NODE_10, GRAPH_DATA_NODE_11, GRAPH_DATA_NODE_12,
        GRAPH_DATA_NODE_DEFAULT
    };

    // must be added to for new ramp styles
    static final String[] rampContexts = {
	THREE_COLOR_RAMP, THREE_COLOR_ALT_RAMP, TWO_COLOR_RAMP, TWO_COLOR_ALT_RAMP
    };

    // must be added to for new lines styles
    static final String[] lineContexts = {
	GRAPH_AXIS_LINES, GRAPH_REFERENCE, GRAPH_GRID_LINES, GRAPH_MINOR_GRID_LINES,
	GRAPH_OUTLINES, GRAPH_BORDER_LINES, GRAPH_FIT_LINE, GRAPH_FIT_LINE_2,
	GRAPH_PREDICTION_LINE, GRAPH_ANNO_LINE, GRAPH_CONNECT_LINE, GRAPH_ZONE_B,
	GRAPH_ZONE_C, GRAPH_OVERVIEW_BODER_LINES, GRAPH_VIEWPORT_OVERVIEW_BODER_LINES
    };

    // must be added to for new text styles
    static final String[] textContexts = {
	GRAPH_TITLE_TEXT, GRAPH_FOOTNOTE_TEXT, GRAPH_DATA_TEXT, GRAPH_LABEL_TEXT,
	GRAPH_LABEL2_TEXT, GRAPH_VALUE_TEXT, GRAPH_ANNO_TEXT, KPI_RANGE_TEXT,
	KPI_VALUE_TEXT, GRAPH_ZONE_B, GRAPH_ZONE_C, GRAPH_PHASE_BOX, GRAPH_NODE_TITLE,
	GRAPH_NODE_LABEL, GRAPH_NODE_INPUT_LABEL, GRAPH_NODE_LINK_LABEL
    };

    // must be added to for new filled styles
    static final String[] fillContexts = {
	GRAPH_BACKGROUND, GRAPH_WALLS, GRAPH_FLOOR, GRAPH_LEGEND_BACKGROUND,
	GRAPH_HEADER_BACKGROUND, GRAPH_RANGE_FILL, GRAPH_ZONE_A, GRAPH_ZONE_B,
	GRAPH_ZONE_C, GRAPH_PHASE_BOX, GRAPH_BLOCK_HEADER, GRAPH_OVERVIEW_FILL,
	GRAPH_OVERVIEW_FILTER_FILL
    };

    // must be added to for new shadow styles
    static final String[] shadowContexts = {
	GRAPH_DROP_SHADOW
    };

    // must be added to for new contexts
    static final String[] allContexts = {
	GRAPH_DATA_1, GRAPH_DATA_2, GRAPH_DATA_3, GRAPH_DATA_4, GRAPH_DATA_5,
	GRAPH_DATA_6, GRAPH_DATA_7, GRAPH_DATA_8, GRAPH_DATA_9, GRAPH_DATA_10,
	GRAPH_DATA_11, GRAPH_DATA_12, GRAPH_DATA_DEFAULT, GRAPH_OUTLIER,
	GRAPH_BOX_MEDIAN, GRAPH_BOX_MEAN, GRAPH_BOX_WHISKER, GRAPH_ANNO_SHAPE,
	GRAPH_SELECTION, GRAPH_MISSING, GRAPH_CONTROL_LIMITS, GRAPH_RUN_TEST,
	GRAPH_STARS, GRAPH_CLIPPING, GRAPH_BOX, GRAPH_HISTOGRAM, GRAPH_BAND,
	GRAPH_ELLIPSE, GRAPH_CONFIDENCE, GRAPH_CONFIDENCE_2, GRAPH_PREDICTION_LIMIT,
	GRAPH_ERROR, THREE_COLOR_RAMP, THREE_COLOR_ALT_RAMP, TWO_COLOR_RAMP,
	TWO_COLOR_ALT_RAMP, GRAPH_AXIS_LINES, GRAPH_REFERENCE, GRAPH_GRID_LINES,
	GRAPH_MINOR_GRID_LINES, GRAPH_OUTLINES, GRAPH_BORDER_LINES, GRAPH_FIT_LINE,
	GRAPH_FIT_LINE_2, GRAPH_PREDICTION_LINE, GRAPH_ANNO_LINE, GRAPH_CONNECT_LINE,
	GRAPH_TITLE_TEXT, GRAPH_FOOTNOTE_TEXT, GRAPH_DATA_TEXT, GRAPH_LABEL_TEXT,
	GRAPH_LABEL2_TEXT, GRAPH_VALUE_TEXT, GRAPH_ANNO_TEXT, GRAPH_BACKGROUND,
	GRAPH_WALLS, GRAPH_FLOOR, GRAPH_LEGEND_BACKGROUND, GRAPH_HEADER_BACKGROUND,
	GRAPH_RANGE_FILL, GRAPH_DROP_SHADOW, GRAPH_BLOCK, GRAPH_ALT_BLOCK,
	GRAPH_TABLE_GRIDLINES, GRAPH_TABLE_HEADER_FILL, GRAPH_TABLE_HEADER_TEXT,
	GRAPH_TABLE_DATA_FILL, GRAPH_TABLE_DATA_TEXT, GRAPH_BAR, GRAPH_OTHER, GRAPH_INITIAL,
	GRAPH_FINAL, GRAPH_UNDERFLOW, GRAPH_OVERFLOW, GRAPH_SKINS, KPI_RANGE_TEXT,
	KPI_VALUE_TEXT, KPI_UNDERFLOW, KPI_OVERFLOW, KPI_RANGE_DEFAULT, KPI_RANGE_1,
	KPI_RANGE_2, KPI_RANGE_3, KPI_RANGE_4, KPI_RANGE_5, GRAPH_ZONE_A, GRAPH_ZONE_B,
	GRAPH_ZONE_C, GRAPH_PHASE_BOX, GRAPH_BLOCK_HEADER, GRAPH_DATA_NODE_1,
	GRAPH_DATA_NODE_2, GRAPH_DATA_NODE_3, GRAPH_DATA_NODE_4, GRAPH_DATA_NODE_5,
	GRAPH_DATA_NODE_6, GRAPH_DATA_NODE_7, GRAPH_DATA_NODE_8, GRAPH_DATA_NODE_9,
	GRAPH_DATA_NODE_10, GRAPH_DATA_NODE_11, GRAPH_DATA_NODE_12,
        GRAPH_DATA_NODE_DEFAULT, GRAPH_NODE_DETAILS, GRAPH_NODE_LINK,
        GRAPH_NODE_LINK_LABEL, GRAPH_OVERVIEW_BODER_LINES, GRAPH_VIEWPORT_OVERVIEW_BODER_LINES,
        GRAPH_NODE_TITLE, GRAPH_NODE_LABEL, GRAPH_NODE_INPUT_LABEL,
        GRAPH_OVERVIEW_FILL, GRAPH_OVERVIEW_FILTER_FILL, GRAPH_HIGHLOW, GRAPH_POLYGON
    };

}
