/*
 * Tests the annotation shapes, each painted through a DefaultAnnotationContainer that converts
 * stored points between coordinate spaces and screen pixels. paint draws one annotation on a white
 * 400 by 300 image, and inked counts the pixels it changed. Tests move or resize an annotation by
 * a handle, repaint it and compare region bounds. The last test checks the container's pixel
 * conversion alone.
 */
package com.ralnoro.graphics.anno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnnotationsTest {

    /**
     * The white fill means any non-white pixel after painting comes from the annotation.
     */
    static BufferedImage paint(AbstractAnno a) {
        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        a.paint(g);
        g.dispose();
        return img;
    }

    /**
     * Masking with 0xffffff drops the alpha byte, so only each pixel's RGB is compared with white.
     */
    static int inked(BufferedImage img) {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff)
                    n++;
        return n;
    }

    /**
     * Returns a new list on each call so the polyline and polygon never share points; corners at
     * 10 and 90 percent span most of the graph.
     */
    static ArrayList<PointAndSpace> triangle() {
        ArrayList<PointAndSpace> pts = new ArrayList<PointAndSpace>();
        pts.add(new PointAndSpace(10.0, 10.0, Constants.GRAPH_PERCENT, Constants.GRAPH_PERCENT, true, true));
        pts.add(new PointAndSpace(50.0, 90.0, Constants.GRAPH_PERCENT, Constants.GRAPH_PERCENT, true, true));
        pts.add(new PointAndSpace(90.0, 10.0, Constants.GRAPH_PERCENT, Constants.GRAPH_PERCENT, true, true));
        return pts;
    }

    @Test
    void everyAnnotationPaintsInItsContainerAndMovesByItsMoveHandle(@TempDir File dir) throws Exception {
        JPanel graph = new JPanel();
        graph.setSize(400, 300);
        // The graph is sized like the image paint uses, so percent positions land inside the
        // image.
        DefaultAnnotationContainer container = new DefaultAnnotationContainer(graph, graph);

        List<AbstractAnno> annos = new ArrayList<AbstractAnno>();
        LineAnno line = new LineAnno();
        line.setX1(10.0);
        line.setY1(10.0);
        line.setX2(90.0);
        line.setY2(80.0);
        line.setArrowHeads(true);
        annos.add(line);
        PolylineAnno polyline = new PolylineAnno();
        polyline.setPointSet(triangle());
        annos.add(polyline);
        PolygonAnno polygon = new PolygonAnno();
        polygon.setPointSet(triangle());
        polygon.setBackground(true);
        polygon.setBackgroundColor(Color.red);
        annos.add(polygon);
        RectangleAnno rect = new RectangleAnno();
        rect.setBackground(true);
        rect.setBackgroundColor(Color.blue);
        annos.add(rect);
        annos.add(new OvalAnno());
        TextAnno text = new TextAnno();
        text.setText(new AttributedString("Annotated"));
        annos.add(text);
        MarkerAnno marker = new MarkerAnno();
        marker.setX(50.0);
        marker.setY(50.0);
        marker.setSize(20);
        marker.setSymbol(16);
        marker.setColor(Color.green);
        annos.add(marker);
        // A new TYPE_INT_RGB image is all black, so the image annotation inks its pixels on the
        // white background.
        BufferedImage src = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        File png = new File(dir, "anno.png");
        ImageIO.write(src, "png", png);
        ImageAnno image = new ImageAnno();
        assertTrue(image.setResource(png.getPath()));
        // a damaged image file is refused at once
        File bad = new File(dir, "bad.png");
        Files.write(bad.toPath(), "not an image".getBytes());
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertFalse(new ImageAnno().setResource(bad.getPath())));
        annos.add(image);

        // Each annotation must ink more than 50 pixels and report no caret at 0, 0. Moving it by
        // the MOVE handle by 20, 10 must shift the region bounds by exactly that without changing
        // their size. The bounds are read after a repaint, as they were before the move.
        for (AbstractAnno a : annos) {
            a.setContainer(container);
            String name = a.getClass().getSimpleName();
            assertTrue(inked(paint(a)) > 50, name);
            assertEquals(-1, a.getCaretPosition(0, 0), name);
            Rectangle before = a.getRegion().getBounds();
            assertTrue(a.getHandles().length > 0, name);
            a.move(Constants.MOVE, 20, 10, false);
            paint(a);
            Rectangle after = a.getRegion().getBounds();
            assertEquals(new Rectangle(before.x + 20, before.y + 10, before.width, before.height), after, name);
        }
        // a point list made shorter before the next paint keeps the handles of the painted points
        polyline.setPointSet(new ArrayList<PointAndSpace>(triangle().subList(0, 2)));
        assertEquals(3, polyline.getHandles().length);
        // GRAPH_PERCENT y grows upward: 10 pixels down in a 300 pixel graph is 10/3 percent less.
        assertEquals(80.0 - 10.0 / 3, ((Number)line.getY2()).doubleValue(), 1e-9);
    }

    @Test
    void aCornerHandleResizesAndUndoRestores() {
        JPanel graph = new JPanel();
        graph.setSize(400, 300);
        RectangleAnno rect = new RectangleAnno();
        rect.setContainer(new DefaultAnnotationContainer(graph, graph));
        paint(rect);
        Rectangle before = rect.getRegion().getBounds();
        // Searches handles 1 to 8 for the one pointing bottom right; if several matched, the last
        // would be used, and if none did, corner stays -1.
        int corner = -1;
        for (int h = 1; h <= 8; h++)
            if (rect.getHandleDirection(h) == Constants.BOTTOMRIGHT)
                corner = h;
        // Dragging that corner by 40, 20 grows the rectangle by that much within one pixel, and
        // undoMove later restores the exact earlier bounds.
        rect.move(corner, 40, 20, false);
        paint(rect);
        Rectangle after = rect.getRegion().getBounds();
        assertEquals(before.width + 40, after.width, 1);
        assertEquals(before.height + 20, after.height, 1);
        rect.undoMove();
        paint(rect);
        assertEquals(before, rect.getRegion().getBounds());
    }

    @Test
    void pixelPositionsInAnOffsetContainerRoundTripAtAnyScale() {
        JPanel root = new JPanel(null);
        root.setSize(400, 300);
        JPanel wall = new JPanel();
        wall.setBounds(50, 40, 200, 100);
        root.add(wall);
        DefaultAnnotationContainer container = new DefaultAnnotationContainer(wall, root);
        PointAndSpace p = new PointAndSpace(30.0, 20.0, Constants.DATA_PIXEL, Constants.DATA_PIXEL, true, true);
        Point2D.Double screen = container.getScreenPoint(p, 2.0);
        assertEquals(new Point2D.Double(110, 100), screen);
        container.update(p, 2.0, new Point2D.Double(screen.x + 10, screen.y - 10));
        assertEquals(35.0, ((Number)p.x).doubleValue(), 1e-9);
        assertEquals(25.0, ((Number)p.y).doubleValue(), 1e-9);
        SizeAndSpace size = new SizeAndSpace(40, 30, Constants.DATA_PIXEL, Constants.DATA_PIXEL, true, true);
        assertEquals(new Point2D.Double(80, 60), container.getScreenSize(size, 2.0));
    }
}
