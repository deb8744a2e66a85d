/*
 * Maps a number on [0,1] to a color through an ordered list of color vertices, either by linear
 * interpolation between neighbours (continuous mode) or by taking the nearest vertex (discrete
 * mode). Every edit keeps one vertex at 0 and one at 1, with interior vertices sorted between
 * them. setContinuous rewrites the vertex list when switching modes, so a discrete palette has one
 * more vertex than the bands it shows, its last vertex repeating the color of the final band.
 * Out-of-range values are clamped in continuous mode; the overflow, underflow and missing colors
 * are only stored and returned.
 */
package com.ralnoro.graphics.util;

import java.awt.Color;
import java.util.Vector;

public class Palette {
    /**
     * Single-channel bits; RGB_MASK_ALL is their OR (1|2|4 = 7). Masks are stored in each vertex
     * and copied, but the color lookup here does not read them.
     */
    public static final int RGB_MASK_RED   = 1;
    public static final int RGB_MASK_GREEN = 2;
    public static final int RGB_MASK_BLUE  = 4;
    public static final int RGB_MASK_ALL   = 7;

    /**
     * ColorVertex objects sorted by value, first at 0.0 and last at 1.0; getValue relies on the
     * 0.0 end to always have a vertex below any interior value.
     */
    protected Vector entries;
    protected boolean continuous;
    protected Color overflowColor;
    protected Color underflowColor;
    protected Color missingColor;

    public Palette() {
	entries = new Vector();
	continuous = true;
	
	ColorVertex temp = new ColorVertex();
	ColorVertex temp2 = new ColorVertex();
	temp.color = Color.black;
	temp2.color = Color.white;
	temp.value = 0.0;
	temp2.value = 1.0;
	temp2.mask = RGB_MASK_ALL;
	temp.mask = RGB_MASK_ALL;
	entries.addElement(temp);
	entries.addElement(temp2);

	// set the defaults
	overflowColor  = Color.magenta;
	underflowColor = Color.cyan;
	missingColor   = Color.white;
    }

    public void addEntry(double value, Color newColor) {
	addEntry(value,newColor,RGB_MASK_ALL);
    }

    /**
     * Values outside [0,1] are ignored; a value strictly between two vertices is inserted there,
     * one equal to an existing vertex replaces it, so the list stays sorted without duplicates.
     */
    public void addEntry(double value, Color newColor, int mask) {
	if(value < 0.0 || value > 1.0)
	    return;

	// see if it is in some interior region
	int index = -1;
	int index2 = -1;
	int i;

	// Only one adjacent pair can bracket the value strictly, since the list is sorted; e.g.
	// vertices 0, 0.5, 1 and value 0.3 give index 1.
	for(i = 0; i<entries.size()-1; i++) {
	    if((((ColorVertex)(entries.elementAt(i))).value < value) &&
		((((ColorVertex)(entries.elementAt(i+1))).value > value))) {
		index = i+1;
	    }
	}

	if(index != -1) {
	    ColorVertex temp = new ColorVertex();
	    temp.color = newColor;
	    temp.value = value;
	    temp.mask = mask;
	    entries.insertElementAt(temp,index);
	} else {
	    // otherwise replace an entry with exactly this value
	    for(i = 0; i<entries.size(); i++) {
		if(((ColorVertex)(entries.elementAt(i))).value == value) {
		    index2 = i;
		}
	    }

	    if(index2 != -1) {
		ColorVertex temp = new ColorVertex();
		temp.color = newColor;
		temp.value = value;
		temp.mask = mask;
		entries.setElementAt(temp,index2);
	    }
	}
    }

    /**
     * Both end vertices are protected: index 0 and the last index are ignored, and a two-entry
     * palette is never shrunk.
     */
    public void removeEntryAt(int index) {
	if(entries.size() <= 2)
	    return;

	if(index <= 0)
	    return;

	if(index == entries.size()-1)
	    return;

	entries.removeElementAt(index);
    }

    /**
     * Resets to the same black-at-0, white-at-1 pair the constructor builds; mode and the
     * overflow, underflow and missing colors are left unchanged.
     */
    public void clear() {
	entries.removeAllElements();
	ColorVertex temp = new ColorVertex();
	ColorVertex temp2 = new ColorVertex();
	temp.color = Color.black;
	temp2.color = Color.white;
	temp.value = 0.0;
	temp2.value = 1.0;
	temp2.mask = RGB_MASK_ALL;
	temp.mask = RGB_MASK_ALL;
	entries.addElement(temp);
	entries.addElement(temp2);
    }

    public int size() {
	return entries.size();
    }

    public ColorVertex getEntry(int i) {
	return ((ColorVertex)(entries.elementAt(i)));
    }

