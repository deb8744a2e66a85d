package com.ralnoro.graphics.applets.statgraph.sgchart.grid;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;
import com.ralnoro.graphics.util.gtk.datatree.DataTreeGroupNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Enumeration;

/**
 * A layout manager that arranges plots in a trellis grid, together with
 * their row and column headers and axis labels.
 */
public class TrellisLayout implements TrellisConstants, LayoutManager2
{
	/**
	 * Where the column 2 axis label is located; 0 by default.
	 */
	protected int column2AxisLabelPosition = 0;
	
	/**
	 * Returns where column2 axis label is going to be located.
	 * @return Indicator.
	 */
	protected int getColumn2AxisLabelPosition()
	{
		return column2AxisLabelPosition;
	}

	/** Headers */
	protected Component[]			rowAxisLabel				= null;
	protected Component				columnAxisLabel				= null;
	protected CompoundHeader		rowCompoundHeader;
	protected CompoundHeader		columnCompoundHeader;
	protected OLAPHeader			rowOLAPHeader;
	protected OLAPHeader			columnOLAPHeader;
	
	/** Sizes */
	protected Insets				trellisInsets;
	protected int					titleHeight;
	protected Insets				rcaMargin;
	protected Insets				oaMargin;
	protected Insets				rcSbarMargin;
	protected Insets				axisMargin;
	protected int					maxCellHeaderHeight;
	protected Dimension				cellSize;
	
	/** Size of the trellis viewport */
	protected int					startRow;
	protected int					startColumn;
	protected int					visibleRows;
	protected int					visibleColumns;

	/** Row weights as strings: numbers or "PREFERRED". */
	protected String[] rowWeights = null;
	
	/** Column weights as strings: numbers or "PREFERRED". */
	protected String[] columnWeights = null;

	/** Row weights as fractions of the grid height. */
	protected double[]	rowWeight;
	
	/** Column weights as fractions of the grid width. */
	protected double[]	columnWeight;
	
	/** Spacing for global legends. */
	private int globalLegendSpacing = 5;
	
	/** Line attributes to be applied when the grid is drawn. */
	private LineAttrs gridAttrs = new LineAttrs();
	
	/**
	 * Sets the line attrs to be applied to the trellis grid.
	 * @param la Grid line attributes.
	 */
	public void setGridAttrs (LineAttrs la)
	{
		// The value is stored as given. Both drawing branches call getColor on it, so a null makes
		// postDraw throw NullPointerException.
		gridAttrs = la;
	}
	 
