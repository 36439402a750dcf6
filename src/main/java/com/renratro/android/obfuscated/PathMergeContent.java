/*
 * Combines the paths of the contents that precede it in a Lottie content list into one path. It
 * uses plain concatenation or an Android Path boolean operation chosen from the MergePaths mode.
 * absorbContent must run first to fill children; getPath then rebuilds resultPath on each call,
 * using firstPath and otherPaths as scratch buffers. A hidden MergePaths yields an empty path.
 */
package com.renratro.android.obfuscated;

import android.annotation.TargetApi;
import android.graphics.Path;

import com.airbnb.lottie.model.content.MergePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

@TargetApi(19)
public class PathMergeContent implements PathContent, ModifierContent {
   public final Path firstPath;
   public final Path otherPaths;
   public final Path resultPath;
   public final String name;
   public final MergePaths mergePaths;
   public final List<PathContent> children;

   public PathMergeContent(MergePaths mergePaths) {
      this.firstPath = new Path();
      this.otherPaths = new Path();
      this.resultPath = new Path();
      this.children = new ArrayList();
      this.name = mergePaths.getName();
      this.mergePaths = mergePaths;
   }

   /**
    * Concatenates every child path in list order, with no boolean operation.
    */
   public final void mergeChildren() {
      for(int i = 0; i < this.children.size(); ++i) {
         this.resultPath.addPath(((PathContent)this.children.get(i)).getPath());
      }

   }

   /**
    * Forwards both lists to each child in order and adds nothing of its own.
    */
   @Override
   public void appendContents(List<GraphNode> contentsBefore, List<GraphNode> contentsAfter) {
      for(int i = 0; i < this.children.size(); ++i) {
         ((PathContent)this.children.get(i)).appendContents(contentsBefore, contentsAfter);
      }

   }

   /**
    * Needs at least one child, since children.get(0) is read. The first child forms one operand;
    * all later children, walked from last to second, are added into the other.
    */
   @TargetApi(19)
   public final void applyBooleanOp(Path.Op op) {
      this.otherPaths.reset();
      this.firstPath.reset();

      for(int i = this.children.size() - 1; i >= 1; --i) {
         PathContent child = (PathContent)this.children.get(i);
         if(child instanceof ShapeGroup) {
            ShapeGroup group = (ShapeGroup)child;
            List paths = group.getPaths();

            for(int j = paths.size() - 1; j >= 0; --j) {
               Path path = ((PathContent)paths.get(j)).getPath();
               // path.transform alters the Path object returned by getPath itself, applying the
               // group's matrix before it is added.
               path.transform(group.getTransformMatrix());
               this.otherPaths.addPath(path);
            }
         } else {
            this.otherPaths.addPath(child.getPath());
         }
      }

      PathContent first = (PathContent)this.children.get(0);
      int i;
      if(first instanceof ShapeGroup) {
         ShapeGroup group = (ShapeGroup)first;
         List paths = group.getPaths();

         for(i = 0; i < paths.size(); ++i) {
            Path path = ((PathContent)paths.get(i)).getPath();
            path.transform(group.getTransformMatrix());
            this.firstPath.addPath(path);
         }
      } else {
         // A non-group first child is copied into firstPath with set rather than appended.
         this.firstPath.set(first.getPath());
      }

      // In SUBTRACT mode, REVERSE_DIFFERENCE keeps otherPaths minus firstPath, so later children
      // have the first one cut out of them.
      this.resultPath.op(this.firstPath, this.otherPaths, op);
   }

   @Override
   public void absorbContent(ListIterator<GraphNode> iterator) {
      // Skip back to this content, then take every path content that precedes it.
      while(iterator.hasPrevious() && iterator.previous() != this) {
         // This loop only moves the cursor back past this node. If the node is absent, the cursor
         // ends at the start and nothing is taken.
         ;
      }

      // Each PathContent before this node is moved into children and removed from the list,
      // nearest first, so children holds them in reverse list order. Other node types stay in
      // place.
      while(iterator.hasPrevious()) {
         GraphNode node = (GraphNode)iterator.previous();
         if(node instanceof PathContent) {
            this.children.add((PathContent)node);
            iterator.remove();
         }
      }

   }

   @Override
   public Path getPath() {
      // resultPath is cleared on each call, so the returned object is reused and overwritten by
      // the next getPath.
      this.resultPath.reset();
      if(this.mergePaths.isHidden()) {
         return this.resultPath;
      } else {
         // A mode with no case here leaves the path empty.
         switch(this.mergePaths.getMode()) {
         case MERGE:
            this.mergeChildren();
            break;
         case ADD:
            this.applyBooleanOp(Path.Op.UNION);
            break;
         case SUBTRACT:
            this.applyBooleanOp(Path.Op.REVERSE_DIFFERENCE);
            break;
         case INTERSECT:
            this.applyBooleanOp(Path.Op.INTERSECT);
            break;
         case EXCLUDE_INTERSECTIONS:
            this.applyBooleanOp(Path.Op.XOR);
         }

         return this.resultPath;
      }
   }
}
