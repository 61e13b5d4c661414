package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * A row of the selected-features list: the feature's name and whether it is ticked.
 */
public class SelectedFeatureBean {
    private final String name;
    private final boolean choosen;

    public SelectedFeatureBean(String name, boolean choosen) {
        this.name = name;
        this.choosen = choosen;
    }

    public String getName() {
        return name;
    }

    public boolean isChoosen() {
        return choosen;
    }
}