	/**
	 * Fills the background areas of the row and column headers.
	 */
    protected void preDraw(Graphics g)
	{
		if(rowOLAPHeader != null)
		{
			int x = trellisInsets.left;
			int y = getGridTop();
			OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
			if(major.titleComponent != null)
				x += major.titleComponent.getPreferredSize().width;

			x += axisLabelPadding.left;			
			int w = 0, h = 0;
			int levels = major.getLevels();
			// Levels from start onward are the inner levels, and their heights form the fill
			// height. Outer levels and axis labels only move y upward.
			int start = levels - rowOLAPHeader.getMajor().headerLevels;
			
			// for inner levels
			for(int i = start; i < levels; i++)
			{
				Component comp = major.getLabel(i);
				w = Math.max(w, comp.getX() + comp.getWidth() - x);
				h += comp.getHeight();
				y -= comp.getHeight();
			}

			// for outer levels
			for(int i = 0; i < start; i++)
			{
				Component comp = major.getLabel(i);
				w = Math.max(w, comp.getX() + comp.getWidth() - x);
				y -= comp.getHeight();
			}

			// include axis
			if(rowAxisLabel != null)
			{
				for(int l = 0; l < rowAxisLabel.length; l++)
				{
					if(rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() > x + w)
						w = rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() - x;
					y -= rowAxisLabel[l].getHeight();
				}
			}
			
			// draw
			g.setColor(rowOLAPHeader.getBackground());
			// This fills the area above the grid that holds the header levels and axis labels. The
			// second fill covers the strip from the first inner label down to the grid top.
			g.fillRect(x, y, w, h);
			
			// With no inner levels, y stays at the top reached above.
			if(start < levels)
				y = major.getLabel(start).getY();
			h = getGridTop() - y;
			
			w = 0;
			// get width
			for(int i = start; i < levels; i++)
				w += major.levelWidths[i];
			g.fillRect(x, y, w, h);
		}
		else if(rowCompoundHeader != null)
		{
			int x = trellisInsets.left + axisLabelPadding.left;
			int y = getGridTop();
			int w = 0, h = 0;
			int levels = rowCompoundHeader.getLevels();
			
			for(int i = 0; i < levels; i++)
			{
				Component comp = rowCompoundHeader.getHeader(i).getLabel();
				if(comp != null)
				{	
					w = Math.max(w, comp.getWidth());
					h += comp.getHeight();
				}
			}
			if(rowAxisLabel != null)
			{
				int dh = 0;
				for(int l = 0; l < rowAxisLabel.length; l++)
				{
					if(rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() > x + w)
						w = rowAxisLabel[l].getX() + rowAxisLabel[l].getWidth() - x;
							dh += rowAxisLabel[l].getHeight();
				}
				// y moves up by the stacked axis label heights. The first fill spans the h pixels
				// above that point, and the second covers from there down to the grid top.
				y -= dh;
			}
			g.setColor(rowCompoundHeader.getBackground());
			g.fillRect(x, y - h, w, h);
			
			h = getGridTop() - y;
			w = 0;
			for(int i = 0; i < levels; i++)
				w += rowCompoundHeader.getHeader(i).getHeader(0).getWidth();
			g.fillRect(x, y, w, h);
		}
		if(columnOLAPHeader != null)
		{
			OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
			// Starting at Integer.MAX_VALUE lets Math.min find the leftmost label. With no labels,
			// w and h stay 0 and fillRect paints nothing.
			int x = Integer.MAX_VALUE, y = 0;
			int w = 0, h = 0;
			int levels = major.getLevels();
			int start = levels - columnOLAPHeader.getMajor().headerLevels;
			
			for(int i = start; i < levels; i++)
			{
				Component comp = major.getLabel(i);
				x = Math.min(x, comp.getX());
				if(i == start)
					y = comp.getY();
				h += comp.getHeight();
				w = Math.max(w, comp.getWidth());
			}
			for(int i = 0; i < start; i++)
			{
				Component comp = major.getLabel(i);
				x = Math.min(x, comp.getX());
				w = Math.max(w, comp.getWidth());
			}
			
			if(columnAxisLabel != null)
			{
				// A column axis label lying further left widens the fill so that it starts at the
				// label.
				if(columnAxisLabel.getX() < x)
				{
					w += x - columnAxisLabel.getX();
					x = columnAxisLabel.getX();
				}
			}
			g.setColor(columnOLAPHeader.getBackground());
			g.fillRect(x, y, w, h);
		}
		else if(columnCompoundHeader != null)
		{
			int x = Integer.MAX_VALUE, y = 0;
			int w = 0, h = 0;
			int levels = columnCompoundHeader.getLevels();
			
			for(int i = 0; i < levels; i++)
			{
				Component comp = columnCompoundHeader.getHeader(i).getLabel2();
				if(comp != null)
				{
					x = Math.min(x, comp.getX());
					if(i == 0)
						y = comp.getY();
					h += comp.getHeight();
					w = Math.max(w, comp.getWidth());
				}
			}
			if(columnAxisLabel != null)
			{
				if(columnAxisLabel.getX() < x)
				{
					w += x - columnAxisLabel.getX();
					x = columnAxisLabel.getX();
				}
			}
			g.setColor(columnCompoundHeader.getBackground());
			g.fillRect(x, y, w, h);
		}
	}
	
