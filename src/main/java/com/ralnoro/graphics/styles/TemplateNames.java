/*
 * Defines the string names of style templates and groups them into arrays by the kind of style
 * each template carries: data, color ramp, line, text, fill and shadow, with allClasses holding
 * every name from those groups and more. Names that end in a number or Default are built from a
 * shared prefix, so a series differs only in its suffix. A name may sit in several category arrays
 * at once, while some constants sit only in allClasses or in no array. The string constants are
 * compile-time constants, so classes that use them take in their values when compiled.
 */
package com.ralnoro.graphics.styles;

/**
 * Constant values used by the style element which represent template names.
 */


public interface TemplateNames {

    // data classes
    public static final String GRAPH_DATA_PREFIX = "GraphData";

    /**
     * Each numbered name is the prefix plus the number, so GRAPH_DATA_10 is "GraphData10". Because
     * both parts are constants, the joined string is itself a compile-time constant and can be
     * inlined by the compiler or used as a switch label.
     */
    public static final String GRAPH_DATA_1 = GRAPH_DATA_PREFIX + "1";
    public static final String GRAPH_DATA_2 = GRAPH_DATA_PREFIX + "2";
    public static final String GRAPH_DATA_3 = GRAPH_DATA_PREFIX + "3";
    public static final String GRAPH_DATA_4 = GRAPH_DATA_PREFIX + "4";
    public static final String GRAPH_DATA_5 = GRAPH_DATA_PREFIX + "5";
    public static final String GRAPH_DATA_6 = GRAPH_DATA_PREFIX + "6";
    public static final String GRAPH_DATA_7 = GRAPH_DATA_PREFIX + "7";
    public static final String GRAPH_DATA_8 = GRAPH_DATA_PREFIX + "8";
    public static final String GRAPH_DATA_9 = GRAPH_DATA_PREFIX + "9";
    public static final String GRAPH_DATA_10 = GRAPH_DATA_PREFIX + "10";
    public static final String GRAPH_DATA_11 = GRAPH_DATA_PREFIX + "11";
    public static final String GRAPH_DATA_12 = GRAPH_DATA_PREFIX + "12";
    /**
     * The default uses the same prefix with the suffix Default, giving "GraphDataDefault". It
     * follows the twelve numbered names in both dataClasses and allClasses, at index 12 in each.
     */
    public static final String GRAPH_DATA_DEFAULT = GRAPH_DATA_PREFIX + "Default";

    /**
     * Outlier marks have their own name outside the numbered series and follow the default data
     * name in dataClasses.
     */
    public static final String GRAPH_OUTLIER = "GraphOutlier";
    // ramp classes

    public static final String THREE_COLOR_RAMP = "ThreeColorRamp";
    /**
     * An alias: THREE_COLOR_LOW_HIGH holds the same string as THREE_COLOR_RAMP, so either constant
     * finds the same template. Only THREE_COLOR_RAMP is listed in rampClasses and allClasses.
     */
    public static final String THREE_COLOR_LOW_HIGH = THREE_COLOR_RAMP;
    /**
     * The alternate three-color ramp has its own alias on the next line with an identical value.
     */
    public static final String THREE_COLOR_ALT_RAMP = "ThreeColorAltRamp";
    public static final String THREE_COLOR_ALT_LOW_HIGH = THREE_COLOR_ALT_RAMP;

    /**
     * Two-color ramps have no alias constants. These two names and the two three-color names above
     * make up rampClasses.
     */
    public static final String TWO_COLOR_RAMP = "TwoColorRamp";
    public static final String TWO_COLOR_ALT_RAMP = "TwoColorAltRamp";

    // line classes
    public static final String GRAPH_AXIS_LINES = "GraphAxisLines";
    public static final String GRAPH_REFERENCE = "GraphReference";
    public static final String GRAPH_GRID_LINES = "GraphGridLines";
    public static final String GRAPH_MINOR_GRID_LINES = "GraphMinorGridLines";
    public static final String GRAPH_OUTLINES = "GraphOutlines";
    public static final String GRAPH_BORDER_LINES = "GraphBorderLines";

