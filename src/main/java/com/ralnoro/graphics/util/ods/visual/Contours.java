package com.ralnoro.graphics.util.ods.visual;

import com.ralnoro.graphics.util.ods.data.BaseData;
import com.ralnoro.graphics.util.ods.data.DataVariableInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A contour plot of a response over a grid. The data source is a BaseData whose first three
 * columns are x, y and the response; the distinct x and y values form the grid. Each contour level
 * is drawn, in the ramp's color for that level, as the line segments where it crosses the grid
 * cells (marching squares): intersections[cell] holds the up to four points where the level
 * crosses the edges of that cell. Style 1 labels each level once with its value. A subclass
 * supplies the drawing (the On... methods and drawLineSegment).
 */
public abstract class Contours extends Visual
{
  protected Color labelColor = Color.black;
  protected Color highlightColor = Color.red;
  protected Color outlineColor = Color.black;
  protected int style = 0;
  protected int linestyle = 0;
  protected int highlightStyle = 1;
  protected double lineWidth = 1;
  protected double lineStippleFactor = 1;
  protected Font font = new Font("SansSerif", Font.PLAIN, 10);
  protected String highlightString;
  protected double highlightX, highlightY, highlightZ;
  protected double[] highlightArea;
  protected boolean highlightBuild = false;
  protected boolean pickEnable = false;
  protected boolean stacked = false;
  protected boolean outlinesOn = false;
  protected boolean subdivideOn = false;
  protected double[][][] intersections;

  /** Grid: distinct x and y values, ascending, and the response z[iy][ix] (NaN when missing). */
  protected double[] gridX;
  protected double[] gridY;
  protected double[][] gridZ;

  protected double[] levels;
  protected int numberOfLevels = 5;

  /** Levels and color range last derived from the response, so a rebuild derives them again. */
  private double[] autoLevels;
  private double autoColorMin = Double.NaN;
  private double autoColorMax = Double.NaN;

  public Contours(Object transObjIn)
  {
    super(transObjIn);
  }

  // settings

  /** Fixed levels; null returns to numberOfLevels levels spread evenly over the response. */
  public void SetLevels(double[] newLevels)
  {
    levels = newLevels;
  }

  public Color GetOutlineColor()
  {
    return outlineColor;
  }

  public boolean GetOutlinesOn()
  {
    return outlinesOn;
  }

  public boolean IsSubdivideOn()
  {
    return subdivideOn;
  }

  // building

  /** Reads the grid from the data source; false when there is no usable grid. */
  protected boolean readGrid()
  {
    if (!(data instanceof BaseData) || ((BaseData) data).GetNumberVariables() < 3)
      return false;
    BaseData bd = (BaseData) data;
    DataVariableInterface vx = bd.GetVariable(0);
    DataVariableInterface vy = bd.GetVariable(1);
    DataVariableInterface vz = bd.GetVariable(2);
    int n = vx.GetNumberValues();
    TreeSet<Double> xs = new TreeSet<Double>();
    TreeSet<Double> ys = new TreeSet<Double>();
    for (int i = 0; i < n; i++)
    {
      xs.add(Double.valueOf(number(vx.GetValue(i))));
      ys.add(Double.valueOf(number(vy.GetValue(i))));
    }
    xs.remove(Double.valueOf(Double.NaN));
    ys.remove(Double.valueOf(Double.NaN));
    if ((xs.size() < 2) || (ys.size() < 2))
      return false;
    gridX = toArray(xs);
    gridY = toArray(ys);
    gridZ = new double[gridY.length][gridX.length];
    for (double[] row : gridZ)
      java.util.Arrays.fill(row, Double.NaN);
    for (int i = 0; i < n; i++)
    {
      int ix = java.util.Arrays.binarySearch(gridX, number(vx.GetValue(i)));
      int iy = java.util.Arrays.binarySearch(gridY, number(vy.GetValue(i)));
      if ((ix >= 0) && (iy >= 0))
        gridZ[iy][ix] = number(vz.GetValue(i));
    }
    double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
    for (double[] row : gridZ)
      for (double z : row)
        if (!Double.isNaN(z))
        {
          min = Math.min(min, z);
          max = Math.max(max, z);
        }
    if ((levels == null) || (levels == autoLevels))
    {
      levels = new double[numberOfLevels];
      autoLevels = levels;
      for (int k = 0; k < numberOfLevels; k++)
        levels[k] = min + (k + 1) * (max - min) / (numberOfLevels + 1);
    }
    // The response range colors the levels unless a color range is set.
    if (Double.isNaN(colorMin) || (colorMin == autoColorMin))
      autoColorMin = colorMin = min;
    if (Double.isNaN(colorMax) || (colorMax == autoColorMax))
      autoColorMax = colorMax = max;
    intersections = new double[(gridX.length - 1) * (gridY.length - 1)][4][2];
    return true;
  }

