/*
 * Carries a change to a region filter: an event code saying a child was added (1) or removed (2),
 * and the region bean it concerns.
 */
package cn.dradavo.mapzone.zq;

import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;

/**
 * 地域属性 选择政区事件
 */
public class ZQFilterEvent {
    // 添加子级
    public static final int CODE_ADD_CHILD = 1;
    // 移除子级
    public static final int CODE_REMOVE_CHILD = 2;

    /**
     * Meant to hold CODE_ADD_CHILD or CODE_REMOVE_CHILD, though any int is accepted.
     */
    private int eventCode;

    public int getEventCode() {
        return eventCode;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    private ADBean adBean;

    public ZQFilterEvent(int eventCode, ADBean adBean) {
        this.eventCode = eventCode;
        this.adBean = adBean;
    }

    public ADBean getAdBean() {
        return adBean;
    }

    public void setAdBean(ADBean adBean) {
        this.adBean = adBean;
    }
}
