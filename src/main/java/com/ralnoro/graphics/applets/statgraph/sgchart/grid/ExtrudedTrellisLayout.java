/*
 * Positions the axis components of a trellis grid around its visible block of cells, and handles
 * cells whose item reports front and back face regions of an extruded plot. When gridAxisCount is
 * positive, shared row axes go left and right of each visible row and shared column axes go above
 * and below each visible column, with each side sized to the largest preferred outer margin among
 * that side's visible axes. Otherwise each visible cell's own axes 1 to 4 are placed around it.
 * For an extruded item an axis is fitted to a face region, and its inner margin is the gap between
 * that face's inner and outer regions. For other items it follows the cell bounds and the
 * getRowOM/getColOM and getRowIM/getColIM values, or their 2 variants, depending on side and
 * mirroring. The method reads each cell's current bounds, so cells must be laid out before it
 * runs.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * @exclude
 */
public class ExtrudedTrellisLayout extends TrellisLayout {

	/**
	 * Constructor
	 */
	public ExtrudedTrellisLayout(int h, int v, 
			int horizontalSpacing, int verticalSpacing)
	{
		super(h,v,horizontalSpacing,verticalSpacing); 
	}

	/**
	 * Writes bounds, outer margins and inner margins only to axis objects; cells and their items
	 * are only read.
	 */
	protected void layoutGridAxis(TrellisPlot trellis)
	{
		// A positive gridAxisCount means axes shared by a whole row or column, placed along the
		// outer edges of the visible block; zero or less falls through to per-cell axes.
		if( gridAxisCount > 0 )
		{
			// Compute max left and right widths of the row grid axes
			int maxwidth1 = 0;			int maxwidth2 = 0;
			// First pass: take the largest left margin of the left-hand row axes
			// (getRowAxis(i,true)) and the largest right margin of the right-hand ones, so all row
			// axes on one side get the same width and line up; starting from 0 also floors
			// negative margins.
			for( int i=startRow; i<startRow+visibleRows; i++ )
			{
				GridAxisInterface axis = (GridAxisInterface) getRowAxis(i,true);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					maxwidth1 = Math.max(maxwidth1, pam.left);
				}

				axis = (GridAxisInterface) getRowAxis(i,false);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					maxwidth2 = Math.max(maxwidth2, pam.right);
				}
			}
			
