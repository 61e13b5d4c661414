/*
 * Three shared string constants naming table columns for dictionary data.
 */
package com.draderio.mapzone.data.dictionary;

public
interface DictConsts {
  String JB_FIELD = "I_JB";
  String DOMAINNAME_FIELD = "C_DOMAINNAME";
  String PARENTID_FIELD = "I_PARID";

}
