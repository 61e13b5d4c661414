/*
 * Cancellation token that reports cancelled once the shared counter exceeds the serial id it was
 * built with; for example, id 3 is cancelled when the counter reaches 4.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

public class MapRequestCancel  implements ICancel{
    private int requestSerialId;
    private AtomicInteger atomIntger;
    public MapRequestCancel(int serialId, AtomicInteger atomIntger)
    {
        this.requestSerialId = serialId;
        this.atomIntger = atomIntger;
    }

    @Override
    public boolean isCanceled() {
        return  requestSerialId < atomIntger.get();
    }
}
