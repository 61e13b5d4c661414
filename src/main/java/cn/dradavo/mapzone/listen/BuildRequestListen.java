/*
 * Callback that returns a list of OtherBuildRequestBean entries through whereString.
 */
package cn.dradavo.mapzone.listen;

import cn.dradavo.mapzone.bean.OtherBuildRequestBean;

import java.util.List;

public interface BuildRequestListen {
    List<OtherBuildRequestBean> whereString();
}
