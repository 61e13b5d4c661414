/*
 * Groups the changed rows of one named table; the list starts empty.
 */
package com.tornelor;

import java.util.ArrayList;
import java.util.List;

public class DiffTable {
    public String tableName;
    public List<DiffRow> diffRowDatas = new ArrayList<>();
}
