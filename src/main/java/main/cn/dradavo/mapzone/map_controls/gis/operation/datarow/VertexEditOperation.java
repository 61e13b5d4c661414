/*
 * Undoable edits on a sketch's point list: appending one point or reversing the order. The
 * factories keep the caller's list itself, so every step changes that list in place. doOperation,
 * undo and redo dispatch on the sub-operation name, and an unknown name does nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.transaction.IOperation;

import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 草图的顶点编辑
 */
public class VertexEditOperation implements IOperation {

  public static final String SubOp_AddPoint = "AddPoint";
  public static final String SubOp_Reverse = "reverse";
  private String subOp;
  private List<GeoPoint> sketchPoints;
  private GeoPoint currentPoint;

  /**
   * Private, so instances come only from the two factories, which set the fields each
   * sub-operation needs.
   */
  private VertexEditOperation(String subOp) {
    this.subOp = subOp;
  }

  public static VertexEditOperation createAddPointSubOp(GeoPoint geoPoint, List<GeoPoint> geoPoints) {
    VertexEditOperation sp = new VertexEditOperation(SubOp_AddPoint);
    sp.sketchPoints = geoPoints;
    sp.currentPoint = geoPoint;
    return sp;
  }

  public static VertexEditOperation createReverseSubOp(List<GeoPoint> geoPoints) {
    VertexEditOperation sp = new VertexEditOperation(SubOp_Reverse);
    sp.sketchPoints = geoPoints;
    return sp;
  }

  @Override
  public void doOperation() {
    switch (subOp) {
      case SubOp_AddPoint:
        SubOp_AddPoint_Do();
        break;
      case SubOp_Reverse:
        SubOp_Reverse_Do();
        break;
      default:
        break;
    }
  }

  @Override
  public void undo() {
    switch (subOp) {
      case SubOp_AddPoint:
        SubOp_AddPoint_Undo();
        break;
      case SubOp_Reverse:
        SubOp_Reverse_Undo();
        break;
      default:
        break;
    }
  }

  @Override
  public void redo() {
    switch (subOp) {
      case SubOp_AddPoint:
        SubOp_AddPoint_Redo();
        break;
      case SubOp_Reverse:
        SubOp_Reverse_Redo();
        break;
      default:
        break;
    }
  }

  private void SubOp_AddPoint_Do() {
    sketchPoints.add(currentPoint);
  }

  private void SubOp_AddPoint_Undo() {
    // Drops the last point, which is the appended one only while the list has not been changed
    // since.
    sketchPoints.remove(sketchPoints.size() - 1);
  }

  private void SubOp_AddPoint_Redo() {
    // Redo appends the same point again through doOperation.
    doOperation();
  }

  private void SubOp_Reverse_Do() {
    // Reversing is its own inverse, so undo and redo reverse again: [A, B, C] becomes [C, B, A]
    // and back.
    Collections.reverse(sketchPoints);
  }

  private void SubOp_Reverse_Undo() {
    Collections.reverse(sketchPoints);
  }

  private void SubOp_Reverse_Redo() {
    Collections.reverse(sketchPoints);
  }


}