    /**
     * Names in this block fall into different arrays. Fit, prediction, annotation and connect
     * lines go into lineClasses, annotation text into textClasses and the range fill into
     * fillClasses. The drop shadow goes into shadowClasses, and the confidence, limit, error, box,
     * mark and shape names go into dataClasses.
     */
    public static final String GRAPH_FIT_LINE = "GraphFit";
    public static final String GRAPH_FIT_LINE_2 = "GraphFit2";
    public static final String GRAPH_PREDICTION_LINE = "GraphPrediction";
    public static final String GRAPH_CONFIDENCE = "GraphConfidence";
    public static final String GRAPH_CONFIDENCE_2 = "GraphConfidence2";
    public static final String GRAPH_PREDICTION_LIMIT = "GraphPredictionLimits";
    public static final String GRAPH_ERROR = "GraphError";
    public static final String GRAPH_BOX_MEDIAN = "GraphBoxMedian";
    public static final String GRAPH_BOX_MEAN = "GraphBoxMean";
    public static final String GRAPH_BOX_WHISKER = "GraphBoxWhisker";
    public static final String GRAPH_ANNO_LINE = "GraphAnnoLine";
    public static final String GRAPH_ANNO_TEXT = "GraphAnnoText";
    public static final String GRAPH_ANNO_SHAPE = "GraphAnnoShape";
    public static final String GRAPH_SELECTION = "GraphSelection";
    public static final String GRAPH_MISSING = "GraphMissing";
    public static final String GRAPH_CONTROL_LIMITS = "GraphControlLimits";
    public static final String GRAPH_RUN_TEST = "GraphRunTest";
    public static final String GRAPH_STARS = "GraphStars";
    public static final String GRAPH_CLIPPING = "GraphClipping";
    public static final String GRAPH_RANGE_FILL = "GraphRangeFill";
    /**
     * The value does not follow the constant name. The template is looked up as "DropShadowStyle",
     * and it is the only entry of shadowClasses.
     */
    public static final String GRAPH_DROP_SHADOW = "DropShadowStyle";
    public static final String GRAPH_BOX = "GraphBox";
    public static final String GRAPH_HISTOGRAM = "GraphHistogram";
    public static final String GRAPH_BAND = "GraphBand";
    public static final String GRAPH_ELLIPSE = "GraphEllipse";

    public static final String GRAPH_CONNECT_LINE = "GraphConnectLine";

    // text classes
    public static final String GRAPH_TITLE_TEXT = "GraphTitleText";
    public static final String GRAPH_FOOTNOTE_TEXT = "GraphFootnoteText";
    public static final String GRAPH_DATA_TEXT = "GraphDataText";
    public static final String GRAPH_LABEL_TEXT = "GraphLabelText";
    public static final String GRAPH_LABEL2_TEXT = "GraphLabel2Text";
    public static final String GRAPH_VALUE_TEXT = "GraphValueText";
    /**
     * Unlike the text names above it, the unicode text name is listed in neither textClasses nor
     * allClasses.
     */
    public static final String GRAPH_UNICODE_TEXT = "GraphUnicodeText";

    // fill classes
    public static final String GRAPH_BACKGROUND = "GraphBackground";
    public static final String GRAPH_WALLS = "GraphWalls";
    public static final String GRAPH_FLOOR = "GraphFloor";
    public static final String GRAPH_LEGEND_BACKGROUND = "GraphLegendBackground";
    public static final String GRAPH_HEADER_BACKGROUND = "GraphHeaderBackground";

    /**
     * From here through GRAPH_CONTOUR, and for GRAPH_CUT_LINE further down, the names are declared
     * but appear in none of the arrays at the end of the interface. Declaring a constant does not
     * add it to any array; each list must be edited by hand.
     */
    public static final String GRAPH_UPPER_THRESHOLD = "GraphUpperThreshold";
    public static final String GRAPH_LOWER_THRESHOLD = "GraphLowerThreshold";
    public static final String GRAPH_OUT_OF_RANGE = "GraphOutOfRange";


    public static final String GRAPH_DATA_STYLE_INITIAL = "GraphDataStyleInitial";
    public static final String GRAPH_DATA_STYLE_FINAL = "GraphDataStyleFinal";
    public static final String GRAPH_DATA_STYLE_OTHER = "GraphDataStyleOther";
    public static final String GRAPH_ROW_COLUMN_AXIS_CELL_FILL = "GraphRowColumnAxisCellFill";
    /**
     * The data tip and contour values drop the Graph prefix: "DataTipText", "DataTipFill" and
     * "Contour". Their strings therefore cannot be derived from the constant names.
     */
    public static final String GRAPH_DATA_TIP_TEXT = "DataTipText";
    public static final String GRAPH_DATA_TIP_FILL = "DataTipFill";
    public static final String GRAPH_MILESTONE = "GraphMilestone";
    public static final String GRAPH_WEEKEND = "GraphWeekend";
    public static final String GRAPH_CONTOUR = "Contour";


