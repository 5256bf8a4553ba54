/*
 * A mutable 2D point of doubles, equal to another point only when both x and y match exactly.
 */
package com.tencent.qt.location;

public class PointD {

  public PointD(double x, double y) {
    this.x = x;    
    this.y = y;    
    
  }

  public double x;
    public double y;
    
    public String toString() {
      return "PointD[" + x + ", " + y + "]";
    }
    
    public boolean equals(Object other) {
      if (other != null && other instanceof PointD) {
        PointD o = (PointD)other;
        return o.x == this.x && o.y == this.y;
      }
      return false;
    }
    
    /**
     * Hashes the sum, so swapped points such as (1,2) and (2,1) collide, while equal points still
     * share a hash.
     */
    public int hashCode() {
      return new Double(x + y).hashCode();
    }
}
