/*
 * Gives the four public, mutable edges value semantics: equality, hashing and printing all go by
 * left, top, right and bottom.
 */
package com.tencent.qt.location;

/**
 * A rectangle of double coordinates (a map area: left/right longitudes, top/bottom latitudes).
 */
public class RectD {

    public double left;
    public double top;
    public double right;
    public double bottom;

    public RectD(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RectD)) {
            return false;
        }
        RectD other = (RectD) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits values used in hashCode.
        return Double.compare(left, other.left) == 0 && Double.compare(top, other.top) == 0
                && Double.compare(right, other.right) == 0 && Double.compare(bottom, other.bottom) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(left);
        bits = bits * 31 + Double.doubleToLongBits(top);
        bits = bits * 31 + Double.doubleToLongBits(right);
        bits = bits * 31 + Double.doubleToLongBits(bottom);
        // Folds the 64-bit accumulator into an int by xoring its high and low halves. Changing any
        // field changes the hash.
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "RectD(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
