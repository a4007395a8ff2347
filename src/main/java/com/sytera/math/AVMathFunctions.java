/*
 * Plane geometry on Point: Euclidean distance, and rotation about a centre.
 */
package com.sytera.math;

public class AVMathFunctions {

    public static double distanceBetweenPoints(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /**
     * Rotates p about centre by the given degrees, counter-clockwise.
     */
    public static Point rotatePoint(Point p, Point centre, float degrees) {
        double angle = Math.toRadians(degrees);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx = p.x - centre.x;
        double dy = p.y - centre.y;
        // Standard 2D rotation of the offset from the centre; (1,0) rotated about (0,0) by 90
        // gives about (0,1).
        return new Point(centre.x + dx * cos - dy * sin, centre.y + dx * sin + dy * cos);
    }
}
