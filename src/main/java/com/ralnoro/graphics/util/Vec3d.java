package com.ralnoro.graphics.util;

/**
 * A point or direction in three dimensions.
 */
public class Vec3d {

    public double x;
    public double y;
    public double z;

    public Vec3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
