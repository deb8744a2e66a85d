package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays out a trellis grid of cells, its grid or cell axes, axis labels, headers and margins within
 * the trellis size.
 */
public class TrellisLayout implements TrellisConstants, LayoutManager2 {
    protected int gridHGap;
    protected int gridVGap;

    protected int rowAxisLabelPosition = 0;
    protected int row2AxisLabelPosition = 0;
    protected int columnAxisLabelPosition = 0;
    protected int column2AxisLabelPosition = 0;

    protected Component[] rowAxisLabel = null;
    protected Component[] row2AxisLabel = null;
    protected Component columnAxisLabel = null;
    protected Component column2AxisLabel = null;

    protected int gridAxisCount; //when greater than zero the axes are grid axes rather than cell axes

    protected Dimension trellisSize;

    protected Insets trellisInsets;
    protected int titleHeight;
    protected int footnoteHeight;
    protected Insets sbMargin;
    protected Insets rcaMargin;
    protected Insets oaMargin;
    protected Insets rcSbarMargin;
    protected Insets axisMargin;
    protected int maxCellHeaderHeight;
    protected int[] cellHeaderHeights;

    protected int startRow;
    protected int startColumn;

    protected int visibleRows;
    protected int visibleColumns;

    protected double[] rowWeight;
    protected double[] columnWeight;

    private boolean initAxisBounds = true;

    /**
     * Grows as column axis labels extend past the row-axis margin. It is never reset here.
     */
    private Insets axisLabelPadding = new Insets(0, 0, 0, 0);

    /*
        Sets initial bounds on the grid axes of the visible rows and columns
    */
    private void initAxisBounds(TrellisPlot trellis){
        Component axis;

        // This is the height left for the plot areas of the visible rows, after insets, title,
        // footnote, margins, one header band per row and the gaps between rows.
        int height =
            trellisSize.height -
                       trellisInsets.top - trellisInsets.bottom -
                       titleHeight - footnoteHeight -
                       rcaMargin.top - rcaMargin.bottom -
                       oaMargin.top - oaMargin.bottom -
                       rcSbarMargin.top - rcSbarMargin.bottom -
                       visibleRows*maxCellHeaderHeight - (visibleRows-1)*gridVGap;

        int left = 0, right = 0;
        int h;

        for (int i = startRow; i < startRow + visibleRows; i++ ) {
            // Row weights are fractions of the shared plot height, indexed from startRow, and
            // rounded to nearest. Example: weight 0.25 of 403 px gives 100.75 + 0.5, which
            // truncates to 101.
            h = (int) (rowWeight[i-startRow]*height + 0.5);

            axis = getRowAxis(i, true ); //primary is true, i.e. left
            if ( axis != null ) {
                // A row axis with zero size gets a placeholder 200 px wide and one row tall, so
                // that it can report its preferred margin. An axis that already has a size keeps
                // it.
                if ( axis.getBounds().width == 0 || axis.getBounds().height==0 ) {
                    axis.setBounds( 0,0,200,h );
                }
                // Every axis returned by getRowAxis or getColumnAxis must implement
                // GridAxisInterface, or the cast throws ClassCastException.
                Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin();
                if ( left < pam.left ) left = pam.left;
            }

            axis = getRowAxis(i, false ); //primary is false, i.e. right
            if ( axis != null ) {
                if ( axis.getBounds().width == 0 || axis.getBounds().height==0 ) {
                    axis.setBounds( 0,0,200,h );
                }
                Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin();
                if ( right < pam.right ) right = pam.right;
            }
        }

        // Rows are handled first because the column width subtracts the largest left and right
        // row-axis margins found above.
        int width =
            trellisSize.width -
                       trellisInsets.left - trellisInsets.right -
                       rcaMargin.left - rcaMargin.right -
                       oaMargin.left - oaMargin.right -
                       rcSbarMargin.left - rcSbarMargin.right -
                       left - right - (visibleColumns-1)*gridHGap;

        int w;
		for (int i = startColumn; i < startColumn + visibleColumns; i++ ) {
            w = (int) (0.5+columnWeight[i-startColumn]*width);

            axis = getColumnAxis(i, true ); //primary is true, i.e. bottom
            if ( axis != null ) {
                // Column axes are always resized to the current column width, unlike row axes.
                axis.setBounds( 0,0,w, 200 );
            }

            axis = getColumnAxis(i, false ); //primary is false, i.e. top
            if ( axis != null ) {
                axis.setBounds( 0,0,w, 200 );
            }
        }

        // The bounds are set once. Later layouts keep the sizes the axes have by then.
        initAxisBounds = false;
    }

