package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Positions trellis titles and grid axes. Axes are laid out either as shared external axes
 * (gridAxisCount > 0) or as each cell's own axes.
 */
public class TrellisLayout implements TrellisConstants, java.awt.LayoutManager2
{
	protected ArrayList titles = new ArrayList();
	protected String globalLegendPosition = "bottom";
	protected int rowAxisLabelPosition = 0;
	protected int row2AxisLabelPosition = 0;
	protected int columnAxisLabelPosition = 0;
	protected int column2AxisLabelPosition = 0;
	protected Component[] rowAxisLabel = null;
	protected Component[] row2AxisLabel = null;
	protected Component columnAxisLabel = null;
	protected Component column2AxisLabel = null;
	/** Number of shared grid axes; zero when each cell lays out its own axes */
	protected int gridAxisCount;
	/** initial size of trellis graph envelope */
	protected Dimension trellisSize;
	/** Current insets for title, legend, and graph dimensions */
	protected Insets trellisInsets;
	/** Initial insets for title and legend dimension calculation */
	protected Insets initialTrellisInsets;
	protected int maxCellHeaderHeight;
	protected int startRow;
	protected int startColumn;
	protected int visibleRows;
        protected int visibleColumns;
	protected int externalAxesAlignment = 0;
	protected boolean skipEmptyCells = false;
        
	/**
	 * The gap is static and public, so a change applies to every layout instance.
	 */
	public static int interTitleFootnoteGap = 5;
	
	 // Whether row axis labels are widened to the row axis width when they fit in it
	private boolean autoRowAxisLabelAlignment = false;
	
	private java.awt.Insets gridLabelMargin;
	
