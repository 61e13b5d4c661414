package com.draderio.mapzone.checkrule;

import android.app.Activity;

import java.util.List;

/**
 * Callbacks for rules that failed checking. Each open method returns true to take over the
 * handling and false to let the caller go on.
 */
public interface ICheckRuleListen {
    /**
     * 当存在检查没有通过的
     *
     * @param activity    context
     * @param checkRule   检查规则
     * @param strTableName 表名称
     * @param dataIds     检查没有通过的数据标识
     * @return false不拦截，true拦截
     */
    boolean openCheckRuleErrorData(Activity activity, UniCheckRule checkRule, String strTableName, List<String> dataIds);

    /**
     * 当存在检查没有通过的
     *
     * @param checkRule        检查错误的规则
     * @param strCheckRuleName 检查错误的规则名称
     * @param strTableName     检查的表名称
     * @return false不拦截，true拦截
     */
    @Deprecated
    boolean openCheckRuleErrorData(UniCheckRule checkRule, String strCheckRuleName, String strTableName);

    /**
     * 获取默认的错误结果窗体
     */
    Class<?> getDefaultErrorActivity();
}