    /**
     * Returns the space the outer axes need on each side of the grid. Grid axes are used when
     * gridAxisCount is greater than zero, and the edge axes of the cells otherwise.
     */
    protected Insets calcAxisMargin (TrellisPlot trellis) {
        Insets ins = new Insets (0,0,0,0);
        Component axis;

        if ( gridAxisCount > 0 ) {
            // Row-axis margins are taken over all grid rows, while the item scans below look only
            // at the visible rows.
            for ( int r = 0; r < getGridRows (); r++ ) {
                axis = getRowAxis(r, true); //left
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.left < pam.left ) ins.left = pam.left;
                }

                axis = getRowAxis(r, false); // right
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.right < pam.right ) ins.right = pam.right;
                }
            }

            // A nonzero left margin means some row has a left grid axis. Otherwise the margin
            // comes from the cell items in column 0.
            if ( ins.left > 0 ) {
                axis = getColumnAxis(0, true);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    // Only a label at position 2 widens the left side, and only position 4 widens
                    // the right side.
                    if (columnAxisLabel != null && columnAxisLabelPosition == 2) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.left < (pam.left+CLWidth) ) {
                        // axisLabelPadding.left records how far the column axis and its label
                        // reach beyond the row-axis margin. It only ever grows through Math.max.
                        axisLabelPadding.left =
                            Math.max(axisLabelPadding.left, pam.left+CLWidth - ins.left);
                        ins.left = pam.left+CLWidth;
                    }
                }
                axis = getColumnAxis(0, false);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 2 ) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.left < (pam.left+CLWidth) ) {
                        axisLabelPadding.left =
                            Math.max(axisLabelPadding.left, pam.left+CLWidth - ins.left);
                        ins.left = pam.left+CLWidth;
                    }
                }
            } else {
                CellItemInterface item;
                int omLeft = 0;
                Insets pom;
                for (int i = startRow; i < startRow + visibleRows; i++ ) {
                    if (getCell (i,0).isCellItem ()) {
                        item = (CellItemInterface)getCell(i,0).getItem ();
                        if ( item.getMarginsAligned() ) {
                            pom = item.getPreferredOuterMargin ();
                            omLeft = Math.max(omLeft, pom.left);
                        }
                    }
                }
				int left = 0;

				axis = getColumnAxis(0, true);
				if (axis != null) {
					Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
					int CLWidth = 0;
					if (columnAxisLabel != null && columnAxisLabelPosition == 2) {
						CLWidth = columnAxisLabel.getPreferredSize ().width;
					}
					// Aligned item margins in the first column already give omLeft pixels, so only
					// the part of axis margin plus label beyond that is added. Example: pam.left
					// 30, label 10 and omLeft 25 give left 15.
					if (pam.left+CLWidth > omLeft) {
						left = Math.max(pam.left+CLWidth-omLeft, left);
					}
				}
                axis = getColumnAxis(0, false);
				if (axis != null) {
					Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
					int CLWidth = 0;
					if (column2AxisLabel != null && column2AxisLabelPosition == 2) {
						CLWidth = column2AxisLabel.getPreferredSize ().width;
					}
					if (pam.left+CLWidth > omLeft) {
						left = Math.max(pam.left+CLWidth-omLeft, left);
					}
				}
                // With OLAP or compound headers the left margin computed here is not applied.
                if (!isOLAPHeaders () && !isCompoundHeaders()) {
		            if (left > 0) ins.left = left;
				}

			}

            if ( ins.right > 0 ) {
                axis = getColumnAxis(getGridColumns () - 1, true);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (columnAxisLabel != null && columnAxisLabelPosition == 4) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.right < (pam.right+CLWidth) ) {
                        ins.right = pam.right+CLWidth;
                    }
                }

                axis = getColumnAxis(getGridColumns () - 1, false);
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 4) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if ( ins.right < (pam.right+CLWidth) ) {
                        ins.right = pam.right+CLWidth;
                    }
                }
            } else {
                CellItemInterface item;
                int omRight = 0;
                Insets pom;
                for (int i = startRow; i < startRow + visibleRows; i++ ) {
                    if (getCell (i,getGridColumns () - 1).isCellItem ()) {
                        item = (CellItemInterface)getCell(i,getGridColumns () - 1).getItem ();
                        if ( item.getMarginsAligned() ) {
                            pom = item.getPreferredOuterMargin ();
                            omRight = Math.max(omRight, pom.right);
                        }
                    }
                }

                int right = 0;

                axis = getColumnAxis(getGridColumns () - 1, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (columnAxisLabel != null && columnAxisLabelPosition == 4) {
                        CLWidth = columnAxisLabel.getPreferredSize ().width;
                    }
                    if (pam.right+CLWidth > omRight) {
                        right = Math.max(pam.right+CLWidth-omRight, right);
                    }
                }
                axis = getColumnAxis(getGridColumns () - 1, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int CLWidth = 0;
                    if (column2AxisLabel != null && column2AxisLabelPosition == 4) {
                        CLWidth = column2AxisLabel.getPreferredSize ().width;
                    }
                    if (pam.right+CLWidth > omRight) {
                        right = Math.max(pam.right+CLWidth-omRight, right);
                    }
                }
                if (right > 0) ins.right = right;
            }

            for ( int c = 0; c < getGridColumns (); c++ ) {
                axis = getColumnAxis(c, true); //bottom
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.bottom < pam.bottom ) ins.bottom = pam.bottom;
                }
                axis = getColumnAxis(c, false); //top
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if ( ins.top < pam.top ) ins.top = pam.top;
                }
            }
            // Any column label raises the bottom margin, whatever its position. This happens
            // before the bottom test below, so a column label always leads into the row-axis
            // branch there.
            if (columnAxisLabel != null) {
                ins.bottom = Math.max(ins.bottom, columnAxisLabel.getPreferredSize ().height);
            }

            if ( ins.top > 0 ) {
                axis = getRowAxis(0, true); //left
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    // The first row's headers already take maxCellHeaderHeight above the plot
                    // area, so only the rest of the axis top margin is needed.
                    pam.top -= maxCellHeaderHeight;
                    int RLHeight = 0;
                    if (rowAxisLabel != null && rowAxisLabelPosition == 1) {
                        // Row axis labels are stacked, so their heights add up.
                        for (int i = 0; i < rowAxisLabel.length; i ++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.top < (pam.top+RLHeight) ) {
                        ins.top = pam.top+RLHeight;
                    }
                }

                axis = getRowAxis(0, false); // right
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    pam.top -= maxCellHeaderHeight;
                    int RLHeight = 0;
                    if (row2AxisLabel != null && row2AxisLabelPosition == 1) {
                        for (int i = 0; i < row2AxisLabel.length; i++) {
                            RLHeight += row2AxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.top < (pam.top+RLHeight) ) {
                        ins.top = pam.top+RLHeight;
                    }
                }
            } else {
                CellItemInterface item;
                int omTop = 0;
                Insets pom;
                for (int i = startColumn; i < startColumn + visibleColumns; i++) {
                    if (getCell (0, i).isCellItem ()) {
                        item = (CellItemInterface)getCell(0, i).getItem ();
                        if (item.getMarginsAligned()) {
                            pom = item.getPreferredOuterMargin ();
                            omTop = Math.max(omTop, pom.top);
                        }
                    }
                }
                // Item margins are measured below the headers, so the header band counts as top
                // space that is already reserved.
                omTop += maxCellHeaderHeight;
                int top = 0;
                int RLHeight = 0;
                axis = getRowAxis(0, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.top > omTop) {
                        top = Math.max(pam.top-omTop, top);
                    }
                    if (rowAxisLabel != null && rowAxisLabelPosition == 1) {
                        for (int i = 0; i < rowAxisLabel.length; i++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }


                }
                axis = getRowAxis(0, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.top > omTop) {
                        top = Math.max(pam.top-omTop, top);
                    }
                    if (row2AxisLabel != null && row2AxisLabelPosition == 1) {
                        int RLHeight2 = 0;
                        for (int i = 0; i < row2AxisLabel.length; i++) {
                            RLHeight2 += row2AxisLabel[i].getPreferredSize ().height;
                        }
                        // Left and right label stacks share the same band, so the taller stack is
                        // used rather than the sum.
                        RLHeight = Math.max(RLHeight, RLHeight2);
                    }
                }

                top += RLHeight;
                if (top > 0) ins.top = top;
            }

            if ( ins.bottom > 0 ) {
                axis = getRowAxis(getGridRows()-1, true); //left
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int RLHeight = 0;
                    if (rowAxisLabel != null && rowAxisLabelPosition == 3) {
                        for (int i = 0; i < rowAxisLabel.length; i ++) {
                            RLHeight += rowAxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.bottom < (pam.bottom+RLHeight) ) {
                        ins.bottom = pam.bottom+RLHeight;
                    }
                }

                axis = getRowAxis(getGridRows()-1, false); // right
                if ( axis != null ) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    int RLHeight = 0;
                    if (row2AxisLabel != null && row2AxisLabelPosition == 3) {
                        for (int i=0; i < row2AxisLabel.length; i++) {
                            RLHeight += row2AxisLabel[i].getPreferredSize ().height;
                        }
                    }
                    if ( ins.bottom < (pam.bottom+RLHeight) ) {
                        ins.bottom = pam.bottom+RLHeight;
                    }
                }
            } else {
                //we need to check item overrides
                CellItemInterface item;
                int omBottom = 0;
                Insets pom;

                for (int i = startColumn; i < startColumn + visibleColumns; i++) {
                    if (getCell (getGridRows()-1, i).isCellItem ()) {
                        item = (CellItemInterface)getCell(getGridRows()-1, i).getItem ();
                        if (item.getMarginsAligned()) {
                            pom = item.getPreferredOuterMargin ();
                            omBottom = Math.max(omBottom, pom.bottom);
                        }
                    }
                }

                int bottom = 0;
                int RLHeight = 0;

                axis = getRowAxis(getGridRows() - 1, true);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.bottom > omBottom) {
                        bottom = Math.max(pam.bottom-omBottom, bottom);
                    }
					if (rowAxisLabel != null && rowAxisLabelPosition == 3) {
						for (int i = 0; i < rowAxisLabel.length; i++) {
							RLHeight += rowAxisLabel[i].getPreferredSize ().height;
						}
					}
                }

                axis = getRowAxis(getGridRows() - 1, false);
                if (axis != null) {
                    Insets pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                    if (pam.bottom > omBottom) {
                        bottom = Math.max(pam.bottom-omBottom, bottom);
                    }
                    if (row2AxisLabel !=  null && row2AxisLabelPosition == 3) {
						int RLHeight2 = 0;
						for (int i = 0; i < row2AxisLabel.length; i++) {
							RLHeight2 += row2AxisLabel[i].getPreferredSize ().height;
						}
                        RLHeight = Math.max(RLHeight, RLHeight2);
                    }
                }

				bottom += RLHeight;
                if (bottom > 0) ins.bottom = bottom;
            }

        } else {
            //the axes in the trellis are embedded as axis in each cell
            //so we check them all
            Insets pam;
            // With cell axes only the outer cells count: the top axis of row 0, the left of column
            // 0, the bottom of the last row and the right of the last column.
            for ( int i = 0; i < getGridRows (); i++ ) {
                for ( int j = 0; j < getGridColumns (); j++ ) {
                    if ( i == 0 ) {
                        axis = (Component)getCell( i,j).getAxis( 1 ); //top
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.top < pam.top) ins.top = pam.top;
                        }
                    }
                    if ( j == 0 ) {
                        axis = (Component)getCell( i,j).getAxis( 2 ); //left
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.left < pam.left) ins.left = pam.left;
                        }
                    }
                    if ( i == getGridRows ()-1 ) {
                        axis = (Component)getCell( i,j).getAxis( 3 ); //bottom
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.bottom < pam.bottom) ins.bottom = pam.bottom;
                        }
                    }
                    if ( j == getGridColumns ()-1 ) {
                        axis = (Component)getCell( i,j).getAxis( 4 ); //right
                        if (axis != null) {
                            pam = ((GridAxisInterface)axis).getPreferredOuterMargin ();
                            if (ins.right < pam.right) ins.right = pam.right;
                        }
                    }
                }
            }
        }

        return ins;
    }

    /**
     * Each header level is as tall as its tallest visible header in any cell, and the result is
     * the sum of the levels. Example: levels of 12 and 18 px give 30. Hidden headers add nothing,
     * and a grid without headers returns 0. cellHeaderHeights is replaced on every call.
     */
    protected int calcCellHeaderHeight ( boolean isMinSize ) {
        int maxNumCellHeaders = 0;
        for ( int i = 0; i < getGridRows (); i++ ) {
            for ( int j = 0; j < getGridColumns (); j++ ) {
                if ( getCell( i,j ).getNumHeaders() > maxNumCellHeaders ) {
                    maxNumCellHeaders = getCell( i,j ).getNumHeaders(); //we want the max
                }
            }
        }
        cellHeaderHeights = new int[maxNumCellHeaders];

        int ch = 0;

        for ( int i = 0; i < getGridRows (); i++ ) {
            for ( int j = 0; j < getGridColumns (); j++ ) {
                for ( int k = 0; k < getCell( i,j ).getNumHeaders(); k++ ) {
                    if ( getCell(i,j).getHeader( k ).isVisible () ) {
                        // isMinSize selects minimum heights instead of preferred heights.
                        ch = isMinSize ?
                        getCell( i,j ).getHeader(k).getMinimumSize().height:
                        getCell( i,j ).getHeader(k).getPreferredSize().height;
                        if ( ch > cellHeaderHeights[k] ) cellHeaderHeights[k] = ch; //each header level takes the height of its highest visible header
                    }
                }
            }
        }
        int sh = 0;
        for ( int i = 0; i < maxNumCellHeaders; i++ ) {
            sh += cellHeaderHeights[i];
        }
        return sh;
    }

    /**
     * A value of zero or less turns off the aspect-ratio constraint below.
     */
    double cellAspectRatio = -1;

    /**
     * Returns the uniform cell size, headers included, for the visible rows and columns. The sizes
     * of the layout fields must already be set.
     */
    protected Dimension calcCellSize() {
        Dimension d = new Dimension();
        int expectedTotalColSpace = trellisSize.width - trellisInsets.left
            - trellisInsets.right - sbMargin.right - rcaMargin.left - rcaMargin.right
            - oaMargin.left - oaMargin.right - rcSbarMargin.left - rcSbarMargin.right
            - axisMargin.left - axisMargin.right -  (visibleColumns-1)*gridHGap;

        // visibleColumns and visibleRows must be greater than zero, or the integer division throws
        // ArithmeticException.
        d.width = expectedTotalColSpace / visibleColumns ;

        int expectedTotalRowSpace = trellisSize.height - trellisInsets.top
                                        - trellisInsets.bottom - titleHeight - footnoteHeight
                                        - sbMargin.bottom
                                        - rcaMargin.top - rcaMargin.bottom
                                        - oaMargin.top - oaMargin.bottom
                                        - rcSbarMargin.top - rcSbarMargin.bottom
                                        - axisMargin.top - axisMargin.bottom
                                        - visibleRows*maxCellHeaderHeight -  (visibleRows-1)*gridVGap;

        // The header height is taken out of the per-row space before dividing and added back here,
        // so every cell gets the full header band.
        d.height = expectedTotalRowSpace/visibleRows + maxCellHeaderHeight;

        int totalColSpace = d.width * visibleColumns;
        // Integer division leaves a remainder that no cell receives. It is pushed into the right
        // inset so the cells stay flush. Example: 1003 px over 4 columns gives width 250, and 3 px
        // go to trellisInsets.right. The insets are changed in place, so a repeated call adds to
        // them again.
        int colAccumulationError = expectedTotalColSpace - totalColSpace;
        if ( colAccumulationError > 0 ) {
            trellisInsets.right += colAccumulationError;
        }

        int totalRowSpace = d.height * visibleRows;
        int rowAccumulationError = expectedTotalRowSpace - totalRowSpace ;

        if ( rowAccumulationError > 0 ) {
            trellisInsets.bottom += rowAccumulationError;
        }

        //this is to enforce an aspect ratio on the cell
        if ( cellAspectRatio > 0 ) {
            // The ratio is plot height over plot width, with headers excluded, so the header
            // height is added back before comparing with the cell height.
            int h = (int) Math.ceil (d.width*cellAspectRatio);
            int w;
            int dw;
            int dh;
            h += maxCellHeaderHeight;
            if ( h > d.height ) {
                // height constraints, so vertical movement is not possible, redistribute space into horizontal direction
                w = (int) Math.ceil(((d.height - maxCellHeaderHeight)/cellAspectRatio));
                // Half the width freed in each cell, rounded up, times the column count, is added
                // to both the left and right insets, so the grid stays centred. Example: width
                // 300, height 220, header 20, ratio 0.75 gives h = 225 + 20 = 245 > 220. The new
                // width is ceil(200 / 0.75) = 267, and dw = ceil(33 * 0.5) * 4 columns = 68 on
                // each side.
                dw = (int) Math.ceil(((d.width - w)*0.5))*visibleColumns;
                d.width = w;
                trellisInsets.left += dw;
                trellisInsets.right += dw;
            } else {
                // there is room in the vertical direction, so shrink the cells to the ratio height and pad above and below
                dh = (int) Math.ceil(((d.height - h)*0.5))*visibleRows;
                d.height = h;
                trellisInsets.top += dh;
                trellisInsets.bottom += dh;
            }
        }

        return d;
    }
}
