/*
 * Mutable holder pairing a width and a height with an integer space code and a primary flag for
 * each; the empty constructor leaves the sizes and codes at zero and the flags false.
 */
package com.ralnoro.graphics.anno;

public class SizeAndSpace {
   public double width;
   public double height;
   public int widthSpace;
   public int heightSpace;
   public boolean widthPrimary;
   public boolean heightPrimary;

   public SizeAndSpace() {
   }

   public SizeAndSpace(double width, double height, int widthSpace, int heightSpace,
                       boolean widthPrimary, boolean heightPrimary) {
      this.width = width;
      this.height = height;
      this.widthSpace = widthSpace;
      this.heightSpace = heightSpace;
      this.widthPrimary = widthPrimary;
      this.heightPrimary = heightPrimary;
   }
}