    /**
     * The entry's value is overwritten: index 0 is forced to 0.0, the last index to 1.0, and
     * interior values are clamped between the neighbours' values so sorting survives.
     */
    public void setEntry(int i, ColorVertex entry) {
	if(i == 0)
	    entry.value = 0.0;
	else if(i == entries.size()-1)	
	    entry.value = 1.0;
	else{

	    if(entry.value <
	     ((ColorVertex)(entries.elementAt(i-1))).value)
	        entry.value = 
	        ((ColorVertex)(entries.elementAt(i-1))).value;
	    else if(entry.value >
	            ((ColorVertex)(entries.elementAt(i+1))).value)
		entry.value = 
		((ColorVertex)(entries.elementAt(i+1))).value;
	}
	entries.removeElementAt(i);
	entries.insertElementAt(entry,i);
    }

    // Given a value find the closest vertex in the colortable
    public int findClosestEntry(double val) {
	int index = -1;
	// Starts above any distance inside [0,1]; ties keep the first vertex, so with vertices 0, 0.5,
	// 1 a value of 0.25 picks index 0.
	double distance = 2.0;
	int i;

	for(i = 0; i<entries.size();i++) {
	    double tempDistance = Math.abs(((ColorVertex)(entries.elementAt(i))).value-val);
	    if(tempDistance < distance) {
		distance = tempDistance;
		index = i;
	    }
	}

	return index;
    }

    // given a number on [0,1] find the appropriate color in the color table
    // by interpolation
    // or nearest neighbor
    public Color getValue(double val) {
	// here I am assuming that the ends are defined as (0,r,g,b)
	// and (1,r,g,b) respectively
	if(!continuous) {
	    // Discrete lookup does not clamp; the nearest vertex decides the color.
	    int index = findClosestEntry(val);
	    return ((ColorVertex)(entries.elementAt(index))).color;
	}

	// Values outside [0,1] take the color of the nearest end vertex.
	val = Math.max(0.0, Math.min(1.0, val));
	// First vertex whose value is at or above val; since val is clamped and the list ends at 1.0,
	// one is always found.
	int above = 0;
	int below;
	for(int i = 0; i<entries.size();i++)
	    if(val <= ((ColorVertex)(entries.elementAt(i))).value) {
		above = i;
		break;
	    }

	// see if it is already defined
	if(val == ((ColorVertex)(entries.elementAt(above))).value) {
	    Color newColor = new Color(((ColorVertex)(entries.elementAt(above))).color.getRed(),
				  ((ColorVertex)(entries.elementAt(above))).color.getGreen(),
				   ((ColorVertex)(entries.elementAt(above))).color.getBlue());
	    return newColor;
	}

	// above is never 0 here, because a clamped val of 0.0 matches the 0.0 end vertex exactly and
	// returns early.
	below = above - 1;

	double aboveVal = ((ColorVertex)(entries.elementAt(above))).value;
	double belowVal = ((ColorVertex)(entries.elementAt(below))).value;

	// Fraction of the way from below to above; e.g. below 0.0 black, above 1.0 white, val 0.25
	// gives 0.25 and red (255-0)*0.25+0 = 63.75, truncated to 63.
	double newpercent = (val - belowVal)/(aboveVal - belowVal);
	int aboveRed    = (((ColorVertex)(entries.elementAt(above))).color.getRed());
	int belowRed =    (((ColorVertex)(entries.elementAt(below))).color.getRed());
	int aboveGreen      = (((ColorVertex)(entries.elementAt(above))).color.getGreen());
	int belowGreen      = (((ColorVertex)(entries.elementAt(below))).color.getGreen());
	int aboveBlue      = (((ColorVertex)(entries.elementAt(above))).color.getBlue());
	int belowBlue      = (((ColorVertex)(entries.elementAt(below))).color.getBlue());

	int newRed;
	int newBlue;
	int newGreen;

	// Both branches compute the same linear blend, just measured from the larger channel value.
	if(belowRed > aboveRed)
	    newRed = (int)((belowRed-aboveRed)*(1-newpercent) + aboveRed);
	else
	    newRed = (int)((aboveRed-belowRed)*newpercent + belowRed);

	if(belowGreen > aboveGreen)
	    newGreen = (int)((belowGreen-aboveGreen)*(1-newpercent) + aboveGreen);
	else
	    newGreen = (int)((aboveGreen-belowGreen)*newpercent + belowGreen);

	if(belowBlue > aboveBlue)
	    newBlue = (int)((belowBlue-aboveBlue)*(1-newpercent) + aboveBlue);
	else
	    newBlue = (int)((aboveBlue-belowBlue)*newpercent + belowBlue);

	return new Color(newRed,newGreen,newBlue);
    }

    public void setUnderflowColor(Color newColor) {
        underflowColor = newColor;
    }

    public Color getUnderflowColor() {
        return underflowColor;
    }
    
    public void setOverflowColor(Color newColor) {
        overflowColor = newColor;
    }
    
    public Color getOverflowColor() {
        return overflowColor;
    }

    public void setMissingColor(Color newColor) {
        missingColor = newColor;
    }
    
    public Color getMissingColor() {
        return missingColor;
    }
    
