/*
 * Builds an Android Path for a Lottie polygon or star whose point count, position, rotation, radii
 * and roundness are keyframe animations. The constructor registers each animation with the layer
 * and listens to it, so any value change clears the cached path and invalidates the drawable.
 * getPath rebuilds lazily: it resets the shared path, draws the shape around the origin with
 * polygon or star geometry, shifts it to the animated position, applies any simultaneous trim
 * paths gathered in setContents, and caches the result until the next change. addValueCallback
 * lets callers override individual animated properties.
 */
package com.renratro.android.obfuscated;

import android.graphics.Path;
import android.graphics.PointF;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.content.PolystarShape;
import com.airbnb.lottie.model.content.ShapeTrimPath;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.util.List;

public class PolystarContent
  implements PathContent, BaseKeyframeAnimation.AnimationListener, KeyPathElement
{
  /**
   * Null for polygons. These fields are only read after a STAR type check or a null check.
   */
  @Nullable
  public final BaseKeyframeAnimation<?, Float> innerRadius;
  @Nullable
  public final BaseKeyframeAnimation<?, Float> innerRoundness;
  public final LottieDrawable drawable;
  public final boolean hidden;
  public final boolean reversed;
  public final String name;
  public final BaseKeyframeAnimation<?, Float> outerRadius;
  public final BaseKeyframeAnimation<?, Float> outerRoundness;
  public final BaseKeyframeAnimation<?, Float> points;
  /**
   * Cache flag for path. getPath sets it, and invalidatePath clears it on every animation or trim
   * change.
   */
  public boolean pathValid;
  public final BaseKeyframeAnimation<?, PointF> position;
  /**
   * Reset and refilled in place, so getPath returns the same Path object on every call.
   */
  public final Path path = new Path();
  public final BaseKeyframeAnimation<?, Float> rotation;
  public final PolystarShape.Type shapeType;
  public final PathTrimContents trimContent = new PathTrimContents();

  public PolystarContent(LottieDrawable lottieDrawable, BaseLayer layer, PolystarShape shape)
  {
    drawable = lottieDrawable;
    name = shape.d();
    shapeType = shape.j();
    hidden = shape.k();
    reversed = shape.l();
    points = shape.g().a();
    position = shape.h().a();
    rotation = shape.i().a();
    outerRadius = shape.e().a();
    outerRoundness = shape.f().a();
    if (shapeType == PolystarShape.Type.STAR)
    {
      innerRadius = shape.b().a();
      innerRoundness = shape.c().a();
    }
    else
    {
      innerRadius = null;
      innerRoundness = null;
    }
    // Each animation goes to the layer before listeners are attached. The inner radius and
    // roundness are added only for stars, since they are null otherwise.
    layer.i(points);
    layer.i(position);
    layer.i(rotation);
    layer.i(outerRadius);
    layer.i(outerRoundness);
    if (shapeType == PolystarShape.Type.STAR)
    {
      layer.i(innerRadius);
      layer.i(innerRoundness);
    }
    // Listening here means any keyframe update routes through onValueChanged and forces a rebuild
    // on the next getPath.
    points.addListener(this);
    position.addListener(this);
    rotation.addListener(this);
    outerRadius.addListener(this);
    outerRoundness.addListener(this);
    if (shapeType == PolystarShape.Type.STAR)
    {
      innerRadius.addListener(this);
      innerRoundness.addListener(this);
    }
  }

  public final void buildPolygonPath()
  {
    // Polygons drop the fractional part of the point count, so an animated value of 5.7 draws 5
    // vertices.
    int numPoints = (int)Math.floor(points.getValue().floatValue());
    BaseKeyframeAnimation<?, Float> rotationAnimation = rotation;
    // Subtracting 90 degrees puts the first vertex straight up, at negative y in Android
    // coordinates. A rotation of 0 starts at (0, -radius).
    double currentAngle = Math.toRadians((rotationAnimation == null ? 0.0D : rotationAnimation.getValue().floatValue()) - 90.0D);
    double pointCount = numPoints;
    // Roundness is a percentage, so 50 becomes 0.5.
    float roundedness = outerRoundness.getValue().floatValue() / 100f;
    float radius = outerRadius.getValue().floatValue();
    double radiusD = radius;
    float x = (float)(Math.cos(currentAngle) * radiusD);
    float y = (float)(Math.sin(currentAngle) * radiusD);
    path.moveTo(x, y);
    // A full turn (2π) split evenly between vertices, for example 72 degrees for 5 points.
    double anglePerPoint = (float)(6.283185307179586D / pointCount);
    currentAngle += anglePerPoint;
    double numPointsCeil = Math.ceil(pointCount);
    // For 5 points the vertices fall at -90, -18, 54, 126, 198 and 270 degrees, so the last step
    // lands back on the start vertex.
    for (int i = 0; i < numPointsCeil; i += 1)
    {
      float nextX = (float)(Math.cos(currentAngle) * radiusD);
      float nextY = (float)(radiusD * Math.sin(currentAngle));
      // Zero roundness gives straight edges. Otherwise each edge becomes a cubic curve.
      if (roundedness != 0.0F)
      {
        // control points lie on the tangents of the circle through both vertices
        double cp1Theta = (float)(Math.atan2(y, x) - 1.5707963267948966D);
        float cp1Dx = (float)Math.cos(cp1Theta);
        float cp1Dy = (float)Math.sin(cp1Theta);
        double cp2Theta = (float)(Math.atan2(nextY, nextX) - 1.5707963267948966D);
        float cp2Dx = (float)Math.cos(cp2Theta);
        float cp2Dy = (float)Math.sin(cp2Theta);
        // Handle length is a quarter of radius times roundness, so radius 100 at 50 percent gives
        // 12.5.
        float cpLength = radius * roundedness * 0.25F;
        // The first handle backs off from the current vertex along its tangent, and the second
        // extends forward from the next vertex, which bows the edge outward.
        path.cubicTo(x - cp1Dx * cpLength, y - cp1Dy * cpLength, nextX + cp2Dx * cpLength, nextY + cpLength * cp2Dy, nextX, nextY);
      }
      else
      {
        path.lineTo(nextX, nextY);
      }
      currentAngle += anglePerPoint;
      x = nextX;
      y = nextY;
    }
    // The shape is built around the origin and then shifted to the animated position.
    PointF pointF = position.getValue();
    path.offset(pointF.x, pointF.y);
    path.close();
  }

  public final void buildStarPath()
  {
    // The fraction is kept here, because a point count such as 5.5 draws a half-size extra point.
    float numPoints = points.getValue().floatValue();
    BaseKeyframeAnimation<?, Float> rotationAnimation = rotation;
    double currentAngle = Math.toRadians((rotationAnimation == null ? 0.0D : rotationAnimation.getValue().floatValue()) - 90.0D);
    double pointCount = numPoints;
    float anglePerPoint = (float)(6.283185307179586D / pointCount);
    // A negative step places vertices in the opposite rotational direction.
    if (reversed)
      anglePerPoint *= -1.0F;
    float halfAnglePerPoint = anglePerPoint / 2f;
    // fractional part of the point count, drawn as a partial point
    float partialPointAmount = numPoints - (int)numPoints;
    boolean hasPartialPoint = partialPointAmount != 0f;
    if (hasPartialPoint)
      currentAngle += (double)((1f - partialPointAmount) * halfAnglePerPoint);
    float outerRadiusValue = outerRadius.getValue().floatValue();
    float innerRadiusValue = innerRadius.getValue().floatValue();
    float innerRoundedness;
    // Only stars reach this method through getPath, so innerRadius above is non-null. These null
    // checks default roundness to 0.
    if (innerRoundness != null)
      innerRoundedness = innerRoundness.getValue().floatValue() / 100f;
    else
      innerRoundedness = 0f;
    float outerRoundedness;
    if (outerRoundness != null)
      outerRoundedness = outerRoundness.getValue().floatValue() / 100f;
    else
      outerRoundedness = 0f;
    float partialPointRadius;
    float x;
    float y;
    if (hasPartialPoint)
    {
      // Linear blend between the inner and outer radius: outer 100, inner 40 and fraction 0.5 give
      // 70.
      partialPointRadius = (outerRadiusValue - innerRadiusValue) * partialPointAmount + innerRadiusValue;
      double radiusD = partialPointRadius;
      x = (float)(radiusD * Math.cos(currentAngle));
      y = (float)(radiusD * Math.sin(currentAngle));
      path.moveTo(x, y);
      currentAngle += anglePerPoint * partialPointAmount / 2f;
    }
    else
    {
      double radiusD = outerRadiusValue;
      x = (float)(Math.cos(currentAngle) * radiusD);
      y = (float)(radiusD * Math.sin(currentAngle));
      path.moveTo(x, y);
      currentAngle += halfAnglePerPoint;
      partialPointRadius = 0f;
    }
    // every point has an outer and an inner vertex
    double numVertices = Math.ceil(pointCount) * 2.0D;
    // Starts false, so the first vertex drawn after the start is an inner one, and the radii then
    // alternate inner and outer.
    boolean longSegment = false;
    for (int i = 0; i < numVertices; i += 1)
    {
      float radius = longSegment ? outerRadiusValue : innerRadiusValue;
      float dTheta;
      // With a partial point, the second-to-last step uses the shortened angle and the last vertex
      // uses the partial radius, which closes the stub point back at the start.
      if ((partialPointRadius != 0f) && (i == numVertices - 2.0D))
        dTheta = anglePerPoint * partialPointAmount / 2f;
      else
        dTheta = halfAnglePerPoint;
      if ((partialPointRadius != 0f) && (i == numVertices - 1.0D))
        radius = partialPointRadius;
      double radiusD = radius;
      float nextX = (float)(radiusD * Math.cos(currentAngle));
      float nextY = (float)(radiusD * Math.sin(currentAngle));
      if ((innerRoundedness == 0f) && (outerRoundedness == 0f))
      {
        path.lineTo(nextX, nextY);
      }
      else
      {
        double cp1Theta = (float)(Math.atan2(y, x) - 1.5707963267948966D);
        float cp1Dx = (float)Math.cos(cp1Theta);
        float cp1Dy = (float)Math.sin(cp1Theta);
        double cp2Theta = (float)(Math.atan2(nextY, nextX) - 1.5707963267948966D);
        float cp2Dx = (float)Math.cos(cp2Theta);
        float cp2Dy = (float)Math.sin(cp2Theta);
        // Handle lengths use the radius and roundness of the vertex each handle leaves from. While
        // longSegment is true the current vertex is inner and the next is outer. Both are scaled
        // by the same fixed factor.
        float cp1Length = (longSegment ? innerRadiusValue : outerRadiusValue) * (longSegment ? innerRoundedness : outerRoundedness) * 0.47829F;
        float cp1x = cp1Dx * cp1Length;
        float cp1y = cp1Length * cp1Dy;
        float cp2Length = (longSegment ? outerRadiusValue : innerRadiusValue) * (longSegment ? outerRoundedness : innerRoundedness) * 0.47829F;
        float cp2x = cp2Dx * cp2Length;
        float cp2y = cp2Length * cp2Dy;
        // Only the handles touching the partial point, the first leaving the start and the last
        // returning to it, are shrunk by the fraction.
        if (hasPartialPoint)
        {
          if (i == 0)
          {
            cp1x *= partialPointAmount;
            cp1y *= partialPointAmount;
          }
          else if (i == numVertices - 1.0D)
          {
            cp2x *= partialPointAmount;
            cp2y *= partialPointAmount;
          }
        }
        path.cubicTo(x - cp1x, y - cp1y, nextX + cp2x, nextY + cp2y, nextX, nextY);
      }
      currentAngle += (double)dTheta;
      longSegment = !longSegment;
      x = nextX;
      y = nextY;
    }
    PointF pointF = position.getValue();
    path.offset(pointF.x, pointF.y);
    path.close();
  }

  /**
   * Clears the cache and asks the drawable to redraw. The geometry itself is rebuilt later, on the
   * next getPath call.
   */
  private void invalidatePath()
  {
    pathValid = false;
    drawable.invalidateSelf();
  }

  @Override
  public void onValueChanged()
  {
    invalidatePath();
  }

  @Override
  public void setContents(List<GraphNode> list, List<GraphNode> list2)
  {
    // Only trim paths of type SIMULTANEOUSLY are collected. Listening to each one means a trim
    // change also invalidates the cached path.
    for (int i = 0; i < list.size(); i += 1)
    {
      GraphNode content = list.get(i);
      if ((content instanceof ShapeTrimPathContent))
      {
        ShapeTrimPathContent t1 = (ShapeTrimPathContent)content;
        if (t1.getType() == ShapeTrimPath.Type.SIMULTANEOUSLY)
        {
          trimContent.addTrimPath(t1);
          t1.addListener(this);
        }
      }
    }
  }

  @Override
  public void resolveKeyPath(KeyPath keyPath, int i, List<KeyPath> list, KeyPath keyPath2)
  {
    // Key path matching is delegated to MiscUtils, with this content as the match target.
    MiscUtils.resolveKeyPath(keyPath, i, list, keyPath2, this);
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public Path getPath()
  {
    // A cache hit returns at once, without reading any animation values.
    if (pathValid)
    {
      return path;
    }
    path.reset();
    // A hidden shape yields an empty path, and that empty path is cached as valid.
    if (hidden)
    {
      pathValid = true;
      return path;
    }
    switch (shapeType)
    {
      // Any other shape type leaves the path empty before trimming.
      default: break;
      case POLYGON:
        buildPolygonPath();
        break;
      case STAR:
        buildStarPath();
        break;
    }
    path.close();
    // Trimming runs on the fresh geometry before the result is cached.
    trimContent.apply(path);
    pathValid = true;
    return path;
  }

  @Override
  public <T> void addValueCallback(T obj, @Nullable LottieValueCallback<T> lottieValueCallback)
  {
    // Property keys are compared by identity. Inner radius and roundness callbacks are ignored for
    // polygons, since those fields are null.
    if (obj == LottieProperty.POLYSTAR_POINTS)
    {
      points.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
    else if (obj == LottieProperty.POLYSTAR_ROTATION)
    {
      rotation.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
    else if (obj == LottieProperty.POSITION)
    {
      position.setValueCallback((LottieValueCallback<PointF>) lottieValueCallback);
    }
    else if ((obj == LottieProperty.POLYSTAR_INNER_RADIUS) && (innerRadius != null))
    {
      innerRadius.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
    else if (obj == LottieProperty.POLYSTAR_OUTER_RADIUS)
    {
      outerRadius.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
    else if ((obj == LottieProperty.POLYSTAR_INNER_ROUNDNESS) && (innerRoundness != null))
    {
      innerRoundness.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
    else if (obj == LottieProperty.POLYSTAR_OUTER_ROUNDNESS)
    {
      outerRoundness.setValueCallback((LottieValueCallback<Float>) lottieValueCallback);
    }
  }}
