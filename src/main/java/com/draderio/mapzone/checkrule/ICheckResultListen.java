package com.draderio.mapzone.checkrule;

import java.util.HashMap;
import java.util.List;

/**
 * 数据检查后，结果监听
 *
 */
public interface ICheckResultListen {
    /**
     * 数据检查后的监听
     *
     * @param checkResult   检查后的结果
     */
    boolean afterCheckRule(HashMap<String, List<UniCheckRule>> checkResult);
}