	/**
	 * Draws the grid lines and the separator lines of the row and column headers.
	 */
    protected void postDraw(Graphics g)
	{
		if(rowOLAPHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			int h;
			
			// draw the horizontal lines per row
			g.setColor(gridAttrs.getColor());
			// Horizontal lines sit one pixel above each row's first pixel row, so the top line
			// falls just outside the grid.
			g.drawLine(x, y - 1, x + w, y - 1);

			for (int r = startRow + 1; r < startRow + visibleRows; r++)
			{
				// Each line lies below the previous one by that row's share of the visible height,
				// rounded to nearest. For example, weight 0.25 with 2 visible rows of 100 gives
				// 50.5, which becomes 50.
				h = (int)(rowWeight[r - startRow - 1] * visibleRows * cellSize.height + 0.5);
				y += h;
				g.drawLine(x, y - 1, x + w, y - 1);
			}
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			OLAPHeader.TreeHeader major = rowOLAPHeader.getMajor();
			if(major.getTree() != null)
			{
				// draw the line boxes
				x = getGridLeft();
				y = getGridTop();
				w = rcaMargin.left + axisMargin.left;
				// The box line stops where the title ends, so the title's width is taken off the
				// margin span.
				if(rowOLAPHeader.getMajor().titleComponent != null)
					w -= rowOLAPHeader.getMajor().titleComponent.getPreferredSize().width;				
				g.drawLine(x - w, y - 1, x, y - 1);

				y = getGridBottom();
				g.drawLine(x - w, y, x, y);

				x = getGridRight();
				y = getGridTop();
				w = rcaMargin.right + axisMargin.right;
				g.drawLine(x, y - 1, x + w, y - 1);
				y = getGridBottom();
				g.drawLine(x, y, x + w, y);
				
				DataTreeGroupNode tree = major.getTree();
				Enumeration eu = tree.breadthFirstEnumeration();
				while(eu.hasMoreElements())
				{
					DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
					// The root carries no label and is skipped. Every other node's user object
					// must be a Component, or the cast throws ClassCastException.
					if(n.isRoot())
						continue;
					Component comp = (Component)n.getUserObject();
					
					// Each header label gets a line from its left edge to the grid's right edge,
					// and a matching one across the right margin.
					g.drawLine(comp.getX(), comp.getY() - 1, x, comp.getY() - 1);
					g.drawLine(getGridRight(), comp.getY() - 1, getGridRight() + w, comp.getY() - 1);
				}
			}
		}	
		else if(rowCompoundHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			int h;
			
			// draw the horizontal lines per row
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y - 1, x + w, y - 1);
			
			for (int r = startRow + 1; r < startRow + visibleRows; r++)
			{
				h = (int)(rowWeight[r - startRow - 1] * visibleRows * cellSize.height + 0.5);
				y += h;
				g.drawLine(x, y - 1, x + w, y - 1);
			}
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			// draw the line boxes
			x = getGridLeft();
			y = getGridTop();
			w = rcaMargin.left + axisMargin.left - axisLabelPadding.left;
			g.drawLine(x - w, y - 1, x, y - 1);
			y = getGridBottom();
			g.drawLine(x - w, y, x, y);
			
			x = getGridRight();
			y = getGridTop();
			w = rcaMargin.right + axisMargin.right;
			g.drawLine(x, y - 1, x + w, y - 1);
			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
			
			for(int i = 0; i < rowCompoundHeader.getLevels(); i++)
			{
				for(int j = 0; j < rowCompoundHeader.getHeader(i).getNumHeaders(); j++)
				{	
					Component comp = rowCompoundHeader.getHeader(i).getHeader(j);					
					g.drawLine(comp.getX(), comp.getY() - 1, x, comp.getY() - 1);
					g.drawLine(getGridRight(), comp.getY() - 1, getGridRight() + w, comp.getY() - 1);
				}
			}
		}
		else if(columnOLAPHeader != null || columnCompoundHeader != null)
		{
			// Without row headers only the top and bottom edges are drawn here, so the grid still
			// gets a frame when only column headers exist.
			int x = getGridLeft(), y = getGridTop();
			int w = visibleColumns * cellSize.width;
			
			// draw the top and bottom grid lines
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x + w, y);

