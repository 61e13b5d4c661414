package cn.dradavo.mapzone.query.field;

import android.text.TextUtils;

/**
 * A saved query history entry, serialized as aliasName～aliasFilter！tableName～fitler using the
 * full-width separators below. An entry without the ！ part, such as a fuzzy history entry, is
 * written without it, and without ～ when its aliasFilter is empty.
 */
public class HistoryBean {
    public static final String SPLIT_CHAR_NAME_ALIAS = "！";
    public static final String SPLIT_CHAR_TABLE_FIELD = "～";
    public String aliasName;
    public String aliasFilter;
    public String tableName;
    public String fitler;

    /**
     * Empty input leaves every field null. Input without the ！ part sets only the alias fields and
     * leaves tableName and fitler null.
     */
    public HistoryBean(String strBean) {
        if (!TextUtils.isEmpty(strBean)) {
            // split treats its argument as a regex. These separators have no regex meaning, so
            // they match literally.
            String[] params = strBean.split(SPLIT_CHAR_NAME_ALIAS);
            String[] temp = params[0].split(SPLIT_CHAR_TABLE_FIELD);
            aliasName = temp[0];
            if (temp.length >= 2) {
                aliasFilter = temp[1];
            } else {
                aliasFilter = "";
            }
            if (params.length >= 2) {
                temp = params[1].split(SPLIT_CHAR_TABLE_FIELD);
                tableName = temp[0];
                if (temp.length >= 2) {
                    fitler = temp[1];
                } else {
                    fitler = "";
                }
            }
        }
    }

    public String toString() {
        return aliasName + ":" + aliasFilter;
    }

    public String toHistoryStr() {
        if (aliasName == null) {
            return "";
        }
        if (tableName == null) {
            return TextUtils.isEmpty(aliasFilter) ? aliasName : aliasName + SPLIT_CHAR_TABLE_FIELD + aliasFilter;
        }
        return aliasName + SPLIT_CHAR_TABLE_FIELD + aliasFilter + SPLIT_CHAR_NAME_ALIAS
                + tableName + SPLIT_CHAR_TABLE_FIELD + fitler;
    }
}
