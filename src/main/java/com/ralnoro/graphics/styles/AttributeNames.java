/*
 * Defines the string keys that name style attributes, such as colors, fonts, lines, markers,
 * fills, gradients, offsets and skins, and gathers them in one array for code that needs to walk
 * every attribute. Because this is an interface, every field is implicitly public, static and
 * final, including the array declared without modifiers. AttributesTable passes keys like these,
 * with values given as strings, to StyleElement.setAttribute when it records a per-value override.
 */
package com.ralnoro.graphics.styles;

public interface AttributeNames {

    public static final String ATTRIBUTE_CAP_STYLE = "capStyle";
    public static final String ATTRIBUTE_COLOR = "color";
    public static final String ATTRIBUTE_CONNECT = "connect";
    /**
     * The stored key is "altColor", which does not follow the constant's name, so any lookup by
     * literal string must use that spelling.
     */
    public static final String ATTRIBUTE_CONTRAST_COLOR = "altColor";
    public static final String ATTRIBUTE_DISPLAY_OPTS = "displayOpts";
    /**
     * The key carries a "text" prefix that the constant name lacks, so it is
     * "textDropShadowEnabled".
     */
    public static final String ATTRIBUTE_DROP_SHADOW_ENABLED = "textDropShadowEnabled";
    /**
     * Holds the same string as ATTRIBUTE_FILL_GRADIENT_END_COLOR, so either name reads and writes
     * one attribute, and standardAttributeNames contains that string twice.
     */
    public static final String ATTRIBUTE_END_COLOR = "fillGradientEndColor";
    public static final String ATTRIBUTE_FILL_COLOR = "fillColor";
    public static final String ATTRIBUTE_FILL_FILE = "fillFile";
    public static final String ATTRIBUTE_FILL_GRADIENT_END_COLOR = "fillGradientEndColor";
    public static final String ATTRIBUTE_FILL_GRADIENT_TRANSPARENCY = "fillGradientTransparency";
    public static final String ATTRIBUTE_FILL_GRADIENT_TYPE = "fillGradientType";
    public static final String ATTRIBUTE_FILL_IMAGE_FIT_STYLE = "fillImageFitStyle";
    public static final String ATTRIBUTE_FILL_TYPE = "fillType";
    public static final String ATTRIBUTE_FILL_PATTERN = "fillPattern";
    public static final String ATTRIBUTE_FONT_FAMILY = "fontFamily";
    public static final String ATTRIBUTE_FONT_SIZE = "fontSize";
    public static final String ATTRIBUTE_FONT_STYLE = "fontStyle";
    public static final String ATTRIBUTE_FONT_WEIGHT = "fontWeight";
    public static final String ATTRIBUTE_FRAME_BORDER = "frameBorder";
    public static final String ATTRIBUTE_LINE_COLOR = "lineColor";
    public static final String ATTRIBUTE_LINE_STYLE = "lineStyle";
    public static final String ATTRIBUTE_LINE_THICKNESS = "lineThickness";
    public static final String ATTRIBUTE_MARKER_COLOR = "markerColor";
    public static final String ATTRIBUTE_MARKER_SIZE = "markerSize";
    public static final String ATTRIBUTE_MARKER_SYMBOL = "markerSymbol";
    /**
     * Both this key and ATTRIBUTE_START_COLOR begin with "fillGradient", like the end color, even
     * though their constant names omit FILL_GRADIENT.
     */
    public static final String ATTRIBUTE_NEUTRAL_COLOR = "fillGradientNeutralColor";
    public static final String ATTRIBUTE_START_COLOR = "fillGradientStartColor";
    public static final String ATTRIBUTE_SHADOW_COLOR = "shadowColor";
    public static final String ATTRIBUTE_TEXT_COLOR = "textColor";
    public static final String ATTRIBUTE_TICK_DISPLAY = "tickDisplay";
    /**
     * Values travel as strings, as in the ("transparency", "0.5") example on
     * AttributesTable.setAttributeOverride.
     */
    public static final String ATTRIBUTE_TRANSPARENCY = "transparency";
    public static final String ATTRIBUTE_X_OFFSET = "xOffset";
    public static final String ATTRIBUTE_Y_OFFSET = "yOffset";
    public static final String ATTRIBUTE_DATA_SKIN = "dataSkin";
    public static final String ATTRIBUTE_KPI_SKIN = "kpiSkin";
    public static final String ATTRIBUTE_ALT_TEXT_COLOR = "altTextColor";

    /**
     * Lists all 37 constants above in declaration order, but only 36 distinct strings because two
     * end-color constants share one value. A new key belongs to this list only if it is also added
     * here.
     */
    final static String[] standardAttributeNames = {
        AttributeNames.ATTRIBUTE_CAP_STYLE,
        AttributeNames.ATTRIBUTE_COLOR,
        AttributeNames.ATTRIBUTE_CONNECT,
        AttributeNames.ATTRIBUTE_CONTRAST_COLOR,
        AttributeNames.ATTRIBUTE_DISPLAY_OPTS,
        AttributeNames.ATTRIBUTE_DROP_SHADOW_ENABLED,
        AttributeNames.ATTRIBUTE_END_COLOR,
        AttributeNames.ATTRIBUTE_FILL_COLOR,
        AttributeNames.ATTRIBUTE_FILL_FILE,
        AttributeNames.ATTRIBUTE_FILL_GRADIENT_END_COLOR,
        AttributeNames.ATTRIBUTE_FILL_GRADIENT_TRANSPARENCY,
        AttributeNames.ATTRIBUTE_FILL_GRADIENT_TYPE,
        AttributeNames.ATTRIBUTE_FILL_IMAGE_FIT_STYLE,
        AttributeNames.ATTRIBUTE_FILL_TYPE,
        AttributeNames.ATTRIBUTE_FILL_PATTERN,
        AttributeNames.ATTRIBUTE_FONT_FAMILY,
        AttributeNames.ATTRIBUTE_FONT_SIZE,
        AttributeNames.ATTRIBUTE_FONT_STYLE,
        AttributeNames.ATTRIBUTE_FONT_WEIGHT,
        AttributeNames.ATTRIBUTE_FRAME_BORDER,
        AttributeNames.ATTRIBUTE_LINE_COLOR,
        AttributeNames.ATTRIBUTE_LINE_STYLE,
        AttributeNames.ATTRIBUTE_LINE_THICKNESS,
        AttributeNames.ATTRIBUTE_MARKER_COLOR,
        AttributeNames.ATTRIBUTE_MARKER_SIZE,
        AttributeNames.ATTRIBUTE_MARKER_SYMBOL,
        AttributeNames.ATTRIBUTE_NEUTRAL_COLOR,
        AttributeNames.ATTRIBUTE_START_COLOR,
        AttributeNames.ATTRIBUTE_SHADOW_COLOR,
        AttributeNames.ATTRIBUTE_TEXT_COLOR,
        AttributeNames.ATTRIBUTE_TICK_DISPLAY,
        AttributeNames.ATTRIBUTE_TRANSPARENCY,
        AttributeNames.ATTRIBUTE_X_OFFSET,
        AttributeNames.ATTRIBUTE_Y_OFFSET,
        AttributeNames.ATTRIBUTE_DATA_SKIN,
        AttributeNames.ATTRIBUTE_KPI_SKIN,
        AttributeNames.ATTRIBUTE_ALT_TEXT_COLOR
    };
}
