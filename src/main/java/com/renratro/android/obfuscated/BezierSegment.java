/*
 * Holds one curve segment as a vertex and two control points. Each is a mutable PointF that stays
 * the same object for the segment's life, and the setters change its coordinates in place instead
 * of replacing it. toString prints the vertex first, then both control points, each to two
 * decimals.
 */
package com.renratro.android.obfuscated;

import android.annotation.SuppressLint;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * A Bezier curve segment defined by a vertex and two control points.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BezierSegment {
  public final PointF controlPoint1;
  public final PointF controlPoint2;
  public final PointF vertex;

  public BezierSegment() {
    controlPoint1 = new PointF();
    controlPoint2 = new PointF();
    vertex = new PointF();
  }

  /**
   * Keeps the given point objects themselves, so later setter calls on this segment also change
   * the caller's points.
   */
  public BezierSegment(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
    this.controlPoint1 = controlPoint1;
    this.controlPoint2 = controlPoint2;
    this.vertex = vertex;
  }

  public PointF getControlPoint1() {
    return controlPoint1;
  }

  public PointF getControlPoint2() {
    return controlPoint2;
  }

  public PointF getVertex() {
    return vertex;
  }

  public void setControlPoint1(float x, float y) {
    controlPoint1.set(x, y);
  }

  public void setControlPoint2(float x, float y) {
    controlPoint2.set(x, y);
  }

  public void setVertex(float x, float y) {
    vertex.set(x, y);
  }

  /**
   * String.format uses the default locale here, so the decimal separator can differ between
   * devices.
   */
  @SuppressLint("DefaultLocale")
  @NonNull
  @Override
  public String toString() {
    return String.format("v=%.2f,%.2f cp1=%.2f,%.2f cp2=%.2f,%.2f",
        vertex.x, vertex.y, controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y);
  }
}
