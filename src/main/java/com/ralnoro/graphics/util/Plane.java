package com.ralnoro.graphics.util;

/**
 * The plane through three points.
 */
public class Plane {

    private final double a, b, c, d;

    public Plane(double x1, double y1, double z1, double x2, double y2, double z2,
                 double x3, double y3, double z3) {
        double ux = x2 - x1, uy = y2 - y1, uz = z2 - z1;
        double vx = x3 - x1, vy = y3 - y1, vz = z3 - z1;
        a = uy * vz - uz * vy;
        b = uz * vx - ux * vz;
        c = ux * vy - uy * vx;
        d = -(a * x1 + b * y1 + c * z1);
    }

    /**
     * The point where the line through p0 and p1 meets the plane, or null when the line is
     * parallel to it.
     */
    public Vec3d getPointOfIntersection(Vec3d p0, Vec3d p1) {
        double dx = p1.x - p0.x, dy = p1.y - p0.y, dz = p1.z - p0.z;
        double den = a * dx + b * dy + c * dz;
        if (den == 0)
            return null;
        double t = -(a * p0.x + b * p0.y + c * p0.z + d) / den;
        return new Vec3d(p0.x + t * dx, p0.y + t * dy, p0.z + t * dz);
    }
}
