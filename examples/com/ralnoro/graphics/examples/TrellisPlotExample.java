package com.ralnoro.graphics.examples;

import com.ralnoro.graphics.applets.statgraph.sgchart.grid.CellItemInterface;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.GridAxisInterface;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.JVerticalLabel;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.MarginChangeEvent;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.MarginListener;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.MarginListenerList;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.StripLabel;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.TrellisLayout;
import com.ralnoro.graphics.applets.statgraph.sgchart.grid.TrellisPlot;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.ContinuousRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRange;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.DataRangeInterface;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.RangeChangeListener;
import com.ralnoro.graphics.applets.statgraph.sgchart.range.RangeChangedEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows a trellis plot of two rows and two columns in a window: row and column headers, an axis
 * per row and per column whose ranges are merged across the cells, a title and a legend. The
 * plots and axes in the cells are the host's; here they are the small SamplePlot and SampleAxis
 * below.
 */
public class TrellisPlotExample {

  static final byte X = 1;
  static final byte Y = 2;

  /**
   * Builds the plot: in row r and column c, a line of 25 hourly values.
   */
  public static TrellisPlot createPlot() {
    TrellisPlot trellis = new TrellisPlot();
    trellis.setLayout(new TrellisLayout(2, 2, 8, 8));
    trellis.setBackground(Color.white);
    trellis.setOpaque(true);

    String[] rows = {"Sensor 1", "Sensor 2"};
    String[] cols = {"Monday", "Tuesday"};
    for (int r = 0; r < 2; r++) {
      for (int c = 0; c < 2; c++) {
        double[] x = new double[25];
        double[] y = new double[25];
        for (int i = 0; i < x.length; i++) {
          x[i] = i;
          y[i] = 10 * (r + 1) + 5 * (c + 1) * Math.sin((i + 6 * c) * Math.PI / 12);
        }
        trellis.addCellItem(r, c, new SamplePlot(x, y));
      }
      trellis.addRowHeader(r, new JVerticalLabel(rows[r], false));
      trellis.addRowAxis(r, new SampleAxis(Y), true);
    }
    for (int c = 0; c < 2; c++) {
      StripLabel header = new StripLabel(cols[c]);
      header.setHorizontalAlignment(JLabel.CENTER);
      trellis.addColumnHeader(c, header);
      trellis.addColumnAxis(c, new SampleAxis(X), true);
    }

    JLabel title = new JLabel("Temperature by hour", JLabel.CENTER);
    title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
    trellis.addTitle(title);

    JPanel legend = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
    legend.setOpaque(false);
    JLabel mark = new JLabel("\u2014\u2014");
    mark.setForeground(SamplePlot.LINE);
    legend.add(mark);
    legend.add(new JLabel("temperature (\u00b0C)"));
    trellis.addGlobalLegend(legend, "bottom");

    trellis.installRangeListeners();
    trellis.installMarginListeners();
    return trellis;
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("Trellis plot");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(createPlot());
        frame.setSize(700, 550);
        frame.setVisible(true);
      }
    });
  }

  /**
   * A line plot of x and y values. It is the range source of its own data, and it draws the data
   * within the ranges that the trellis gives it.
   */
  public static class SamplePlot extends JComponent implements CellItemInterface, DataRangeInterface {
    static final Color LINE = new Color(0, 90, 180);

    private double[] x, y;
    private DataRange[] dataRanges = new DataRange[3];
    private DataRange[] shownRanges = new DataRange[3];
    private Insets outerMargin = new Insets(0, 0, 0, 0);
    private Insets innerMargin = new Insets(0, 0, 0, 0);
    private MarginListenerList marginListeners = new MarginListenerList();
    private ArrayList rangeListeners = new ArrayList();

    public SamplePlot(double[] x, double[] y) {
      setData(x, y);
    }

    /**
     * Replaces the data and tells the range listeners of the new x and y ranges.
     */
    public void setData(double[] x, double[] y) {
      this.x = x;
      this.y = y;
      DataRange oldX = dataRanges[X], oldY = dataRanges[Y];
      dataRanges[X] = extent(x);
      dataRanges[Y] = extent(y);
      RangeChangeListener[] ls = (RangeChangeListener[]) rangeListeners.toArray(new RangeChangeListener[0]);
      for (int i = 0; i < ls.length; i++) {
        ls[i].rangeChanged(new RangeChangedEvent(this, X, oldX, dataRanges[X]));
        ls[i].rangeChanged(new RangeChangedEvent(this, Y, oldY, dataRanges[Y]));
      }
    }

    private static DataRange extent(double[] v) {
      double min = v[0], max = v[0];
      for (int i = 1; i < v.length; i++) {
        min = Math.min(min, v[i]);
        max = Math.max(max, v[i]);
      }
      return new ContinuousRange(min, max);
    }

    /** The range shown along a dimension: the one the trellis set, or the data's own. */
    public DataRange getRange(byte dim) {
      return shownRanges[dim] != null ? shownRanges[dim] : dataRanges[dim];
    }

    public DataRange getDataRange(byte dim) { return dataRanges[dim]; }
    public void addRangeChangeListener(RangeChangeListener l) { rangeListeners.add(l); }
    public void removeRangeChangeListener(RangeChangeListener l) { rangeListeners.remove(l); }

    public boolean getMarginsAligned() { return true; }
    public DataRangeInterface getRangeSource(byte dim, int index) { return index == 0 ? this : null; }

    public void setRange(byte dim, int index, DataRange range) {
      if (index == 0) {
        shownRanges[dim] = range;
        repaint();
      }
    }

    public Insets getPreferredInnerMargin() { return new Insets(4, 4, 4, 4); }
    public Insets getPreferredOuterMargin() { return new Insets(0, 0, 0, 0); }
    public void setInnerMargin(Insets margin) { innerMargin = margin; }
    public void setOuterMargin(Insets margin) { outerMargin = margin; }
    public Insets getInnerMargin() { return innerMargin; }
    public Insets getOuterMargin() { return outerMargin; }
    public void enableMarginPrefCalc() {}
    public void disableMarginPrefCalc() {}
    public void addMarginListener(MarginListener l) { marginListeners.add(l); }
    public void removeMarginListener(MarginListener l) { marginListeners.remove(l); }

    public Dimension getPreferredSize() { return new Dimension(200, 150); }
    public Dimension getMinimumSize() { return new Dimension(60, 40); }

    /** The pixel of a value along a dimension, within the data area. */
    public int toPixel(byte dim, double v) {
      ContinuousRange r = (ContinuousRange) getRange(dim);
      double f = r.getMax() > r.getMin() ? (v - r.getMin()) / (r.getMax() - r.getMin()) : 0.5;
      if (dim == X) {
        int left = outerMargin.left + innerMargin.left;
        return left + (int) Math.round(f * (getWidth() - outerMargin.right - innerMargin.right - left));
      }
      int bottom = getHeight() - outerMargin.bottom - innerMargin.bottom;
      return bottom - (int) Math.round(f * (bottom - outerMargin.top - innerMargin.top));
    }

    protected void paintComponent(Graphics g) {
      g.setColor(Color.gray);
      g.drawRect(outerMargin.left, outerMargin.top, getWidth() - outerMargin.left - outerMargin.right - 1,
          getHeight() - outerMargin.top - outerMargin.bottom - 1);
      g.setColor(LINE);
      for (int i = 1; i < x.length; i++)
        g.drawLine(toPixel(X, x[i - 1]), toPixel(Y, y[i - 1]), toPixel(X, x[i]), toPixel(Y, y[i]));
    }
  }

  /**
   * An axis shared by a row (y, drawn left of the row) or a column (x, drawn below the column). Its
   * output range is the range it was given, widened to whole tick steps.
   */
  public static class SampleAxis extends JComponent implements GridAxisInterface {
    private byte dimension;
    private boolean primary = true;
    private ContinuousRange outputRange;
    private double step;
    private Insets outerMargin = new Insets(0, 0, 0, 0);
    private Insets innerMargin = new Insets(0, 0, 0, 0);
    private MarginListenerList marginListeners = new MarginListenerList();

    public SampleAxis(byte dimension) {
      this.dimension = dimension;
    }

    public void setDimension(byte dimension) { this.dimension = dimension; }
    public byte getDimension() { return dimension; }
    public boolean isPrimary() { return primary; }
    public void setPrimary(boolean primary) { this.primary = primary; }

    /**
     * Takes a continuous range and widens it to a step of 1, 2 or 5 times a power of ten that
     * gives about five ticks. The width of the tick values may change, and with it the margin
     * the axis needs, so the margin listeners are told.
     */
    public void setRange(DataRange range) {
      if (!(range instanceof ContinuousRange))
        return;
      ContinuousRange cr = (ContinuousRange) range;
      double span = cr.getMax() - cr.getMin();
      if (span <= 0)
        span = 1;
      double p = Math.pow(10, Math.floor(Math.log10(span / 5)));
      step = span / 5 / p > 5 ? 10 * p : span / 5 / p > 2 ? 5 * p : span / 5 / p > 1 ? 2 * p : p;
      outputRange = new ContinuousRange(Math.floor(cr.getMin() / step) * step, Math.ceil(cr.getMax() / step) * step);
      marginListeners.marginChanged(new MarginChangeEvent(this));
      repaint();
    }

    public DataRange getOutputRange() { return outputRange; }

    private String label(double v) {
      return step >= 1 ? String.valueOf(Math.round(v)) : String.valueOf((float) v);
    }

    /** A y axis needs room for its widest value on the left, an x axis for a line of text below. */
    public Insets getPreferredOuterMargin() {
      FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : new Font("Dialog", Font.PLAIN, 12));
      if (dimension == X)
        return new Insets(0, 0, fm.getHeight() + 6, 0);
      int w = 0;
      if (outputRange != null)
        for (double v = outputRange.getMin(); v <= outputRange.getMax() + step / 2; v += step)
          w = Math.max(w, fm.stringWidth(label(v)));
      return new Insets(0, w + 8, 0, 0);
    }

    public Insets getPreferredInnerMargin() { return new Insets(0, 0, 0, 0); }
    public void setInnerMargin(Insets margin) { innerMargin = margin; }
    public void setOuterMargin(Insets margin) { outerMargin = margin; }
    public Insets getInnerMargin() { return innerMargin; }
    public Insets getOuterMargin() { return outerMargin; }
    public void enableMarginPrefCalc() {}
    public void disableMarginPrefCalc() {}
    public void addMarginListener(MarginListener l) { marginListeners.add(l); }
    public void removeMarginListener(MarginListener l) { marginListeners.remove(l); }

    protected void paintComponent(Graphics g) {
      if (outputRange == null)
        return;
      g.setColor(Color.black);
      FontMetrics fm = g.getFontMetrics();
      double min = outputRange.getMin(), max = outputRange.getMax();
      for (double v = min; v <= max + step / 2; v += step) {
        double f = max > min ? (v - min) / (max - min) : 0.5;
        if (dimension == X) {
          int x0 = outerMargin.left + innerMargin.left;
          int x = x0 + (int) Math.round(f * (getWidth() - outerMargin.right - innerMargin.right - x0));
          g.drawLine(x, 0, x, 4);
          int w = fm.stringWidth(label(v));
          g.drawString(label(v), Math.max(0, Math.min(getWidth() - w, x - w / 2)), 4 + fm.getAscent());
        } else {
          int y0 = getHeight() - outerMargin.bottom - innerMargin.bottom;
          int y = y0 - (int) Math.round(f * (y0 - outerMargin.top - innerMargin.top));
          g.drawLine(getWidth() - 4, y, getWidth(), y);
          int base = Math.max(fm.getAscent(), Math.min(getHeight() - fm.getDescent(), y + fm.getAscent() / 2));
          g.drawString(label(v), getWidth() - 6 - fm.stringWidth(label(v)), base);
        }
      }
    }
  }
}
