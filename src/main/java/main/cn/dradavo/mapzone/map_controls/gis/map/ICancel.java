package main.cn.dradavo.mapzone.map_controls.gis.map;

/**
 * Polled during drawing so work can stop early once it has been superseded.
 */
public interface ICancel {
    /**
     * Query if a drawing operations was attempted to request cancel
     */
    boolean isCanceled();
}
