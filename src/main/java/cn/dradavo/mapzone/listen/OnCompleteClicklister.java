/*
 * Callbacks for a completion click, carrying table, composite key, component name and field map,
 * and for resetting one field by name.
 */
package cn.dradavo.mapzone.listen;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnCompleteClicklister {

    void OnCompleteClick(String currentTable, ArrayList<String> intCompositeKey ,String componentName, HashMap<String,String> fieldInfos);
    void OnResetClick(String fieldName);
}