			// Second pass: place each visible row's left axis against the row's first cell and its
			// right axis against the row's last cell.
			for( int i=startRow; i<startRow+visibleRows; i++ )
			{
				TrellisGridCell cell;
				// With skipEmptyCells the left axis attaches to the first non-empty column of this
				// row, so leading empty cells do not push it away from real content.
				if(skipEmptyCells)
				{
					int firstCol = getFirstNonEmptyColumn(startColumn,visibleColumns,i);
					cell = getCell(i,firstCol);
				}
				else
					cell = getCell(i,startColumn);
					
				Rectangle r = cell.getBounds();
				GridAxisInterface axis = (GridAxisInterface)getRowAxis(i,true);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					int shift = 0;
					// With externalAxesAlignment 0 the axis moves right by
					// getColOM(startColumn).left instead of sitting flush against the cell's left
					// edge; any other value leaves shift at 0.
					if( externalAxesAlignment == 0 )
						shift = getColOM(startColumn).left;
					Component item = cell.getItem();
					// For an extruded item the left axis is fitted to the front face rather than
					// the whole cell.
					if( item instanceof ExtrudedCellItemInterface )
					{
						// Negative preferred top and bottom margins are clamped to 0. Example:
						// front outer region (100,50,200,150), maxwidth1 30, t 5, b 8 gives axis
						// bounds (70,45,30,163); an inner region at y 60 with height 120 gives
						// inner margin top 10, bottom 20.
						int t = Math.max(0,pam.top);
						int b = Math.max(0,pam.bottom);
						Rectangle or = ((ExtrudedCellItemInterface)item).getFrontFaceOuterRegion();
						Rectangle ir = ((ExtrudedCellItemInterface)item).getFrontFaceInnerRegion();
						Rectangle ir2 = ((ExtrudedCellItemInterface)item).getFrontFaceInnerRegion2();
						
						// Reposition and store data.
						axis.setBounds(or.x - maxwidth1,or.y - t,maxwidth1,or.height+t+b);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						
						// A mirrored axis measures against getFrontFaceInnerRegion2, any other
						// against getFrontFaceInnerRegion.
						if( axis instanceof GridAxisInterface2 )
						{
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(ir2.y - or.y,0,or.y+or.height-ir2.y-ir2.height,0));
							else
								axis.setInnerMargin(new Insets(ir.y - or.y,0,or.y+or.height-ir.y-ir.height,0));
						}
						else
							axis.setInnerMargin(new Insets(ir.y - or.y,0,or.y+or.height-ir.y-ir.height,0));
					}
					else
					{
						// t and b are the larger of the row's getRowOM value and the axis's own
						// preference, and the axis spans the cell below its header, extended by
						// however much t and b exceed getRowOM. Example: cell (0,100,200,300),
						// header 20, getRowOM top 4 bottom 6, preferred top 10 bottom 3 gives t
						// 10, b 6, y 114, height 286, ending at the cell's bottom edge 400.
						int t = Math.max(getRowOM(i).top,pam.top);
						int b = Math.max(getRowOM(i).bottom,pam.bottom);
						
						// Reposition and store data.
						axis.setBounds(r.x - maxwidth1 + shift,r.y + maxCellHeaderHeight + getRowOM(i).top-t,
								maxwidth1,r.height - maxCellHeaderHeight + t + b - getRowOM(i).top - getRowOM(i).bottom);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						// On this left side mirrored axes take getRowIM2 and others take getRowIM.
						if( axis instanceof GridAxisInterface2 )
						{
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(getRowIM2(i).top,0,getRowIM2(i).bottom,0));
							else
								axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
						}
						else
							axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
					}
				}

				// The right axis attaches to the row's last non-empty column, or to the last
				// visible column when empty cells are not skipped.
				if(skipEmptyCells)
				{
					int lastCol = getLastNonEmptyColumn(startColumn,visibleColumns,i);
					cell = getCell(i,lastCol);
				}
				else
					cell = getCell(i,startColumn+visibleColumns-1);
					
				r = cell.getBounds();
				axis = (GridAxisInterface)getRowAxis(i,false);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					int shift = 0;
					// This shift is subtracted from x, so it pulls the right axis left by the last
					// column's getColOM right value.
					if( externalAxesAlignment == 0 )
						shift = getColOM(startColumn+visibleColumns-1).right;
					Component item = cell.getItem();
					if( item instanceof ExtrudedCellItemInterface )
					{
						int t = Math.max(0,pam.top);
						int b = Math.max(0,pam.bottom);
						// The right axis starts at the back face's right edge, or.x + or.width,
						// with width maxwidth2. Here ir comes from getBackFaceInnerRegion2 and ir2
						// from getBackFaceInnerRegion, so a mirrored axis measures against
						// getBackFaceInnerRegion and any other against getBackFaceInnerRegion2.
						Rectangle or = ((ExtrudedCellItemInterface)item).getBackFaceOuterRegion();
						Rectangle ir = ((ExtrudedCellItemInterface)item).getBackFaceInnerRegion2();
						Rectangle ir2 = ((ExtrudedCellItemInterface)item).getBackFaceInnerRegion();
						// Reposition and store data.
						axis.setBounds(or.x + or.width,or.y - t,maxwidth2,or.height+t+b);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						if( axis instanceof GridAxisInterface2 )
						{
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(ir2.y - or.y,0,or.y+or.height-ir2.y-ir2.height,0));
							else
								axis.setInnerMargin(new Insets(ir.y - or.y,0,or.y+or.height-ir.y-ir.height,0));
						}
						else
							axis.setInnerMargin(new Insets(ir.y - or.y,0,or.y+or.height-ir.y-ir.height,0));
					}
					else
					{
						// Sized like the left side, but the axis starts at the cell's right edge
						// minus shift.
						int t = Math.max(getRowOM(i).top,pam.top);
						int b = Math.max(getRowOM(i).bottom,pam.bottom);
						
						// Reposition and store data.
						axis.setBounds(r.x + r.width - shift,r.y + maxCellHeaderHeight + getRowOM(i).top-t,
								maxwidth2,r.height - maxCellHeaderHeight + t + b - getRowOM(i).top - getRowOM(i).bottom);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						if( axis instanceof GridAxisInterface2 )
						{
							// The choice here is the reverse of the left side: mirrored axes take
							// getRowIM and others take getRowIM2, while plain GridAxisInterface
							// axes still take getRowIM.
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
							else
								axis.setInnerMargin(new Insets(getRowIM2(i).top,0,getRowIM2(i).bottom,0));
						}
						else
							axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
					}
				}
			}
			
			// Compute max top and bottom heights of the column grid axes
			int maxheight1 = 0;
			int maxheight2 = 0;
			// getColumnAxis(j,false) goes above, and its preferred top margins set maxheight1;
			// getColumnAxis(j,true) goes below, and its preferred bottom margins set maxheight2.
			// Each side therefore shares one height.
			for( int j=startColumn; j<startColumn+visibleColumns; j++ )
			{
				GridAxisInterface axis = (GridAxisInterface) getColumnAxis(j,false);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					maxheight1 = Math.max(maxheight1, pam.top);
				}

				axis = (GridAxisInterface) getColumnAxis(j,true);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					maxheight2 = Math.max(maxheight2, pam.bottom);
				}
			}
			
			for( int j=startColumn; j<startColumn+visibleColumns; j++ )
			{
				TrellisGridCell cell;
				if(skipEmptyCells)
				{
					// With skipEmptyCells the top axis attaches to the column's first non-empty
					// row.
					int firstRow = getFirstNonEmptyRow(startRow,visibleRows,j);
					cell = getCell(firstRow,j);
				}
				else
					cell = getCell(startRow,j);
					
				Rectangle r = cell.getBounds();
				
				GridAxisInterface axis = (GridAxisInterface)getColumnAxis(j,false);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					int shift = 0;
					// The top shift applies only when externalAxesAlignment is 0 and there is no
					// cell header; it moves the axis down by the first row's getRowOM top value.
					if( externalAxesAlignment == 0 && maxCellHeaderHeight == 0 )
						shift = getRowOM(startRow).top;
					Component item = cell.getItem();
					if( item instanceof ExtrudedCellItemInterface )
					{
						// With no header the top axis sits right above the back face's outer
						// region; otherwise it sits above the cell's top edge r.y. It widens by l
						// and rr, so or.x 100, width 200, l 5, rr 7 gives x 95 and width 212. As
						// on the right side, ir is getBackFaceInnerRegion2 and ir2 is
						// getBackFaceInnerRegion.
						Rectangle or = ((ExtrudedCellItemInterface)item).getBackFaceOuterRegion();
						Rectangle ir = ((ExtrudedCellItemInterface)item).getBackFaceInnerRegion2();
						Rectangle ir2 = ((ExtrudedCellItemInterface)item).getBackFaceInnerRegion();
						int l = Math.max(0,pam.left);
						int rr = Math.max(0,pam.right);
						// Reposition and store data.
						if( maxCellHeaderHeight == 0 )
							axis.setBounds(or.x - l,or.y - maxheight1,or.width+l+rr,maxheight1);
						else
							axis.setBounds(or.x - l,r.y - maxheight1,or.width+l+rr,maxheight1);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						if( axis instanceof GridAxisInterface2 )
						{
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(0,ir2.x - or.x,0,or.x+or.width-ir2.x-ir2.width));
							else
								axis.setInnerMargin(new Insets(0,ir.x - or.x,0,or.x+or.width-ir.x-ir.width));
						}
						else
							axis.setInnerMargin(new Insets(0,ir.x - or.x,0,or.x+or.width-ir.x-ir.width));
					}
					else
					{
						// l and rr are the larger of the column's getColOM side value and the
						// axis's preferred side margin; the span widens only by the excess over
						// getColOM.
						int l = Math.max(getColOM(j).left,pam.left);
						int rr = Math.max(getColOM(j).right,pam.right);
						
						// Reposition and store data.
						axis.setBounds(r.x + getColOM(j).left-l,r.y - maxheight1 + shift,
								r.width + l + rr - getColOM(j).left - getColOM(j).right,maxheight1);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						if( axis instanceof GridAxisInterface2 )
						{
							// For the top axis, mirrored axes take getColIM and others take
							// getColIM2.
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
							else
								axis.setInnerMargin(new Insets(0,getColIM2(j).left,0,getColIM2(j).right));
						}
						else
							axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
					}
				}
				
				if(skipEmptyCells)
				{
					// The bottom axis attaches to the column's last non-empty row, or to the last
					// visible row.
					int lastRow = getLastNonEmptyRow(startRow,visibleRows,j);
					cell = getCell(lastRow,j);
				}
				else
					cell = getCell(startRow+visibleRows-1,j);
				
				r = cell.getBounds();
				axis = (GridAxisInterface)getColumnAxis(j,true);
				if( axis != null )
				{
					Insets pam = axis.getPreferredOuterMargin();
					int shift = 0;
					// This shift is subtracted from y, so it lifts the bottom axis by the last
					// row's getRowOM bottom value.
					if( externalAxesAlignment == 0 )
						shift = getRowOM(startRow+visibleRows-1).bottom;
					Component item = cell.getItem();
					if( item instanceof ExtrudedCellItemInterface )
					{
						// The bottom axis is fitted to the front face and starts at its bottom
						// edge, or.y + or.height, with height maxheight2.
						Rectangle or = ((ExtrudedCellItemInterface)item).getFrontFaceOuterRegion();
						Rectangle ir = ((ExtrudedCellItemInterface)item).getFrontFaceInnerRegion();
						Rectangle ir2 = ((ExtrudedCellItemInterface)item).getFrontFaceInnerRegion2();
						int l = Math.max(0,pam.left);
						int rr = Math.max(0,pam.right);
						// Reposition and store data.
						axis.setBounds(or.x - l,or.y+or.height,or.width+l+rr,maxheight2);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						if( axis instanceof GridAxisInterface2 )
						{
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(0,ir2.x - or.x,0,or.x+or.width-ir2.x-ir2.width));
							else
								axis.setInnerMargin(new Insets(0,ir.x - or.x,0,or.x+or.width-ir.x-ir.width));
						}
						else
							axis.setInnerMargin(new Insets(0,ir.x - or.x,0,or.x+or.width-ir.x-ir.width));
					}
					else
					{
						int l = Math.max(getColOM(j).left,pam.left);
						int rr = Math.max(getColOM(j).right,pam.right);
						
						// Reposition and store data.
						axis.setBounds(r.x + getColOM(j).left-l,r.y + r.height - shift,
								r.width + l + rr - getColOM(j).left - getColOM(j).right,maxheight2);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						if( axis instanceof GridAxisInterface2 )
						{
							// For the bottom axis, mirrored axes take getColIM2 and others take
							// getColIM.
							if( ((GridAxisInterface2)axis).isMirror() )
								axis.setInnerMargin(new Insets(0,getColIM2(j).left,0,getColIM2(j).right));
							else
								axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
						}
						else
							axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
					}
				}
			}
		}
		else // no gridAxis
		{
			// Each visible cell's own axes are placed around that cell alone. Each is as thick as
			// its own preferred margin on that side rather than a shared maximum, and there is no
			// extruded or mirrored handling.
			for( int i=startRow; i<startRow+visibleRows; i++ )
			{
				for( int j=startColumn; j<startColumn+visibleColumns; j++ )
				{
					Rectangle r = getCell(i,j).getBounds();
					
					// Axis placed above the cell
					GridAxisInterface axis = (GridAxisInterface)getCell(i,j).getAxis(1);
					if( axis != null )
					{
						Insets pam = axis.getPreferredOuterMargin();
						int l = Math.max(getColOM(j).left,pam.left);
						int rr = Math.max(getColOM(j).right,pam.right);
						
						// Reposition and store data.
						axis.setBounds(r.x + getColOM(j).left-l,
								r.y - pam.top,
								r.width + l + rr - getColOM(j).left - getColOM(j).right,pam.top);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						// Per-cell axes above and below always take getColIM(j) as their inner
						// margin; those left and right take getRowIM(i).
						axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
					}
					
					// Axis placed left of the cell
					axis = (GridAxisInterface)getCell(i,j).getAxis(2);
					if( axis != null )
					{
						Insets pam = axis.getPreferredOuterMargin();
						// Vertical extent follows the same rule as the shared row axes, starting
						// below maxCellHeaderHeight.
						int t = Math.max(getRowOM(i).top,pam.top);
						int b = Math.max(getRowOM(i).bottom,pam.bottom);
						
						// Reposition and store data.
						axis.setBounds(
								r.x - pam.left,
								r.y + maxCellHeaderHeight + getRowOM(i).top-t,
								pam.left,r.height - maxCellHeaderHeight + t + b - getRowOM(i).top - getRowOM(i).bottom);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
					}
					
					// Axis placed below the cell
					axis = (GridAxisInterface)getCell(i,j).getAxis(3);
					if( axis != null )
					{
						Insets pam = axis.getPreferredOuterMargin();
						int l = Math.max(getColOM(j).left,pam.left);
						int rr = Math.max(getColOM(j).right,pam.right);
						
						// Reposition and store data.
						axis.setBounds(r.x + getColOM(j).left-l,
								r.y + r.height,
								r.width + l + rr - getColOM(j).left - getColOM(j).right,pam.bottom);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(0,l,0,rr));
						axis.setInnerMargin(new Insets(0,getColIM(j).left,0,getColIM(j).right));
					}
					
					// Axis placed right of the cell
					axis = (GridAxisInterface)getCell(i,j).getAxis(4);
					if( axis != null )
					{
						Insets pam = axis.getPreferredOuterMargin();
						int t = Math.max(getRowOM(i).top,pam.top);
						int b = Math.max(getRowOM(i).bottom,pam.bottom);
						
						// Reposition and store data.
						axis.setBounds(r.x + r.width,
								r.y + maxCellHeaderHeight + getRowOM(i).top-t,
								pam.right,r.height - maxCellHeaderHeight + t + b - getRowOM(i).top - getRowOM(i).bottom);
						// Set gridAxis values
						axis.setOuterMargin(new Insets(t,0,b,0));
						axis.setInnerMargin(new Insets(getRowIM(i).top,0,getRowIM(i).bottom,0));
					}
				}
			}
		}
		
		
	}
}
