/*
 * Callback that receives one text message per OnMessage call.
 */
package com.tornelor;

public interface IDataServiceEventHandler {
    void OnMessage(String msgInfo);
}
