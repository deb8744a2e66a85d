/*
 * Holds one legend entry as a fixed label plus the attributes used to draw its symbol. The
 * two-argument constructor makes a symbol entry of a type with default line attributes; the others
 * make a swatch entry from fill and outline attributes, an attached data object and, optionally, a
 * skin image, skin type and image array. The setters replace individual attributes after
 * construction.
 */
package com.ralnoro.graphics.util.legend;

import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.FillPatternAttrs;
import com.ralnoro.graphics.applets.statgraph.sgchart.attrs.LineAttrs;

import java.awt.Image;

/**
 * One entry of a legend: a label with the symbol that stands for it, either a line or marker
 * symbol of a type (symbol attrs) or a filled swatch (fill and outline attrs).
 */
public class LegendItem
{
  private final String label;
  private int symbolType;
  private LineAttrs symbolAttrs;
  private LineAttrs secondarySymbolAttrs;
  private FillAttrs fillAttrs;
  private LineAttrs lineAttrs;
  private FillPatternAttrs fillPatternAttrs;
  private Object data;
  private int fillType;
  private Image skinImage;
  private int skinType;
  private Image[] pixelBenderImages;

  /**
   * Only this constructor creates symbol attributes, so a swatch entry returns null from
   * getSymbolAttrs until setSymbolAttrs is called.
   */
  public LegendItem(int symbolType, String label)
  {
    this.symbolType = symbolType;
    this.label = label;
    symbolAttrs = new LineAttrs();
  }

  /**
   * symbolType and fillType stay 0 here, and the data object is stored as given.
   */
  public LegendItem(FillAttrs fillAttrs, LineAttrs lineAttrs, String label, Object data)
  {
    this.fillAttrs = fillAttrs;
    this.lineAttrs = lineAttrs;
    this.label = label;
    this.data = data;
  }

  public LegendItem(FillAttrs fillAttrs, LineAttrs lineAttrs, String label, Object data, Image skin,
                    int skinType, Image[] pixelBenderImages)
  {
    // Delegating first sets the fill, outline, label and data, so this constructor only adds the
    // skin fields.
    this(fillAttrs, lineAttrs, label, data);
    this.skinImage = skin;
    this.skinType = skinType;
    this.pixelBenderImages = pixelBenderImages;
  }

  /**
   * Getters exist only for the label, symbol, fill and outline attributes; the remaining fields
   * are set but not read here.
   */
  public String getLabel() { return label; }
  public LineAttrs getSymbolAttrs() { return symbolAttrs; }
  public void setSymbolAttrs(LineAttrs attrs) { symbolAttrs = attrs; }
  public void setSecondarySymbolAttrs(LineAttrs attrs) { secondarySymbolAttrs = attrs; }
  public FillAttrs getFillAttrs() { return fillAttrs; }
  public LineAttrs getLineAttrs() { return lineAttrs; }
  public void setFillPatternAttrs(FillPatternAttrs attrs) { fillPatternAttrs = attrs; }
  public void setFillType(int fillType) { this.fillType = fillType; }
  public void setSkinImage(Image image) { skinImage = image; }
  public void setSkinType(int type) { skinType = type; }
  public void setPixelBenderImages(Image[] images) { pixelBenderImages = images; }
}
