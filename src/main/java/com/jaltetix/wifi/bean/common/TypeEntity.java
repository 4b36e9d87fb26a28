/*
 * Describes one selectable type, identified by its numeric typeId, with a display name, a
 * selection flag, a position and an optional extra attribute.
 */
package com.jaltetix.wifi.bean.common;

import java.io.Serializable;

public class TypeEntity implements Serializable {

    /**
     * Fixed, so that serialized instances stay readable after class changes that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = -7564540053975557678L;

    private int typeId;
    private String typeName;
    private boolean isSelected = false;
    private int index = 0;
    private String attr = null;

    /**
     * Only typeId decides equality. Two entries with the same id but a different name, selection
     * or index are equal, so a list lookup by equals finds either one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof TypeEntity) {
            TypeEntity other = (TypeEntity) obj;
            return this.typeId == other.getTypeId();
        }
        return false;
    }

    /**
     * Returns typeId itself, which matches equals.
     */
    @Override
    public int hashCode() {
        return typeId;
    }

    public String getAttr() {
        return attr;
    }

    public int getIndex() {
        return index;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        return "TypeEntity{" + "typeId='" + typeId + '\'' + ", typeName='" + typeName + '\'' + ", isSelected=" + isSelected + ", index=" + index + ", attr='" + attr + '\'' + '}';
    }

}