    /**
     * Block and alternate block are fill templates, listed in fillClasses and allClasses.
     */
    public static final String GRAPH_BLOCK = "GraphBlock";
    public static final String GRAPH_ALT_BLOCK = "GraphAltBlock";

    // dataclasses for marks
    public static final String GRAPH_BAR = "GraphBar";
    /**
     * Bar and other, like initial, final, underflow and overflow below, are listed in dataClasses
     * just before the cause analysis names.
     */
    public static final String GRAPH_OTHER = "GraphOther";

    public static final String GRAPH_INITIAL = "GraphInitial";
    public static final String GRAPH_FINAL = "GraphFinal";

    public static final String GRAPH_UNDERFLOW = "GraphUnderflow";
    public static final String GRAPH_OVERFLOW = "GraphOverflow";

    public static final String GRAPH_CUT_LINE = "GraphCutLine";

    // Table style
    public static final String GRAPH_TABLE_GRIDLINES = "TableGridLines";
    /**
     * These table names, and GRAPH_TABLE_GRIDLINES above, use the prefix "Table". They are listed
     * only in allClasses and in no category array.
     */
    public static final String GRAPH_TABLE_HEADER_FILL = "TableHeaderFill";
    public static final String GRAPH_TABLE_HEADER_TEXT = "TableHeaderText";
    public static final String GRAPH_TABLE_DATA_FILL = "TableDataFill";
    public static final String GRAPH_TABLE_DATA_TEXT = "TableDataText";

    /**
     * The skins name is likewise listed only in allClasses.
     */
    public static final String GRAPH_SKINS = "GraphSkins";

    /**
     * The KPI text names go into textClasses and allClasses. The underflow, overflow and range
     * names after them appear only in allClasses.
     */
    public static final String KPI_RANGE_TEXT = "KPIRangeText";
    public static final String KPI_VALUE_TEXT = "KPIValueText";

    public static final String KPI_UNDERFLOW = "KPIUnderflow";
    public static final String KPI_OVERFLOW = "KPIOverflow";

    /**
     * Range names follow the prefix pattern, so KPI_RANGE_3 is "KPIRange3". Five numbered ranges
     * are declared, against twelve numbered data names.
     */
    public static final String KPI_RANGE_PREFIX = "KPIRange";
    /**
     * In allClasses the default range comes before KPI_RANGE_1, the reverse of the data series,
     * where the default follows the numbers.
     */
    public static final String KPI_RANGE_DEFAULT = KPI_RANGE_PREFIX + "Default";
    public static final String KPI_RANGE_1 = KPI_RANGE_PREFIX + "1";
    public static final String KPI_RANGE_2 = KPI_RANGE_PREFIX + "2";
    public static final String KPI_RANGE_3 = KPI_RANGE_PREFIX + "3";
    public static final String KPI_RANGE_4 = KPI_RANGE_PREFIX + "4";
    public static final String KPI_RANGE_5 = KPI_RANGE_PREFIX + "5";

    // cause analysis template names
    public static final String GRAPH_ZONE_A = "ZoneA";
    /**
     * Cause analysis names are shared across kinds, so one name can carry several kinds of style.
     * ZoneB and ZoneC are in dataClasses, lineClasses, textClasses and fillClasses. PhaseBox is in
     * dataClasses, lineClasses and fillClasses, and ZoneA and BlockHeader only in dataClasses and
     * fillClasses.
     */
    public static final String GRAPH_ZONE_B = "ZoneB";
    public static final String GRAPH_ZONE_C = "ZoneC";
    public static final String GRAPH_PHASE_BOX = "PhaseBox";
    public static final String GRAPH_BLOCK_HEADER = "BlockHeader";

    // process map classes
    public static final String GRAPH_DATA_NODE_PREFIX = "GraphDataNode";

