package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Work queue of the tile walkers: the newest job is taken first, so bounds that split are walked
 * depth first and the queue stays short.
 */
public class CustomBlockingQueue extends LinkedBlockingDeque<Runnable> {

    @Override
    public boolean offer(Runnable runnable) {
        return super.offerFirst(runnable);
    }
}
