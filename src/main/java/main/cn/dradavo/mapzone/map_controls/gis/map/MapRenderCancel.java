/*
 * Cancellation token for one render; the render counts as cancelled once the shared counter moves
 * past the serial id the token was created with.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

public class MapRenderCancel  implements ICancel{
    private AtomicInteger atomIntger;
    private int renderSerialId;

    public MapRenderCancel(int renderSerialId, AtomicInteger atomIntger) {
        super();
        this.renderSerialId = renderSerialId;
        this.atomIntger = atomIntger;
    }

    /// <summary>
    /// 查询绘图操作是否已经请求取消
    /// </summary>
    public boolean isCanceled() {
        // For a token made with id 5, this is false while the counter reads 5 and true from 6
        // onward.
        return renderSerialId < atomIntger.get();
    }

    public int getRenderSerialId() {
        return renderSerialId;
    }

    public int getLastRenderId() {
        return atomIntger.get();
    }
}
