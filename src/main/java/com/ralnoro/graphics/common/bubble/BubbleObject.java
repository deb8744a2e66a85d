/*
 * Builds and wires a dataflow network that draws a bubble plot as one ellipse element and an
 * optional raster label, both held under a network root on a GL channel. Positions come from x and
 * y mappers, and radii come from size mappers fed by the size variable. Color, outline, fill
 * pattern and label attributes are either connected from mappers or set as fixed values. Callers
 * must set the channel, which creates the root, and the variables and attributes, then call
 * connectNetwork before draw or drawSelections; both draw methods do nothing until the channel,
 * root and the x, y and size variables are connected. The same display flags and overrides also
 * drive the axis range padding, the inner margins and the legend items.
 */
package com.ralnoro.graphics.common.bubble;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillPatternAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.TextAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.common.attrmap.DiscreteAttrMapper;
import com.ralnoro.graphics.common.attrmap.RangeAttrMapper;
import com.ralnoro.graphics.util.gl.Channel;
import com.ralnoro.graphics.util.gtk.Calculator;
import com.ralnoro.graphics.util.gtk.ColorMap;
import com.ralnoro.graphics.util.gtk.ColorMapper;
import com.ralnoro.graphics.util.gtk.ColorPipe;
import com.ralnoro.graphics.util.gtk.ColorProperty;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToColorMapper;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMap;
import com.ralnoro.graphics.util.gtk.ContinuousRangeToNumericMapper;
import com.ralnoro.graphics.util.gtk.IntegerProperty;
import com.ralnoro.graphics.util.gtk.MissingValueException;
import com.ralnoro.graphics.util.gtk.NumericMap;
import com.ralnoro.graphics.util.gtk.NumericMapper;
import com.ralnoro.graphics.util.gtk.NumericPipe;
import com.ralnoro.graphics.util.gtk.NumericProperty;
import com.ralnoro.graphics.util.gtk.NumericVariable;
import com.ralnoro.graphics.util.gtk.NumericVector;
import com.ralnoro.graphics.util.gtk.Probe;
import com.ralnoro.graphics.util.gtk.StringToColorMap;
import com.ralnoro.graphics.util.gtk.StringToColorMapper;
import com.ralnoro.graphics.util.gtk.StringToNumberMap;
import com.ralnoro.graphics.util.gtk.StringToNumberMapper;
import com.ralnoro.graphics.util.gtk.StringToNumericMap;
import com.ralnoro.graphics.util.gtk.StringToNumericMapper;
import com.ralnoro.graphics.util.gtk.StringVariable;
import com.ralnoro.graphics.util.gtk.StringVector;
import com.ralnoro.graphics.util.gtk.StringVectorVariable;
import com.ralnoro.graphics.util.gtk.Variable;
import com.ralnoro.graphics.util.gtk.gl.Ellipse;
import com.ralnoro.graphics.util.gtk.gl.NetworkRoot;
import com.ralnoro.graphics.util.gtk.gl.RasterLabel;
import com.ralnoro.graphics.util.legend.LegendItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds a single ellipse and a single raster label for its whole life; connectNetwork empties the
 * root and adds them again, so any property set on them in an earlier connect stays unless that
 * connect sets it again.
 */
public class BubbleObject {
    /**
     * May be a string or a numeric variable; connectXMapper reads its formattedValue for string
     * maps and its numeric value only for continuous maps, which require a NumericVariable.
     */
    private Variable xVar;
    private Variable yVar;
    /**
     * Required for drawing and connecting; its value feeds both size mappers, and adjustRange
     * reads its maximum.
     */
    private NumericVariable sizeVar;
    /**
     * connectColorMapper and connectDataLabel cast this to StringVariable when given a string
     * color map and to NumericVariable when given a continuous one, so its type must match the
     * maps passed to connectNetwork.
     */
    private Variable colorVar;
    private Variable dataLabelVar;
    private NumericVariable indexVar;

    /**
     * Mapper fields persist across connects; each connect method reuses the existing mapper when
     * its class already fits the incoming map and creates a new one otherwise.
     */
    protected NumericMapper xMapper;
    protected NumericMapper yMapper;
    /**
     * Both take sizeVar as input and drive the ellipse's scaleX and scaleY; because the radii are
     * fixed at 1.0, the mapped value is the drawn radius along each axis.
     */
    protected ContinuousRangeToNumericMapper sizeXMapper;
    protected ContinuousRangeToNumericMapper sizeYMapper;
    /**
     * Holds the fill mapper, and also the outline mapper when only a continuous outline map is
     * given; it is set to null when connectNetwork receives no fill or outline map.
     */
    protected ColorMapper colorMapper;
    protected ColorMapper outlineColorMapper;
    protected ColorMapper fillPatternColorMapper;
    /**
     * Supplied by the caller and used only when fill patterns are on and not overridden;
     * fillPatternWidthMapper is connected alongside it and must be set with it.
     */
    protected StringToNumberMapper fillPatternMapper;
    protected StringToNumberMapper fillPatternWidthMapper;

    private Channel channel;
    private NetworkRoot root;
    private Ellipse ellipse = null;
    private RasterLabel dataLabel = null;

    /**
     * Starts true; connectXMapper and connectYMapper set it back to true whenever a string map is
     * used and never clear it, so absolute sizing is only possible with continuous maps on both
     * axes.
     */
    private boolean relativeScale = true;
    private FillAttrs fillAttrs = new FillAttrs();
    private LineAttrs outlineAttrs = new LineAttrs();
    private FillPatternAttrs fillPatternAttrs = new FillPatternAttrs();

    private TextAttrs dataLabelAttrs = new TextAttrs();
    private boolean reconnectRequired = false;

    /**
     * Defaults give filled, outlined bubbles without a pattern; setDisplayMode and the individual
     * setters change these, and they take effect at the next connectNetwork and in legend
     * building.
     */
    private boolean filled = true;
    private boolean outlined = true;
    private boolean fillPatterned = false;

    /**
     * Radius range in pixels used with a relative scale; getPreferredInnerMargin also reads
     * maxBubbleSize immediately to reserve space.
     */
    private double minBubbleSize = 7;
    private double maxBubbleSize = 21;

    /**
     * Should be one of the nine position constants below; connectDataLabel treats any other value
     * like CENTER, while getPreferredInnerMargin reserves no label space for it.
     */
    private int dataLabelPosition = TOP_RIGHT;

    public static final int TOP_LEFT    = 1;
    public static final int TOP         = 2;
    public static final int TOP_RIGHT   = 3;
    public static final int LEFT        = 4;
    public static final int CENTER      = 5;
    public static final int RIGHT       = 6;
    public static final int BOTTOM_LEFT = 7;
    public static final int BOTTOM      = 8;
    public static final int BOTTOM_RIGHT   = 9;

    // Used for computing font metrics
    private static Graphics dummyGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();

    /**
     * Per-observation highlight values that drawSelections connects to the ellipse's highlightOn;
     * drawSelections does nothing while it is null or unconnected.
     */
    private NumericVariable selectionVar = null;
    /**
     * Each override flag makes the fixed attribute value win over the mapped one, both in the
     * network and in the legend items.
     */
    private boolean overrideFillColor = false;
    private boolean overrideOutlineColor = false;
    private boolean overrideOutlinePattern = false;
    private boolean overrideFillPattern = false;
    private boolean overrideFillPatternColor = false;
    private boolean overrideDataLabelColor = false;
    /**
     * Passed to the ellipse at connect time and to fill-style legend items; skinType is always
     * passed, while skin is only applied when non-null.
     */
    private Image skin;
    private Image pixelBenderImages[];
    private Image legendPixelBenderImages[];
    private int skinType;
    /**
     * Applied to the ellipse and to its fill pattern scale at connect time.
     */
    private float DPIScaleFactor = 1.0f;
    
    // Range scaling mode
    public static final int SCALE_AREA = 1;
    public static final int SCALE_RADIUS = 2;
    /**
     * With SCALE_AREA and a relative scale, connectSizeMappers installs an AreaNumericMap so
     * bubble area tracks the size value; in any other case the size mappers keep whatever map they
     * already have.
     */
    private int scale = SCALE_AREA; // Default scale is "AREA"
    /**
     * Input range of the size mappers; with an absolute scale it is also converted to pixels
     * through the x and y map spans.
     */
    private double sizeMin = 0.0;
    private double sizeMax = 0.0;
    /**
     * Passed to the ellipse on every connect.
     */
    protected double stippleScaleFactor = 1.0;

