package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import javax.swing.JScrollBar;

public class TrellisLayout implements TrellisConstants, LayoutManager2 {
	protected int gridHGap;
	protected int gridVGap;
	protected int gridAxisCount;
	protected ArrayList tAnnotation;
	protected boolean tSpaceFilled = true;
	protected ArrayList bAnnotation;
	protected boolean bSpaceFilled = true;
	protected ArrayList lAnnotation;
	protected boolean lSpaceFilled = true;
	protected ArrayList rAnnotation;
	protected boolean rSpaceFilled = true;
	protected JScrollBar vsbar;
	protected JScrollBar hsbar;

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
	protected Dimension cellSize;
	protected int startRow;
	protected int startColumn;
	protected int visibleRows;
	protected int visibleColumns;
	protected double[] rowWeight;
	protected double[] columnWeight;

	protected boolean uniformGrid = true;
	protected boolean cellHeadersAligned = false;

	protected void layoutCell(TrellisPlot trellis) {
		int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
				+ rcSbarMargin.left + axisMargin.left;
		int yo = trellisInsets.top + titleHeight + rcaMargin.top
				+ oaMargin.top + rcSbarMargin.top + axisMargin.top;
		int y = yo;
		for (int i = startRow; i < startRow + visibleRows; i++) {
			// Row height is the row's weight times the full visible span. For example, weights
			// 0.25 and 0.75 over 2 visible rows with cellSize.height 100 give 50 and 150. Equal
			// weights of 1/visibleRows give exactly cellSize.height. The weight arrays are indexed
			// from the first visible row, so they need at least visibleRows entries.
			int ch = (int) (rowWeight[i - startRow] * visibleRows
					* cellSize.height + 0.5);
			int x = xo;
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				int cw = (int) (columnWeight[j - startColumn] * visibleColumns
						* cellSize.width + 0.5);
				getCell(i, j).setBounds(x, y, cw, ch);
				if (!cellHeadersAligned) {
					int chy = y;
					for (int k = 0; k < getCell(i, j).getNumHeaders(); k++) {
						if (getCell(i, j).getHeader(k).isVisible()) {
							getCell(i, j).getHeader(k).setBounds(x, chy, cw,
									cellHeaderHeights[k]);
						}
						// The offset advances even for hidden headers, so each header keeps its
						// own slot at the sum of the heights before it.
						chy += cellHeaderHeights[k];
					}
				}
				if (getCell(i, j).isMarginsAlignedCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(
							i, j).getItem();
					// The trellis is detached as a margin listener while the item's bounds change
					// and reattached afterwards, so it receives no margin events raised during
					// setBounds.
					item.removeMarginListener(trellis);
					// The item always starts below maxCellHeaderHeight, whatever headers are
					// visible. A row shorter than that gives a negative height.
					item.setBounds(x, y + maxCellHeaderHeight, cw, ch
							- maxCellHeaderHeight);
					item.addMarginListener(trellis);
				} else if (getCell(i, j).getItem() != null) {
					getCell(i, j).getItem().setBounds(x,
							y + maxCellHeaderHeight, cw, ch - maxCellHeaderHeight);
				}
				// Each cell's size is rounded separately, so the summed widths can drift a pixel
				// from the weighted total.
				x += cw + gridHGap;
			}
			y += ch + gridVGap;
		}
	}

	protected void layoutGridBorderAnnotation() {
		// Shifts come in the order top, left, bottom, right.
		int[] shifts = getShifts();
		int topShift = shifts[0];
		int leftShift = shifts[1];
		int bottomShift = shifts[2];
		int rightShift = shifts[3];

		// top grid border annotation
		if (tAnnotation != null) {
			int h = 0;
			int width;
			int x;
			// The span covers the visible columns and the gaps between them, using the uniform
			// cellSize rather than the weights. For example, 3 columns of 100 with gap 5 give 310,
			// less the shifts.
			int maxWidth = cellSize.width * visibleColumns + gridHGap
					* (visibleColumns - 1) - leftShift - rightShift;
			int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
					+ rcSbarMargin.left + axisMargin.left + leftShift;
			for (int n = 0; n < tAnnotation.size(); n++) {
				Component comp = (Component) tAnnotation.get(n);
				if (comp.isVisible()) {
					if (!tSpaceFilled) {
						width = Math.min(maxWidth,
								comp.getPreferredSize().width);
						// This centers the annotation in the span. For example, xo 10, maxWidth
						// 200 and width 51 give 10 + 100 - 25.5 + 0.5, which is 85. The max keeps
						// it from starting left of xo.
						x = Math
								.max(
										xo,
										(int) (xo + maxWidth * 0.5 - width * 0.5 + 0.5));
					} else {
						width = maxWidth;
						x = xo;
					}
					// Top annotations stack upward. The first is placed directly above the grid
					// edge, and each later one sits above the previous.
					comp.setBounds(x, trellisInsets.top + titleHeight
							+ rcaMargin.top + oaMargin.top + topShift - h
							- comp.getPreferredSize().height, width, comp
							.getPreferredSize().height);
					h += comp.getPreferredSize().height;
				}
			}
		}

		// bottom grid border annotation
		if (bAnnotation != null) {
			int h = 0;
			int width;
			int x;
			int maxWidth = cellSize.width * visibleColumns + gridHGap
					* (visibleColumns - 1) - leftShift - rightShift;
			int xo = trellisInsets.left + rcaMargin.left + oaMargin.left
					+ rcSbarMargin.left + axisMargin.left + leftShift;
			for (int n = 0; n < bAnnotation.size(); n++) {
				Component comp = (Component) bAnnotation.get(n);
				if (comp.isVisible()) {
					if (!bSpaceFilled) {
						width = Math.min(maxWidth,
								comp.getPreferredSize().width);
						x = Math
								.max(
										xo,
										(int) (xo + maxWidth * 0.5 - width * 0.5 + 0.5));
					} else {
						width = maxWidth;
						x = xo;
					}
					// Bottom annotations stack downward from the grid's bottom edge, the first
					// nearest the grid.
					comp.setBounds(x, trellisSize.height - trellisInsets.bottom
							- footnoteHeight - sbMargin.bottom
							- rcaMargin.bottom - oaMargin.bottom
							- bottomShift + h, width, comp.getPreferredSize().height);
					h += comp.getPreferredSize().height;
				}
			}
		}

		// left grid border annotation
		if (lAnnotation != null) {
			int w = 0;
			int height;
			int y;
			int maxHeight = cellSize.height * visibleRows + gridVGap
					* (visibleRows - 1) - topShift - bottomShift;
			int yo = trellisInsets.top + titleHeight + rcaMargin.top
					+ oaMargin.top + rcSbarMargin.top + axisMargin.top
					+ topShift;
			for (int n = 0; n < lAnnotation.size(); n++) {
				Component comp = (Component) lAnnotation.get(n);
				if (comp.isVisible()) {
					if (!lSpaceFilled) {
						height = Math.min(maxHeight,
								comp.getPreferredSize().height);
						y = Math
								.max(
										yo,
										(int) (yo + maxHeight * 0.5 - height
												* 0.5 + 0.5));
					} else {
						height = maxHeight;
						y = yo;
					}
					// Left annotations stack outward to the left, the first nearest the grid.
					comp.setBounds(trellisInsets.left + rcaMargin.left
							+ oaMargin.left + leftShift - w
							- comp.getPreferredSize().width, y, comp
							.getPreferredSize().width, height);
					w += comp.getPreferredSize().width;
				}
			}
		}

		// right grid border annotation
		if (rAnnotation != null) {
			int w = 0;
			int height;
			int y;
			int maxHeight = cellSize.height * visibleRows + gridVGap
					* (visibleRows - 1) - topShift - bottomShift;
			int yo = trellisInsets.top + titleHeight + rcaMargin.top
					+ oaMargin.top + rcSbarMargin.top + axisMargin.top
					+ topShift;
			for (int n = 0; n < rAnnotation.size(); n++) {
				Component comp = (Component) rAnnotation.get(n);
				if (comp.isVisible()) {
					if (!rSpaceFilled) {
						height = Math.min(maxHeight,
								comp.getPreferredSize().height);
						y = Math
								.max(
										yo,
										(int) (yo + maxHeight * 0.5 - height
												* 0.5 + 0.5));
					} else {
						height = maxHeight;
						y = yo;
					}
					// Right annotations stack outward to the right, the first nearest the grid.
					comp.setBounds(trellisSize.width - trellisInsets.right
							- sbMargin.right - rcaMargin.right
							- oaMargin.right - rightShift + w, y, comp
							.getPreferredSize().width, height);
					w += comp.getPreferredSize().width;
				}
			}
		}
	}

	/**
	 * Scroll bars are positioned only for a uniform grid. Otherwise they keep their previous
	 * bounds.
	 */
	protected void layoutScrollBar() {
		if (!uniformGrid)
			return;

		// vertical scroll bar
		if (vsbar != null && vsbar.isVisible()) {
			// The vertical bar fills the right scroll bar margin, with width sbMargin.right, and
			// runs from the top of the axis area down to just above the bottom scroll bar margin
			// and footnote.
			vsbar.setBounds(trellisSize.width - trellisInsets.right
					- sbMargin.right, trellisInsets.top + titleHeight
					+ rcaMargin.top + oaMargin.top + rcSbarMargin.top
					+ axisMargin.top, sbMargin.right, trellisSize.height
					- trellisInsets.top - trellisInsets.bottom - titleHeight
					- footnoteHeight - sbMargin.bottom - rcaMargin.top
					- rcaMargin.bottom - oaMargin.top - oaMargin.bottom
					- rcSbarMargin.top - rcSbarMargin.bottom - axisMargin.top
					- axisMargin.bottom);
		}

		// horizontal scroll bar
		if (hsbar != null && hsbar.isVisible()) {
			// The horizontal bar fills the bottom scroll bar margin and starts at the same x
			// origin as the cells.
			hsbar
					.setBounds(
							trellisInsets.left + rcaMargin.left + oaMargin.left
									+ rcSbarMargin.left + axisMargin.left,
							trellisSize.height - trellisInsets.bottom
									- footnoteHeight - sbMargin.bottom,
							trellisSize.width - trellisInsets.left
									- trellisInsets.right - sbMargin.right
									- rcaMargin.left - rcaMargin.right
									- oaMargin.left - oaMargin.right
									- rcSbarMargin.left - rcSbarMargin.right
									- axisMargin.left - axisMargin.right,
							sbMargin.bottom);
		}
	}

	/**
	 * Takes the largest grid label margin on each side over the visible cells. It counts only
	 * margin-aligned items that report a grid label, and returns all zeros when none qualify.
	 */
	protected Insets calcGridLabelMargin() {
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		int endRow = startRow + visibleRows;
		int endColumn = startColumn + visibleColumns;
		for (int i = startRow; i < endRow; i++) {
			for (int j = startColumn; j < endColumn; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					if (item instanceof GridLabelInterface
							&& item.getMarginsAligned()
							&& ((GridLabelInterface) item).hasGridLabel()) {
						Insets glm = ((GridLabelInterface) item)
								.getGridLabelMargin();
						left = Math.max(left, glm.left);
						right = Math.max(right, glm.right);
						top = Math.max(top, glm.top);
						bottom = Math.max(bottom, glm.bottom);
					}
				}
			}
		}
		// Insets takes its arguments in the order top, left, bottom, right.
		return new Insets(top, left, bottom, right);
	}

	/**
	 * Merges preferred margins of margin-aligned visible items into per-row top and bottom values
	 * and per-column left and right values. Values only ever grow here, so anything left from an
	 * earlier pass is kept.
	 */
	protected void calcItemIOMargin() {
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					if (item.getMarginsAligned()) {
						Insets pom = item.getPreferredOuterMargin();
						Insets pim = item.getPreferredInnerMargin();

						getRowOM(i).top = Math.max(getRowOM(i).top, pom.top);
						getRowOM(i).bottom = Math.max(getRowOM(i).bottom,
								pom.bottom);
						getColOM(j).left = Math.max(getColOM(j).left, pom.left);
						getColOM(j).right = Math.max(getColOM(j).right,
								pom.right);
						getRowIM(i).top = Math.max(getRowIM(i).top, pim.top);
						getRowIM(i).bottom = Math.max(getRowIM(i).bottom,
								pim.bottom);
						getColIM(j).left = Math.max(getColIM(j).left, pim.left);
						getColIM(j).right = Math.max(getColIM(j).right,
								pim.right);
						if (item instanceof MarginInterface2) {
							MarginInterface2 im2 = (MarginInterface2) item;
							Insets pim2 = im2.getPreferredInnerMargin2();
							getRowIM2(i).top = Math.max(getRowIM2(i).top,
									pim2.top);
							getRowIM2(i).bottom = Math.max(getRowIM2(i).bottom,
									pim2.bottom);
							getColIM2(j).left = Math.max(getColIM2(j).left,
									pim2.left);
							getColIM2(j).right = Math.max(getColIM2(j).right,
									pim2.right);
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike calcItemIOMargin, this uses the items' current margins and includes items whose
	 * margins are not aligned.
	 */
	protected void updateItemIOMargin() {
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					Insets pom = item.getOuterMargin();
					Insets pim = item.getInnerMargin();

					getRowOM(i).top = Math.max(getRowOM(i).top, pom.top);
					getRowOM(i).bottom = Math.max(getRowOM(i).bottom,
							pom.bottom);
					getColOM(j).left = Math.max(getColOM(j).left, pom.left);
					getColOM(j).right = Math.max(getColOM(j).right, pom.right);
					getRowIM(i).top = Math.max(getRowIM(i).top, pim.top);
					getRowIM(i).bottom = Math.max(getRowIM(i).bottom,
							pim.bottom);
					getColIM(j).left = Math.max(getColIM(j).left, pim.left);
					getColIM(j).right = Math.max(getColIM(j).right, pim.right);
					if (item instanceof MarginInterface2) {
						MarginInterface2 im2 = (MarginInterface2) item;
						Insets pim2 = im2.getInnerMargin2();
						getRowIM2(i).top = Math
								.max(getRowIM2(i).top, pim2.top);
						getRowIM2(i).bottom = Math.max(getRowIM2(i).bottom,
								pim2.bottom);
						getColIM2(j).left = Math.max(getColIM2(j).left,
								pim2.left);
						getColIM2(j).right = Math.max(getColIM2(j).right,
								pim2.right);
					}
				}
			}
		}
	}

	/**
	 * Walks every grid row and column, not just the visible ones. Axes can only raise the inner
	 * margins.
	 */
	protected void calcAxisIMargin() {
		if (gridAxisCount == 0)
			return;

		// (row)primary plus secondary axis
		for (int r = 0; r < getGridRows(); r++) {
			// (1) row primary axis
			GridAxisInterface axis = (GridAxisInterface) getRowAxis(r, true);
			if (axis != null) {
				// When the opposite axis is a mirror, the larger margin on each side is used, so
				// both axes reserve the same space.
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getRowAxis(
							r, false);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						// This writes into the Insets returned by getPreferredInnerMargin.
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
				}
				if (getRowIM(r).top < pim.top)
					getRowIM(r).top = pim.top;
				if (getRowIM(r).bottom < pim.bottom)
					getRowIM(r).bottom = pim.bottom;
			}

			// (2) row secondary axis
			axis = (GridAxisInterface) getRowAxis(r, false);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getRowAxis(
							r, true);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
					// A secondary axis that implements GridAxisInterface2 reserves the second
					// inner margin. Any other secondary axis shares the primary inner margin.
					if (getRowIM2(r).top < pim.top)
						getRowIM2(r).top = pim.top;
					if (getRowIM2(r).bottom < pim.bottom)
						getRowIM2(r).bottom = pim.bottom;
				} else {
					if (getRowIM(r).top < pim.top)
						getRowIM(r).top = pim.top;
					if (getRowIM(r).bottom < pim.bottom)
						getRowIM(r).bottom = pim.bottom;
				}
			}
		}

		// (column)primary plus secondary axis
		for (int c = 0; c < getGridColumns(); c++) {
			// (1) column primary axis
			GridAxisInterface axis = (GridAxisInterface) getColumnAxis(c, true);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getColumnAxis(
							c, false);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
				}
				if (getColIM(c).left < pim.left)
					getColIM(c).left = pim.left;
				if (getColIM(c).right < pim.right)
					getColIM(c).right = pim.right;
			}

			// (2) column secondary axis
			axis = (GridAxisInterface) getColumnAxis(c, false);
			if (axis != null) {
				Insets pim = axis.getPreferredInnerMargin();
				// further check mirror if it's GridAxisInterface2
				if (axis instanceof GridAxisInterface2) {
					GridAxisInterface2 axis2 = (GridAxisInterface2) getColumnAxis(
							c, true);
					if (axis2 != null && axis2.isMirror()) {
						Insets pim2 = axis2.getPreferredInnerMargin();
						pim.top = Math.max(pim.top, pim2.top);
						pim.left = Math.max(pim.left, pim2.left);
						pim.bottom = Math.max(pim.bottom, pim2.bottom);
						pim.right = Math.max(pim.right, pim2.right);
					}
					if (getColIM2(c).left < pim.left)
						getColIM2(c).left = pim.left;
					if (getColIM2(c).right < pim.right)
						getColIM2(c).right = pim.right;
				} else {
					if (getColIM(c).left < pim.left)
						getColIM(c).left = pim.left;
					if (getColIM(c).right < pim.right)
						getColIM(c).right = pim.right;
				}
			}
		}
	}

	/**
	 * Hands each aligned item the outer and inner margins of its row for top and bottom and its
	 * column for left and right. Every cell in a row therefore gets the same vertical margins, and
	 * every cell in a column the same horizontal ones.
	 */
	protected void layoutItemIOMargin() {
		for (int i = startRow; i < startRow + visibleRows; i++) {
			for (int j = startColumn; j < startColumn + visibleColumns; j++) {
				if (getCell(i, j).isCellItem()) {
					CellItemInterface item = (CellItemInterface) getCell(i, j)
							.getItem();
					if (item.getMarginsAligned()) {
						Insets om = new Insets(getRowOM(i).top, getColOM(j).left,
								getRowOM(i).bottom, getColOM(j).right);
						item.setOuterMargin(om);
						Insets im = new Insets(getRowIM(i).top, getColIM(j).left,
								getRowIM(i).bottom, getColIM(j).right);
						if (!(item instanceof MarginInterface2))
							item.setInnerMargin(im);
						else {
							MarginInterface2 im2 = (MarginInterface2) item;
							Insets im_2 = new Insets(getRowIM2(i).top,
												getColIM2(j).left,
												getRowIM2(i).bottom,
												getColIM2(j).right);
							// Items with a second inner margin receive both margins in one call
							// instead of a setInnerMargin call.
							im2.setInnerMargins(im, im_2);
						}
					}
				}
			}
		}
	}
}
