package cn.dradavo.mapzone.fragment;

import java.io.Serializable;

/**
 * A web tile layer handed to its property page: its name, its map id (the tile source key), its
 * picture and its title.
 */
public class WebTileTypeObject implements Serializable {
    private String name;
    private String mapId;
    private int imageResource;
    private String title;

    public WebTileTypeObject(String name, String mapId, int imageResource, String title) {
        this.name = name;
        this.mapId = mapId;
        this.imageResource = imageResource;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getMapId() {
        return mapId;
    }
}