    /**
     * Converting to discrete puts each interior color's band boundary at the midpoint between
     * vertices: values 0, 0.5, 1 with colors A, B, C become 0 A, 0.25 B, 0.75 C, 1 C, where the
     * last vertex repeats the final band color.
     */
    public void setContinuous(boolean val) {
	if(continuous && !val) { // discrete
	    // find every interior
	    Color colors[] = getColors();
	    double values[] = getValues();
	    clear();
	    addEntry(0.0,colors[0]);
	    for(int i = 0; i < values.length-1; i++) {
		double val1 = values[i];
		double val2 = values[i+1];
		double newVal = (val1+val2)/2.0;
		addEntry(newVal,colors[i+1]);
	    }
	    addEntry(1.0,colors[colors.length-1]);
	    continuous = val;
	} else if(!continuous && val) { // continuous
	    // Reverses the discrete layout: 0 A, 0.25 B, 0.75 C, 1 C becomes 0 A, 1 C (the
	    // second-to-last color) and, for each interior band, its midpoint 0.5 with B.
	    Color colors[] = getColors();
	    double values[] = getValues();
	    clear();
	    addEntry(0.0,colors[0]);
	    // find out if the colors have a dup at the end
	    if(colors.length > 2)
		addEntry(1.0,colors[colors.length-2]);
	    else
		addEntry(1.0,colors[0]);
	    for(int i = 1; i < values.length-2; i++) {
		addEntry((values[i]+values[i+1])/2.0,colors[i]);
	    }
	    continuous = val;
	} 
    }

    public boolean getContinuous() {
	return continuous;
    }

    // extract colors from this colortable as an array
    public Color[] getColors() {
	return getColors(true);
    }

    /**
     * Passing false drops the last vertex, which in discrete form only repeats the final band
     * color.
     */
    public Color[] getColors(boolean cont) {
	int size = entries.size();
	if(!cont)
	    size--;
	Color colors[] = new Color[size];
	for(int i = 0; i< size; i++) {
	    colors[i] = ((ColorVertex)(entries.elementAt(i))).color;
	}
	return colors;
    }

    // extract values from this colortable as an array
    public double[] getValues() {
	double values[] = new double[entries.size()];
	for(int i = 0; i< entries.size();i++) {
	    values[i] = ((ColorVertex)(entries.elementAt(i))).value;
	}
	return values;
    }

    /**
     * Flips the mode without rewriting the vertices, unlike setContinuous.
     */
    public void setContinuousRamp(boolean val) {
	continuous = val;
    }

    // replace the target colortable color values w/ this colortable
    
    public void copyInto(Palette newPalette) {
	// End vertices go through setEntry on fresh ColorVertex objects that share the Color
	// references, and interior ones through addEntry, so the target's ordering rules are applied.
	newPalette.clear();
	ColorVertex tempEntry = new ColorVertex();
	ColorVertex tempEntry3 = new ColorVertex();
	ColorVertex tempEntry2 = ((ColorVertex)entries.elementAt(0));
	tempEntry.value = tempEntry2.value;
	tempEntry.mask = tempEntry2.mask;
	tempEntry.color = tempEntry2.color;
	newPalette.setEntry(0,tempEntry);
	tempEntry2 = ((ColorVertex)entries.elementAt(entries.size()-1));
	tempEntry3.value = tempEntry2.value;
	tempEntry3.mask = tempEntry2.mask;
	tempEntry3.color = tempEntry2.color;
	newPalette.setEntry(1,tempEntry3);

	for(int i = 1; i < entries.size()-1; i++) {
	    ColorVertex entry = ((ColorVertex)(entries.elementAt(i)));
	    newPalette.addEntry(entry.value,entry.color,entry.mask);
	}

	// The mode is assigned directly so the copied vertices are not converted again.
	newPalette.continuous = continuous;
	newPalette.setOverflowColor(overflowColor);
	newPalette.setUnderflowColor(underflowColor);
	newPalette.setMissingColor(missingColor);
    }

    public void setColors(Color [] colors) {
	if(colors == null)
	    return;

	clear();
	continuous = false;

	// Builds a discrete palette of equal bands: four colors give vertices at 0, 0.25, 0.5, 0.75,
	// and the extra vertex at 1.0 repeats the last color as the discrete layout requires.
	double stride = 1.0/((double)colors.length);

	for(int i = 0; i < colors.length; i++) {
	    addEntry(i*stride,colors[i]);
	}

	addEntry(1.0,colors[colors.length-1]);
    }

    public void setColors(Vector colors) {
	if(colors == null)
	    return;

	clear();
	continuous = false;

	// Same layout as the array version, with elements cast to Color.
	double stride = 1.0/((double)colors.size());

	for(int i = 0; i < colors.size(); i++) {
	    addEntry(i*stride,(Color)colors.elementAt(i));
	}

	addEntry(1.0,(Color)colors.elementAt(colors.size()-1));
    }
}
