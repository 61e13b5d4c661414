/*
 * Base for detail-menu option sets. A subclass fills the shared list in init(), callers read or
 * edit it, and doMenusOption handles the chosen option by name.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.view.View;

import cn.dradavo.mapzone.bean.DetailsMenusBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用方法：新增一个继承DetailsMenuOptions的类，在init()中添加选项，
 * 在doMenusOption()中实现相应的功能
 * */
public abstract class DetailsMenuOptions {
    protected List<DetailsMenusBean> detailsMenusBeanList;

    /**
     * init() runs inside this constructor, before any subclass field initializers, so subclass
     * fields are still unset there.
     */
    public DetailsMenuOptions() {
        detailsMenusBeanList = new ArrayList<>();
        init();
    }

    public void addDetailsMenuOption(DetailsMenusBean extraOption) {
        detailsMenusBeanList.add(extraOption);
    }

    public void addDetailsMenuOption(List<DetailsMenusBean> extraOptions) {
        detailsMenusBeanList.addAll(extraOptions);
    }

    public void removeDetailsMenuOption(DetailsMenusBean extraOption) {
        detailsMenusBeanList.remove(extraOption);
    }

    /**
     * Returns the live list, so callers' changes alter the options.
     */
    public List<DetailsMenusBean> getDetailsMenusBeanList() {
        return detailsMenusBeanList;
    }

    public abstract void init();


    /**
     * 设置选项之后，实现相应的功能
     *
     * @param context
     * @param optionName 选项名,跟init()中添加的保持一致
     * @param view       当前view
     * */
    public abstract void doMenusOption(Context context, String optionName,View view,int mOperationObjectOrder);
}
