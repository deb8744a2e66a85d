package com.ralnoro.graphics.applets.statgraph.sgchart.grid;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JScrollBar;

public class TrellisLayout implements TrellisConstants, java.awt.LayoutManager2
{
    protected ArrayList titles = new ArrayList();
    protected ArrayList footnotes = new ArrayList();
    protected javax.swing.JComponent globalLegend = null;
    protected String globalLegendPosition = "bottom"; //$NON-NLS$

    protected int columnAxisLabelPosition = 0;
    protected Component columnAxisLabel = null;
    /**
     * 1 places the row header label at the top; any other value places it at the bottom.
     */
    protected int rowHeaderLabelPosition = 1;
    /**
     * 2 places the column header label at the left; any other value places it at the right.
     */
    protected int colHeaderLabelPosition = 2;
    protected Component rowHeaderLabel = null;
    protected Component row2HeaderLabel = null;
    protected Component columnHeaderLabel = null;
    protected Component column2HeaderLabel = null;

    protected CompoundHeader rowCompoundHeader;
    protected CompoundHeader columnCompoundHeader;
    protected OLAPHeader rowOLAPHeader;
    protected OLAPHeader columnOLAPHeader;
    
    protected int gridAxisCount;    
    
    protected ArrayList tAnnotation; // annotation on the top
    protected boolean tSpaceFilled = true; // whether the top annotation space is filled
    protected ArrayList bAnnotation; // annotation at the bottom
    protected boolean bSpaceFilled = true; // whether the bottom annotation space is filled
    protected ArrayList lAnnotation; // annotation at the left
    protected boolean lSpaceFilled = true; // whether the left annotation space is filled
    protected ArrayList rAnnotation; // annotation at the right
    protected boolean rSpaceFilled = true; // whether the right annotation space is filled

    protected JScrollBar vsbar;
    protected JScrollBar hsbar;

    protected java.awt.Insets trellisInsets;

    protected int titleHeight;    
    protected int footnoteHeight; 
    protected java.awt.Insets rcaMargin;   //row/col axis in-out margin
    protected java.awt.Insets oaMargin;    //overall grid annotation in-out margin
    protected java.awt.Insets axisMargin;  //grid axis in-out margin    
    protected Dimension cellSize;

    protected int startRow;
    protected int startColumn;
    protected int visibleRows;
    protected int visibleColumns;

    protected boolean uniformGrid = true;

    /**
     * Static, so changing this affects every TrellisLayout.
     */
    public static int titleFootnoteSpacing = 5; // the top/bottom spacing for the title/footnote area
    public static int interTitleFootnoteGap = 5; // the spacing between neighboring titles/footnotes

    private int globalLegendSpacing = 5; // the spacing between the global legend and the title/footnote
    private int maxRowLabelHeight = 0; // the height of the row header label used at the top or at the bottom
    private int maxColLabelWidth = 0; // the width of the column header label used at the left or at the right
    private java.awt.Insets axisLabelPadding = new java.awt.Insets(0,0,0,0);

    /**
     * Position 1 is top, 2 left, 3 bottom and 4 right; any other value is ignored.
     */
    protected void setGridAnnotationFilled(boolean filled, int position){
    	switch (position) {
    	case 1 : this.tSpaceFilled = filled ;break;
    	case 2 : this.lSpaceFilled = filled ;break;
    	case 3 : this.bSpaceFilled = filled ;break;
    	case 4 : this.rSpaceFilled = filled ;break;
		default : break;
    	}
    }

    protected void addTitle(Component comp){
        titles.add(comp);
    }

    /**
     * -1 or any index at or past the end appends. A smaller index inserts and shifts later titles
     * down; ArrayList throws on other negative values.
     */
    protected void addTitle(Component comp, int position){
        if( position == -1 || position >= titles.size() )
            titles.add(comp);
        else{
            titles.add(position, comp);
        }
    }

    /**
     * Removes only the first matching entry; an absent component is a no-op.
     */
    protected void removeTitle(Component comp){
        if( titles.contains(comp) )
            titles.remove(comp);
    }

    protected void addFootnote(Component comp){
        footnotes.add(comp);
    }

