package com.ralnoro.graphics.applets.statgraph.sgchart.grid;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Enumeration;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Lays out the row and column headers, their shared labels and compound header levels around a
 * trellis grid of cells.
 */
public class TrellisLayout implements TrellisConstants, LayoutManager2 
{
    protected int                   gridHGap;
    protected int                   gridVGap;

	/**
     * Labels for axis of row
     */
    protected Component[]           rowAxisLabel = null;
    /**
     * Row label position 1 puts the shared row labels above the first visible row and 3 puts them
     * below the last one. For columns, 2 puts the labels left of the first visible column and 4
     * puts them right of the last one. Any other value leaves the labels unpositioned.
     */
    protected int                   rowHeaderLabelPosition = 1;
    protected int                   colHeaderLabelPosition = 2;
    
	/**
     * Shared labels for row and column headers
     */
    protected Component             rowHeaderLabel = null;
    protected Component             row2HeaderLabel = null;
    protected Component             columnHeaderLabel = null;
    protected Component             column2HeaderLabel = null;
    protected CompoundHeader        rowCompoundHeader;
    protected CompoundHeader        columnCompoundHeader;

    /**
     * Preferred size
     */
	protected Dimension             trellisSize;
	/**
     * Insets
     */
	protected Insets                trellisInsets;

	/**
     * Heights/widths in pixels. 
     */
    protected int                   titleHeight;
    protected int                   footnoteHeight;

	/**
     * External Margins
     */
    protected Insets                sbMargin;
    protected Insets                rcaMargin;
    protected Insets                oaMargin;
    protected Insets                rcSbarMargin;
    protected Insets                axisMargin;
	
    /**
     * Cell size
     */
    protected int                   maxCellHeaderHeight;
    protected Dimension             cellSize;

	/**
     * Grid Size
     */
    protected int                   startRow;
    protected int                   startColumn;
    protected int                   visibleRows;
    protected int                   visibleColumns;

    /**
     * Grid weight
     */
    protected double[]              rowWeight; //weight for each row
	protected double[]              columnWeight; //weight for each column


	//Skip empty cells when computing the layout of the row/col headers
	protected boolean skipEmptyCells = false;

	/**
     * Aligned headers if Margins are aligned.
     */
    private boolean  rowHeadersAligned = true;
    private boolean  colHeadersAligned = true;
	private Insets   axisLabelPadding  = new Insets(0,0,0,0);

	/**
	 * Layout row/col headers in case of both side
	 */
    protected void layoutRowColHeader()
	{
		// OLAP headers take precedence over compound headers. Each of them lays out every header
		// itself, so the simple layout below must not run after them.
		if(isOLAPHeaders())
		{
			layoutRowColOLAPHeader();
			return;
		}
		else if(isCompoundHeaders())
		{
			layoutRowColCompoundHeader();
			return;
		}

		// The shift order is top, left, bottom, right.
		int[] shifts = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        // Origin of the first visible cell. It is the left and top insets plus every margin band,
        // and yo also adds the title height.
        int xo = trellisInsets.left+rcaMargin.left+oaMargin.left+rcSbarMargin.left+axisMargin.left;
        int yo = trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top+rcSbarMargin.top+axisMargin.top;

		int x = xo, y = yo;
		// row side headers
		int firstRow = getFirstNonEmptyRow();
		int lastRow  = getLastNonEmptyRow();
		
		// The width starts from the shared label so that the label and the row headers below it
		// get one common width.
		int maxRowHeaderWidth = 0;
		if (rowHeaderLabel != null) 
		{
			maxRowHeaderWidth = rowHeaderLabel.getPreferredSize().width;
		}

		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			Component comp = getRowHeader(i);
			if (comp != null && comp.isVisible()) 
			{
				maxRowHeaderWidth = Math.max(maxRowHeaderWidth, comp.getPreferredSize().width);
			}
		}

