/*
 * STAND-IN for the GL drawing channel (com.ralnoro.graphics.util.gl.Channel), a renderer that is
 * not available here. It draws nothing; it keeps what it is given so that a run can read it back:
 * the values a chart network drew (drawn), and the primitives and texts of the GL-style calls
 * (primitives, texts), with display lists replayed when they are called. The view is the identity:
 * window coordinates are object coordinates.
 */
package com.ralnoro.graphics.util.gl;

import com.ralnoro.graphics.util.gtk.gl.DrawnValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import javax.swing.JPanel;

public class Channel
{
  /** One glBegin .. glEnd: its mode, color and vertices {x, y, z}. */
  public static class Primitive
  {
    public final int mode;
    public final Color color;
    public final List<double[]> vertices = new ArrayList<double[]>();

    Primitive(int mode, Color color)
    {
      this.mode = mode;
      this.color = color;
    }
  }

  /** One text: the string, where and at what angle, and its color. */
  public static class Text
  {
    public final String text;
    public final double x, y, z, angle;
    public final Color color;

    Text(String text, double x, double y, double z, double angle, Color color)
    {
      this.text = text;
      this.x = x;
      this.y = y;
      this.z = z;
      this.angle = angle;
      this.color = color;
    }
  }

  /** Every value drawn through this channel by a chart network, in order. */
  public final List<DrawnValue> drawn = new ArrayList<DrawnValue>();
  /** The primitives and texts drawn (not those only compiled into a list). */
  public final List<Primitive> primitives = new ArrayList<Primitive>();
  public final List<Text> texts = new ArrayList<Text>();

  private final Component component = new JPanel();
  private final HashMap<Long, List<Runnable>> lists = new HashMap<Long, List<Runnable>>();
  private final HashSet<Integer> enabled = new HashSet<Integer>();
  private final Stack<Color> attribs = new Stack<Color>();
  private List<Runnable> compiling;
  private long nextList = 1;
  private Color color = Color.black;
  private Primitive current;
  private Font font = new Font("SansSerif", Font.PLAIN, 10);
  private int alignLR, alignTB;
  private int polygonMode;
  private boolean selecting;

  public Channel()
  {
    component.setSize(400, 300);
  }

  public Component getComponent()
  {
    return component;
  }

  private void emit(Runnable r)
  {
    if (compiling != null)
      compiling.add(r);
    else if (!selecting)
      r.run();
  }

  public long glGenLists(int range)
  {
    long id = nextList;
    nextList += range;
    return id;
  }

  public void glNewList(long id)
  {
    compiling = new ArrayList<Runnable>();
    lists.put(Long.valueOf(id), compiling);
  }

  public void glEndList()
  {
    compiling = null;
  }

  public void glCallList(long id)
  {
    final List<Runnable> list = lists.get(Long.valueOf(id));
    if (list != null)
      emit(new Runnable()
      {
        public void run()
        {
          for (Runnable r : list)
            r.run();
        }
      });
  }

  public void glColor(final Color c)
  {
    emit(new Runnable()
    {
      public void run()
      {
        color = c;
      }
    });
  }

  public void glBegin(final int mode)
  {
    emit(new Runnable()
    {
      public void run()
      {
        current = new Primitive(mode, color);
      }
    });
  }

  public void glVertex(final double x, final double y, final double z)
  {
    emit(new Runnable()
    {
      public void run()
      {
        if (current != null)
          current.vertices.add(new double[] { x, y, z });
      }
    });
  }

  public void glEnd()
  {
    emit(new Runnable()
    {
      public void run()
      {
        if (current != null)
          primitives.add(current);
        current = null;
      }
    });
  }

  public void gl2DText(final String text, final double x, final double y, final double z, final int angle)
  {
    emit(new Runnable()
    {
      public void run()
      {
        texts.add(new Text(text, x, y, z, angle, color));
      }
    });
  }

  public void gl2DText(String text, double x, double y, double z)
  {
    gl2DText(text, x, y, z, 0);
  }

  public void glPushAttrib(int mask)
  {
    emit(new Runnable()
    {
      public void run()
      {
        attribs.push(color);
      }
    });
  }

  public void glPopAttrib()
  {
    emit(new Runnable()
    {
      public void run()
      {
        if (!attribs.isEmpty())
          color = attribs.pop();
      }
    });
  }

  public void glEnable(int capability)
  {
    enabled.add(Integer.valueOf(capability));
  }

  public void glDisable(int capability)
  {
    enabled.remove(Integer.valueOf(capability));
  }

  public boolean glIsEnabled(int capability)
  {
    return enabled.contains(Integer.valueOf(capability));
  }

  public int getPolygonMode()
  {
    return polygonMode;
  }

  public void glPolygonMode(int mode)
  {
    polygonMode = mode;
  }

  public void glSelect2DFont(Font f)
  {
    if (f != null)
      font = f;
  }

  public void glTextAlign(int lr, int tb)
  {
    alignLR = lr;
    alignTB = tb;
  }

  private FontMetrics metrics()
  {
    return new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
  }

  public double glGetTextWidth(String text)
  {
    return metrics().stringWidth(text);
  }

  /** The box of a text placed at (x, y, z) with the current alignment, angle ignored. */
  public void glGetText2DBbox(String text, double x, double y, double z, int angle, Bbox box)
  {
    double w = glGetTextWidth(text);
    double h = metrics().getHeight();
    box.xmin = (alignLR == 2) ? x - w : (alignLR == 1) ? x - w / 2 : x;
    box.ymin = (alignTB == 0) ? y - h : (alignTB == 1) ? y - h / 2 : y;
    box.xmax = box.xmin + w;
    box.ymax = box.ymin + h;
    box.zmin = z;
    box.zmax = z;
  }

  public void gluProject(double[] obj, double[] win)
  {
    System.arraycopy(obj, 0, win, 0, 3);
  }

  public void gluUnProject(double[] win, double[] obj)
  {
    System.arraycopy(win, 0, obj, 0, 3);
  }

  /** Parameter 0 (the viewport) gives x, y, width and height of the component. */
  public double[] glGetDoublev(int name)
  {
    return new double[] { 0, 0, component.getWidth(), component.getHeight() };
  }

  /** Mode 1 starts selecting (nothing is drawn); mode 0 ends it and reports success. */
  public boolean glRenderMode(int mode)
  {
    selecting = (mode == 1);
    return true;
  }

  public void glSelectBuffer(Stack buffer)
  {
  }

  public void gluPickMatrix(double x, double y, double w, double h)
  {
  }

  public void glEdgeFlag(boolean flag)
  {
  }

  public void glEdgeColor(Color c)
  {
  }

  public void glInitNames()
  {
  }

  public void glPushName(Object name)
  {
  }

  public void glLoadName(Object name)
  {
  }

  public void glLineWidth(double width)
  {
  }

  public void glLineStipple(int factor, int pattern)
  {
  }

  public void glNormal(double x, double y, double z)
  {
  }
}