    // Data label split justify
    // - auto  : keep the justification given by the label position
    // - center: line up split text horizontally in the center
    // - left  : line up split text to the left
    // - right : line up split text to the right
    public static int SPLIT_JUSTIFY_AUTO   = 0;
    public static int SPLIT_JUSTIFY_CENTER = 1;
    public static int SPLIT_JUSTIFY_LEFT   = 2;
    public static int SPLIT_JUSTIFY_RIGHT  = 3;
    /**
     * Only used when dataLabelSplit is true; AUTO keeps the justification chosen from the label
     * position, and any other value replaces it and shifts the anchor by the label width.
     */
    private int dataLabelSplitJustify = SPLIT_JUSTIFY_AUTO;
    /**
     * When true, label strings come from splitDataLabelPipe, widths from splitDataLabelWidth and
     * height from splitDataLabelMaximumHeight, all of which the caller must supply.
     */
    private boolean dataLabelSplit = false;
    private char dataLabelSplitChar[] = {' '};
    private boolean dataLabelSplitCharDrop = true;
    /**
     * Caller-supplied pipes for split labels; the width vector is read per observation, so its
     * entries must line up with the data label values.
     */
    private StringVector splitDataLabelPipe;
    private NumericVector splitDataLabelWidth;
    private double splitDataLabelMaximumHeight;

    public static final int RELATIVE_SCALE_TYPE_LINEAR = 1;
    public static final int RELATIVE_SCALE_TYPE_PROPORTIONAL = 2;
    /**
     * Chooses between the two branches of AreaNumericMap; read only when connectSizeMappers builds
     * a new area map.
     */
    private int relativeScaleType = RELATIVE_SCALE_TYPE_LINEAR;
    /**
     * NaN means unset; with a relative scale a set value replaces sizeMax as the size mappers'
     * input maximum.
     */
    private double sizeThresholdMax = Double.NaN;

    /**
     * Turns on selection and selection detail on the ellipse so that the selection pass in
     * select() can pick bubbles.
     */
    public BubbleObject() {
        ellipse = new Ellipse();
        ellipse.selectEnabled.setValue(true);
        ellipse.selectDetailEnabled.setValue(true);
        dataLabel = new RasterLabel();
    }

    /*
     * Sets the channel and creates the bubble plot network
     */
    public void setChannel(Channel aChannel) {
        // A null channel is ignored, keeping the previous channel and network.
        if (aChannel == null) {
            return;
        }
        // Every non-null call builds a new root, which does not hold the elements added to the old
        // one, so connectNetwork has to run again afterwards.
        channel = aChannel;
        createNetwork();
    }

    /*
     * Returns the channel.
     */
    public Channel getChannel() {
        return channel;
    }
    
    /*
     * Create the network displaying the bubble plot
     */
    protected void createNetwork() {
        root = new NetworkRoot(channel);
    }

    /*
     * Returns the root of the bubble plot network.
     */
    public NetworkRoot getNetworkRoot() {
        return root;
    }

    /*
     * Returns the network element for an ellipse.
     */
    public Ellipse getEllipseElement() {
        return ellipse;
    }

    /*
     * Select
     */
    public void select() {
        // Does nothing before a channel has been set; otherwise it draws the root with the second
        // argument true on the root's own channel, unlike draw(), which uses the no-argument form.
        if (root == null) {
            return;
        }
        root.draw(root.getChannel(), true);
    }

    /*
     * Draw the bubble plot.
     */
    public void draw() {
        // Returns without drawing until the channel, root and the x, y and size variables are all
        // set and connected.
        if (!allRequiredVariablesAreValid()) {
            return;
        }
        // Saves the GL attribute state and disables two capabilities for this pass; the matching
        // pop restores the caller's state afterwards.
        channel.glPushAttrib(0);
        channel.glDisable(4);
        channel.glDisable(3);
        // Sets highlighting to false for the normal pass; drawSelections instead connects this
        // property to the selection variable.
        ellipse.highlightOn.setValue(false);
        root.draw();
        channel.glPopAttrib();
    }

    /**
     * Second pass that draws only 2-pixel highlights for the selected bubbles, using the same GL
     * state handling as draw.
     */
    public void drawSelections() {
        if (!allRequiredVariablesAreValid()) {
            return;
        }
        if (selectionVar != null && selectionVar.isConnected()) {
            channel.glPushAttrib(0);
            channel.glDisable(4);
            channel.glDisable(3);
            ellipse.highlightOn.connectFrom(selectionVar.value);
            ellipse.setHighlightWidth(2);
            ellipse.setHighlightOnly(true);
            root.draw();
            // Restores full drawing for the next pass; highlightOn stays connected to the
            // selection until draw sets it again.
            ellipse.setHighlightOnly(false);
            channel.glPopAttrib();
        }
    }

    /**
     * The guard shared by both draw methods and connectNetwork; the color and label variables are
     * optional, so they are not checked here.
     */
    private boolean allRequiredVariablesAreValid() {
        if (root == null || channel == null || xVar == null || !xVar.isConnected()
                || yVar == null || !yVar.isConnected()
                || sizeVar == null || !sizeVar.isConnected()) {
            return false;
        }
        return true;
    }

    public void setFillPatternMapper(StringToNumberMapper mapper) {
        fillPatternMapper = mapper;
    }

    public void setFillPatternWidthMapper(StringToNumberMapper mapper) {
        fillPatternWidthMapper = mapper;
    }

    public void setFillPatternColorMapper(ColorMapper mapper) {
        fillPatternColorMapper = mapper;
    }
    