    /**
     * Process map nodes repeat the numbered pattern with their own prefix. GRAPH_DATA_NODE_1 is
     * "GraphDataNode1", which stays distinct from "GraphData1".
     */
    public static final String GRAPH_DATA_NODE_1 = GRAPH_DATA_NODE_PREFIX + "1";
    public static final String GRAPH_DATA_NODE_2 = GRAPH_DATA_NODE_PREFIX + "2";
    public static final String GRAPH_DATA_NODE_3 = GRAPH_DATA_NODE_PREFIX + "3";
    public static final String GRAPH_DATA_NODE_4 = GRAPH_DATA_NODE_PREFIX + "4";
    public static final String GRAPH_DATA_NODE_5 = GRAPH_DATA_NODE_PREFIX + "5";
    public static final String GRAPH_DATA_NODE_6 = GRAPH_DATA_NODE_PREFIX + "6";
    public static final String GRAPH_DATA_NODE_7 = GRAPH_DATA_NODE_PREFIX + "7";
    public static final String GRAPH_DATA_NODE_8 = GRAPH_DATA_NODE_PREFIX + "8";
    public static final String GRAPH_DATA_NODE_9 = GRAPH_DATA_NODE_PREFIX + "9";
    public static final String GRAPH_DATA_NODE_10 = GRAPH_DATA_NODE_PREFIX + "10";
    public static final String GRAPH_DATA_NODE_11 = GRAPH_DATA_NODE_PREFIX + "11";
    public static final String GRAPH_DATA_NODE_12 = GRAPH_DATA_NODE_PREFIX + "12";
    /**
     * The node default mirrors the data default, and the thirteen node names close dataClasses.
     */
    public static final String GRAPH_DATA_NODE_DEFAULT = GRAPH_DATA_NODE_PREFIX + "Default";

    /**
     * Node title, label, input label and link label are text templates listed in textClasses. Node
     * details and link, below, appear only in allClasses.
     */
    public static final String GRAPH_NODE_TITLE = "NodeTitle";
    public static final String GRAPH_NODE_LABEL = "NodeLabel";
    public static final String GRAPH_NODE_INPUT_LABEL = "NodeInputLabel";
    public static final String GRAPH_NODE_DETAILS = "NodeDetails";
    public static final String GRAPH_NODE_LINK = "NodeLink";
    public static final String GRAPH_NODE_LINK_LABEL = "NodeLinkLabel";

    
    // vertical list overview classes
    public static final String GRAPH_OVERVIEW_BODER_LINES = "OverviewBorderLines";
    /**
     * The two overview border names are the last entries of lineClasses, and the two overview fill
     * names after them are the last entries of fillClasses.
     */
    public static final String GRAPH_VIEWPORT_OVERVIEW_BODER_LINES = "OverviewViewportBorderLines";
    public static final String GRAPH_OVERVIEW_FILL = "OverviewFill";
    public static final String GRAPH_OVERVIEW_FILTER_FILL = "OverviewFilterFill";

    /**
     * Data-style names, 56 entries: the twelve numbered data names and the default, the mark and
     * shape names, the five cause analysis names, then the thirteen process map node names. Java
     * allows the trailing comma before the closing brace, and it adds no element.
     */
    public static final String[] dataClasses = { 
        GRAPH_DATA_1, 
        GRAPH_DATA_2,
        GRAPH_DATA_3, 
        GRAPH_DATA_4, 
        GRAPH_DATA_5, 
        GRAPH_DATA_6,
        GRAPH_DATA_7, 
        GRAPH_DATA_8, 
        GRAPH_DATA_9, 
        GRAPH_DATA_10,
        GRAPH_DATA_11, 
        GRAPH_DATA_12,
        GRAPH_DATA_DEFAULT,
        GRAPH_OUTLIER,
        GRAPH_BOX_MEDIAN,
        GRAPH_BOX_MEAN,
        GRAPH_BOX_WHISKER,
        GRAPH_ANNO_SHAPE,
        GRAPH_SELECTION,
        GRAPH_MISSING,
        GRAPH_CONTROL_LIMITS,
        GRAPH_RUN_TEST,
        GRAPH_STARS,
        GRAPH_CLIPPING,
        GRAPH_BOX,
        GRAPH_HISTOGRAM,
        GRAPH_BAND,
        GRAPH_ELLIPSE,
        GRAPH_CONFIDENCE,
        GRAPH_CONFIDENCE_2,
        GRAPH_PREDICTION_LIMIT,
        GRAPH_ERROR,
        GRAPH_BAR,
        GRAPH_OTHER,
        GRAPH_INITIAL,
        GRAPH_FINAL,
        GRAPH_UNDERFLOW,
        GRAPH_OVERFLOW,

        // generic cause analysis template names
        GRAPH_ZONE_A,
        GRAPH_ZONE_B,
        GRAPH_ZONE_C,
        GRAPH_PHASE_BOX,
        GRAPH_BLOCK_HEADER,
        
        // process map classes
        GRAPH_DATA_NODE_1,
        GRAPH_DATA_NODE_2,
        GRAPH_DATA_NODE_3,
        GRAPH_DATA_NODE_4,
        GRAPH_DATA_NODE_5,
        GRAPH_DATA_NODE_6,
        GRAPH_DATA_NODE_7,
        GRAPH_DATA_NODE_8,
        GRAPH_DATA_NODE_9,
        GRAPH_DATA_NODE_10,
        GRAPH_DATA_NODE_11,
        GRAPH_DATA_NODE_12,
        GRAPH_DATA_NODE_DEFAULT,

    };

