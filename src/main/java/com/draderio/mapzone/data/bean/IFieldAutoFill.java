/*
 * Contract for an auto-fill field setting with a type name, emptiness check and JSON form.
 */
package com.draderio.mapzone.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public interface IFieldAutoFill {

    public String getTypeName();

    public boolean isEmpty();

    public JSONObject toJsonObject() throws JSONException;

}
