/*
 * Holds header components arranged in levels, each level being a Header with two component lists,
 * two labels and a span. Levels exist only after setSpans runs, so it must be called before
 * getLevels or getHeader. The background color is stored alongside and does not affect the levels.
 */
package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

/**
 * This class holds headers organized by level.
 * Each level holds two lists of header components, two labels,
 * and the number of groups it spans.
 */
public class CompoundHeader {

   public static class Header {
      ArrayList headers = new ArrayList();
      ArrayList headers2 = new ArrayList();
      private int span = 1;
      private Component label = null;
      private Component label2 = null;

      /**
       * Returns null only when the list is empty; once entries exist, an index outside the list
       * makes ArrayList throw IndexOutOfBoundsException.
       */
      public Component getHeader(int index) {
         if (headers.size() == 0)
            return null;
         else
            return (Component) headers.get(index);
      }

      public void addHeader(Component c) {
         headers.add(c);
      }

      public void removeHeader(Component c) {
         headers.remove(c);
      }

      public int getNumHeaders() {
         return headers.size();
      }

      public Component getHeader2(int index) {
         if (headers2.size() == 0)
            return null;
         else
            return (Component) headers2.get(index);
      }

      public void addHeader2(Component c) {
         headers2.add(c);
      }

      public void removeHeader2(Component c) {
         headers2.remove(c);
      }

      public int getNumHeaders2() {
         return headers2.size();
      }

      /**
       * Empties both lists but keeps the span and both labels.
       */
      public void clear() {
         headers.clear();
         headers2.clear();
      }

      public int getSpan() {
         return span;
      }

      public void setSpan(int span) {
         this.span = span;
      }

      public Component getLabel() {
         return label;
      }

      public void setLabel(Component c) {
         label = c;
      }

      public Component getLabel2() {
         return label2;
      }

      public void setLabel2(Component c) {
         label2 = c;
      }

   }

   protected Header[] headers = null;
   protected Color backgroundColor = null;

   public CompoundHeader() {
   }

   public Color getBackground() {
      return backgroundColor;
   }

   public void setBackground(Color c) {
      backgroundColor = c;
   }

   /**
    * Rebuilds every level from scratch, so earlier headers and labels are discarded; for {2, 1} it
    * makes two levels with spans 2 and 1.
    */
   public void setSpans(int[] span) {

      headers = new Header[span.length];

      for (int i=0; i < span.length; i++) {
         headers[i] = new Header();
         headers[i].setSpan(span[i]);
      }
   }

   /**
    * headers is null until setSpans runs, so calling this first throws NullPointerException.
    */
   public int getLevels() {
      return headers.length;
   }

   public Header getHeader(int level) {
      return headers[level];
   }
}