    /**
     * Four ramp names. The alias constants are not listed separately, but THREE_COLOR_LOW_HIGH
     * equals the first entry by value.
     */
    public static final String[] rampClasses = { 
        THREE_COLOR_RAMP, 
        THREE_COLOR_ALT_RAMP, 
        TWO_COLOR_RAMP, 
        TWO_COLOR_ALT_RAMP,
    };
    
    /**
     * Sixteen line names, three of them cause analysis names that also sit in other category
     * arrays.
     */
    public static final String[] lineClasses = { 
        GRAPH_AXIS_LINES, 
        GRAPH_REFERENCE, 
        GRAPH_GRID_LINES,
        GRAPH_MINOR_GRID_LINES, 
        GRAPH_OUTLINES, 
        GRAPH_BORDER_LINES,
        GRAPH_FIT_LINE,
        GRAPH_FIT_LINE_2,
        GRAPH_PREDICTION_LINE,
        GRAPH_ANNO_LINE,
        GRAPH_CONNECT_LINE,
        GRAPH_ZONE_B,
        GRAPH_ZONE_C,
        GRAPH_PHASE_BOX,

        // overview border line style
        GRAPH_OVERVIEW_BODER_LINES,
        GRAPH_VIEWPORT_OVERVIEW_BODER_LINES,

    };

    /**
     * Fifteen text names, drawn from general graph text, KPI text, two cause analysis zones and
     * process map node text.
     */
    public static final String[] textClasses  = {
            GRAPH_TITLE_TEXT, 
            GRAPH_FOOTNOTE_TEXT, 
            GRAPH_DATA_TEXT, 
            GRAPH_LABEL_TEXT,
            GRAPH_LABEL2_TEXT, 
            GRAPH_VALUE_TEXT,
            GRAPH_ANNO_TEXT,
            
            KPI_RANGE_TEXT,
            KPI_VALUE_TEXT,

            // cause analysis
            GRAPH_ZONE_B,
            GRAPH_ZONE_C,

            GRAPH_NODE_TITLE,
            GRAPH_NODE_LABEL,
            GRAPH_NODE_INPUT_LABEL,
            GRAPH_NODE_LINK_LABEL,
            
    };

    /**
     * Fifteen fill names, five of which are the cause analysis names shared with dataClasses.
     */
    public static final String[] fillClasses  = {
        GRAPH_BACKGROUND, 
        GRAPH_WALLS, 
        GRAPH_FLOOR, 
        GRAPH_LEGEND_BACKGROUND,
        GRAPH_HEADER_BACKGROUND,
        GRAPH_RANGE_FILL,
        
        GRAPH_BLOCK,
        GRAPH_ALT_BLOCK,

        GRAPH_ZONE_A,
        GRAPH_ZONE_B,
        GRAPH_ZONE_C,
        GRAPH_PHASE_BOX,
        GRAPH_BLOCK_HEADER,

        // overview fill style
        GRAPH_OVERVIEW_FILL,
        GRAPH_OVERVIEW_FILTER_FILL,
    };

    /**
     * Holds the drop shadow name alone, one element long.
     */
    public static final String[ ] shadowClasses  = {
	GRAPH_DROP_SHADOW
    };

