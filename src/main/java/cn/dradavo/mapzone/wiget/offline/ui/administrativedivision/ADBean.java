/*
 * Holds one administrative-division node for a tree list. It adds a code, a center, a shape and a
 * zipped shape to what Node already keeps. The leaf and parent answers are adjusted so that a node
 * whose children have not been loaded yet reads as a leaf, while setParent can still mark it as
 * expandable.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.text.TextUtils;

import java.util.List;

public class ADBean extends Node {
    private String center;
    private String code;
    private String shape;
    private String zipShape;
    private boolean isLoadChildren = false;
    private boolean isParent = false;

    public ADBean(long id, long parentId, String code, String name, int level) {
        super(id, parentId, name, level);
        // A null or empty name falls back to the code, so the label shows the code instead of a
        // blank.
        if (TextUtils.isEmpty(name)) {
            setName(code);
        }
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean isLeaf() {
        // Until children are loaded, report a leaf whatever Node says. Once setChildren has
        // received a non-null list, defer to Node.
        if (!this.isLoadChildren) {
            return true;
        }
        return super.isLeaf();
    }

    public void setParent(boolean parent) {
        this.isParent = parent;
    }

    @Override
    public void setChildren(List<Node> children) {
        super.setChildren(children);
        // A null list leaves the loaded flag as it was, so clearing children does not mark the
        // node as loaded.
        if (children != null) {
            setLoadChildren(true);
        }
    }

    @Override
    public boolean isParent() {
        // True if Node reports children or setParent(true) was called, so an unloaded node can
        // still show as expandable.
        return super.isParent() || this.isParent;
    }

    public boolean isLoadChildren() {
        return this.isLoadChildren;
    }

    public void setLoadChildren(boolean loadChildren) {
        this.isLoadChildren = loadChildren;
    }

    public String getCenter() {
        return this.center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getZipShape() {
        return this.zipShape;
    }

    public void setZipShape(String zipShape) {
        this.zipShape = zipShape;
    }

    public String getShape() {
        return this.shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getCodeName() {
        // E.g. code 110000 with name X gives "110000-X"; a null code gives "null-X".
        return this.code + "-" + getName();
    }
}