    /*
     * Connect the network.
     */
    public boolean connectNetwork(NumericMap xmap, NumericMap ymap,
                                  ColorMap fillColorMap, ColorMap outlineColorMap,
                                  ColorMap dataLabelColorMap, RangeAttrMapper rangeAttrMapper,
                                  DiscreteAttrMapper discreteAttrMapper, HashMap lineStyleMap,
                                  Probe probe) {
        if (!allRequiredVariablesAreValid()) {
            return false;
        }

        // Remove all of the network elements prior to
        // building a new ones.
        root.removeAllElements();

        // Set up the mappers
        //
        boolean rc = connectXMapper(xmap);
        // The non-short-circuit &= still attempts every mapper after one fails, so each mapper's
        // input is rewired before the single failure check.
        rc &= connectYMapper(ymap);
        rc &= connectSizeMappers(xmap, ymap);
        if (!rc) {
            return false;
        }

        // With no color maps, both mapper fields are dropped and the ellipse colors come from the
        // fixed attributes set below.
        if (fillColorMap == null && outlineColorMap == null) {
            colorMapper = null;
            outlineColorMapper = null;
        } else {
            rc = connectColorMapper(fillColorMap, outlineColorMap, rangeAttrMapper, discreteAttrMapper);
        }
        // Stores the probe as user data on the ellipse; a null probe leaves any earlier probe in
        // place.
        if (probe != null) {
            ellipse.setUserData(probe);
        }

        // Set the display attributes
        if (filled) {
            // In the filled case the fixed fill color is used only when no fill color map is
            // given; a transparency of -1.0 means unset and keeps the color's own alpha.
            ellipse.fillOn.setValue(filled);
            if (fillColorMap == null) {
                Color c = getFillAttrs().getColor();
                if (fillAttrs.getTransparency() != -1.0) {
                    c = adjustTransparency(getFillAttrs().getColor(),
                                           getFillAttrs().getTransparency());
                }
                ellipse.color.setValue(c);
            }
            ellipse.edgeOn.setValue(outlined);
            // The fixed outline color applies when overridden, when the color variable is numeric,
            // or when no outline map exists; otherwise connectColorMapper has already connected
            // edgeColor.
            if (overrideOutlineColor || colorVar instanceof NumericVariable || outlineColorMap == null) {
                ellipse.edgeColor.setValue(outlineAttrs.getColor());
            }
            // A discrete mapper entry keyed "outline" supplies per-value line widths; without one,
            // a single width comes from the outline attributes.
            if (discreteAttrMapper != null && discreteAttrMapper.lineThickness.containsKey("outline")) {
                ellipse.lineWidth.connectFrom(discreteAttrMapper.lineThickness.get("outline"));
            } else {
                ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
            }
            ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
            ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
        } else {
            // In the unfilled case the outline carries the color grouping, so a non-overridden
            // outline pattern may vary per observation through lineStyleMap.
            ellipse.fillOn.setValue(filled);
            if (outlineColorMap == null) {
                ellipse.edgeColor.setValue(getOutlineAttrs().getColor());
            }
            ellipse.edgeOn.setValue(outlined);
            if (discreteAttrMapper != null && discreteAttrMapper.lineThickness.containsKey("outline")) {
                ellipse.lineWidth.connectFrom(discreteAttrMapper.lineThickness.get("outline"));
            } else {
                ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
            }
            if (overrideOutlineColor && !(colorVar instanceof NumericVariable)) {
                ellipse.edgeColor.setValue(outlineAttrs.getColor());
            }
            if (!overrideOutlinePattern) {
                if (lineStyleMap != null) {
                    // Builds one stipple pattern per observation, in observation order, by looking
                    // up the color variable's formatted value in lineStyleMap, whose values must
                    // be Integers; colorVar must therefore be set when a line style map is passed.
                    NumericVector nv = new NumericVector();
                    for (int i = 0; i < colorVar.getValueCount(); i++) {
                        LineAttrs la = new LineAttrs();
                        la.setLinePattern((Integer)lineStyleMap.get(Variable.getValue(colorVar,i,true)));
                        int lp = getOutlineAttrs().getStipplePattern();
                        if (la != null) {
                            lp = la.getStipplePattern();
                        }
                        nv.addValue(lp);
                    }
                    ellipse.stipplePattern.connectFrom(nv);
                } else {
                    ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
                }
                ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
            } else {
                if (discreteAttrMapper != null && discreteAttrMapper.lineThickness.containsKey("outline")) {
                    ellipse.lineWidth.connectFrom(discreteAttrMapper.lineThickness.get("outline"));
                } else {
                    ellipse.lineWidth.setValue(getOutlineAttrs().getWidth());
                }
                ellipse.stipplePattern.setValue(getOutlineAttrs().getStipplePattern());
                ellipse.stippleFactor.setValue(getOutlineAttrs().getStippleFactor());
            }
        }

        if (fillPatterned) {
            // Fresh property objects are created on each connect, so pattern settings from an
            // earlier connect are replaced rather than shared.
            NumericProperty fillPatternWidth = new NumericProperty();
            IntegerProperty fillPattern = new IntegerProperty();
            if (this.fillPatternMapper != null && !overrideFillPattern) {
                fillPattern.connectFrom(this.fillPatternMapper);
                fillPatternWidth.connectFrom(this.fillPatternWidthMapper);
            } else {
                // The fixed pattern id is translated to the ellipse's pattern type by
                // getGLFillPattern, and its width comes from the same id.
                int p = fillPatternAttrs.getPattern();
                fillPattern.setValue(getGLFillPattern(p));
                fillPatternWidth.setValue(FillPatternAttrs.getPatternWidth(p));
            }
            ColorProperty fillPatternColor = new ColorProperty();
            // A continuous pattern color prefers the shared range mapper's color, and a discrete
            // one prefers the discrete mapper's line color, so with a shared mapper the pattern
            // color matches the outline color.
            if (this.fillPatternColorMapper != null && !overrideFillPatternColor) {
                if (fillPatternColorMapper instanceof ContinuousRangeToColorMapper) {
                    if (rangeAttrMapper != null) {
                        fillPatternColor.connectFrom(rangeAttrMapper.color);
                    } else {
                        fillPatternColor.connectFrom((ContinuousRangeToColorMapper)fillPatternColorMapper);
                    }
                } else {
                    if (discreteAttrMapper != null) {
                        fillPatternColor.connectFrom(discreteAttrMapper.lineColor);
                    } else {
                        fillPatternColor.connectFrom((StringToColorMapper)fillPatternColorMapper);
                    }
                }
            } else {
                // A fixed pattern color gets its alpha from the pattern attributes' transparency,
                // and a negative transparency keeps the color unchanged.
                fillPatternColor.setValue(adjustTransparency(fillPatternAttrs.getColor(),
                                                             fillPatternAttrs.getTransparency()));
            }
            ellipse.fillPatternOn.setValue(fillPatterned);
            ellipse.fillPatternType.connectFrom(fillPattern);
            ellipse.fillPatternWidth.connectFrom(fillPatternWidth);
            ellipse.fillPatternColor.connectFrom(fillPatternColor);
            ellipse.fillPatternScaleFactor.setValue(DPIScaleFactor);
        }

        ellipse.setStippleScaleFactor(stippleScaleFactor);

        // Connect the x, y, and size mappers to the ellipse element.
        //
        ellipse.transform.translateX.connectFrom(xMapper.value);
        ellipse.transform.translateY.connectFrom(yMapper.value);
        ellipse.transform.scaleX.connectFrom(sizeXMapper);
        ellipse.transform.scaleY.connectFrom(sizeYMapper);


        // If a reconnect is required, report failure.
        //
        reconnectRequired = !rc;
        if (reconnectRequired) {
            return false;
        }

        // A null skin leaves whatever skin the ellipse already holds, while the skin type, DPI
        // factor and pixel bender images are always reassigned.
        if (skin != null) {
            ellipse.setSkin(skin);
        }
        ellipse.setSkinType(skinType);
        ellipse.setDPIScaleFactor(DPIScaleFactor);

        ellipse.setPixelBenderImages(pixelBenderImages);

        root.addElement(ellipse);
        // The label is built only when a data label variable is set, and it relies on xMapper,
        // yMapper and the size mappers already connected above.
        if (dataLabelVar != null) {
            connectDataLabel(xmap, ymap, dataLabelColorMap, rangeAttrMapper, discreteAttrMapper);
            root.addElement(dataLabel);
        }

        return true;
    }

    /**
     * Maps the pattern's type to the ellipse pattern code: type 0 and unknown types give -1, and
     * types 1 to 4 shift down by one, so type 3 gives 2.
     */
    private int getGLFillPattern(int pattern) {
        int type = FillPatternAttrs.getPatternType(pattern);
        switch(type) {
        case 0:
            return -1;
        case 1:
            return 0;
        case 2:
            return 1;
        case 3:
            return 2;
        case 4:
            return 3;
        default:
            return -1;
        }
    }

