package main.java.com.mz_map_adjunct;

import java.util.ArrayList;

public interface IAdjunctOperateListener {
    /**
     * onSearchFinish 查询结束
     * @param adjunctBeans 附件的实例
     */
    void onSearchFinish(ArrayList<AdjunctBean> adjunctBeans,Object obj);

    /**
     * onAddFinish 操作附件结束
     * @param type 结果类型
     */
    void onAddFinish(int type);
}