		int maxRow2HeaderWidth = 0;
		if (row2HeaderLabel != null) 
		{
			maxRow2HeaderWidth = row2HeaderLabel.getPreferredSize().width;
		}

		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			Component comp = getRowHeader2(i);
			if (comp != null && comp.isVisible()) 
			{
				maxRow2HeaderWidth = Math.max(maxRow2HeaderWidth, comp.getPreferredSize().width);
			}
		}
		// layout row headers

		if(rowHeaderLabelPosition==1) 
		{
			if (rowHeaderLabel != null) 
			{
				rowHeaderLabel.setBounds(trellisInsets.left+leftShift, yo-rowHeaderLabel.getPreferredSize().height, 
										 maxRowHeaderWidth, rowHeaderLabel.getPreferredSize().height);
			}
			if (row2HeaderLabel != null) 
			{
				row2HeaderLabel.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
										  yo-row2HeaderLabel.getPreferredSize().height, 
										  maxRow2HeaderWidth, 
										  row2HeaderLabel.getPreferredSize().height);
			}
		}
		
		for(int i=startRow; i<startRow+visibleRows; i++) 
		{
			//determine the actual cell margins from the row headers (when getMarginsAligned()==true)
			boolean align=rowHeadersAligned;
			// The per-cell check runs only when more than one column is visible. With one column,
			// the row keeps the layout-wide setting.
			if (rowHeadersAligned && visibleColumns > 1)
			{
				for(int j=startColumn; j<startColumn+visibleColumns; j++) 
				{
					// A single visible cell item with unaligned margins turns off margin alignment
					// for the headers of this whole row.
					if(getCell(i, j).isCellItem() && (!((CellItemInterface)getCell(i, j).getItem()).getMarginsAligned()))
					{
						//one of the cells being displayed in this row doesn't have the margins aligned
						align=false;
						break;
					}
				}
			}
			// Row height comes from rowWeight, indexed from startRow. For example, weight 0.5, 2
			// visible rows and a cell height of 120 give (int)(0.5*2*120 + 0.5) = 120.
			int ch =  (int)( rowWeight[i-startRow]*visibleRows*cellSize.height + 0.5);
			//layout row headers on the left side
			if (getRowHeader(i) != null && getRowHeader(i).isVisible()) 
			{
				// Rows outside the first and last non-empty rows are hidden. Because this branch
				// only runs for visible headers, a header hidden here is never shown again by this
				// method.
				if(skipEmptyCells && (i<firstRow || i>lastRow)) 
				{
					getRowHeader(i).setVisible(false);
				} 
				else if (align) 
				{
					// Aligned headers skip the cell header band and the row's outer margins, so
					// they span only the cell's plotting height.
					getRowHeader(i).setBounds(trellisInsets.left + leftShift, y + maxCellHeaderHeight + getRowOM(i).top, 
											maxRowHeaderWidth, ch - maxCellHeaderHeight - getRowOM(i).top - getRowOM(i).bottom);   
				} 
				else 
				{
					getRowHeader(i).setBounds(trellisInsets.left + leftShift, y + maxCellHeaderHeight, 
											maxRowHeaderWidth, ch - maxCellHeaderHeight);
				}
			}
			
			// layout row2 headers on the right side
			if (getRowHeader2(i) != null && getRowHeader2(i).isVisible()) 
			{

				if(skipEmptyCells && (i<firstRow || i>lastRow)) 
				{
					getRowHeader2(i).setVisible(false);
				} 
				else if (align) 
				{					
					getRowHeader2(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
											 y+maxCellHeaderHeight+getRowOM(i).top, maxRow2HeaderWidth, 
											 ch - maxCellHeaderHeight - getRowOM(i).top
											 - getRowOM(i).bottom);
				} 
				else 
				{
					getRowHeader2(i).setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
											 y+maxCellHeaderHeight, maxRow2HeaderWidth, 
											 ch - maxCellHeaderHeight);				}
			}	

			// y advances for every visible row, even one without a header, so that later headers
			// stay in line with their rows.
			y += ch+gridVGap;
		}
		if(rowHeaderLabelPosition==3) 
		{
			if (rowHeaderLabel != null) 
			{
				// y - gridVGap is the bottom edge of the last visible row.
				rowHeaderLabel.setBounds(trellisInsets.left+leftShift, y-gridVGap, 
										 maxRowHeaderWidth, rowHeaderLabel.getPreferredSize().height);
			}
			if (row2HeaderLabel != null) 
			{
				row2HeaderLabel.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, 
										  y-gridVGap, maxRow2HeaderWidth, 
										  row2HeaderLabel.getPreferredSize().height);
			}
		}
		// column side headers
		
		int firstCol = getFirstNonEmptyColumn();
		int lastCol  = getLastNonEmptyColumn();

		int maxColumnHeaderHeight = 0;
		if (columnHeaderLabel != null) 
		{
			maxColumnHeaderHeight = columnHeaderLabel.getPreferredSize().height;
		}

		for(int i=startColumn; i<startColumn+visibleColumns; i++) 
		{
			Component comp = getColumnHeader(i);
			if (comp != null && comp.isVisible()) 
			{
				maxColumnHeaderHeight = Math.max(maxColumnHeaderHeight, comp.getPreferredSize().height);
			}
		}

		int maxColumn2HeaderHeight = 0;
		if (column2HeaderLabel != null) 
		{
			maxColumn2HeaderHeight = column2HeaderLabel.getPreferredSize().height;
		}
		for(int i=startColumn; i<startColumn+visibleColumns; i++) 
		{
			Component comp = getColumnHeader2(i);
			if (comp != null && comp.isVisible()) 
			{
				maxColumn2HeaderHeight = Math.max(maxColumn2HeaderHeight, comp.getPreferredSize().height);
			}
		}

		if(colHeaderLabelPosition==2) 
		{

			if (columnHeaderLabel != null) 
			{
				// The label ends exactly at xo, so it sits to the left of the first column.
				columnHeaderLabel.setBounds(xo-columnHeaderLabel.getPreferredSize().width, trellisInsets.top+
											titleHeight+topShift, columnHeaderLabel.getPreferredSize().width, 
											maxColumnHeaderHeight);
			}
			if (column2HeaderLabel != null) 
			{
				column2HeaderLabel.setBounds(xo-column2HeaderLabel.getPreferredSize().width, 
										   trellisSize.height-trellisInsets.bottom-footnoteHeight-
										   sbMargin.bottom-rcaMargin.bottom-bottomShift, column2HeaderLabel.getPreferredSize().width, 
										   maxColumn2HeaderHeight);
			}
		}


		for(int j=startColumn; j<startColumn+visibleColumns; j++) 
		{
			//determine the actual cell margins from the column headers (when getMarginsAligned()==true)
			boolean align=colHeadersAligned;
			// Same rule as for rows: the check runs only when more than one row is visible.
			if (colHeadersAligned && visibleRows > 1)
			{
			for(int i=startRow; i<startRow+visibleRows; i++) 
				{
					if(getCell(i, j).isCellItem() && (!((CellItemInterface)getCell(i, j).getItem()).getMarginsAligned()))
					{
						//one of the cells being displayed in this column doesn't have the margins aligned
						align=false;
						break;
					}
				}
			}
			//layout column headers on the top side
			int cw=(int)( columnWeight[j-startColumn]*visibleColumns*cellSize.width + 0.5);

			if (getColumnHeader(j) != null && getColumnHeader(j).isVisible()) 
			{
				if(skipEmptyCells && (j<firstCol || j>lastCol)) 
				{
					getColumnHeader(j).setVisible(false);
				} 
				else if (align) 
				{
					getColumnHeader(j).setBounds(x+getColOM(j).left, trellisInsets.top + titleHeight + topShift, 
											 cw - getColOM(j).left - getColOM(j).right, 
											 maxColumnHeaderHeight);
				} 
				else 
				{
					getColumnHeader(j).setBounds(x, trellisInsets.top + titleHeight + topShift, 
											 cw, maxColumnHeaderHeight);
				}
			}
			//layout column headers on the bottom (2) side
			if (getColumnHeader2(j) != null && getColumnHeader2(j).isVisible()) 
			{
				if(skipEmptyCells && (j<firstCol || j>lastCol)) 
				{
					getColumnHeader2(j).setVisible(false);
				} 
				else if (align) 
				{
					getColumnHeader2(j).setBounds(x+getColOM(j).left, 
												trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom
											   -rcaMargin.bottom-bottomShift, 
												 cw - getColOM(j).left - getColOM(j).right, maxColumn2HeaderHeight);
				} 
				else 
				{
					getColumnHeader2(j).setBounds(x, trellisSize.height - trellisInsets.bottom - footnoteHeight - sbMargin.bottom
												-rcaMargin.bottom - bottomShift, cw, 
												 maxColumn2HeaderHeight);
				}
			}
			// x advances for every visible column, even one without a header.
			x += cw + gridHGap;
		}
		if(colHeaderLabelPosition==4) 
		{

			if (columnHeaderLabel != null) 
			{
				// x - gridHGap is the right edge of the last visible column.
				columnHeaderLabel.setBounds(x-gridHGap, trellisInsets.top+titleHeight+topShift, 
										  columnHeaderLabel.getPreferredSize().width, maxColumnHeaderHeight);
			}
			if (column2HeaderLabel != null) 
			{
				column2HeaderLabel.setBounds(x-gridHGap, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom
										   -rcaMargin.bottom-bottomShift, 
											column2HeaderLabel.getPreferredSize().width, maxColumn2HeaderHeight);
			}
		}
	}

	/**
	 * Layout row/col headers in case of compound headers.
	 */
    protected void layoutRowColCompoundHeader()
	{
		int[] shifts = getShifts();
        int topShift = shifts[0];
        int leftShift = shifts[1];
        int bottomShift = shifts[2];
        int rightShift = shifts[3];

        int xo = trellisInsets.left+rcaMargin.left+oaMargin.left+rcSbarMargin.left+axisMargin.left;
        int yo = trellisInsets.top+titleHeight+rcaMargin.top+oaMargin.top+rcSbarMargin.top+axisMargin.top;

		int x=xo, y=yo;
		// This uses the current heights of the row axis labels, not their preferred heights, so
		// they must already be sized. Level labels are lifted above them by dh.
		int dh = 0;
		if(rowAxisLabel!=null) 
		{
			for(int l=0; l<rowAxisLabel.length; l++) 
			{
				dh += rowAxisLabel[l].getHeight();
			}
		}		
		// Left headers are placed from the last level to level 0, moving right each time. Right
		// headers are placed from level 0 outward. Either way, level 0 ends up next to the grid.
		for(int k=0; rowCompoundHeader!=null && k<rowCompoundHeader.getLevels(); k++) 
		{
			y=yo;
			int l=rowCompoundHeader.getLevels()-1-k;

            int num = rowCompoundHeader.getHeader(l).getNumHeaders();
            int span= rowCompoundHeader.getHeader(l).getSpan();

			int maxWidth=0;
			for(int i=0; i<num; i++) 
			{
				Component comp = getRowCompoundHeader(l, i);
				// There is no null check, so every compound header component from 0 to num-1 must
				// exist.
				maxWidth = Math.max(maxWidth, comp.getPreferredSize().width);
			}

			//layout axis labels for row headers on the left side.
			if(rowCompoundHeader.getHeader(l).getLabel()!=null && rowHeaderLabelPosition==1) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel();
				int topTitleShift=0;
				for(int kk=0; kk<l; kk++) 
				{
					// The labels of all lower levels are stacked above this one, so every level
					// below l must have a label.
					topTitleShift += rowCompoundHeader.getHeader(kk).getLabel().getPreferredSize().height;
				}							
				comp.setBounds(trellisInsets.left+leftShift+axisLabelPadding.left, yo-dh-comp.getPreferredSize().height-topTitleShift, 								 comp.getPreferredSize().width, comp.getPreferredSize().height);
				topTitleShift += comp.getPreferredSize().height;

			}

			for(int i=0; i<num; i++) 
			{
				int ch = 0;
				for(int j=0; j<span; j++) 
				{
					// Header i covers span consecutive rows, with weights indexed from 0. For
					// example, span 2 and i = 1 cover rows 2 and 3.
					int r=i*span+j;
					ch += (int)( rowWeight[r]*visibleRows*cellSize.height + 0.5)+gridVGap;
				}
				// This drops the trailing gap, so ch includes only the gaps between the spanned
				// rows.
				ch -= gridVGap;
				Component comp = getRowCompoundHeader(l, i);
				comp.setBounds(trellisInsets.left+leftShift+axisLabelPadding.left, y+maxCellHeaderHeight, 
									 maxWidth, ch - maxCellHeaderHeight);
				y += ch+gridVGap;
			}

			if(rowCompoundHeader.getHeader(l).getLabel()!=null && rowHeaderLabelPosition==3) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(trellisInsets.left+leftShift, y-gridVGap, 
										 maxWidth, comp.getPreferredSize().height);
			}
			// The next left-side level starts to the right of this one.
			leftShift += maxWidth;
			y=yo;
			l=k;
            num = rowCompoundHeader.getHeader(l).getNumHeaders2();
            span= rowCompoundHeader.getHeader(l).getSpan();
			int maxWidth2=0;
			if(rowCompoundHeader.getHeader(l).getLabel2()!=null) 
			{
				maxWidth2=rowCompoundHeader.getHeader(l).getLabel2().getPreferredSize().width;
			}

			for(int i=0; i<num; i++) 
			{
				Component comp = getRow2CompoundHeader(l, i);
				maxWidth2 = Math.max(maxWidth2, comp.getPreferredSize().width);
			}

			if(rowCompoundHeader.getHeader(l).getLabel2()!=null && rowHeaderLabelPosition==1) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right - rightShift, 
									 yo - comp.getPreferredSize().height, maxWidth2, comp.getPreferredSize().height);
			}

			//layout row headers on the right side
			for(int i=0; i<num; i++) 
			{
				int ch = 0;
				for(int j=0; j<span; j++) 
				{
					int r=i*span+j;
					ch += (int)( rowWeight[r]*visibleRows*cellSize.height + 0.5)+gridVGap;
				}
				ch -= gridVGap;
				Component comp = getRow2CompoundHeader(l, i);
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right-rightShift, y+maxCellHeaderHeight, 
									 maxWidth2, ch - maxCellHeaderHeight);
				y += ch+gridVGap;
			}

			if(rowCompoundHeader.getHeader(l).getLabel2()!=null && rowHeaderLabelPosition==3) 
			{
				Component comp = rowCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(trellisSize.width-trellisInsets.right-sbMargin.right-rcaMargin.right - rightShift, 
									 y - gridVGap, maxWidth2, comp.getPreferredSize().height);
			}

			// Lowering rightShift moves the next right-side level further right, away from the
			// grid.
			rightShift -=maxWidth2;
		}

		// layout column headers on the top and bottom
		for(int k=0; columnCompoundHeader!=null && k<columnCompoundHeader.getLevels(); k++) 
		{
			x=xo;
			int l=columnCompoundHeader.getLevels()-1-k;
			
			int maxHeight=0;
			if(columnCompoundHeader.getHeader(l).getLabel()!=null) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				maxHeight = comp.getPreferredSize().height;
			}

            int num = columnCompoundHeader.getHeader(l).getNumHeaders();
			for(int i=0; i<num; i++) 
			{
				Component comp = getColumnCompoundHeader(l, i);
				maxHeight = Math.max(maxHeight, comp.getPreferredSize().height);
			}
			if(columnCompoundHeader.getHeader(l).getLabel()!=null && colHeaderLabelPosition==2) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(xo-comp.getPreferredSize().width, 
									 trellisInsets.top + titleHeight + topShift, comp.getPreferredSize().width, 
									 maxHeight);
			}
            int span = columnCompoundHeader.getHeader(l).getSpan();

			for(int i=0; i<num; i++) 
			{
				//layout column headers on the top 
				int cw = 0;
				for(int j=0; j<span; j++) 
				{
					int c=i*span+j;
					// With span 3, header i = 2 covers columns 6 to 8 and their two inner gaps.
					cw += (int)( columnWeight[c]*visibleColumns*cellSize.width + 0.5)+gridHGap;
				}
				cw -= gridHGap;
				Component comp = getColumnCompoundHeader(l, i);
				comp.setBounds(x, trellisInsets.top + titleHeight + topShift, 
								 cw, maxHeight);
				x += cw + gridHGap;
			}
			if(columnCompoundHeader.getHeader(l).getLabel()!=null && colHeaderLabelPosition==4) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel();
				comp.setBounds(x-gridHGap, trellisInsets.top+titleHeight+topShift, 
									 comp.getPreferredSize().width, maxHeight);
			}
			// The next top level goes below this one, so the last level is placed at the top and
			// level 0 sits next to the grid.
			topShift += maxHeight;
			x=xo;
			l=k;
			int maxHeight2=0;
			if(columnCompoundHeader.getHeader(l).getLabel2()!=null) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				maxHeight2 = comp.getPreferredSize().height;
			}

            num = columnCompoundHeader.getHeader(l).getNumHeaders2();
			for(int i=0; i<num; i++) 
			{
				Component comp = getColumn2CompoundHeader(l, i);
				maxHeight2 = Math.max(maxHeight2, comp.getPreferredSize().height);
			}

			if(columnCompoundHeader.getHeader(l).getLabel2()!=null && colHeaderLabelPosition==2) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(xo-comp.getPreferredSize().width, 
									 trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 					 comp.getPreferredSize().width, maxHeight2);   
			}

            span = columnCompoundHeader.getHeader(l).getSpan();

			for(int i=0; i<num; i++) 
			{
				int cw = 0;
				for(int j=0; j<span; j++) 
				{
					int c=i*span+j;
					cw += (int)( columnWeight[c]*visibleColumns*cellSize.width + 0.5)+gridHGap;
				}

				cw -= gridHGap;
				Component comp = getColumn2CompoundHeader(l, i);
				comp.setBounds(x, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 
									 cw, maxHeight2);   
				x += cw + gridHGap;
			}

			if(columnCompoundHeader.getHeader(l).getLabel2()!=null && colHeaderLabelPosition==4) 
			{
				Component comp = columnCompoundHeader.getHeader(l).getLabel2();
				comp.setBounds(x-gridHGap, trellisSize.height-trellisInsets.bottom-footnoteHeight-sbMargin.bottom-rcaMargin.bottom-bottomShift, 
									 comp.getPreferredSize().width, maxHeight2);
			}
			// Lowering bottomShift moves the next bottom level further down, so level 0 stays next
			// to the grid.
			bottomShift -=maxHeight2;
		}
	}

	/**
	 * Returns the non-root nodes under root, in depth-first order, whose element name, span and
	 * span depth equal those of any given leaf. A null leafs array gives null. Every node of the
	 * tree must be a DataTreeGroupNode and so must every leaf.
	 */
	public static ArrayList getMatchedLeafs(DataTreeGroupNode root, DefaultMutableTreeNode[] leafs)
	{
		if(leafs == null)
			return null;

		ArrayList list = new ArrayList();

		Enumeration eu = root.depthFirstEnumeration();

		while(eu.hasMoreElements())
		{
			DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();

			if(n.isRoot())	//skip the root node
				continue;

			for(int i=0; i<leafs.length; i++)
			{
				//Check on element name, span and depth
				DataTreeGroupNode leaf = (DataTreeGroupNode)leafs[i];
				// Element names are compared with ==, not equals().
				if(n.getTupleElementName() == leaf.getTupleElementName() &&
				   n.getTupleElementSpan() == leaf.getTupleElementSpan() &&
				   n.getTupleElementSpanDepth() == leaf.getTupleElementSpanDepth()
				  )
				{
					list.add(n);
					// Each tree node is added at most once, even if it matches several leaves.
					break;
				}
			}

			// The search stops once the list is as long as leafs. It counts matched tree nodes,
			// not distinct leaves, so two nodes matching one leaf can end it early. With an empty
			// leafs array, it returns an empty list after the first non-root node.
			if(list.size() == leafs.length)
				return list;
		}

		return list;
	}


   
}