    /**
     * Same index rule as addTitle.
     */
    protected void addFootnote(Component comp, int position){
        if( position == -1 || position >= footnotes.size() )
            footnotes.add(comp);
        else{
            footnotes.add(position, comp);
        }
    }

    protected void removeFootnote(Component comp){
        if( footnotes.contains(comp) )
            footnotes.remove(comp);
    }

    /**
     * Replaces any earlier legend. The position string is matched exactly by
     * calcGlobalLegendMargins.
     */
    protected void addGlobalLegend(javax.swing.JComponent comp, String position){
        globalLegend = comp;
        globalLegendPosition = position;
    }

    /**
     * Clears only when the same instance is passed; any other legend is kept.
     */
    protected void removeGlobalLegend(javax.swing.JComponent comp){
        if( globalLegend == comp )
            globalLegend = null;
    }

    protected JScrollBar getRowScrollBar(){
        return vsbar;
    }

    /**
     * A null or horizontal bar is ignored and the current bar is kept.
     */
    protected void addRowScrollBar(JScrollBar sbar){
        if( sbar == null || sbar.getOrientation()!= JScrollBar.VERTICAL )
            return;
        vsbar = sbar;
    }

    protected void removeRowScrollBar(){
        vsbar = null;
    }

    protected JScrollBar getColumnScrollBar(){
        return hsbar;
    }

    /**
     * A null or vertical bar is ignored and the current bar is kept.
     */
    protected void addColumnScrollBar(JScrollBar sbar){
        if( sbar == null || sbar.getOrientation()!= JScrollBar.HORIZONTAL )
            return;
        hsbar = sbar;
    }

    protected void removeColumnScrollBar(){
        hsbar = null;
    }

    /**
     * True when fewer rows or columns are shown than the grid holds.
     */
    protected boolean isScrollable(){
        return visibleRows < getGridRows() || visibleColumns < getGridColumns();
    }

    protected void setStartRow(int row){
        startRow = row;
    }

    protected void setStartColumn(int col){
        startColumn = col;
    }

    /**
     * Does nothing until a layout has set cellSize. Cells must be placed before margins are
     * computed and applied, and the axes are laid out last against the moved cells.
     */
    protected void scrollGrid(TrellisPlot trellis){
        if( cellSize == null )
            return;
        hideInvisibleComponents(trellis);
        layoutCell(trellis);
        calcItemIOMargin();
        layoutItemIOMargin();
        layoutGridAxis(trellis);
    }

    public boolean isUseRowColAxes(){
        return gridAxisCount > 0;
    }

    /**
     * Hidden titles add no height, but they still count toward the spacing and gaps. Example:
     * titles of 20, 20 and one hidden give 40 + 5 + 2*5 = 55. An empty list gives 0.
     */
    protected int getTotalTitleHeight(){
        int ht = 0;
        for(int i=0;i<titles.size();i++){
            Component c = (Component)titles.get(i);
            if( c.isVisible() ) 
                ht += c.getPreferredSize().height;
        }
        if( titles.size() > 0 )
            ht += titleFootnoteSpacing;
        if( titles.size() > 1 )
            ht += (titles.size()-1)*interTitleFootnoteGap;
        return ht;
    }

    protected int getTotalFootnoteHeight(){
        int ht = 0;
        for(int i=0;i<footnotes.size();i++){
            Component c = (Component)footnotes.get(i);
            if( c.isVisible() ) 
                ht += c.getPreferredSize().height;
        }
        if( footnotes.size() > 0 )
            ht += titleFootnoteSpacing;
        if( footnotes.size() > 1 )
            ht += (footnotes.size()-1)*interTitleFootnoteGap;
        return ht;
    }

