package main.cn.dradavo.mapzone.map_controls.gis.renderer;

import java.util.List;

/**
 * 要素渲染的总类
 *
 */
public abstract class FeatureRenderer {


    /**
     * 获得所有分支表达式的所包含的字段
     *
     * @return
     */
    public abstract List<String> getAllValueTags();

}