			y = getGridBottom();
			g.drawLine(x, y, x + w, y);
		}
		
		if(columnOLAPHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			int w;
			
			// draw the vertical lines per column
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			for (int c = startColumn + 1; c < startColumn + visibleColumns; c++)
			{
				w = (int)(columnWeight[c - startColumn - 1] * visibleColumns * cellSize.width + 0.5);
				x += w;
				g.drawLine(x, y, x, y + h);
			}
			x = getGridRight();
			g.drawLine(x, y, x, y + h);

			OLAPHeader.TreeHeader major = columnOLAPHeader.getMajor();
			if(major.getTree() != null)
			{
				// draw the line boxes
				x = getGridLeft();
				y = getGridBottom();
				h = rcaMargin.bottom + axisMargin.bottom;
				if(columnOLAPHeader.getMajor().titleComponent != null)
					h -= columnOLAPHeader.getMajor().titleComponent.getPreferredSize().height;
				g.drawLine(x, y, x, y + h);
				x = getGridRight();
				g.drawLine(x, y, x, y + h);

				DataTreeGroupNode tree = major.getTree();
				Enumeration eu = tree.breadthFirstEnumeration();
				while(eu.hasMoreElements())
				{
					DataTreeGroupNode n = (DataTreeGroupNode)eu.nextElement();
					if(n.isRoot())
						continue;
					Component comp = (Component)n.getUserObject();
					
					int y2 = comp.getY() + comp.getHeight();
					g.drawLine(comp.getX(), y, comp.getX(), y2);
				}
			}
		}
		else if(columnCompoundHeader != null)
		{
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			int w;
			
			// draw the vertical lines per column
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			for (int c = startColumn + 1; c < startColumn + visibleColumns; c++)
			{
				w = (int)(columnWeight[c - startColumn - 1] * visibleColumns * cellSize.width + 0.5);
				x += w;
				g.drawLine(x, y, x, y + h);
			}
			x = getGridRight();
			g.drawLine(x, y, x, y + h);

			// draw the line boxes
			x = getGridLeft();
			y = getGridBottom();
			h = rcaMargin.bottom + axisMargin.bottom;
			g.drawLine(x, y, x, y + h);
			x = getGridRight();
			g.drawLine(x, y, x, y + h);
			
			for(int i = 0; i < columnCompoundHeader.getLevels(); i++)
			{
				for(int j = 0; j < columnCompoundHeader.getHeader(i).getNumHeaders2(); j++)
				{	
					Component comp = columnCompoundHeader.getHeader(i).getHeader2(j);
					g.drawLine(comp.getX(), y, comp.getX(), comp.getY() + comp.getHeight());
				}
			}
		}
		else if(rowOLAPHeader != null || rowCompoundHeader != null)
		{
			// Without column headers only the left and right edges are drawn, closing the frame
			// begun by the row branch.
			int x = getGridLeft(), y = getGridTop();
			int h = visibleRows * cellSize.height;
			
			// draw the left and right grid lines
			g.setColor(gridAttrs.getColor());
			g.drawLine(x, y, x, y + h);

			x = getGridRight();
			g.drawLine(x, y, x, y + h);
		}
	}
	
	/** Compute grid coordinates. */
	private int	getGridLeft()
	{
		return trellisInsets.left + rcaMargin.left + oaMargin.left + rcSbarMargin.left + axisMargin.left;
	}

	private int	getGridTop()
	{		
		// The grid top also clears the title height; the left edge has no such term.
		return trellisInsets.top + titleHeight + rcaMargin.top + oaMargin.top + rcSbarMargin.top + axisMargin.top;
	}

	private int	getGridRight()
	{
		// Right and bottom are inclusive pixel coordinates, hence the -1: left 10 with 3 columns
		// of 50 gives 159.
		return getGridLeft() + visibleColumns * cellSize.width - 1;
	}

	private int	getGridBottom()
	{
		return getGridTop() + visibleRows * cellSize.height - 1;
	}

	
	/**
	 * Returns spacing for global legends.
	 * @return Spacing.
	 */
	public int getGlobalLegendSpacing ()
	{
		return globalLegendSpacing;
	}
	
	/**
	 * Sets spacing for global legends.
	 * @param globalLegendSpacing Spacing.
	 */
	public void setGlobalLegendSpacing (int globalLegendSpacing)
	{
		this.globalLegendSpacing = globalLegendSpacing;
	}
	
	private Insets axisLabelPadding = new Insets(0, 0, 0, 0);
	/**
	 * NaN marks a percentage that is not set. Every comparison with NaN is false, so it must be
	 * tested with Double.isNaN.
	 */
	private double columnAxisHeightPercentage = Double.NaN;
	private double rowAxisWidthPercentage = Double.NaN;
	private double row2AxisWidthPercentage = Double.NaN;
	
	protected void setColumnAxisHeightPercentage(double percentage)
	{
		columnAxisHeightPercentage = percentage;
	}

	protected double getColumnAxisHeightPercentage()
	{
		return columnAxisHeightPercentage;
	}
	
	protected void setRowAxisWidthPercentage(double percentage)
	{
		rowAxisWidthPercentage = percentage;
	}

	protected double getRowAxisWidthPercentage()
	{
		return rowAxisWidthPercentage;
	}
	
	protected void setRow2AxisWidthPercentage(double percentage)
	{
		row2AxisWidthPercentage = percentage;
	}

	protected double getRow2AxisWidthPercentage()
	{
		return row2AxisWidthPercentage;
	}
	
	public String[] getRowWeights2()
	{
		return rowWeights;
	}
	
	public void setRowWeights2(String[] rowWeights)
	{
		this.rowWeights = rowWeights;
	}
	
	public String[] getCOlumnWeights2()
	{
		return columnWeights;
	}
	
	public void setColumnWeights2(String[] columnWeights)
	{
		this.columnWeights = columnWeights;
	}
	
	/**
	 * Returns the maximal preferred height for the row given.
	 * @param row The row index.
	 * @return The maximal preferred height of the row.
	 * @note A maximal height is zero when the row has no one-dimensional plots.
	 */
	private int getRowPreferredHeight(int row)
	{
		int h = 0;
		for(int col = 0; col < getGridColumns(); col++)
		{
			Component c = getCell(row, col).getItem();
			if (c != null && c instanceof OneDPlotInterface)
			{
				OneDPlotInterface odpi = (OneDPlotInterface) c;
				if (odpi.isOneDimensional())
				{
					// Only plots whose data runs along the horizontal side affect row height,
					// through the size of their data-less side.
					if(odpi.isDataOnHorizontalSide())
						h = Math.max(h, odpi.getPreferredSizeOnDataLessSide());	
				}
			}
		}
		return h;
	}
	
	/**
	 * Returns the maximal preferred width for the column given.
	 * @param col The column index.
	 * @return The maximal preferred width of the column.
	 * @note A maximal width is zero when the column has no one-dimensional plots.
	 */
	private int getColumnPreferredWidth(int col)
	{
		int w = 0;
		for(int row = 0; row < getGridRows(); row++)
		{
			Component c = getCell(row, col).getItem();
			if (c != null && c instanceof OneDPlotInterface)
			{
				OneDPlotInterface odpi = (OneDPlotInterface) c;
				if (odpi.isOneDimensional())
				{
					// Only plots whose data runs along the vertical side affect column width.
					if(!odpi.isDataOnHorizontalSide())
						w = Math.max(w, odpi.getPreferredSizeOnDataLessSide());	
				}
			}
		}
		return w;
	}
	
	/**
	 * Computes the row weights.
	 */
	private void computeRowWeights()
	{
		if(rowWeights == null)
			return;
		
		// sum up the numeric weights
		int totalPreferredHeight = 0;
		double totalNumericWeights = 0;
		int cntNumeric = 0;
		// Every entry other than PREFERRED (case ignored) must parse as a double, or
		// Double.parseDouble throws NumberFormatException; a null entry throws
		// NullPointerException.
		for(int i = 0; i < rowWeights.length; i++)
		{
			if(!rowWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				totalNumericWeights += Double.parseDouble(rowWeights[i]);
				cntNumeric++;
			}
		}
		
		// With no numeric weights the average is 1, so a PREFERRED row of zero height still gets a
		// nonzero share.
		double avgWeight = cntNumeric == 0 ? 1 : totalNumericWeights/cntNumeric;
		int cntPreferred = 0;
		
		for(int i = 0; i < rowWeights.length; i++)
		{
			if(!rowWeights[i].equalsIgnoreCase("PREFERRED"))
				continue;
			
			int h = getRowPreferredHeight(i);
			totalPreferredHeight += h;
			
			// A row with one-dimensional plots reserves its preferred height plus the cell header
			// height. A PREFERRED row without them counts as a numeric row with the average
			// weight, so it shares the remaining height with the numeric rows.
			if(h != 0)
			{
				cntPreferred++;
				totalPreferredHeight+= maxCellHeaderHeight;
			}
			else totalNumericWeights+= avgWeight;
		}
		
		// When every row is PREFERRED and each has a nonzero preferred height, the preferred
		// heights are not used and every row gets an equal share, e.g. 4 rows give 0.25 each.
		if(cntNumeric == 0 && cntPreferred == rowWeights.length)
		{
			for(int i = 0; i < getGridRows(); i++)
			{
				rowWeight[i] = 1.0/getGridRows();
			}
			return;
		}
		
		// With weights {"1","3","PREFERRED"} and 3 rows of height 100, gridHeight is 300. If row 2
		// prefers 40 and maxCellHeaderHeight is 10, it takes 50, and the other 250 is split 1:3
		// into 62 and 187. The weights become 62/300, 187/300 and 50/300, and truncation can leave
		// their sum just below 1.
		int gridHeight = cellSize.height * getGridRows();
		
		// When the preferred heights already fill the grid, rowWeight keeps whatever it held
		// before this call.
		if(totalPreferredHeight >= gridHeight)
			return;
		
		int remainingHeight = gridHeight - totalPreferredHeight;
		
		int[] rowHeights = new int[getGridRows()];
		
		// rowWeights and rowWeight are both indexed up to getGridRows() - 1, so each needs at
		// least one entry per grid row.
		for(int i = 0; i < getGridRows(); i++)
		{
			if(rowWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				rowHeights[i] =  getRowPreferredHeight(i);
				if(rowHeights[i] == 0)
				{
					double wt = avgWeight/totalNumericWeights;
					rowHeights[i] = (int)(wt*remainingHeight);
				}
				else rowHeights[i] += maxCellHeaderHeight;
			}
			else
			{
				double wt = Double.parseDouble(rowWeights[i])/totalNumericWeights;
				rowHeights[i] = (int)(wt*remainingHeight);
			}
		}
		
		for(int i = 0; i < getGridRows(); i++)
		{
			rowWeight[i] = (double)rowHeights[i]/gridHeight;
		}	
	}
	
	/**
	 * Computes the column weights.
	 */
	private void computeColumnWeights()
	{
		if(columnWeights == null)
			return;
		
		// sum up the numeric weights
		int totalPreferredWidth = 0;
		double totalNumericWeights = 0;
		int cntNumeric = 0;
		
		for(int i = 0; i < columnWeights.length; i++)
		{
			if(!columnWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				totalNumericWeights += Double.parseDouble(columnWeights[i]);
				cntNumeric++;
			}
		}
		double avgWeight = cntNumeric == 0 ? 1 : totalNumericWeights/cntNumeric;
		int cntPreferred = 0;
		
		for(int i = 0; i < columnWeights.length; i++)
		{
			if(!columnWeights[i].equalsIgnoreCase("PREFERRED"))
				continue;			
			int w = getColumnPreferredWidth(i);
			totalPreferredWidth += w;
			
			// A column's preferred width is reserved as is, without the header size that rows add.
			if(w != 0)
				cntPreferred++;
			else totalNumericWeights+= avgWeight;
		}
		
		if(cntNumeric == 0 && cntPreferred == columnWeights.length)
		{
			for(int i = 0; i < getGridColumns(); i++)
			{
				columnWeight[i] = 1.0/getGridColumns();
			}
			return;
		}
				
		int gridWidth = cellSize.width * getGridColumns();
		
		// When the preferred widths already fill the grid, columnWeight keeps its previous values.
		if(totalPreferredWidth >= gridWidth)
			return;
		
		int remainingWidth = gridWidth - totalPreferredWidth;
		
		int[] columnWidths = new int[getGridColumns()];
		
		for(int i = 0; i < getGridColumns(); i++)
		{
			if(columnWeights[i].equalsIgnoreCase("PREFERRED"))
			{
				columnWidths[i] =  getColumnPreferredWidth(i);
				if(columnWidths[i] == 0)
				{
					double wt = avgWeight/totalNumericWeights;
					columnWidths[i] = (int)(wt*remainingWidth);
				}
			}
			else
			{
				double wt = Double.parseDouble(columnWeights[i])/totalNumericWeights;
				columnWidths[i] = (int)(wt*remainingWidth);
			}
		}
		
		for(int i = 0; i < getGridColumns(); i++)
		{
			columnWeight[i] = (double)columnWidths[i]/gridWidth;
		}	
	}
	
	protected void addColumnGridLabel(int col, Component comp, boolean primary)
	{
		// Primary and secondary labels use separate slots (3 and 1 for columns, 2 and 4 for rows),
		// so both can be held at once. Each getter reads the slot its adder writes.
		if(primary)
			getColumnMeta(col).addGridLabel(3, comp);
		else getColumnMeta(col).addGridLabel(1, comp);
	}
	
	protected Component getColumnGridLabel(int col, boolean primary)
	{
		if(primary)
			return getColumnMeta(col).getGridLabel(3);
		else return getColumnMeta(col).getGridLabel(1);
	}
	
	protected void addRowGridLabel(int row, Component comp, boolean primary)
	{
		if(primary)
			getRowMeta(row).addGridLabel(2, comp);
		else getRowMeta(row).addGridLabel(4, comp);
	}
	
	protected Component getRowGridLabel(int row, boolean primary)
	{
		if(primary)
			return getRowMeta(row).getGridLabel(2);
		else return getRowMeta(row).getGridLabel(4);
	}
	
	
	
}
