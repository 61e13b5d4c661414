/*
 * Base for toolbox option sets. A subclass fills the list in init(), and doOption acts on an
 * option chosen by name.
 */
package cn.dradavo.mapzone.config;

import android.content.Context;
import android.view.View;

import cn.dradavo.mapzone.wiget.ToolBoxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用方法：新增一个继承ExtraOptions的类，在init()中添加选项，
 * 在doOption()中实现相应的功能
 * */
public abstract class ExtraOptions {
    protected List<ToolBoxBean> extraOptions;

    /**
     * init() runs before subclass field initializers, so it can't rely on subclass fields.
     */
    public ExtraOptions() {
        extraOptions = new ArrayList<>();
        init();
    }

    public void addExtraOption(ToolBoxBean extraOption) {
        extraOptions.add(extraOption);
    }

    public void addExtraOptions(List<ToolBoxBean> extraOptions) {
        this.extraOptions.addAll(extraOptions);
    }

    public void removeExtraOption(ToolBoxBean extraOption) {
        extraOptions.remove(extraOption);
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<ToolBoxBean> getExtraOptions() {
        return extraOptions;
    }

    public abstract void init();


    /**
     * 设置extraOptions之后，实现相应的功能
     *
     * @param context
     * @param optionName 选项名,跟init()中添加的保持一致
     * @param view       当前view
     * */
    public abstract void doOption(Context context, String optionName, View view);
}
