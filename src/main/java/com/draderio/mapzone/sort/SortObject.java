/*
 * Serializable sort criterion made of a field name, a display alias, a numeric flag and a
 * direction, which starts ascending. setNames replaces the name and alias together, and toggle
 * flips the direction between the two order constants.
 */
package com.draderio.mapzone.sort;

import java.io.Serializable;

public class SortObject implements Serializable {


    /**
     * Placeholder name that isEmpty treats the same as a null or empty name.
     */
    public static final String EMPTY_NAME="空";

    /**
     * A fixed version id lets instances passed as intent extras deserialize back into this class.
     */
    private static final long serialVersionUID = 4698959264211798655L;
    public static final int ORDER_BY_ASC = 0;
    public static final int ORDER_BY_DESC = 1;

    private String name;
    private String aliasName;
    private boolean isNumber = false;
    private int orderByType = ORDER_BY_ASC;

    public SortObject(String aName, String aAliasName) {
        this.name = aName;
        this.aliasName = aAliasName;
    }

    public void setNames(String aName, String aAliasName) {
        this.name = aName;
        this.aliasName = aAliasName;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public boolean isNumber() {
        return isNumber;
    }

    public void setNumber(boolean isNumber) {
        this.isNumber = isNumber;
    }

    public boolean isASC() {
        return orderByType == ORDER_BY_ASC;
    }

    public boolean isDESC() {
        return orderByType == ORDER_BY_DESC;
    }

    public boolean isEmpty(){
        // Empty covers a null name, "" and the placeholder name.
        return name==null || name.length()<1 || EMPTY_NAME.equals(name);
    }

    @Override
    public String toString() {
        // Falls back to the name when the alias is null or empty, so it returns null only when
        // both are missing.
        if(aliasName==null||aliasName.length()<1){
            return name;
        }else{
            return aliasName;
        }
    }
    public void toggle(){
        orderByType=orderByType==ORDER_BY_ASC?ORDER_BY_DESC:ORDER_BY_ASC;
    }
}