  private static double number(Object o)
  {
    return (o instanceof Number) ? ((Number) o).doubleValue() : Double.NaN;
  }

  private static double[] toArray(TreeSet<Double> set)
  {
    double[] a = new double[set.size()];
    int i = 0;
    for (Double d : set)
      a[i++] = d.doubleValue();
    return a;
  }

  protected boolean BuildDisplayList(Object bldPtr)
  {
    if (!readGrid())
      return false;
    if (!BuildSetup())
      return false;
    drawContours();
    return BuildCleanup();
  }

  protected boolean BuildImmediateMode(Object bldPtr)
  {
    if (!readGrid())
      return false;
    if (!BuildSetup_immediateMode())
      return false;
    return BuildCleanup_immediateMode();
  }

  /** Draws the contours, or in a highlight build the level nearest the highlighted value. */
  protected void drawImmediateMode()
  {
    if (gridZ == null)
      return;
    drawContours();
  }

  protected void drawContours()
  {
    double[] color = new double[3];
    for (int k = 0; k < levels.length; k++)
    {
      if (highlightBuild && ((highlightString == null) || (k != nearestLevel(highlightZ))))
        continue;
      if (highlightBuild)
        OnColor(highlightColor);
      else if (GetColor(levels[k], 0, 0, 0, k, 0, false, color))
        OnColor(color[0], color[1], color[2]);
      OnNameSegment(k);
      String label = (style == 1) ? String.valueOf(levels[k]) : null;
      int cell = 0;
      for (int iy = 0; iy < gridY.length - 1; iy++)
        for (int ix = 0; ix < gridX.length - 1; ix++, cell++)
        {
          int n = crossings(cell, ix, iy, levels[k]);
          for (int p = 0; p + 1 < n; p += 2)
          {
            drawLineSegment(cell, p, p + 1, 0, label, null, 0);
            label = null;
          }
        }
    }
  }

  private int nearestLevel(double value)
  {
    int best = 0;
    for (int k = 1; k < levels.length; k++)
      if (Math.abs(levels[k] - value) < Math.abs(levels[best] - value))
        best = k;
    return best;
  }

  /**
   * Finds where the level crosses the edges of a cell, into intersections[cell], and returns how
   * many points there are (0, 2 or 4; a cell with a missing corner has none).
   */
  protected int crossings(int cell, int ix, int iy, double level)
  {
    double[] cx = { gridX[ix], gridX[ix + 1], gridX[ix + 1], gridX[ix] };
    double[] cy = { gridY[iy], gridY[iy], gridY[iy + 1], gridY[iy + 1] };
    double[] cz = { gridZ[iy][ix], gridZ[iy][ix + 1], gridZ[iy + 1][ix + 1], gridZ[iy + 1][ix] };
    for (double z : cz)
      if (Double.isNaN(z))
        return 0;
    int n = 0;
    for (int e = 0; e < 4; e++)
    {
      double z0 = cz[e], z1 = cz[(e + 1) % 4];
      if ((z0 < level) != (z1 < level))
      {
        double t = (level - z0) / (z1 - z0);
        intersections[cell][n][0] = cx[e] + t * (cx[(e + 1) % 4] - cx[e]);
        intersections[cell][n][1] = cy[e] + t * (cy[(e + 1) % 4] - cy[e]);
        n++;
      }
    }
    return n;
  }

  protected abstract void drawLineSegment(int i, int isect1, int isect2, double z, String label, double[] labelBox, double labelAngle);

  // probing