    /**
     * Builds Calculator nodes that place each label relative to its bubble: x and y start at the
     * mapped center and add or subtract the mapped radius on the side named by the position. For
     * example, TOP_RIGHT with center (100, 50) and radius 10 anchors at (110, 60). Horizontal
     * justification 0, 1 and 2 stand for left, center and right, matching
     * getDataLabelHJustification. The method then chooses the label color by precedence: an
     * override, then a shared range mapper, then a discrete mapper, then a mapper built from the
     * label color map, and finally the fixed text color.
     */
    private void connectDataLabel(NumericMap xMap, NumericMap yMap,
                                  ColorMap dataLabelColorMap,
                                  RangeAttrMapper rangeAttrMapper,
                                  DiscreteAttrMapper discreteAttrMapper) {
        Calculator xPos = null;
        Calculator yPos = null;

        switch (dataLabelPosition) {
        case TOP_LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
        case TOP:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            // An offset of zero keeps the label horizontally on the bubble center for the top
            // position.
            xPos.inB.setValue(0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(3);
            break;
        case TOP_RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
        case LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
        case RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
        case BOTTOM_LEFT:
            xPos = new Calculator("inA-inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(2);
            dataLabel.verticalJustification.setValue(1);
            break;
        case BOTTOM:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.setValue(0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(0);
            break;
        case BOTTOM_RIGHT:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA-inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.connectFrom(sizeXMapper);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.connectFrom(sizeYMapper);
            dataLabel.horizontalJustification.setValue(0);
            dataLabel.verticalJustification.setValue(1);
            break;
        case CENTER:
        // CENTER and any unrecognised position share this case, placing the label on the bubble
        // center.
        default:
            xPos = new Calculator("inA+inB");
            yPos = new Calculator("inA+inB");
            xPos.inA.connectFrom(xMapper);
            xPos.inB.setValue(0);
            yPos.inA.connectFrom(yMapper);
            yPos.inB.setValue(0);
            dataLabel.horizontalJustification.setValue(1);
            dataLabel.verticalJustification.setValue(1);
            break;
        }

        // Calculate X offset
        if (dataLabelSplit && dataLabelSplitJustify != SPLIT_JUSTIFY_AUTO) {
            // Adjust horizontal justification if justify was specified
            dataLabel.horizontalJustification.setValue(getDataLabelHJustification());
            dataLabel.coordX.connectFrom(makeDataLabelXOffset(xPos));
        } else {
            dataLabel.coordX.connectFrom(xPos);
        }
        dataLabel.coordY.connectFrom(yPos);

        // Trimmed label strings in observation order; each value is cast to String, so the
        // formatted label values must be strings. With split labels, the caller's
        // splitDataLabelPipe is shown instead.
        StringVectorVariable labelVar = new StringVectorVariable();
        StringVector labels = new StringVector();
        for (int i = 0; i < dataLabelVar.getValueCount(); i++) {
            labels.addValue(((String)(Variable.getValue(dataLabelVar,i,true))).trim());
        }
        if (dataLabelSplit) {
            labelVar.connectFrom(splitDataLabelPipe);
        } else {
            labelVar.connectFrom(labels);
        }

        dataLabel.string.connectFrom(labelVar.value);
        if (dataLabelAttrs.getFont() != null) {
            dataLabel.setFont(dataLabelAttrs.getFont());
        }

        ColorPipe dataLabelColor = null;
        // The casts through Object let the interface type be tested against the concrete map
        // classes; a string label color map requires colorVar to be a StringVariable.
        if ((Object)dataLabelColorMap instanceof StringToColorMap) {
            StringToColorMap dl_stcmap = (StringToColorMap)(Object)dataLabelColorMap;
            if (dataLabelColorMap != null) {
                StringToColorMapper dl_stcmapper = new StringToColorMapper();
                dl_stcmapper.input.disconnect();
                dl_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
                dl_stcmapper.setMap(dl_stcmap);
                if (discreteAttrMapper != null) {
                    // Points the discrete mapper at the color variable and installs the label
                    // mapper as its line color mapper, so the label color is taken from the
                    // mapper's line color.
                    discreteAttrMapper.variable = colorVar.formattedValue;
                    discreteAttrMapper.lineColorMapper = dl_stcmapper;
                    dataLabelColor = discreteAttrMapper.lineColor;
                } else {
                    dataLabelColor = dl_stcmapper.value;
                }
            }
        } else if (rangeAttrMapper != null && (Object)dataLabelColorMap instanceof ContinuousRangeToColorMap) {
            // If the colormap is shared, share the color as well.
            rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
            dataLabelColor = rangeAttrMapper.color;
        } else if ((Object)dataLabelColorMap instanceof ContinuousRangeToColorMap) {
            ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)(Object)dataLabelColorMap;
            ContinuousRangeToColorMapper crtcmapper = new ContinuousRangeToColorMapper();
            crtcmapper.input.disconnect();
            crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
            crtcmapper.setMap(crtcmap);
            dataLabelColor = crtcmapper.value;
        }

        // If override, then just set the value.
        // otherwise connect the mapper.
        if(overrideDataLabelColor) {
            dataLabel.color.setValue(dataLabelAttrs.getColor());
        } else {
            if (rangeAttrMapper != null) {
                dataLabel.color.connectFrom(rangeAttrMapper.color);
            } else {
                if (discreteAttrMapper != null) {
                    dataLabel.color.connectFrom(discreteAttrMapper.lineColor);
                } else {
                    if (dataLabelColor != null) {
                        dataLabel.color.connectFrom(dataLabelColor);
                    } else {
                        dataLabel.color.setValue(dataLabelAttrs.getColor());
                    }
                }
            }
        }
    }

    /**
     * Returns x itself when the requested justification already matches the side the label sits
     * on. Otherwise it returns a Calculator that shifts x by the full or half split width per
     * label. For example, RIGHT with right justification, anchor 110 and width 40 gives 150, so
     * the lines end at 150 while the block still starts at 110. Unknown positions also return x
     * unchanged.
     */
    private NumericPipe makeDataLabelXOffset(NumericPipe x) {
        NumericPipe offset = x;

        switch (dataLabelPosition) {
        case TOP_LEFT:
        case LEFT:
        case BOTTOM_LEFT:
            if (dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) {
                // Nothing to do here
                return offset;
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) {
                offset = new Calculator("inA-inB");
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) {
                // For a left-side label with centered lines, moving left by half the width keeps
                // the block's right edge at the bubble.
                offset = new Calculator("inA-inB/2");
            }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
        case TOP:
        case CENTER:
        case BOTTOM:
            if (dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) {
                // Nothing to do here
                return offset;
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) {
                // For a centered label, left-justified lines start half a width left of the anchor
                // so the block stays centered; right-justified lines end half a width to the
                // right.
                offset = new Calculator("inA-inB/2");
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) {
                offset = new Calculator("inA+inB/2");
            }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
        case TOP_RIGHT:
        case RIGHT:
        case BOTTOM_RIGHT:
            if (dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) {
                // Nothing to do here
                return offset;
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) {
                offset = new Calculator("inA+inB");
            } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_CENTER) {
                offset = new Calculator("inA+inB/2");
            }
            ((Calculator)offset).inA.connectFrom(x);
            ((Calculator)offset).inB.connectFrom(splitDataLabelWidth);
            break;
        default:
            // Shouldn't happen
            break;
        }

        return offset;
    }

    /**
     * Converts the split justification to the label's horizontal code (left 0, center 1, right 2);
     * it is only called when the justification is not AUTO.
     */
    private int getDataLabelHJustification() {
        if (dataLabelSplitJustify == SPLIT_JUSTIFY_LEFT) {
            return 0;
        } else if (dataLabelSplitJustify == SPLIT_JUSTIFY_RIGHT) {
            return 2;
        } else { // CENTER
            return 1;
        }
    }

    /**
     * Reuses xMapper when its class already fits the map and replaces it otherwise, then
     * disconnects its input before rewiring so no earlier source remains. Both string map kinds
     * read xVar's formatted value and force a relative scale, and a continuous map needs a numeric
     * xVar. It returns false for a null map or any other map type.
     */
    private boolean connectXMapper(NumericMap xmap) {
        if (xmap == null) {
            return false;
        }
        // Set up the X mapper.
        //
        if (xmap instanceof StringToNumericMap) {
            if (xMapper == null || !(xMapper instanceof StringToNumericMapper)) {
                xMapper = new StringToNumericMapper();
            }
            StringToNumericMapper stnmapper = (StringToNumericMapper)xMapper;
            stnmapper.input.disconnect();
            stnmapper.input.connectFrom(xVar.formattedValue);
            stnmapper.setMap((StringToNumericMap)xmap);
            relativeScale = true;
        } else if ((Object)xmap instanceof StringToNumberMap) {
            if (xMapper == null || !(xMapper instanceof StringToNumberMapper)) {
                xMapper = new StringToNumberMapper();
            }
            StringToNumberMapper stnmapper = (StringToNumberMapper)xMapper;
            stnmapper.input.disconnect();
            stnmapper.input.connectFrom(xVar.formattedValue);
            stnmapper.setMap((StringToNumberMap)(Object)xmap);
            relativeScale = true;
        } else if ((Object)xmap instanceof ContinuousRangeToNumericMap) {
            if (!(xVar instanceof NumericVariable)) {
                return false;
            }
            if (xMapper == null || !(xMapper instanceof ContinuousRangeToNumericMapper)) {
                xMapper = new ContinuousRangeToNumericMapper();
            }
            ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper)xMapper;
            crtnMapper.input.disconnect();
            crtnMapper.input.connectFrom(((NumericVariable)xVar).value);
            crtnMapper.setMap((ContinuousRangeToNumericMap)(Object)xmap);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Mirrors connectXMapper for the y axis, using yVar and yMapper.
     */
    private boolean connectYMapper(NumericMap ymap) {
        if (ymap == null) {
            return false;
        }

        // Set up the Y mapper.
        //
        if (ymap instanceof StringToNumericMap) {
            if (yMapper == null || !(yMapper instanceof StringToNumericMapper)) {
                yMapper = new StringToNumericMapper();
            }
            StringToNumericMapper stnmapper = (StringToNumericMapper)yMapper;
            stnmapper.input.disconnect();
            stnmapper.input.connectFrom(yVar.formattedValue);
            stnmapper.setMap((StringToNumericMap)ymap);
            relativeScale = true;
        } else if ((Object)ymap instanceof StringToNumberMap) {
            if (yMapper == null || !(yMapper instanceof StringToNumberMapper)) {
                yMapper = new StringToNumberMapper();
            }
            StringToNumberMapper stnmapper = (StringToNumberMapper)yMapper;
            stnmapper.input.disconnect();
            stnmapper.input.connectFrom(yVar.formattedValue);
            stnmapper.setMap((StringToNumberMap)(Object)ymap);
            relativeScale = true;
        } else if ((Object)ymap instanceof ContinuousRangeToNumericMap) {
            if (!(yVar instanceof NumericVariable)) {
                return false;
            }
            if (yMapper == null || !(yMapper instanceof ContinuousRangeToNumericMapper)) {
                yMapper = new ContinuousRangeToNumericMapper();
            }
            ContinuousRangeToNumericMapper crtnMapper = (ContinuousRangeToNumericMapper)yMapper;
            crtnMapper.input.disconnect();
            crtnMapper.input.connectFrom(((NumericVariable)yVar).value);
            crtnMapper.setMap((ContinuousRangeToNumericMap)(Object)ymap);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Wires both size mappers to sizeVar and sets their ranges. With an absolute scale and
     * continuous maps on both axes, data units become pixels through the map spans: x input 0..100
     * onto 0..500 pixels gives 5 pixels per unit, so sizeMin 0 and sizeMax 4 give a 0..20 pixel
     * output. In every other case the output is minBubbleSize..maxBubbleSize, 7..21 by default.
     * The input range is sizeMin up to sizeMax, or up to sizeThresholdMax when it is set and the
     * scale is relative.
     */
    private boolean connectSizeMappers(NumericMap xMap, NumericMap yMap) {
        if (xMap == null || yMap == null) {
            return false;
        }

        if (sizeXMapper == null) {
            sizeXMapper = new ContinuousRangeToNumericMapper();
        }
        sizeXMapper.input.disconnect();
        // The area map is created anew on each connect, so a changed relativeScaleType takes
        // effect only through this call.
        if (scale == SCALE_AREA && relativeScale) {
            AreaNumericMap anm = new AreaNumericMap();
            anm.setScaleType(relativeScaleType); // Set scale type
            sizeXMapper.setMap(anm);            
        }
        sizeXMapper.input.connectFrom(sizeVar.value);

        if (sizeYMapper == null) {
            sizeYMapper = new ContinuousRangeToNumericMapper();
        }
        sizeYMapper.input.disconnect();
        if (scale == SCALE_AREA && relativeScale) {
            AreaNumericMap anm = new AreaNumericMap();
            anm.setScaleType(relativeScaleType); // Set scale type
            sizeYMapper.setMap(anm);            
        }
        sizeYMapper.input.connectFrom(sizeVar.value);
        
        // Set up the pixel sizes
        //
        if (! relativeScale && (Object)xMap instanceof ContinuousRangeToNumericMap &&
            (Object)yMap instanceof ContinuousRangeToNumericMap) {
            ContinuousRangeToNumericMap xm = (ContinuousRangeToNumericMap)(Object)xMap;
            double xUnitToPixels =
                (xm.getOutputMax() - xm.getOutputMin()) / (xm.getInputMax() - xm.getInputMin());
            sizeXMapper.setOutputMin(sizeMin * xUnitToPixels);
            sizeXMapper.setOutputMax(sizeMax * xUnitToPixels);
            ContinuousRangeToNumericMap ym = (ContinuousRangeToNumericMap)(Object)yMap;
            double yUnitToPixels =
                (ym.getOutputMax() - ym.getOutputMin()) / (ym.getInputMax() - ym.getInputMin());
            sizeYMapper.setOutputMin(sizeMin * yUnitToPixels);
            sizeYMapper.setOutputMax(sizeMax * yUnitToPixels);
        } else {
            sizeXMapper.setOutputMin(minBubbleSize);
            sizeXMapper.setOutputMax(maxBubbleSize);
            sizeYMapper.setOutputMin(minBubbleSize);
            sizeYMapper.setOutputMax(maxBubbleSize);
        }

        if (relativeScale) {
            // With a relative scale, use the size threshold max as the input max
            // if one was set; otherwise use sizeMax
            double sm = Double.isNaN(sizeThresholdMax) ? sizeMax : sizeThresholdMax;
            sizeXMapper.setInputMax(sm);
            sizeYMapper.setInputMax(sm);
        } else {
            sizeXMapper.setInputMax(sizeMax);
            sizeYMapper.setInputMax(sizeMax);
        }
        sizeXMapper.setInputMin(sizeMin);
        sizeYMapper.setInputMin(sizeMin);

        // Unit radii make the transform scale, that is the size mapper output, equal to the drawn
        // radius.
        ellipse.xRadius.setValue(1.0);
        ellipse.yRadius.setValue(1.0);

        return true;
    }

    /**
     * When either map is a string map, both non-null maps are cast to StringToColorMap and
     * colorVar to StringVariable, so mixing a string map with a continuous map is not supported.
     * In the continuous branch, only the first matching case of the else-if chain runs, so when
     * both fill and outline continuous maps are given only the fill color is connected. It returns
     * false only when both maps are null.
     */
    private boolean connectColorMapper(ColorMap fillColorMap, ColorMap lineColorMap,
                                       RangeAttrMapper rangeAttrMapper,
                                       DiscreteAttrMapper discreteAttrMapper) {
        if (fillColorMap == null && lineColorMap == null) {
            return false;
        }

        boolean stringColor = (Object)fillColorMap instanceof StringToColorMap ||
            (Object)lineColorMap instanceof StringToColorMap;

        if (stringColor) {
            StringToColorMap fill_stcmap = (StringToColorMap)(Object)fillColorMap;
            StringToColorMap outline_stcmap = (StringToColorMap)(Object)lineColorMap;

            if (fillColorMap != null) {
                if (colorMapper == null || ! (colorMapper instanceof StringToColorMapper)) {
                    colorMapper = new StringToColorMapper();
                }
                StringToColorMapper fill_stcmapper = (StringToColorMapper)colorMapper;
                fill_stcmapper.input.disconnect();
                fill_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
                fill_stcmapper.setMap(fill_stcmap);
                // With a discrete mapper, the ellipse color comes from the mapper's fill color,
                // which wraps this string mapper, instead of directly from the mapper.
                if (discreteAttrMapper != null) {
                    discreteAttrMapper.variable = colorVar.formattedValue;
                    discreteAttrMapper.fillColorMapper = fill_stcmapper;
                    ellipse.color.connectFrom(discreteAttrMapper.fillColor);
                } else {
                    ellipse.color.connectFrom(fill_stcmapper.value);
                }
            }
            if (lineColorMap != null) {
                if (outlineColorMapper == null || !(outlineColorMapper instanceof StringToColorMapper)) {
                    outlineColorMapper = new StringToColorMapper();
                }
                StringToColorMapper outline_stcmapper = (StringToColorMapper)outlineColorMapper;
                outline_stcmapper.input.disconnect();
                outline_stcmapper.input.connectFrom(((StringVariable)colorVar).formattedValue);
                outline_stcmapper.setMap(outline_stcmap);
                if (discreteAttrMapper != null) {
                    discreteAttrMapper.variable = colorVar.formattedValue;
                    discreteAttrMapper.lineColorMapper = outline_stcmapper;
                    ellipse.edgeColor.connectFrom(discreteAttrMapper.lineColor);
                } else {
                    ellipse.edgeColor.connectFrom(outline_stcmapper.value);
                }
            }

            // A fill color override is applied after the mapped connection, so the fixed color
            // wins for the fill while the outline may stay mapped.
            if (overrideFillColor) {
                Color c = getFillAttrs().getColor();
                if (fillAttrs.getTransparency() != -1.0) {
                    c = adjustTransparency(getFillAttrs().getColor(),
                                           getFillAttrs().getTransparency());
                }
                ellipse.color.setValue(c);
            }
        } else {
            if (rangeAttrMapper != null && (Object)fillColorMap instanceof ContinuousRangeToColorMap) {
                rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
                ellipse.color.connectFrom(rangeAttrMapper.color);
            } else if (rangeAttrMapper != null && (Object)lineColorMap instanceof ContinuousRangeToColorMap) {
                rangeAttrMapper.variable = ((NumericVariable)colorVar).value;
                ellipse.edgeColor.connectFrom(rangeAttrMapper.color);
            } else if ((Object)fillColorMap instanceof ContinuousRangeToColorMap) {
                ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)(Object)fillColorMap;
                if (colorMapper == null || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
                    colorMapper = new ContinuousRangeToColorMapper();
                }
                ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper)colorMapper;
                crtcmapper.input.disconnect();
                crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
                crtcmapper.setMap(crtcmap);
                ellipse.color.connectFrom(crtcmapper.value);
            } else if ((Object)lineColorMap instanceof ContinuousRangeToColorMap) {
                // The outline continuous case reuses the colorMapper field rather than
                // outlineColorMapper.
                ContinuousRangeToColorMap crtcmap = (ContinuousRangeToColorMap)(Object)lineColorMap;
                if (colorMapper == null || !(colorMapper instanceof ContinuousRangeToColorMapper)) {
                    colorMapper = new ContinuousRangeToColorMapper();
                }
                ContinuousRangeToColorMapper crtcmapper = (ContinuousRangeToColorMapper)colorMapper;
                crtcmapper.input.disconnect();
                crtcmapper.input.connectFrom(((NumericVariable)colorVar).value);
                crtcmapper.setMap(crtcmap);
                ellipse.edgeColor.connectFrom(crtcmapper.value);
            }
        }

        return true;
    }

    /**
     * An empty string changes nothing. "standard" sets only outlined, and "all" sets outlined and
     * fillPatterned while leaving filled as it was. Any other string first clears all three flags
     * and then sets one per recognised token, ignoring case, so "Fill Outline" gives a filled,
     * outlined bubble without a pattern and an unrecognised word leaves all three off.
     */
    public void setDisplayMode(String mode) {
        if (mode.length() == 0) {
            return;
        }
        if (mode.equalsIgnoreCase("standard")) {
            outlined = true;
        } else if (mode.equalsIgnoreCase("all")) {
            outlined = true;
            fillPatterned = true;
        } else {
            outlined = false;
            filled = false;
            fillPatterned = false;
            StringTokenizer st = new StringTokenizer(mode);
            while (st.hasMoreTokens()) {
                String token =st.nextToken();
                if ("Outline".equalsIgnoreCase(token)) {
                    outlined = true;
                } else if ("Fill".equalsIgnoreCase(token)) {
                    filled = true;
                } else if ("FillPattern".equalsIgnoreCase(token)) {
                    fillPatterned = true;
                }
            }
        }
    }

    public Variable getXVar() {
        return xVar;
    }

    public void setXVar(Variable var) {
        xVar = var;
    }

    public Variable getYVar() {
        return yVar;
    }

    public void setYVar(Variable var) {
        yVar = var;
    }

    public NumericVariable getSizeVar() {
        return sizeVar;
    }

    public void setSizeVar(NumericVariable sizeVar) {
        this.sizeVar = sizeVar;
    }

    public Variable getColorVar() {
        return colorVar;
    }

    public void setColorVar(Variable colorVar) {
        this.colorVar = colorVar;
    }

    public Variable getDataLabelVar() {
        return dataLabelVar;
    }

    public void setDataLabelVar(Variable dataLabelVar) {
        this.dataLabelVar = dataLabelVar;
    }

    public boolean isRelativeScale() {
        return relativeScale;
    }

    /**
     * connectXMapper and connectYMapper set this back to true whenever a string map is connected.
     */
    public void setRelativeScale(boolean relativeScale) {
        this.relativeScale = relativeScale;
    }
    public FillAttrs getFillAttrs() {
        return fillAttrs;
    }

    public void setFillAttrs(FillAttrs fillAttrs) {
        this.fillAttrs = fillAttrs;
    }

    public LineAttrs getOutlineAttrs() {
        return outlineAttrs;
    }

    public void setOutlineAttrs(LineAttrs outlineAttrs) {
        this.outlineAttrs = outlineAttrs;
    }

    public FillPatternAttrs getFillPatternAttrs() {
        return fillPatternAttrs;
    }

    public void setFillPatternAttrs(FillPatternAttrs fillPatternAttrs) {
        this.fillPatternAttrs = fillPatternAttrs;
    }

    public double getMinBubbleSize() {
        return minBubbleSize;
    }

    /**
     * Read at the next connectNetwork; getPreferredInnerMargin uses the maximum immediately.
     */
    public void setMinBubbleSize(double minBubbleSize) {
        this.minBubbleSize = minBubbleSize;
    }

    public double getMaxBubbleSize() {
        return maxBubbleSize;
    }

    public void setMaxBubbleSize(double maxBubbleSize) {
        this.maxBubbleSize = maxBubbleSize;
    }

    /*
     * Adjust the range for props that act as the extent for bubbles to
     * the range extended by the max of bubble size
     */
    public DataRange adjustRange(DataRange range, byte dim) {
        if (!(range instanceof ContinuousRange)) {
            return range;
        }

        ContinuousRange cr = (ContinuousRange)range;
        DataRange adjustedRange = null;
        if (relativeScale || sizeVar == null) {
            return range;
        }

        switch (dim) {
        case 1:
        case 2:
            adjustedRange = new ContinuousRange(cr.getMin() - sizeVar.getMax(),
                                                cr.getMax() + sizeVar.getMax());
            break;
        default:
            adjustedRange = range;
            break;
        }
        return adjustedRange;
    }


    /*
     * Get inner margin that bubbles should be drawn with.  Generally bubbles
     * are drawn with a margin so that bubbles don't get clipped in bare frames/ticks
     *
     * If dataLabel is used with bubbleplot, the extra space is added with the extra margin of the text as well.
     */
    public Insets getPreferredInnerMargin() {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        
        // Compute space needed for bubbles.
        // This is somewhat arbitrary because the margin of the bubbles is
        // not explicitly set by anyone
        if (relativeScale) {
            // Uniform scale applied to all sides
            int i = (int)maxBubbleSize + 5;
            left = i;
            right = i;
            top = i;
            bottom = i;
        }

        // Data label space
        if (dataLabelVar != null) { // Data label specified
            Font dataLabelFont = dataLabelAttrs.getFont();
            // Without a text attribute font, the label element's own font is measured;
            // getFontMetrics also accepts null and then uses the default graphics font.
            if (dataLabelFont == null) { // No font attr set, use the label's font
                dataLabelFont = dataLabel.getFont();
            }
            FontMetrics fm = getFontMetrics(dataLabelFont);
            int maxLabelWidth = computeMaxLabelWidth(fm);
            // Split labels use the caller-supplied maximum height rounded up, while single-line
            // labels use the font's line height.
            int maxLabelHeight = dataLabelSplit ?
                // Multi-line data labels
                (int)Math.ceil(splitDataLabelMaximumHeight) :
                // Single-line data labels
                fm.getHeight();
            
            switch (dataLabelPosition) {
            case TOP_LEFT:
                left += maxLabelWidth;
                top += maxLabelHeight;
                break;
            case TOP:
                left += maxLabelWidth / 2;
                right += maxLabelWidth / 2;
                top += maxLabelHeight;
                break;
            case TOP_RIGHT:
                right += maxLabelWidth;
                top += maxLabelHeight;
                break;
            case LEFT:
                left += maxLabelWidth;
                top += maxLabelHeight / 2;
                bottom += maxLabelHeight / 2;
                break;
            case CENTER:
                left += maxLabelWidth / 2;
                right += maxLabelWidth / 2;
                top += maxLabelHeight / 2;
                bottom += maxLabelHeight / 2;
                break;
            case RIGHT:
                right += maxLabelWidth;
                top += maxLabelHeight / 2;
                bottom += maxLabelHeight / 2;
                break;
            case BOTTOM_LEFT:
                left += maxLabelWidth;
                bottom += maxLabelHeight;
                break;
            case BOTTOM:
                left += maxLabelWidth / 2;
                right += maxLabelWidth / 2;
                bottom += maxLabelHeight;
                break;
            case BOTTOM_RIGHT:
                right += maxLabelWidth;
                bottom += maxLabelHeight;
                break;
            default:
                break;
            }
        }
        return new Insets(top, left, bottom, right);
    }

    /**
     * Scans every data label value, skipping missing ones through MissingValueException; split
     * labels take their precomputed widths rounded up, and single-line labels are measured with
     * the font metrics, so the result is 0 when every value is missing.
     */
    private int computeMaxLabelWidth(FontMetrics fm) {
        if (dataLabelVar == null) {
            return 0;
        }
        int maxWidth = 0;
        for (int i = 0; i < dataLabelVar.getValueCount(); i++) {
            try {
                if (dataLabelSplit) {
                    // With multi-line data labels, use the data label width passed in
                    maxWidth = Math.max(maxWidth, (int)Math.ceil(splitDataLabelWidth.getValue(i)));
                } else {
                    // Single line data labels, use normal calculation for max width
                    maxWidth = Math.max(maxWidth, fm.stringWidth((String)Variable.getValue(dataLabelVar,i, true)));
                }    
            } catch (MissingValueException e) {
                continue;
            }
        }
        return maxWidth;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    public boolean isOutlined() {
        return outlined;
    }

    public void setFillPatterned(boolean patterned) {
        fillPatterned = patterned;
    }

    public boolean isFillPatterned() {
        return fillPatterned;
    }

    public int getDataLabelPosition() {
        return dataLabelPosition;
    }

    public void setDataLabelPosition(int dataLabelPosition) {
        this.dataLabelPosition = dataLabelPosition;
    }

    public TextAttrs getDataLabelAttrs() {
        return dataLabelAttrs;
    }

    public void setDataLabelAttrs(TextAttrs dataLabelAttrs) {
        this.dataLabelAttrs = dataLabelAttrs;
    }

    /*
     * Get font metrics of the given font
     * for computing the bounds needed for the data labels in BubblePlot
     */
    public static FontMetrics getFontMetrics(Font font) {
        Graphics2D g2d = (Graphics2D)dummyGraphics;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        // Using dummy graphics object to get font metrics
        if (font == null) {
            return dummyGraphics.getFontMetrics();
        } else {
            return dummyGraphics.getFontMetrics(font);
        }
    }

    public NumericVariable getIndexVar() {
        return indexVar;
    }

    public void setIndexVar(NumericVariable indexVar) {
        this.indexVar = indexVar;
    }

    /**
     * Returns null when the bubbles are neither filled, patterned nor outlined. With an outline
     * alone the item uses the outline attributes directly. Otherwise a fill-style item copies the
     * outline pattern and width, nulling the line color when not outlined and the fill color when
     * not filled, and adds pattern attributes when patterned.
     */
    public LegendItem getOverlayLegendItem(String legendLabel) {
        LegendItem item = null;

        if (!isFilled() && !isFillPatterned()) {
            if (!isFilled() && isOutlined()) {
                item = new LegendItem(2, legendLabel);
                item.setSymbolAttrs(getOutlineAttrs());
            }
        } else {
            LineAttrs la = new LineAttrs();
            la.setLinePattern(outlineAttrs.getLinePattern());
            la.setWidth(outlineAttrs.getWidth());
            la.setColor(isOutlined() ? outlineAttrs.getColor(): null);

            FillAttrs fa = new FillAttrs();
            fa.setColor(fillAttrs.getColor());
            // A transparency of -1.0 means unset, so it is copied only when set; the fill color
            // then gets its alpha from the copy.
            if (fillAttrs.getTransparency() != -1.0) {
                fa.setTransparency(fillAttrs.getTransparency());
            }
            fa.setColor(isFilled() ? adjustTransparency(fa.getColor(), fa.getTransparency()) : null);
            item = new LegendItem(fa, la, legendLabel, null, skin, skinType, legendPixelBenderImages);
            item.setFillType(2);
            if (fillPatterned) {
                FillPatternAttrs fpAttrs = new FillPatternAttrs();
                fpAttrs.setPattern(fillPatternAttrs.getPattern());
                fpAttrs.setColor(adjustTransparency(fillPatternAttrs.getColor(),
                                                    fillPatternAttrs.getTransparency()));
                item.setFillPatternAttrs(fpAttrs);
            }
        }
        return item;
    }

    public LegendItem[] getLegendItems(StringVariable scVar, int attrType,
                                       DiscreteAttrMapper discreteAttrMapper,
                                       StringToColorMap fillColorMap,
                                       StringToColorMap outlineColorMap,
                                       HashMap lineStyles,
                                       double fillTransparency, double outlineTransparency) {
        // Delegates with no fill pattern color map and no pattern map, so this form suits bubbles
        // without fill patterns.
        return getLegendItems(scVar, attrType, discreteAttrMapper, fillColorMap, outlineColorMap, lineStyles,
                              null, null, fillTransparency, outlineTransparency);
    }

    /**
     * Builds one legend item per unique value of scVar, reading each value through its first
     * occurrence, and only when colorVar is a StringVariable. An attrType of 0 is resolved to 10
     * (outline items) when neither filled nor patterned, and to 11 (fill items) otherwise. Colors
     * come from the given maps, replaced by a discrete mapper's non-null color and then by any
     * override. Values that raise MissingValueException are skipped. The result is null rather
     * than an empty array when no item is built.
     */
    public LegendItem[] getLegendItems(StringVariable scVar, int attrType,
                                       DiscreteAttrMapper discreteAttrMapper, 
                                       StringToColorMap fillColorMap, StringToColorMap outlineColorMap,
                                       HashMap lineStyles, 
                                       StringToColorMap fillPatternColorMap, HashMap fillPatterns,
                                       double fillTransparency, double outlineTransparency) {
        Vector<LegendItem> legendItems = new Vector<LegendItem>();

        if (colorVar instanceof StringVariable) {
            if (discreteAttrMapper != null) {
                // Points the discrete mapper at the color variable before its per-value colors are
                // read below.
                discreteAttrMapper.variable = colorVar.formattedValue;
            }
            if (0 == attrType) {
                if (!isFilled() && !isFillPatterned()) {
                    attrType = 10;
                } else {
                    attrType = 11;
                }
            }

            switch (attrType) {
            case 4:
            case 5:
            case 10:
                if (!isFilled() && isOutlined()) {
                    if (scVar != null){
                        for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
                            try {
                                int idx = scVar.getFirstOccurringValueIndex(i);
                                String value = scVar.formattedValue.getValue(idx);
                                LineAttrs la = new LineAttrs();

                                la.setLinePattern((Integer)lineStyles.get(value));
                                Color c = outlineColorMap.getValue(value);
                                if (discreteAttrMapper != null) {
                                    Color col =discreteAttrMapper.getLineColor(value);
                                    if (col != null) {
                                        c = col;
                                    }
                                }

                                // The mapped color gets its transparency before the override, so
                                // an outline color override keeps its own alpha.
                                c = adjustTransparency(c, outlineTransparency);
                                la.setColor(c);
                                LegendItem item = new LegendItem(2, value);

                                if (overrideOutlinePattern) {
                                    la.setLinePattern(getOutlineAttrs().getLinePattern());
                                    la.setStipplePattern(getOutlineAttrs().getStipplePattern());
                                    la.setStippleFactor(getOutlineAttrs().getStippleFactor());
                                }

                                // Outline color override replaces the mapped color
                                if (overrideOutlineColor) {
                                    la.setColor(getOutlineAttrs().getColor());
                                }
                                
                                // Line thickness
                                if (discreteAttrMapper != null && discreteAttrMapper.lineThickness.containsKey("outline")) {
                                    // A negative per-value thickness falls back to the outline
                                    // attribute width.
                                    int lt = discreteAttrMapper.getLineThickness(value);
                                    if (lt < 0) {
                                        lt = outlineAttrs.getWidth();
                                    }
                                    la.setWidth(lt);
                                } else {
                                    la.setWidth(outlineAttrs.getWidth());
                                }
                                item.setSymbolAttrs(la);
                                legendItems.add(item);
                            } catch (MissingValueException e) {
                                continue;
                            }
                        }
                    }
                }
                break;
            case 7:
            case 11:
                if ((isFilled() || isFillPatterned()) && scVar != null) {
                    for (int i = 0; i < scVar.getUniqueValueCount(); i++) {
                        try {
                            int idx = scVar.getFirstOccurringValueIndex(i);
                            String value = scVar.formattedValue.getValue(idx);
                            FillAttrs fa = new FillAttrs();

                            if (isFilled()) {
                                Color c = fillColorMap.getValue(value);
                                double tr = fillTransparency;
                                if (discreteAttrMapper != null) {
                                    Color col = discreteAttrMapper.getFillColor(value);
                                    if (col != null) {
                                        c = col;
                                    }
                                    // Unless the discrete mapper reports isUseFillTransparency,
                                    // its per-value fill transparency replaces the one passed in.
                                    if (!discreteAttrMapper.isUseFillTransparency()) {
                                        tr = discreteAttrMapper.getFillTransparency(value);
                                    }
                                }
                                
                                c = adjustTransparency(c, tr);
                                fa.setColor(c);
                                // Override fill color
                                if (overrideFillColor && !(colorVar instanceof NumericVariable)) {
                                    c = getFillAttrs().getColor();
                                    if (fillAttrs.getTransparency() != -1.0) {
                                        c = adjustTransparency(getFillAttrs().getColor(),
                                                               getFillAttrs().getTransparency());
                                    }
                                    fa.setColor(c);
                                }
                            } else {
                                fa.setColor(null);
                            }
                            Color c = outlineColorMap.getValue(value);
                            if (discreteAttrMapper != null) {
                                Color col = discreteAttrMapper.getLineColor(value);
                                if (col != null) {
                                    c = col;
                                }
                            }
                            // Override outline color
                            if (overrideOutlineColor) {
                                c = outlineAttrs.getColor();
                            }
                            LineAttrs la = new LineAttrs();
                            la.setLinePattern(outlineAttrs.getLinePattern());
                            la.setWidth(outlineAttrs.getWidth());
                            // Take care of outlined flag here
                            c = adjustTransparency(c, outlineTransparency);
                            // A color is always computed, but it is dropped when bubbles are not
                            // outlined, so the item draws no edge.
                            la.setColor(isOutlined() ? c : null);

                            LegendItem item = new LegendItem(fa, la, value, null, skin,
                                                             skinType, legendPixelBenderImages);
                            item.setFillType(2);
                            if (isFillPatterned()) {
                                c = fillPatternColorMap.getValue(value);
                                if (discreteAttrMapper != null) {
                                    Color col = discreteAttrMapper.getLineColor(value);
                                    if (col != null) {
                                        c = col;
                                    }
                                }
                                // Override fill pattern color
                                if (overrideFillPatternColor) {
                                    c = fillPatternAttrs.getColor();
                                }
                                // A non-negative pattern transparency from the attributes wins;
                                // otherwise the outline transparency is used.
                                double transparency = fillPatternAttrs.getTransparency() >= 0 ?
                                    fillPatternAttrs.getTransparency() : outlineTransparency;
                                c = adjustTransparency(c, transparency);

                                // Override fill pattern
                                int fp = overrideFillPattern ? fillPatternAttrs.getPattern() :
                                    ((Integer)fillPatterns.get(value)).intValue();

                                // Without an override, fillPatterns must hold an Integer for every
                                // unique value, since the lookup result is unboxed directly.
                                FillPatternAttrs fpAttrs = new FillPatternAttrs();
                                fpAttrs.setPattern(fp);
                                fpAttrs.setColor(c);

                                item.setFillPatternAttrs(fpAttrs);
                            }
                            legendItems.add(item);
                        } catch (MissingValueException e) {
                            continue;
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
        if (legendItems.size() > 0) {
            return legendItems.toArray(new LegendItem[legendItems.size()]);
        } else {
            return null;
        }
    }

    public NumericVariable getSelectionVar() {
        return selectionVar;
    }

    public void setSelectionVar(NumericVariable selectionVar) {
        this.selectionVar = selectionVar;
    }

    /**
     * Modifies the alpha value of the color according to the specified transparency value.
     * 0 means opaque, 1 means transparent.
     */
    protected Color adjustTransparency(Color color, double transparency) {
        if (transparency >= 0) {
            return new Color(color.getRed(),
                             color.getGreen(),
                             color.getBlue(),
                             (int)(255 * (1 - transparency)));
        }
        return color;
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

    public boolean isOutlinePatternOverride() {
        return overrideOutlinePattern;
    }

    public void setOutlinePatternOverride(boolean overrideOutlinePattern) {
        this.overrideOutlinePattern = overrideOutlinePattern;
    }

    public boolean isFillPatternOverride() {
        return overrideFillPattern;
    }

    public void setFillPatternOverride(boolean overrideFillPattern) {
        this.overrideFillPattern = overrideFillPattern;
    }

    public boolean isFillPatternColorOverride() {
        return overrideFillPatternColor;
    }

    public void setFillPatternColorOverride(boolean overrideFillPatternColor) {
        this.overrideFillPatternColor = overrideFillPatternColor;
    }

    public void setDataLabelColorOverrride(boolean overrideDataLabelColor) {
        this.overrideDataLabelColor = overrideDataLabelColor;
    }
    public void setSkin(Image img) {
        skin = img;
    }

    public Image getSkin() {
        return skin;
    }

    public void setSkinType(int t) {
        skinType = t;
    }

    /**
     * Given to the ellipse at the next connectNetwork; the legend images below go only to legend
     * items.
     */
    public void setPixelBenderImages(Image[] imgs) {
        pixelBenderImages = imgs;
    }

    public void setLegendPixelBenderImages(Image[] imgs) {
        legendPixelBenderImages = imgs;
    }

    public Image[] getLegendPixelBenderImages() { return legendPixelBenderImages; }

    public void setDPIScaleFactor(float fac) {
        DPIScaleFactor = fac;
    }

    public double getSizeMin() {
        return sizeMin;
    }

    public void setSizeMin(double sizeMin) {
        this.sizeMin = sizeMin;
    }

    public double getSizeMax() {
        return sizeMax;
    }

    public void setSizeMax(double sizeMax) {
        this.sizeMax = sizeMax;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    // Mapper that scales such that the area of the bubbles (pi * r^2) is
    // proportional to the size variable
    private class AreaNumericMap extends ContinuousRangeToNumericMap {
        int scaleType = RELATIVE_SCALE_TYPE_LINEAR;
        /**
         * The scale type picks the formula; any value other than PROPORTIONAL uses the linear area
         * form.
         */
        @Override
        public double getValue(double input) {
            switch (scaleType) {
            case RELATIVE_SCALE_TYPE_PROPORTIONAL:
                return getProportionalScaledValue(input);
            case RELATIVE_SCALE_TYPE_LINEAR:
            default:
                return getLinearScaledValue(input);
            }
        }
        /**
         * Interpolates area between outMin squared and outMax squared and takes the square root.
         * For example, with input 0..100, output 7..21 and input 50, the area is 49 + 392 * 0.5 =
         * 245, which gives about 15.65. Results are capped at outMax but not clamped below, and a
         * zero input span uses zeroRangeOutput to pick outMax, the midpoint or outMin. A reversed
         * span returns outMax with no margin added.
         */
        private double getLinearScaledValue(double input) {
            double denominator = inMax - inMin;
            double mappedValue;
            if (denominator == 0.0) {
                switch (zeroRangeOutput) {
                case 1:
                    mappedValue = outMax;
                    break;
                case 2:
                    mappedValue = 0.5 * (outMin + outMax);
                    break;
                default:
                    mappedValue = outMin;
                    break;
                }
            } else if (denominator < 0.0) {
                return outMax;
            } else {
                double areaMin = outMin * outMin;
                double areaMax = outMax * outMax;
                double normalizedValue = (input - inMin) / denominator;
                mappedValue = Math.sqrt(areaMin + (areaMax - areaMin) * normalizedValue);
                if (mappedValue > outMax) {
                    mappedValue = outMax;
                }
            }
            return mappedValue + this.margin;
        }

        /**
         * Scales area from zero to outMax squared by input / inMax, ignoring inMin, then clamps
         * the radius to outMin..outMax. For example, with inMax 100 and output 7..21, input 25
         * gives sqrt(110.25) = 10.5, while input 2 gives about 2.97, which is raised to 7. A
         * negative input produces NaN from sqrt, which is replaced by outMin.
         */
        private double getProportionalScaledValue(double input) {
            double denominator = inMax;
            double mappedValue;
            if (denominator == 0.0) {
                switch (zeroRangeOutput) {
                case 1:
                    mappedValue = outMax;
                    break;
                case 2:
                    mappedValue = 0.5 * (outMin + outMax);
                    break;
                default:
                    mappedValue = outMin;
                    break;
                }
            } else {
                double areaMin = 0.0;
                double areaMax = outMax * outMax;
                double minThreshold = outMin;
                double maxThreshold = outMax;
                double normalizedValue = input / denominator;
                mappedValue = Math.sqrt(areaMin + (areaMax - areaMin) * normalizedValue);

                // If mappedValue is NaN, the input into sqrt was negative
                if (Double.isNaN(mappedValue) || mappedValue < minThreshold) {
                    // Something less than this size threshold, we should use the threshold
                    mappedValue = minThreshold;
                }
                if (mappedValue > maxThreshold) {
                    // Something greater than this size threshold, we should use the threshold
                    mappedValue = maxThreshold;
                }
            }
            return mappedValue + this.margin;
        }

        /**
         * Must be set before the map is used; connectSizeMappers sets it right after creating the
         * map.
         */
        public void setScaleType(int scaleType) {
            this.scaleType = scaleType;
        }
    }

    /**
     * Passed to the ellipse at the next connectNetwork.
     */
    public void setStippleScaleFactor(double fac) {
        stippleScaleFactor = fac;
    }

    public double getStippleScaleFactor() {
        return stippleScaleFactor;
    }
    /**
     * Takes effect at the next connectNetwork and immediately in margin and width calculations;
     * the split pipes must be supplied when it is turned on.
     */
    public void setDataLabelSplit(boolean split) {
        this.dataLabelSplit = split;
    }

    public boolean isDataLabelSplit() {
        return dataLabelSplit;
    }

    public void setDataLabelSplitChar(char schars[]) {
        this.dataLabelSplitChar = schars;
    }

    public char[] getDataLabelSplitChar() {
        return dataLabelSplitChar;
    }

    public void setDataLabelSplitCharDrop(boolean b) {
        this.dataLabelSplitCharDrop = b;
    }

    public boolean isDataLabelSplitCharDrop() {
        return dataLabelSplitCharDrop;
    }

    /**
     * Expects one of the SPLIT_JUSTIFY values; values outside them are treated like center by
     * getDataLabelHJustification.
     */
    public void setDataLabelSplitJustify(int justify) {
        this.dataLabelSplitJustify = justify;
    }

    public int getDataLabelSplitJustify() {
        return dataLabelSplitJustify;
    }

    /**
     * Connected as the label strings at the next connectNetwork when splitting is on.
     */
    public void setSplitDataLabel(StringVector pipe) {
        splitDataLabelPipe = pipe;
    }

    /**
     * Read per observation by both the anchor offset and the margin width calculation.
     */
    public void setSplitDataLabelWidth(NumericVector pipe) {
        splitDataLabelWidth = pipe;
    }

    /**
     * Rounded up and used as the label height when reserving inner margins for split labels.
     */
    public void setSplitDataLabelMaximumHeight(double h) {
        splitDataLabelMaximumHeight = h;
    }

    /**
     * Read when connectSizeMappers next builds the area maps, which happens only with SCALE_AREA
     * and a relative scale.
     */
    public void setRelativeScaleType(int relativeScaleType) {
        this.relativeScaleType = relativeScaleType;
    }

    /**
     * Passing NaN restores the default, where sizeMax is the input maximum.
     */
    public void setSizeThresholdMax(double sizeThresholdMax) {
        this.sizeThresholdMax = sizeThresholdMax;
    }
}
