package com.ralnoro.servlet.tbeans.graphics.html;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.graphics.components.ChartImageMapInfo;
import com.ralnoro.graphics.components.ChartValueZone;
import com.ralnoro.graphics.components.ValueList;
import com.ralnoro.graphics.components.VariableList;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of functionality useful in TreeMap/Tile Chart generation.
 *
 */
@SASScope
public class HtmlTileUtil {
    /** Get zoom-in path */
    public static String[] getZoomInPath(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        if (tileChart == null) {
            return null;
        }
        if (imageMap == null) {
            return null;
        }
        // row must index the chart's data element zones. For a root path of length n, the result
        // holds the tile's first n+1 category values, the path one level below the current root.
        // Missing values leave trailing nulls.
        ChartValueZone[] cvz = imageMap.getDataElementValueZones();
        ValueList cvzList = cvz[row].getCategoryValue();
        String[] rootTilePath = tileChart.getRootPath();
        int tileIndex = 0;
        if (rootTilePath != null) {
            tileIndex = rootTilePath.length;
        }
        String ss[] = new String[tileIndex+1];
        int index = 0;
        VariableList vList = imageMap.getCategoryVariableList();
        int length = 0;
        while (vList != null) {
            length++;
            vList = vList.getNext();
        }
        //cannot present a new level (since at the bottom already)
        if (tileIndex >= length-1) {
            // With 3 category variables, a root path of length 2 is already the deepest level: 2
            // >= 3-1.
            return null;
        }

        //loop through cvzList and include all labels up to and including current
        while (cvzList != null && index <= tileIndex) {
            ss[index] = cvzList.getFormattedValue().trim();
            index ++;
            cvzList = cvzList.getNext();
        }
        return ss;
    }

    /** Same as getZoomInPath() but as a length-prefixed, comma-separated String. */
    public static String getZoomInAttributePath(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        StringBuffer sb = new StringBuffer();
        String[] s = getZoomInPath(tileChart, imageMap, row);
        if (s == null) {
            return null;
        }
        // Each entry is written as its length, a comma and its text, joined by commas, so
        // {"East","NY"} gives "4,East,2,NY". The lengths let getStringArrayPath split values that
        // contain commas.
        for (int i=0; i<s.length; i++) {
            if (s[i] == null) {
                break;
            }
            if (i>0) {
                sb.append(",");
            }
            sb.append(s[i].length()+",");
            sb.append(s[i]);
        }
        // An empty array gives null rather than "".
        if (sb.length()>0) {
            return sb.toString();
        }
        return null;
    }

    /** Same as getZoomOutPath() but as a length-prefixed, comma-separated String. */
    public static String getZoomOutAttributePath(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        StringBuffer sb = new StringBuffer();
        String[] s = getZoomOutPath(tileChart, imageMap, row);
        if (s == null) {
            return null;
        }
        for (int i=0; i<s.length; i++) {
            if (i>0) {
                sb.append(",");
            }
            sb.append(s[i].length()+",");
            sb.append(s[i]);
        }
        if (sb.length()>0) {
            return sb.toString();
        }
        return null;
    }

    /** Get zoom-out path */
    public static String[] getZoomOutPath(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        if (tileChart == null) {
            return null;
        }
        if (imageMap == null) {
            return null;
        }
        ChartValueZone[] cvz = imageMap.getDataElementValueZones();
        ValueList cvzList = cvz[row].getCategoryValue();
        String[] rootTilePath = tileChart.getRootPath();
        int tileIndex = 0;
        //if no root path specified, or already at top level - cannot go up a level, therefore return null
        if (rootTilePath == null || (rootTilePath != null && rootTilePath.length<=1)) {
            // A root path of length n gives its first n-1 values; there are none for a path of
            // length 0 or 1.
            return null;
        }
        if (rootTilePath != null) {
            tileIndex = rootTilePath.length-1;
        }
        String ss[] = new String[tileIndex];
        int index = 0;

        //loop through cvzList and include all labels up to current
        while (cvzList != null && index < tileIndex) {
            ss[index] = cvzList.getFormattedValue().trim();
            index ++;
            cvzList = cvzList.getNext();
        }
        // Also null when the tile has no value beyond those n-1.
        if (cvzList == null) {
            return null;
        }
        return ss;
    }


    /** Get zoom-in menu label.  This is the name of the zoom-in label, which is the label at the current depth in the view. */
    public static String getZoomInMenuLabel(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        if (tileChart == null) {
            return null;
        }
        String[] ss = getZoomInPath(tileChart, imageMap, row);
        if (ss != null) {
            // The last entry is the tile's value one level below the root.
            return ss[ss.length-1];
        }
        return null;
    }

    /** Get zoom-out menu label.  This is the label of the category label corresponding to the current root tile. */
    public static String getZoomOutMenuLabel(TileChart tileChart, ChartImageMapInfo imageMap, int row) {
        if (tileChart == null) {
            return null;
        }
        if (imageMap == null) {
            return null;
        }
        VariableList varList = imageMap.getCategoryVariableList();
        String label = null;
        String[] rootTilePath = tileChart.getRootPath();
        int tileIndex = 0;
        if (rootTilePath != null) {
            tileIndex = rootTilePath.length;
        }
        // Returns the label, or else the column name, of the variable at root path depth n. It
        // gives null when there is no root path, and the deepest variable's when the list is
        // shorter.
        int index = 0;
        //get the same depth exactly, don't go any further if at 'deep' levels
        while (varList != null && index<tileIndex) {
            label = varList.getLabel() != null ? varList.getLabel() : varList.getColumnName();
            varList = varList.getNext();
            index ++;
        }
        if (label != null) {
            return label;
        }
        return null;
    }

    public static String[] getStringArrayPath(String path) {
        if (path == null) {
            return null;
        }
        int startIndex = 0;
        // Reverses the attribute path format: "4,East,2,NY" reads 4, takes "East", skips the
        // comma, reads 2, takes "NY". Input without a comma gives an empty array. A length that is
        // not a number, or that runs past the end, throws.
        int endIndex = path.indexOf(",", startIndex);
        //big assumption here is that there will be a comma, using semi-custom format here
        List pathList = new ArrayList();
        while (endIndex != -1) {
            // Parsed through Double, so "4.0" is read as 4.
            int len = (new Double(path.substring(startIndex,endIndex))).intValue();
            startIndex = endIndex+1;
            endIndex = startIndex + len;
            pathList.add(path.substring(startIndex, endIndex));
            startIndex = endIndex+1;
            endIndex = path.indexOf(",", startIndex);
        }
        return (String[]) pathList.toArray(new String[]{});
    }


}