  /** The response at (x, y), interpolated within its grid cell; null outside the grid. */
  public Double GetValueAtLocation(double x, double y, double z)
  {
    if ((gridZ == null) || (x < gridX[0]) || (x > gridX[gridX.length - 1])
        || (y < gridY[0]) || (y > gridY[gridY.length - 1]))
      return null;
    int ix = cellIndex(gridX, x);
    int iy = cellIndex(gridY, y);
    double tx = (x - gridX[ix]) / (gridX[ix + 1] - gridX[ix]);
    double ty = (y - gridY[iy]) / (gridY[iy + 1] - gridY[iy]);
    double v = (1 - ty) * ((1 - tx) * gridZ[iy][ix] + tx * gridZ[iy][ix + 1])
        + ty * ((1 - tx) * gridZ[iy + 1][ix] + tx * gridZ[iy + 1][ix + 1]);
    return Double.isNaN(v) ? null : Double.valueOf(v);
  }

  private static int cellIndex(double[] grid, double v)
  {
    int i = 0;
    while ((i < grid.length - 2) && (v > grid[i + 1]))
      i++;
    return i;
  }

  /** Where the pick ray from near to far meets the draw plane at 0, or null. */
  private double[] pick(double[] near, double[] far)
  {
    double[] isect = new double[4];
    if ((near == null) || (far == null) || !FindDrawPlaneIntersection(drawPlane, 0, near, far, isect))
      return null;
    return isect;
  }

  public Double GetValueAtLocation(double[] near, double[] far)
  {
    double[] p = pick(near, far);
    return (p == null) ? null : GetValueAtLocation(p[0], p[1], p[2]);
  }

  /** x, y and the response where the ray meets the plane, clamped into the grid when asked. */
  public double[] FindLocation(double[] near, double[] far, boolean clampToData)
  {
    double[] p = pick(near, far);
    if ((p == null) || (gridZ == null))
      return null;
    if (clampToData)
    {
      p[0] = Math.max(gridX[0], Math.min(gridX[gridX.length - 1], p[0]));
      p[1] = Math.max(gridY[0], Math.min(gridY[gridY.length - 1], p[1]));
    }
    Double v = GetValueAtLocation(p[0], p[1], 0);
    return new double[] { p[0], p[1], (v == null) ? Double.NaN : v.doubleValue() };
  }

  /** The grid point nearest the pick, as whole (x, y, response) values; null off the plane. */
  public int[] GetNearestLocation(double[] near, double[] far)
  {
    double[] p = pick(near, far);
    if ((p == null) || (gridZ == null))
      return null;
    int ix = nearest(gridX, p[0]);
    int iy = nearest(gridY, p[1]);
    return new int[] { (int) Math.round(gridX[ix]), (int) Math.round(gridY[iy]), (int) Math.round(gridZ[iy][ix]) };
  }

  private static int nearest(double[] grid, double v)
  {
    int best = 0;
    for (int i = 1; i < grid.length; i++)
      if (Math.abs(grid[i] - v) < Math.abs(grid[best] - v))
        best = i;
    return best;
  }

  /** Highlights the value at (x, y): its text is shown there and its level drawn in the highlight color. */
  public boolean SetHighLightLocation(double x, double y, double z)
  {
    Double v = GetValueAtLocation(x, y, z);
    if (v == null)
      return false;
    highlightX = x;
    highlightY = y;
    highlightZ = v.doubleValue();
    highlightString = String.valueOf(highlightZ);
    highlightOn = true;
    return true;
  }

  public boolean SetHighlightLocation(double[] near, double[] far)
  {
    double[] p = pick(near, far);
    return (p != null) && SetHighLightLocation(p[0], p[1], p[2]);
  }

  public boolean SetHighlightArea(double x1, double y1, double z1, double x2, double y2, double z2)
  {
    highlightArea = new double[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2) };
    highlightOn = true;
    return true;
  }

  /** The points of a shape's outline as x, y pairs. */
  protected double[] getShapePoints(Shape shape)
  {
    ArrayList<Double> pts = new ArrayList<Double>();
    double[] c = new double[6];
    for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next())
    {
      int type = it.currentSegment(c);
      if (type != PathIterator.SEG_CLOSE)
      {
        int k = (type == PathIterator.SEG_QUADTO) ? 2 : (type == PathIterator.SEG_CUBICTO) ? 4 : 0;
        pts.add(Double.valueOf(c[k]));
        pts.add(Double.valueOf(c[k + 1]));
      }
    }
    double[] out = new double[pts.size()];
    for (int i = 0; i < out.length; i++)
      out[i] = pts.get(i).doubleValue();
    return out;
  }
}
