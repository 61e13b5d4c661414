/*
 * Contract for running a named action: doAction takes an action id plus a Param carrier and
 * returns a Param.
 */
package com.draderio.mapzone.widget.listview;

public interface ActionListen {
    Param doAction(String actionId, Param param);
    public static class Param{
        public String str;
        public Object obj;
        public int what;
        public boolean bel;
        public Param(){};
        public Param(String str){this.str = str;}
    }
}
