/*
 * Single-method callback raised for a UniValueCell whose value breaks a UniValueRule; the
 * implementer receives both the cell and the rule that failed.
 */
package com.draderio.mapzone.uniform.view;

import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.rule.UniValueRule;

public interface IUniValueRuleCheckListener {

    /**
     * 当数值错误时的事件；
     * 返回值，依然判断错误后，不报错显示；
     *
     * @return 依然判断错误，不显示
     */
    boolean onValueInvalidate(UniValueCell uniValueCell, UniValueRule uniValueRule);
}
