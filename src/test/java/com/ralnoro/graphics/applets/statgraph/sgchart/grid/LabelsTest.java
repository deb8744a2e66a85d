/*
 * Tests two label components by painting them into white images and finding where the ink lands.
 * paint sizes a component and renders it onto a white RGB image. ink scans that image for the
 * bounding box of the pixels that are not white, so the tests can check direction and clipping
 * without reading any text. One test checks a vertical label's preferred size and upright text.
 * The other checks a strip label's shaded band, the star it shows for a number that does not fit,
 * and its bound checks.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class LabelsTest {

  /**
   * Sets the size first because paint draws at the component's current size. The white fill gives
   * ink a known background to measure against.
   */
  static BufferedImage paint(JComponent c, int w, int h) {
    c.setSize(w, h);
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    c.paint(g);
    g.dispose();
    return image;
  }

  /** The box around the pixels that are not white, as {minX, minY, maxX, maxY}. */
  static int[] ink(BufferedImage image) {
    // The minimums start at Integer.MAX_VALUE and the maximums at -1, so an image with no ink
    // returns those values unchanged.
    int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if (image.getRGB(x, y) != Color.white.getRGB()) {
          box[0] = Math.min(box[0], x);
          box[1] = Math.min(box[1], y);
          box[2] = Math.max(box[2], x);
          box[3] = Math.max(box[3], y);
        }
    return box;
  }

  @Test
  void aVerticalLabelPaintsItsTextUpright() {
    JVerticalLabel label = new JVerticalLabel("Temperature", false);
    label.setForeground(Color.black);
    Dimension d = label.getPreferredSize();
    // The expected height is the stringWidth of the text plus one trailing space, measured in the
    // vertical label's own font.
    JLabel flat = new JLabel("Temperature ");
    flat.setFont(label.getFont());
    assertEquals(flat.getFontMetrics(flat.getFont()).stringWidth("Temperature "), d.height);
    assertTrue(d.height > d.width);

    int[] box = ink(paint(label, d.width, d.height));
    // Requiring the ink to be more than three times taller than it is wide tells upright text
    // apart from text drawn across the component.
    assertTrue(box[3] - box[1] > 3 * (box[2] - box[0]), "text runs along the height");
  }

  @Test
  void aStripLabelShadesItsBandAndShowsAStarForNumbersThatDoNotFit() {
    // With low 0.25 and high 0.5 on a 200-pixel width, 0.25*200 = 50 is the first shaded x and
    // 0.5*200 = 100 is the first unshaded one. The four probes at y 10 check both edges.
    StripLabel strip = new StripLabel("", 0.25, 0.5);
    strip.setHilite(Color.blue);
    BufferedImage image = paint(strip, 200, 20);
    assertEquals(Color.white.getRGB(), image.getRGB(49, 10));
    assertEquals(Color.blue.getRGB(), image.getRGB(50, 10));
    assertEquals(Color.blue.getRGB(), image.getRGB(99, 10));
    assertEquals(Color.white.getRGB(), image.getRGB(100, 10));

    StripLabel number = new StripLabel("1234567.89");
    number.setForeground(Color.black);
    number.setFitPolicy(StripLabel.NUMERIC_TRUNCATE);
    // A 12-pixel width is far too narrow for ten characters. Under NUMERIC_TRUNCATE the ink must
    // end inside the width and be under 8 pixels wide, while getText still returns the full
    // string.
    number.setBounds(0, 0, 12, 20);
    int[] star = ink(paint(number, 12, 20));
    assertTrue(star[2] < 12 && star[2] - star[0] < 8, "only a star is drawn");
    assertEquals("1234567.89", number.getText());

    // A low of 1.5 and a high of -0.5 both lie outside the 0 to 1 range of fractions, and each is
    // expected to throw.
    assertThrows(IllegalArgumentException.class, () -> strip.setLow(1.5));
    assertThrows(IllegalArgumentException.class, () -> strip.setHigh(-0.5));
  }
}
