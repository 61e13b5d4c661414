package main.java.com.mz_map_adjunct;

/**
 * 统计类型
 */
public interface ConvergeType {
    /**
     *  "COUNT"
     */
    String COUNT = "COUNT";
    /**
     * "SUM"
     */
    String SUM = "SUM";
    /**
     * "MIN"
     */
    String MIN = "MIN";
    /**
     * "MAX"
     */
    String MAX = "MAX";
    /**
     * "AVG"
     */
    String AVG = "AVG";
}