	/** Layout cell axis */
	protected void layoutGridAxis(TrellisPlot trellis)
	{
		java.awt.Rectangle r;
		GridAxisInterface axis;
		Insets pam;
		Component GL;
		int maxWidthLeft, maxWidthRight, maxHeightTop, maxHeightBottom;
		int i, j, l, top, bottom, left, right;
		int h;
		int firstRow, lastRow, firstCol, lastCol;

		// If flattened layout
		if( gridAxisCount > 0 )
		{
			// Calc preferred size of row axes (left and right)
			maxWidthLeft = 0;
			maxWidthRight = 0;
			// This first pass must finish before positioning, so every left or right row axis gets
			// the same width and they line up vertically.
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				axis = (GridAxisInterface) getRowAxis(i, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxWidthLeft = Math.max(maxWidthLeft, pam.left);
				}
				axis = (GridAxisInterface) getRowAxis(i, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxWidthRight = Math.max(maxWidthRight, pam.right);
				}
			}
			// With skipEmptyCells, the left axis attaches to the first non-empty column of the row
			// instead of startColumn.
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				if( skipEmptyCells )
				{
					firstCol = getFirstNonEmptyColumn(startColumn, visibleColumns,	i);
					r = getCell(i, firstCol).getBounds();
				}
				else
					r = getCell(i, startColumn).getBounds();
				axis = (GridAxisInterface) getRowAxis(i, true);
                GL = getRowGridLabel(i, true); // GL on left side
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					// Axis extent is the larger of the row outer margin and the axis's own
					// preference. For example, with r.y=100, header 20, row top 5 and preferred
					// top 8, the axis starts at 100+20+5-8=117, so it overhangs the plot area by 3
					// px.
					top = Math.max(getRowOM(i).top, pam.top);
					bottom = Math.max(getRowOM(i).bottom, pam.bottom);
					int xShift = 0;
					// With externalAxesAlignment 0, the axis moves inward by the first column's
					// left outer margin so it abuts the plot area rather than the cell edge.
					if (externalAxesAlignment == 0){
						xShift =  getColOM(startColumn).left;
					}
                                        ((Component) axis).setBounds(
						r.x - maxWidthLeft + xShift,
						r.y + maxCellHeaderHeight + getRowOM(i).top - top,
						maxWidthLeft,
						r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom);
					// The grid label is at least gridLabelMargin.left wide and spans only the plot
					// height, excluding the outer margins the axis covers. gridLabelMargin must be
					// non-null whenever a grid label is returned.
					if ( GL != null ) {
 					   GL.setBounds(
							r.x - Math.max(maxWidthLeft, gridLabelMargin.left) + xShift,
							r.y + maxCellHeaderHeight + getRowOM(i).top,
							Math.max(maxWidthLeft, gridLabelMargin.left),
							r.height - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);
					}
					// Row axes get only vertical outer margins, which keeps their ticks aligned
					// with the plot area of row i.
					axis.setOuterMargin(new Insets(top, 0, bottom, 0));
					// Mirrored left axes take the secondary inner margins. On the right side the
					// choice is reversed, so a mirror pair shares the same margins across the row.
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(getRowIM2(i).top, 0, getRowIM2(i).bottom, 0));
						} else {
							axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
						}
					} else {
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
					// adjust row axis label for first row
					if( rowAxisLabel != null && rowAxisLabelPosition == TrellisConstants.TOP && i == 0){
						h=0;
						for(l=0; l < rowAxisLabel.length ; l++){
							// When auto alignment is on and the axis strip is wider than the
							// label, the label is stretched to the strip and right-aligned so its
							// text hugs the axis. Otherwise it keeps its preferred width at the
							// strip's left edge.
							if(autoRowAxisLabelAlignment && maxWidthLeft > rowAxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(1.0f);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - rowAxisLabel[l].getPreferredSize().height - h,
									maxWidthLeft,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(0);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - rowAxisLabel[l].getPreferredSize().height - h,
									rowAxisLabel[l].getPreferredSize().width,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							h+=rowAxisLabel[l].getPreferredSize().height;
						}
					}
					// adjust row axis label for last row
					if( rowAxisLabel != null && rowAxisLabelPosition == TrellisConstants.BOTTOM && i == (startRow + visibleRows - 1) ){
						h=0;
						for(l=0; l < rowAxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthLeft > rowAxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(1.0f);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									maxWidthLeft,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) rowAxisLabel[l]).setAlignmentX(0);
								rowAxisLabel[l].setBounds(
									r.x - maxWidthLeft + xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									rowAxisLabel[l].getPreferredSize().width,
									rowAxisLabel[l].getPreferredSize().height
								);
							}
							h+=rowAxisLabel[l].getPreferredSize().height;
						}
					}
                                }
				// The right axis attaches to the last non-empty column when empty cells are
				// skipped, otherwise to the last visible column.
				if( skipEmptyCells )
				{
					lastCol = getLastNonEmptyColumn(startColumn,
						visibleColumns,	i);
					r = getCell(i, lastCol).getBounds();
				}
				else
					r = getCell(i, startColumn
						+ visibleColumns - 1).getBounds();
				axis = (GridAxisInterface) getRowAxis(i, false);
				GL = getRowGridLabel(i, false); // GL on its right side
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					top = Math.max(getRowOM(i).top, pam.top);
					bottom = Math.max(getRowOM(i).bottom, pam.bottom);
					int xShift = 0;
					if (externalAxesAlignment == 0){
						// This uses the last visible column's right outer margin. The axis then
						// starts at the plot's right edge, not the cell's.
						xShift = getColOM(startColumn+ visibleColumns - 1).right;
					}
					((Component) axis).setBounds(
						r.x + r.width - xShift,
						r.y + maxCellHeaderHeight + getRowOM(i).top - top,
						maxWidthRight,
						r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom);
					if ( GL != null ) {
						GL.setBounds( r.x + r.width - xShift,
							r.y + maxCellHeaderHeight + getRowOM(i).top,
							Math.max(maxWidthRight, gridLabelMargin.right),
							r.height - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);
					}
					axis.setOuterMargin(new Insets(top, 0, bottom, 0));
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
						} else {
							axis.setInnerMargin(new Insets(getRowIM2(i).top, 0, getRowIM2(i).bottom, 0));
						}
					} else {
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}

					// adjust row axis label for first row
					if( row2AxisLabel != null && row2AxisLabelPosition == TrellisConstants.TOP && i == 0){
						h=0;
						for(l=0; l < row2AxisLabel.length ; l++){
							// This mirrors the left side. A stretched label is left-aligned toward
							// the axis. A narrower label is right-aligned and shifted by
							// maxWidthRight minus its width, so its right edge is flush with the
							// strip.
							if(autoRowAxisLabelAlignment && maxWidthRight > row2AxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(0);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - row2AxisLabel[l].getPreferredSize().height - h,
									maxWidthRight,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(1.0f);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift + maxWidthRight - row2AxisLabel[l].getPreferredSize().width,
									r.y - Math.max(top - (maxCellHeaderHeight + getRowOM(i).top), 0) - row2AxisLabel[l].getPreferredSize().height - h,
									row2AxisLabel[l].getPreferredSize().width,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							h+=row2AxisLabel[l].getPreferredSize().height;
						}
					}
					// adjust row axis label for last row
					if( row2AxisLabel != null && row2AxisLabelPosition == TrellisConstants.BOTTOM && i == (startRow + visibleRows - 1) ){
						h=0;
						for(l=0; l < row2AxisLabel.length ; l++){
							if(autoRowAxisLabelAlignment && maxWidthRight > row2AxisLabel[l].getPreferredSize().width){
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(0);
								row2AxisLabel[l].setBounds(
									r.x + r.width - xShift,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									maxWidthRight,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							else{
								((javax.swing.JComponent) row2AxisLabel[l]).setAlignmentX(1.0f);
									row2AxisLabel[l].setBounds(
									r.x + r.width - xShift + maxWidthRight - row2AxisLabel[l].getPreferredSize().width,
									r.y + r.height + h + Math.max(bottom - getRowOM(i).bottom, 0),
									row2AxisLabel[l].getPreferredSize().width,
									row2AxisLabel[l].getPreferredSize().height
								);
							}
							h+=row2AxisLabel[l].getPreferredSize().height;
						}
					}
				}
			}
			// Calc preferred size of col axes (top and bottom)
			maxHeightTop = 0;
			maxHeightBottom = 0;
			for( j = startColumn; j < startColumn + visibleColumns; j++ )
			{
				axis = (GridAxisInterface) getColumnAxis(j, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxHeightTop = Math.max(maxHeightTop, pam.top);
				}
				axis = (GridAxisInterface) getColumnAxis(j, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					maxHeightBottom = Math.max(maxHeightBottom, pam.bottom);
				}
			}
			for( j = startColumn; j < startColumn + visibleColumns; j++ )
			{
				if( skipEmptyCells )
				{
					firstRow = getFirstNonEmptyRow(startRow, visibleRows,
						j);
					r = getCell(firstRow, j).getBounds();
				}
				else
					r = getCell(startRow, j).getBounds();
				axis = (GridAxisInterface) getColumnAxis(j, false);
				GL =  getColumnGridLabel(j, false);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					left = Math.max(getColOM(j).left, pam.left);
					right = Math.max(getColOM(j).right, pam.right);
					int yShift = 0;
					// The top column axis is pushed down by the first row's top margin only when
					// there is no cell header. The bottom axis shift applies regardless of header
					// height.
					if (externalAxesAlignment == 0 && maxCellHeaderHeight == 0){ // special case for shifting 
						yShift = getRowOM(startRow).top; // shift if there is no top cell header
					}
					((Component) axis).setBounds(r.x + getColOM(j).left - left,
						r.y - maxHeightTop + yShift,
						r.width + left + right - getColOM(j).left - getColOM(j).right, maxHeightTop);
					if ( GL != null ) {
					   GL.setBounds(r.x + getColOM(j).left,
							r.y - Math.max(maxHeightTop, gridLabelMargin.top) + yShift,
							r.width - getColOM(j).left - getColOM(j).right,
				        	Math.max(maxHeightTop, gridLabelMargin.top));
					}
					axis.setOuterMargin(new Insets(0, left, 0, right));
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
						} else {
							axis.setInnerMargin(new Insets(0, getColIM2(j).left, 0, getColIM2(j).right));
						}
					} else {
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					// adjust column axis label for first column
					if( column2AxisLabel != null && column2AxisLabelPosition == TrellisConstants.LEFT && j == 0 ){
							column2AxisLabel.setBounds(
								r.x + getColOM(j).left - left - column2AxisLabel.getPreferredSize().width,
								r.y - maxHeightTop + yShift,
								column2AxisLabel.getPreferredSize().width,
								Math.max(maxHeightTop, column2AxisLabel.getPreferredSize().height));
					}
					// adjust column axis label for last column
					if( column2AxisLabel != null && column2AxisLabelPosition == TrellisConstants.RIGHT && j == (startColumn + visibleColumns - 1)){
							column2AxisLabel.setBounds(
								r.x + r.width - getColOM(j).right + right,
								r.y - maxHeightTop + yShift,
								column2AxisLabel.getPreferredSize().width,
								Math.max(maxHeightTop, column2AxisLabel.getPreferredSize().height));
					}
				}
				
				if( skipEmptyCells )
				{
					lastRow = getLastNonEmptyRow(startRow,
						visibleRows, j);
					r = getCell(lastRow, j).getBounds();
				}
				else
					r = getCell(startRow + visibleRows - 1, j).getBounds();
				axis = (GridAxisInterface) getColumnAxis(j, true);
				GL =  getColumnGridLabel(j, true);
				if( axis != null )
				{
					pam = axis.getPreferredOuterMargin();
					left = Math.max(getColOM(j).left, pam.left);
					right = Math.max(getColOM(j).right, pam.right);
					int yShift = 0;
					if (externalAxesAlignment == 0){ // special case for shifting 
						yShift = getRowOM(startRow + visibleRows - 1).bottom; 
					}
					((Component) axis).setBounds(r.x + getColOM(j).left - left,
						r.y + r.height - yShift,
						r.width + left + right - getColOM(j).left - getColOM(j).right, maxHeightBottom);
					if ( GL != null ) {
						GL.setBounds(r.x + getColOM(j).left,
							r.y + r.height - yShift,
							r.width - getColOM(j).left - getColOM(j).right,
							Math.max(maxHeightBottom, gridLabelMargin.bottom));
					}
					axis.setOuterMargin(new Insets(0, left, 0, right));
					if (axis instanceof GridAxisInterface2) {
						if (((GridAxisInterface2) axis).isMirror()) {
							axis.setInnerMargin(new Insets(0, getColIM2(j).left, 0, getColIM2(j).right));
						} else {
							axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
						}
					} else {
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					// adjust column axis label for first column
					if( columnAxisLabel != null && columnAxisLabelPosition == TrellisConstants.LEFT && j == 0 ){
						columnAxisLabel.setBounds(
							r.x + getColOM(j).left - left - columnAxisLabel.getPreferredSize().width,
							r.y + r.height - yShift,
							columnAxisLabel.getPreferredSize().width,
							Math.max(maxHeightBottom, columnAxisLabel.getPreferredSize().height));
					}
					// adjust column axis label for last column
					if( columnAxisLabel != null && columnAxisLabelPosition == TrellisConstants.RIGHT && j == (startColumn + visibleColumns - 1) ){
						columnAxisLabel.setBounds(
							r.x + r.width - getColOM(j).right + right,
							r.y + r.height - yShift,
							columnAxisLabel.getPreferredSize().width,
							Math.max(maxHeightBottom, columnAxisLabel.getPreferredSize().height));
					}
				}
			}
		}
		else
		{
		// Else, if non-flattened layout
			for( i = startRow; i < (startRow + visibleRows); i++ )
			{
				for( j = startColumn; j < startColumn + visibleColumns; j++ )
				{
					// In the non-flattened layout each cell sizes its own axes to their preferred
					// margins, with no shared maximum. Axes in different cells may therefore
					// differ in thickness, and inner margins ignore mirroring.
					r = getCell(i, j).getBounds();
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(TOP);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						left = Math.max(getColOM(j).left, pam.left);
						right = Math.max(getColOM(j).right, pam.right);
						((Component) axis).setBounds(r.x + getColOM(j).left - left, r.y - pam.top,
							r.width + left + right - getColOM(j).left - getColOM(j).right, pam.top);
						axis.setOuterMargin(new Insets(0, left, 0, right));
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(LEFT);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						top = Math.max(getRowOM(i).top, pam.top);
						bottom = Math.max(getRowOM(i).bottom, pam.bottom);
						((Component) axis).setBounds(r.x - pam.left,
							r.y + maxCellHeaderHeight + getRowOM(i).top - top, pam.left,
							r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom );
						axis.setOuterMargin(new Insets(top, 0, bottom, 0));
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(BOTTOM);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						left = Math.max(getColOM(j).left, pam.left);
						right = Math.max(getColOM(j).right, pam.right);
						((Component) axis).setBounds(r.x + getColOM(j).left - left,
							r.y + r.height,
							r.width + left + right - getColOM(j).left - getColOM(j).right, pam.bottom);
						axis.setOuterMargin(new Insets(0, left, 0, right));
						axis.setInnerMargin(new Insets(0, getColIM(j).left, 0, getColIM(j).right));
					}
					axis = (GridAxisInterface) getCell(i,
						j).getAxis(RIGHT);
					if( axis != null )
					{
						pam = axis.getPreferredOuterMargin();
						top = Math.max(getRowOM(i).top, pam.top);
						bottom = Math.max(getRowOM(i).bottom, pam.bottom);
						((Component) axis).setBounds(r.x + r.width,
							r.y + maxCellHeaderHeight + getRowOM(i).top -
							top, pam.right,
							r.height - maxCellHeaderHeight + top + bottom - getRowOM(i).top - getRowOM(i).bottom );
						axis.setOuterMargin(new Insets(top, 0, bottom, 0));
						axis.setInnerMargin(new Insets(getRowIM(i).top, 0, getRowIM(i).bottom, 0));
					}
				}
			}
		}
	}

	/** Layout trellis titles. */
	protected void layoutTitle()
	{
		Component c;
		Dimension d;
		Rectangle r;
		int i, j;
		Dimension ps;
		// Titles stack downward from the initial top inset, not the current one.
		int yo = initialTrellisInsets.top;

		for( i = 0; i < titles.size(); i++ )
		{
			c = (Component) titles.get(i);
			// Hidden titles take no vertical space.
			if( !c.isVisible() )
				continue;
			d = c.getPreferredSize();
			// Only a single-column trellis centres a complex title's centre component over the
			// plot area. It does so only when every visible row in column 0 reports aligned
			// margins.
			if (visibleColumns == 1 && c instanceof ComplexEntryInterface) {
				JComponent center = ((ComplexEntryInterface) c).getCenterComponent();
				if (center != null && !((ComplexEntryInterface) c).isCenterOnGraph()) {
					boolean align = true;
					if (visibleRows > 1) {
						for (j = startRow; j < startRow + visibleRows; j++) {
							if (getCell(j, 0).isCellItem()) {
								if (!((CellItemInterface) getCell(j, 0).getItem()).getMarginsAligned()) {
									align = false;
									break;
								}
							}
						}
					}
					if (align) {
						ps = center.getPreferredSize();
						r = getCell(0, 0).getBounds();
						int dw = r.width - getColOM(0).left - getColOM(0).right;
						// Maps the plot-area centre of cell (0,0) to an alignment ratio over the
						// free width. For example, with r.x=50, width 250, column margins 40/10
						// and ps.width 100: dw=200, the left edge is 50+40+100-50=140, and with a
						// trellis width of 600, cx=140/500=0.28. The halves use integer division.
						float cx = ((float) (r.x + getColOM(0).left + dw / 2 - ps.width / 2))
							/(trellisSize.width - ps.width);
						// A negative or above-one ratio happens when the centre component is wider
						// than the space it should centre in.
						if (cx < 0 || cx > 1) {
							cx = 0.5f; // fall back to centered when the computed alignment is out of range
						}
						center.setAlignmentX(cx);
					}
				}
			}
			if (globalLegendPosition.equals("left") || globalLegendPosition.equals("right")){
				// if legend on side use the initial insets
				c.setBounds(
					initialTrellisInsets.left,
					yo,
					trellisSize.width - initialTrellisInsets.left - initialTrellisInsets.right,
					d.height);
			}
			else
				c.setBounds(
					trellisInsets.left,
					yo,
					trellisSize.width - trellisInsets.left - trellisInsets.right,
					d.height);
			
			// The next title starts below this one's actual height plus the gap. The gap is also
			// added after the last title.
			yo += c.getHeight() + interTitleFootnoteGap;
		}
	}
}
