package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;

/**
 * Must stay Serializable because AbstractAdjunct, itself Serializable, holds one.
 */
public class StandardInfo implements Serializable {

    /** 图集标识*/
     public String bmapzone;
    /** 图集编码*/
     public  short bno;
    /** 图集子编码*/
     public short bno2;
    /** 当前图库内是否存在 0:否 1:是*/
     public short bsize;
}