    /**
     * Every name from the five category arrays and shadowClasses appears here exactly once. It
     * also holds names found in no category array: the table names, skins, the KPI underflow,
     * overflow and range names, and the node details and link names. The order differs from the
     * category arrays, so an index does not carry over: index 32 is GRAPH_BAR in dataClasses but
     * THREE_COLOR_RAMP here.
     */
    public static final String[ ] allClasses  = {
        GRAPH_DATA_1, 
        GRAPH_DATA_2,
        GRAPH_DATA_3, 
        GRAPH_DATA_4, 
        GRAPH_DATA_5, 
        GRAPH_DATA_6,
        GRAPH_DATA_7,
        GRAPH_DATA_8, 
        GRAPH_DATA_9, 
        GRAPH_DATA_10,
        GRAPH_DATA_11,
        GRAPH_DATA_12,
        GRAPH_DATA_DEFAULT,
        GRAPH_OUTLIER,
        GRAPH_BOX_MEDIAN,
        GRAPH_BOX_MEAN,
        GRAPH_BOX_WHISKER,
        GRAPH_ANNO_SHAPE,
        GRAPH_SELECTION,
        GRAPH_MISSING,
        GRAPH_CONTROL_LIMITS,
        GRAPH_RUN_TEST,
        GRAPH_STARS,
        GRAPH_CLIPPING,
        GRAPH_BOX,
        GRAPH_HISTOGRAM,
        GRAPH_BAND,
        GRAPH_ELLIPSE,
        GRAPH_CONFIDENCE,
        GRAPH_CONFIDENCE_2,
        GRAPH_PREDICTION_LIMIT,
        GRAPH_ERROR,

        THREE_COLOR_RAMP,
        THREE_COLOR_ALT_RAMP,
        TWO_COLOR_RAMP,
        TWO_COLOR_ALT_RAMP,
        GRAPH_AXIS_LINES,
        GRAPH_REFERENCE,
        GRAPH_GRID_LINES,
        GRAPH_MINOR_GRID_LINES,
        GRAPH_OUTLINES,
        GRAPH_BORDER_LINES,
        GRAPH_FIT_LINE,
        GRAPH_FIT_LINE_2,
        GRAPH_PREDICTION_LINE,
        GRAPH_ANNO_LINE,
        GRAPH_CONNECT_LINE,
        GRAPH_TITLE_TEXT,
        GRAPH_FOOTNOTE_TEXT,
        GRAPH_DATA_TEXT,
        GRAPH_LABEL_TEXT,
        GRAPH_LABEL2_TEXT,
        GRAPH_VALUE_TEXT,
        GRAPH_ANNO_TEXT,
        GRAPH_BACKGROUND,
        GRAPH_WALLS,
        GRAPH_FLOOR,
        GRAPH_LEGEND_BACKGROUND,
        GRAPH_HEADER_BACKGROUND,

        GRAPH_RANGE_FILL,
        GRAPH_DROP_SHADOW,

        GRAPH_BLOCK,
        GRAPH_ALT_BLOCK,

        GRAPH_TABLE_GRIDLINES,
        GRAPH_TABLE_HEADER_FILL,
        GRAPH_TABLE_HEADER_TEXT,
        GRAPH_TABLE_DATA_FILL,
        GRAPH_TABLE_DATA_TEXT,

        GRAPH_BAR,
        GRAPH_OTHER,

        GRAPH_INITIAL,
        GRAPH_FINAL,

        GRAPH_UNDERFLOW,
        GRAPH_OVERFLOW,

        GRAPH_SKINS,

        KPI_RANGE_TEXT,
        KPI_VALUE_TEXT,

        KPI_UNDERFLOW,
        KPI_OVERFLOW,

        KPI_RANGE_DEFAULT,
        KPI_RANGE_1,
        KPI_RANGE_2,
        KPI_RANGE_3,
        KPI_RANGE_4,
        KPI_RANGE_5,

        // cause analysis
        GRAPH_ZONE_A,
        GRAPH_ZONE_B,
        GRAPH_ZONE_C,
        GRAPH_PHASE_BOX,
        GRAPH_BLOCK_HEADER,

        // process map
        GRAPH_DATA_NODE_1,
        GRAPH_DATA_NODE_2,
        GRAPH_DATA_NODE_3,
        GRAPH_DATA_NODE_4,
        GRAPH_DATA_NODE_5,
        GRAPH_DATA_NODE_6,
        GRAPH_DATA_NODE_7,
        GRAPH_DATA_NODE_8,
        GRAPH_DATA_NODE_9,
        GRAPH_DATA_NODE_10,
        GRAPH_DATA_NODE_11,
        GRAPH_DATA_NODE_12,
        GRAPH_DATA_NODE_DEFAULT,
        GRAPH_NODE_DETAILS,
        GRAPH_NODE_LINK,

        // overview border line style
        GRAPH_OVERVIEW_BODER_LINES,
        GRAPH_VIEWPORT_OVERVIEW_BODER_LINES,
        
        GRAPH_NODE_TITLE,
        GRAPH_NODE_LABEL,
        GRAPH_NODE_INPUT_LABEL,
        GRAPH_NODE_LINK_LABEL,

        // overview fill style
        GRAPH_OVERVIEW_FILL,
        GRAPH_OVERVIEW_FILTER_FILL,

     };



}
