package main.java.com.mz_map_adjunct;

import java.util.ArrayList;

/**
 * IAdjunctListen
 */
public interface IAdjunctListen {
    /**
     * onAddAdjunctListen
     *
     * @param addAdjunctBean newAdjunctBean
     */
    void onAddAdjunctListen(AdjunctBean addAdjunctBean);

    /**
     * onAddAdjunctsListen
     * @param adjunctBeans 增加所有的附件
     */
    void onAddAdjunctsListen(ArrayList<AdjunctBean> adjunctBeans);

    /**
     * onDeleteAdjuncts
     */
    void onDeleteAdjuncts();
}
