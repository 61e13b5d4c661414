/*
 * Shows the administrative-division tree and loads a node's children the first time it is clicked.
 * The constructor sets the start display level and the download level from the configured data
 * version, then registers a click listener that routes to onClickItem. Version 1 fetches through
 * ZQHelper inside a CommonTask with a progress message, and version 2 asks ZQDataProvider with a
 * callback. Both paths end in setChildren, which attaches the children, expands the node and
 * refreshes the tree, while errors appear in a dialog.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.zq.ZQDataProvider;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.calvira.dradavo.config.AppSettingsConfig;
import com.tordedor.IGetChildListListen;

import java.util.ArrayList;
import java.util.List;

public class ZQListAdapter extends PoliticalDivisionAdapter {
    public ZQListAdapter(Context context) {
        super(context);
        // Versions other than 1 and 2 keep the base adapter's levels.
        int version = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
        if (version == 1) {
            setStartShowLevel(2);
            setDownloadLevel(5);
        } else if (version == 2) {
            setStartShowLevel(ZQDataProvider.START_SHOW_LEVEL);
            setDownloadLevel(ZQDataProvider.ALLOWED_DOWNLOAD_LEVEL);
        }
        setTreeListListen(treeListListen);
    }

    /**
     * Every clicked node is cast to ADBean, so the tree must hold only ADBean nodes.
     */
    private TreeListAdapter.ITreeListListen treeListListen = new TreeListAdapter.ITreeListListen() {
        @Override
        public boolean onItemClick(int position, Node node) {
            ADBean bean = (ADBean) node;
            onClickItem(bean);
            return false;
        }
    };

    /**
     * A fetch runs only for nodes whose children are not loaded yet. Loaded leaves show a toast,
     * and loaded non-leaf nodes do nothing here.
     */
    protected void onClickItem(ADBean bean) {
        if (!bean.isLoadChildren()) {
            //未下载政区数据
            int version = AppSettingsConfig.getInstance().getOffline_get_district_data_version();
            if (version == 1) {
                loadData(bean);
            } else if (version == 2) {
                loadData2(bean);
            }
        } else if (bean.isLeaf()) {
            Toast.makeText(context, "当前项已是最小级别", Toast.LENGTH_LONG).show();
        }

    }

    private ADBean selectBean;

    public void setSelectBean(ADBean selectBean) {
        this.selectBean = selectBean;
    }

    public ADBean getSelectBean() {
        return selectBean;
    }

    /**
     * doingOperate runs ZQHelper's blocking request, and resultOperate receives its Result. On
     * success the ADBean list is copied into a Node list before it is attached, and a failure with
     * empty text falls back to a generic message.
     */
    private void loadData(final ADBean bean) {
        CommonTask task = new CommonTask(context, "获取政区中……", new CommonTaskListener() {

            @Override
            public Object doingOperate() {
                return ZQHelper.getInstance().getChildData(bean);
            }

            @Override
            public boolean resultOperate(Context activity, Object obj) {
                Result<ArrayList<ADBean>> result = (Result<ArrayList<ADBean>>) obj;
                if (result.getCode() == -1) {
                    String errorInfo = result.getErrorInfo();
                    if (TextUtils.isEmpty(errorInfo)) {
                        errorInfo = "获取政区失败";
                    }
                    showError(errorInfo);
                } else {
                    ArrayList<ADBean> list = result.getResult();
                    ArrayList<Node> children = new ArrayList<>(list.size());
                    children.addAll(list);
                    setChildren(bean, children);
                }
                return false;
            }

            @Override
            public void resultCancel(Context activity) {
            }
        });
        task.execute();
    }

    /**
     * Each TreeAdapterBean child is converted to an ADBean. An empty list still goes to
     * setChildren after the toast.
     */
    private void loadData2(final ADBean bean) {
        IGetChildListListen listen = new IGetChildListListen() {

            @Override
            public void onGetChildList(List<TreeAdapterBean> childList) {
                List<Node> children = new ArrayList<>();
                for (TreeAdapterBean treeBean : childList) {
                    ADBean adBean = treeBeanToADBean(treeBean);
                    children.add(adBean);
                }
                if (children.isEmpty()) {
                    Toast.makeText(context, "当前项没有子级政区", Toast.LENGTH_LONG).show();
                }
                setChildren(bean, children);
            }

            // The tree bean's name fills the code slot, and its description fills the name slot.
            private ADBean treeBeanToADBean(TreeAdapterBean treeBean) {
                // TODO：地址名称有区别
                ADBean adBean = new ADBean(treeBean.get_id(),
                        treeBean.getpId(),
                        treeBean.getName(),
                        treeBean.getDesc(),
                        treeBean.getLevel());
                return adBean;
            }

            @Override
            public void onFailure(String message) {
                showError(message);
            }

        };
        ZQDataProvider.getInstance().getNodeChildren(context, bean.getCode(), bean.getName(), listen);
    }

    /**
     * A root takes the first child's level minus one; for example, a first child at level 3 sets
     * the root to 2, so a login-bound root created at level 0 lines up with its children. An empty
     * or null list leaves the node collapsed, and the tree is refreshed either way.
     */
    private void setChildren(ADBean bean, List<Node> children) {
        bean.setChildren(children);
        if (children != null && children.size() > 0) {
            bean.setExpand(true);
            if (bean.isRoot() && children != null && children.size() > 0) {
                //该节点允许加载多级，因该级别修改成第一个子级的级别。
                bean.setLevel(children.get(0).getLevel() - 1);
            }
        }
        refreshNode();
    }

    // 提示内容中存在\n
    private void showError(String msg) {
        // Path-prefixed errors from ZQHelper are among these multi-line messages, so they are
        // shown in a custom dialog rather than a toast.
        AlertDialogs.getInstance().showCustomViewDialog(context, msg);
    }
}