    /**
     * Adds to titleHeight, footnoteHeight or trellisInsets in place, so those must be reset before
     * each call or the legend space piles up. Any position other than "top", "bottom" or "left" is
     * treated as right. Example: a 40-pixel legend at the top adds 45 to titleHeight.
     */
    protected void calcGlobalLegendMargins(){
        if( globalLegend == null || !globalLegend.isVisible() )
            return;

        if (globalLegendPosition.equals("top")) { //$NON-NLS$
            titleHeight += globalLegend.getPreferredSize().height + globalLegendSpacing;
        } else if (globalLegendPosition.equals("bottom")) { //$NON-NLS$
            footnoteHeight += globalLegend.getPreferredSize().height + globalLegendSpacing;
        } else if (globalLegendPosition.equals("left")) { //$NON-NLS$
            trellisInsets.left += globalLegend.getPreferredSize().width + globalLegendSpacing;
        } else {
            trellisInsets.right += globalLegend.getPreferredSize().width + globalLegendSpacing;
        }
    }

    /**
     * A non-uniform grid reserves no room for scroll bars. A visible horizontal bar takes the
     * bottom and a visible vertical bar takes the right.
     */
    protected java.awt.Insets calcScrollBarMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);
		
        if(!uniformGrid)
            return i;		

        if( hsbar != null && hsbar.isVisible() ) {
            if (isMinSize) {
                i.bottom = hsbar.getMinimumSize().height;
            }
            else {
                i.bottom = hsbar.getPreferredSize().height;
            }
        }

        if( vsbar != null && vsbar.isVisible() ) {
            if (isMinSize) {
                i.right = vsbar.getMinimumSize().width;
            }
            else {
                i.right = vsbar.getPreferredSize().width;
            }
        }

        return i;

    }

    /**
     * OLAP headers take precedence over compound headers, and both over plain row and column
     * headers. maxRowLabelHeight and maxColLabelWidth are running maxima that are not cleared
     * here, so they keep growing across calls.
     */
    protected Insets calcRowColHeaderMargin(boolean isMinSize){
        if( isOLAPHeaders() )
            return calcRowColOLAPHeaderMargin(isMinSize);

        if( isCompoundHeaders() )
            return calcRowColCompoundHeaderMargin(isMinSize);

        Insets i = new Insets(0,0,0,0);

        if ( rowHeaderLabel != null ) {
            if (isMinSize) {
                i.left = Math.max(i.left, rowHeaderLabel.getMinimumSize().width);
            }
            else {
                i.left = Math.max(i.left, rowHeaderLabel.getPreferredSize().width);
            }
            // Always preferred height, even for a minimum-size pass; adjustTrellisInsets makes
            // room for it.
            maxRowLabelHeight = Math.max(maxRowLabelHeight, rowHeaderLabel.getPreferredSize().height);
        }

        if ( row2HeaderLabel != null ) {
            if (isMinSize) {
                i.right = Math.max(i.right, row2HeaderLabel.getMinimumSize().width);
            }
            else  {
                i.right = Math.max(i.right, row2HeaderLabel.getPreferredSize().width);
            }
            maxRowLabelHeight = Math.max(maxRowLabelHeight, row2HeaderLabel.getPreferredSize().height);
        }

        int left = 0;
        int right = 0;
        for(int r=0;r<getGridRows();r++)  {
            // Null or hidden headers add nothing. A side's margin is the widest of its axis label
            // and every header on that side.
            if( getRowHeader(r) != null && getRowHeader(r).isVisible() ){
                if (isMinSize) {
                    left = getRowHeader(r).getMinimumSize().width;
                }
                else  {
                    left = getRowHeader(r).getPreferredSize().width;
                }
                if( left > i.left )
                    i.left = left;
            }
            if( getRowHeader2(r) != null && getRowHeader2(r).isVisible() ){
                if (isMinSize) {
                    right = getRowHeader2(r).getMinimumSize().width;
                }
                else {
                    right = getRowHeader2(r).getPreferredSize().width;
                }
                if( right > i.right )
                    i.right = right;
            }
        }

        if ( columnHeaderLabel != null ) {
            if (isMinSize) {
                i.top = Math.max(i.top, columnHeaderLabel.getMinimumSize().height);
            }
            else {
                i.top = Math.max(i.top, columnHeaderLabel.getPreferredSize().height);
            }
            maxColLabelWidth = Math.max(maxColLabelWidth, columnHeaderLabel.getPreferredSize().width);
        }

        if ( column2HeaderLabel != null ) {
            if (isMinSize) {
                i.bottom = Math.max(i.bottom, column2HeaderLabel.getMinimumSize().height);
            }
            else {
                i.bottom = Math.max(i.bottom, column2HeaderLabel.getPreferredSize().height);
            }
            maxColLabelWidth = Math.max(maxColLabelWidth, column2HeaderLabel.getPreferredSize().width);
        }

        int top = 0;
        int bottom = 0;
        for(int c=0;c<getGridColumns();c++){
            if( getColumnHeader(c) != null && getColumnHeader(c).isVisible() ){
                if (isMinSize) {
                    top = getColumnHeader(c).getMinimumSize().height;
                }
                else {
                    top = getColumnHeader(c).getPreferredSize().height;
                }
                if( top > i.top )
                    i.top = top;
            }

            if( getColumnHeader2(c) != null && getColumnHeader2(c).isVisible() ){
                if (isMinSize) {
                    bottom = getColumnHeader2(c).getMinimumSize().height;
                }
                else {
                    bottom = getColumnHeader2(c).getPreferredSize().height;
                }
                if( bottom > i.bottom )
                    i.bottom = bottom;
            }
        }

        return i;
    }

    /**
     * Compound levels sit side by side, so each level contributes its widest visible header and
     * the levels add up. Example: levels 30 and 50 wide give left = 80. Preferred sizes are used
     * for every part, whatever isMinSize is.
     */
    protected Insets calcRowColCompoundHeaderMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);

        for(int l=0;rowCompoundHeader != null && l<rowCompoundHeader.getLevels();l++){
            int num =  rowCompoundHeader.getHeader(l).getNumHeaders();
            int left = 0;
            for(int j=0;j<num;j++){
                Component comp = getRowCompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    left = Math.max(left, comp.getPreferredSize().width);
            }
            i.left += left;

            int right = 0;
            if( rowCompoundHeader.getHeader(l).getLabel2() != null ){
                right = Math.max(right, rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width);
                maxRowLabelHeight = Math.max(maxRowLabelHeight, rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().height);
            }
            num = rowCompoundHeader.getHeader(l).getNumHeaders2();
            for(int j=0;j<num;j++){
                Component comp = getRow2CompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    right = Math.max(right, comp.getPreferredSize().width);
            }
            i.right += right;

            // Each row level's label takes its own band in the top margin.
            if( rowCompoundHeader.getHeader(l).getLabel() != null )
                i.top += rowCompoundHeader.getHeader(l).getLabel().getPreferredSize().height;
        }

        for(int l=0;columnCompoundHeader != null &&  l<columnCompoundHeader.getLevels();l++){
            int num =  columnCompoundHeader.getHeader(l).getNumHeaders();
            int top = 0;
            if( columnCompoundHeader.getHeader(l).getLabel() != null ){
                top = Math.max(top, columnCompoundHeader.getHeader(l).getLabel().getPreferredSize().height);
                maxColLabelWidth = Math.max(maxColLabelWidth, columnCompoundHeader.getHeader(l).getLabel().getPreferredSize().width);
            }
            for(int j=0;j<num;j++){
                Component comp = getColumnCompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    top = Math.max(top, comp.getPreferredSize().height);
            }
            i.top += top;

            int bottom = 0;
            if( columnCompoundHeader.getHeader(l).getLabel2() != null ){
                bottom = columnCompoundHeader.getHeader(l).getLabel2().getPreferredSize().height;
                maxColLabelWidth = Math.max(maxColLabelWidth, columnCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width);
            }
            num = columnCompoundHeader.getHeader(l).getNumHeaders2();
            for(int j=0;j<num;j++){
                Component comp = getColumn2CompoundHeader(l, j);
                if( comp != null && comp.isVisible() )
                    bottom = Math.max(bottom, comp.getPreferredSize().height);
            }
            i.bottom += bottom;
        }

        return i;
    }

    /**
     * Sizes the OLAP headers: the column tree goes in the bottom margin and the row tree in the
     * left margin. Per-level sizes are stored on each TreeHeader for later layout.
     */
    protected java.awt.Insets calcRowColOLAPHeaderMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);

        if( columnOLAPHeader != null && columnOLAPHeader.getMajor().getTree() != null ){
            OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
            DataTreeGroupNode tree = major.getTree();
            int levels = major.getLevels();
            int[] levelHeights = new int[levels];
            // Each level starts at its label's height, so a level with no visible nodes still
            // keeps its label's height.
            for( int k=0;k<levels;k++ ){
                Component c = major.getLabel(k);
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                levelHeights[k] = h;
            }
            Enumeration eu = tree.breadthFirstEnumeration();
            while(eu.hasMoreElements()){
                DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
                if( n.isRoot() )
                    continue;
                // The node's depth indexes levelHeights, so it must be below getLevels() or the
                // array access throws.
                int l = n.getDepth();
                Component c = (Component)n.getUserObject();
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                // Within a level, the row height is the tallest of the label and every node at
                // that depth.
                levelHeights[l] = Math.max(levelHeights[l], h);
            }
            major.levelHeights = levelHeights;
            int height = 0;
            for( int k=0;k<levels;k++ ){
                height += levelHeights[k];
            }
            if( major.titleComponent != null ){
                Component c = major.titleComponent;
                int h;
                if(isMinSize) {
                    h = c.getMinimumSize().height;
                }
                else {
                    h = c.getPreferredSize().height;
                }
                height += h;
            }
            // The levels stack vertically, so the total is their sum plus the title. Example:
            // levels 18 and 22 with a 15 title give 55.
            i.bottom = Math.max(i.bottom, height);
        }

        if( rowOLAPHeader != null && rowOLAPHeader.getMajor().getTree() != null ) {
            OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
            DataTreeGroupNode tree = major.getTree();

            int levels = major.getLevels();
            int[] levelWidths = new int[levels];
            int t = 0;
            // The row tree's level labels stack above it, so their heights add into the top
            // margin.
            for( int k=0;k<levels;k++ ){
                Component c = major.getLabel(k);
                t += (isMinSize ? c.getMinimumSize().height : c.getPreferredSize().height);
            }
            i.top = Math.max(i.top, t);

            Enumeration eu = tree.breadthFirstEnumeration();
            while( eu.hasMoreElements()){
                DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
                if( n.isRoot() )
                    continue;
                int l = n.getDepth();
                Component c = (Component)n.getUserObject();
                int w;
                if(isMinSize) {
                    w = c.getMinimumSize().width;
                }
                else {
                    w = c.getPreferredSize().width;
                }
                // Within a level, the column width is the widest node at that depth. Unlike the
                // column tree, labels are not included here.
                levelWidths[l] = Math.max(levelWidths[l],w);
            }
            major.levelWidths = levelWidths;
            int width = 0;
            for( int k=0;k<levels;k++ ){
                width += levelWidths[k];
            }
            if( major.titleComponent != null ){
                Component c = major.titleComponent;
                int w;
                if(isMinSize) {
                    w = c.getMinimumSize().width;
                }
                else {
                    w = c.getPreferredSize().width;
                }
                width += w;
            }
            i.left = Math.max(i.left, width);
        }
        
        return i;
    }

    /**
     * When the margins on a side are smaller than the header label that sits there, the inset
     * grows by the shortfall. Example: label 20, margins 5 + 3 + 4 = 12, so the top grows by 8.
     * rowHeaderLabelPosition 1 means top, anything else bottom. colHeaderLabelPosition 2 means
     * left, anything else right.
     */
    protected void adjustTrellisInsets() {
        if (isOLAPHeaders()) {
            adjustOLAPTrellisInsets();
            return;
        }

        if ( rowHeaderLabelPosition == 1 ) {
            if ( rcaMargin.top + oaMargin.top + axisMargin.top < maxRowLabelHeight ) {
                trellisInsets.top += maxRowLabelHeight - rcaMargin.top - oaMargin.top - axisMargin.top;
            }
        } else {
            if ( rcaMargin.bottom + oaMargin.bottom + axisMargin.bottom < maxRowLabelHeight ) {
                trellisInsets.bottom += maxRowLabelHeight - rcaMargin.bottom - oaMargin.bottom - axisMargin.bottom;
            }
        }

        if (colHeaderLabelPosition == 2) {
            int leftColLabelWidth = maxColLabelWidth;
            // A column axis label at position 2 shares the left side, so the widest of the two
            // decides.
            if( columnAxisLabel != null && columnAxisLabelPosition == 2 )
                leftColLabelWidth = Math.max(leftColLabelWidth, columnAxisLabel.getPreferredSize().width);
            if ( rcaMargin.left + oaMargin.left + axisMargin.left < leftColLabelWidth ) {
                trellisInsets.left += leftColLabelWidth - rcaMargin.left - oaMargin.left - axisMargin.left;
            }

            if ( axisLabelPadding.left > rcaMargin.left ) {
                trellisInsets.left -= rcaMargin.left;
            }
        } else {
            if ( rcaMargin.right + oaMargin.right + axisMargin.right < maxColLabelWidth ) {
                trellisInsets.right += maxColLabelWidth - rcaMargin.right - oaMargin.right - axisMargin.right;
            }
        }
    }

    /**
     * The left or right side must fit the widest column level label, or the column axis label
     * widened by the axis's preferred outer left margin.
     */
    protected void adjustOLAPTrellisInsets() {
        if( columnOLAPHeader != null ){
            OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
            int w = 0;
            int levels = major.getLevels();
            for( int i=0;i<levels;i++ ){
                Component comp = major.getLabel(i);
                w = Math.max(w, comp.getPreferredSize().width);
            }
            if( columnAxisLabel != null ) {
                if(getColumnAxis(0, true) != null) {
                    GridAxisInterface ga = (GridAxisInterface)getColumnAxis(0, true);
                    java.awt.Insets pam = ga.getPreferredOuterMargin();
                    w = Math.max(w, columnAxisLabel.getPreferredSize().width+pam.left);
                } else {
                    w = Math.max(w, columnAxisLabel.getPreferredSize().width);
                }
            }

            if (colHeaderLabelPosition == 2) {
                if ( rcaMargin.left + oaMargin.left + axisMargin.left < w ) {
                    trellisInsets.left += w - rcaMargin.left - oaMargin.left - axisMargin.left;
                }
            } else {
                if ( rcaMargin.right + oaMargin.right + axisMargin.right < w ) {
                    trellisInsets.right += w - rcaMargin.right - oaMargin.right - axisMargin.right;
                }
            }
        }

        if( rowOLAPHeader != null ) {
        }
    }

    /**
     * A null list leaves that side at 0. Visible annotations on a side stack, so their sizes add
     * up; hidden ones add nothing.
     */
    protected Insets calcGridBorderAnnotationMargin(boolean isMinSize){
        Insets i = new Insets(0,0,0,0);
        if( tAnnotation != null ){
            i.top = 0;
            for(int n=0;n<tAnnotation.size();n++){
                Component comp = (Component)tAnnotation.get(n);
                if( comp.isVisible() )
                    i.top += (isMinSize ? comp.getMinimumSize().height : comp.getPreferredSize().height);
            }
        }

        if( bAnnotation != null ){
            i.bottom = 0;
            for(int n=0;n<bAnnotation.size();n++){
                Component comp = (Component)bAnnotation.get(n);
                if( comp.isVisible() )
                    i.bottom += (isMinSize ? comp.getMinimumSize().height : comp.getPreferredSize().height);
            }
        }

        if( lAnnotation != null ){
            i.left = 0;
            for(int n=0;n<lAnnotation.size();n++){
                Component comp = (Component)lAnnotation.get(n);
                if( comp.isVisible())
                i.left += (isMinSize ? comp.getMinimumSize().width : comp.getPreferredSize().width);
            }
        }

        if( rAnnotation != null ){
            i.right = 0;
            for(int n=0;n<rAnnotation.size();n++){
                Component comp = (Component)rAnnotation.get( n );
                if( comp.isVisible() )
                    i.right += (isMinSize ? comp.getMinimumSize().width : comp.getPreferredSize().width);
            }
        }

        return i;
    }


}
