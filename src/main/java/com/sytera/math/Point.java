/*
 * Mutable 2D point with double coordinates; Level moves its wheel points in place.
 */
package com.sytera.math;

public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
