package com.ralnoro.graphics.applets.statgraph.sgchart.grid;

/**
 * Positions around a trellis grid, cell or axis: 1 top, 2 left, 3 bottom and 4 right.
 */
public interface TrellisConstants {
  int TOP = 1;
  int LEFT = 2;
  int BOTTOM = 3;
  int RIGHT = 4;
}
