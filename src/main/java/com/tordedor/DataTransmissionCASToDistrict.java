/*
 * Drives a district-picking dialog that builds a tree of districts lazily through MzCASRequest
 * calls, then starts a zdb download for the chosen district; it also starts uploads that carry
 * attachment credentials. The tree starts with the logged-in user's district. Each node click
 * either requests that node's children through loadDistrict or toggles a node whose children are
 * already loaded. Network callbacks (onActionResponse, onFailure) append the children or report
 * the error, then post a message to handler, which rebuilds or refreshes the adapter and closes
 * the progress dialog. Subclasses supply the table conditions and the zdb file name, and can run
 * their own step in place of the default download once a district is chosen.
 */
package com.tordedor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.draderio.mapzone.utils.treeadapter.TreeListViewAdapter;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.AttachmentBean;
import com.tornelor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataTransmissionCASToDistrict extends IGetChildListListen {
    private int appType = 0;
    /**
     * Built in the constructor around the caller's UploadAndDownMessage; every upload and download
     * started by this class is handed to it.
     */
    private UploadAndDown uploadAndDown;

    public UploadAndDown getUploadAndDown() {
        return uploadAndDown;
    }

    private String projectid;
    private String zqURL;
    /**
     * Sends the child-district requests built in loadDistrict.
     */
    private MzNet net = new MzNet();
    /**
     * Progress indicator created in downloadData(boolean). It is shown on each node click and
     * dismissed by refreshDistrict or by a failure message, so it must exist before any click or
     * callback.
     */
    private CustomProgressDialog dialog = null;
    private Context context;
    /**
     * Replaced with a fresh adapter whenever new children arrive; it holds the selection and the
     * selected position that the callbacks read.
     */
    private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
    /**
     * Flat list of every loaded district node; while the picker is open, children are only
     * appended to it.
     */
    private List<TreeAdapterBean> mDatas;

    public List<TreeAdapterBean> getmDatas() {
        return mDatas;
    }

    /**
     * 服务器的IP
     */
    private String ip;

    public String getIp() {
        return ip;
    }

    /**
     * 上传下载的服务端的工程
     */
    private String dataProject;
    private MapzoneConfig mzConfig = MapzoneConfig.getInstance();

    public String getDataProject() {
        return dataProject;
    }

    /**
     * 重量级的数据下载中调用入口
     *
     * @param param   server端需要的参数
     * @param zdbName zdb的文件名称。例如：xxx.zdb
     */
    public void downloadDataToCode(Map<String, Object> param, String zdbName) {

        getZdbName(zdbName);

        mzConfig.getLastMzmapPath();
        // Skips the district dialog: the caller's parameters and file name go straight to the
        // download.
        uploadAndDown.RequestBlockActivity(zdbName, ip, dataProject, param, context);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so the
     * UI work runs there. Message 1 (from onFailure) closes the progress dialog and shows the
     * error text; message 2 (from addItems) redraws the tree.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    dialog.dismiss();
                    Toast.makeText(context, "获取政区失败 " + bundle.getString("EXCEPTION_MSG"), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    refreshDistrict();
                    break;
                default:
                    break;
            }
        }
    };
    private ListView treeListview;

    /**
     * oldCount is the list size when a node is clicked, and newCount is the size after children
     * are added. refreshDistrict compares the two to choose between rebuilding the adapter and
     * toggling the node.
     */
    private int oldCount;
    private int newCount;

    /**
     * District picker; its positive button is enabled only while the selected node passes
     * isAllowDownload.
     */
    private AlertDialog alertDialog;

    /**
     * 上传下载数据第一步初始化
     *
     * @param uploadAndDown 上传下载对应的处理数据
     * @param activity      显示Zdb界面的对应activity
     * @param projectID     上传下载对应zdb的项目ID
     * @param zqURL         登录URL
     * @param serverIP      服务器的Ip
     * @param dataProject   服务端对应的工程
     */
    public DataTransmissionCASToDistrict(UploadAndDownMessage uploadAndDown, Context activity, String projectID,
                                         String zqURL, String serverIP, String dataProject) {
        // Wraps the callback in an UploadAndDown bound to the configured root path.
        this.uploadAndDown = new UploadAndDown(uploadAndDown, MapzoneConfig.getInstance().getMZRootPath());
        this.context = activity;
        this.projectid = projectID;
        this.zqURL = zqURL;
        this.ip = serverIP;
        this.dataProject = dataProject;
    }

    /**
     * 重量级的数据下载逻辑入口（弹出界面）
     *
     * @param isDelOldZdb 是否删除原有zdb文件
     */
    public void downloadData(boolean isDelOldZdb) {
        dialog = new CustomProgressDialog(context);
        // Each call starts a new tree holding only the root district, so earlier expansion state
        // is dropped.
        mDatas = new ArrayList<>();
        mDatas = initDistrictDatas(mDatas);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.tree_list, null);
        treeListview = (ListView) view.findViewById(R.id.tree_listview);
        try {
            // 设置节点点击时，可以展开以及关闭；并将ItemClickListener返回
            mAdapter = new SimpleTreeAdapter<>(treeListview, context, mDatas,
                    0);//DEFAULT_LEVEL
            treeListview.setAdapter(mAdapter);
            mAdapter.setOnTreeNodeClickListener(itemListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The positive button gets a null listener here and its real listener after show().
        // getButton returns the button only once the dialog is shown, and a listener set this way
        // does not dismiss the dialog, so a rejected click leaves the picker open.
        alertDialog = new AlertDialog.Builder(context).setView(view)
                .setTitle("政区选择")
                .setPositiveButton("开始下载", null)
                .create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No node selected yet: show a one-button notice instead of downloading.
                        if (getSelectBean() == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setCancelable(true).setMessage("请先选择政区再进行下载")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        } else {
                            TreeAdapterBean selectBean = getSelectBean();
                            // Subclasses can veto the download here; the base hook always returns
                            // true.
                            if (beforeDownload(v.getContext(), selectBean)) {
                                // 选择地区后进行下载
                                downloadData(selectBean);
                            }
                        }
                    }
                });
        // Stays disabled until a node click selects an allowed district.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * 获取选中节点
     *
     * @return
     */
    public TreeAdapterBean getSelectBean() {
        // Reads the current adapter, which refreshDistrict replaces and re-seeds with the previous
        // selection.
        return mAdapter.getSelectBean();
    }

    /**
     * 子类可以重写这个方法进行二次判断
     *
     * @return true:可以根据选择的数据进行下载并且允许调用downloadData(bean) 方法
     */
    public boolean beforeDownload(Context context, TreeAdapterBean selectBean) {
        return true;
    }

    /**
     * 选择地区后进行下载
     *
     * @param selectBean 选中的政区节点
     */
    public void downloadData(TreeAdapterBean selectBean) {
        Map<String, Object> param = initDownloadParam(selectBean);
        // The file name is derived from the node's description, not from its code.
        String zdbName = getZdbName(selectBean.getDesc());

        // A true result means the subclass has taken over, and the picker stays open unless the
        // subclass closes it. False dismisses the picker and starts the default download.
        boolean flag = districtAfter(alertDialog, this, param, zdbName, context);

        if (!flag) {
            alertDialog.dismiss();
            // 下载参数组装完成，开始下载数据
            uploadAndDown.RequestBlockActivity(zdbName, ip, dataProject, param, context);
        }
    }

    @NonNull
    public Map<String, Object> initDownloadParam(TreeAdapterBean selectBean) {
        // The node name carries the district code. For example, a node named 110000 yields the
        // subclass conditions plus code=110000, and that put overrides any code entry the subclass
        // added.
        String code = selectBean.getName();
        Map<String, Object> param = getTablecondition(code);
        param.put("code", code);
        return param;
    }

    /**
     * 数据上传
     *
     * @param zdbPath 完善后的zdb的路径文件名
     * @param tables  需要进行的属性项目
     */
    public void uploadData(String zdbPath, String tables) {
        String userName = "";
        String token = "";
        // Without a CAS login, the attachment upload is sent with an empty user and token.
        if (!LoginCAS.getInstance().isLogin()) {
            userName = "";
            token = "";
        } else {
            userName = LoginCAS.getInstance().getLoginInfo().getUser();
            token = LoginCAS.getInstance().getLoginInfo().getToken();
        }

        // 上传图斑附件的Bean
        AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig.getInstance().getMZAttachmentPath(), zqURL + "uploadAdjunct.do", projectid, userName,
                token);
        attachmentBean.setToCAS(1);
        // Attachment files come from the configured attachment folder and go to zqURL plus
        // uploadAdjunct.do, tagged with the project id and the login.
        uploadAndDown.upLoadBlockActivity(zdbPath, ip, dataProject, context, tables, attachmentBean);

    }

    /**
     * 根据选中政区进行判断，如果选中的数据不可用的话，返回false
     *
     * @param selectBean
     * @return true: 可以进行下一步数据下载
     */
    public boolean isAllowDownload(TreeAdapterBean selectBean) {
        String code = selectBean.getName();
        // These six codes are rejected outright; any other code, including the root's, enables the
        // download button.
        if (code.equals("200000") || code.equals("200001") || code.equals("200002") || code.equals("200003") || code.equals("200004") || code.equals("200005")) {
            return false;
        }
        return true;
    }

    /**
     * 根据父节点查询孩子节点
     *
     * @param node
     */
    public void loadDistrict(TreeAdapterBean node) {
        // 请求政区信息的网络请求操作
        MzCASRequest.Builder builder = new MzCASRequest.Builder();
        // Asks the queryZqChildren.do endpoint for the children of the node's code and passes the
        // current token. Because this object is the listener, the result arrives in
        // onActionResponse or onFailure.
        builder.service(zqURL + "queryZqChildren.do").actionVersion(1001).projectParamVersion(1001)
                .projectId(projectid)
                .addActionData("zqCode", node.getName())
                .addActionData("token", LoginCAS.getInstance().getLoginInfo().getToken()).listener(this);
        MzCASRequest request = builder.build();
        request.setVersion("1001");
        net.call(request);
    }

    /**
     * 初始化顶层节点
     *
     * @param mDatas
     * @return
     */
    public List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> mDatas) {
        // Root node: id 0, parent 0, level 0, with the login's district code as its name and the
        // district text as its description. Children fetched later take id 0 as their parent.
        mDatas.add(new TreeAdapterBean(0l, 0l, LoginCAS.getInstance().getLoginInfo().getZqcode(), LoginCAS
                .getInstance().getLoginInfo().getZqInfo(), 0));
        return mDatas;
    }

    /**
     * 刷新政区列表
     */
    private void refreshDistrict() {
        // Position and selection are read before the adapter may be replaced, so they can be
        // restored on the new one.
        int position = mAdapter.getSelectPosition();
        TreeAdapterBean selectBean = getSelectBean();
        // 需要重新添加内容
        if (oldCount != newCount) {
            // New nodes arrived: rebuild the adapter over the grown list, passing the selected
            // level plus one. Then restore the selection, the scroll position and the click
            // listener, since the new adapter starts without them.
            try {
                mAdapter = new SimpleTreeAdapter<>(treeListview, context, mDatas,
                        selectBean.getLevel() + 1);
                mAdapter.setSelectBean(selectBean);
                treeListview.setAdapter(mAdapter);
                treeListview.setSelection(position);
                mAdapter.setOnTreeNodeClickListener(itemListener);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {  // 仅展开或收起当前节点
            // Nothing was added, either because the node was already loaded or because the service
            // returned no children. For example, oldCount 5 with no children gives newCount 5, so
            // the selected row is simply flipped.
            mAdapter.setSelectBean(selectBean);
            mAdapter.expandOrCollapse(mAdapter.getSelectPosition());
            mAdapter.notifyDataSetChanged();
        }
        // Runs on both paths and ends the progress indicator shown by the click.
        dialog.dismiss();


    }

    /**
     * 政区点击的触发事件
     */
    private TreeListViewAdapter.OnTreeNodeClickListener itemListener = new TreeListViewAdapter
            .OnTreeNodeClickListener() {
        @Override
        public void onClick(Node node, int position) {
            dialog.show();
            oldCount = mDatas.size();
            mAdapter.setSelectPosition(position);
            // Matches the clicked adapter node to its bean by id; only the first match is used.
            for (TreeAdapterBean troolNode : mDatas) {
                if (node.getId() == troolNode.get_id()) {
                    // Stores the opposite of the node's current expanded state.
                    troolNode.setExpandTree(!node.isExpand());
                    if (!troolNode.isGetChild()) {// 如果尚未获取过当前节点的孩子，则请求网络，否则直接刷新
                        mAdapter.setSelectBean(troolNode);
                        loadDistrict(troolNode);// 获取该节点下孩子节点
                    } else {
                        mAdapter.setSelectBean(troolNode);
                        refreshDistrict();
                    }
                    break;
                }
            }
            // Checked again after every click, so the button follows the latest selection.
            TreeAdapterBean selectBean = getSelectBean();
            if (isAllowDownload(selectBean)) {
                // 可以进行下载
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            } else {
                // 不可以进行下载
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        }
    };

    @Override
    public void onFailure(String s) {
        // Sent as message 1 so the toast and the dismissal run on the handler's thread.
        Bundle bundle = new Bundle();
        bundle.putString("EXCEPTION_MSG", s);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onGetChildList(List<TreeAdapterBean> childList) {
        // Children supplied already built take the same path as parsed ones.
        addItems(childList);
    }

    @Override
    public void onActionResponse(String s) throws IOException {
        List<TreeAdapterBean> childList = new ArrayList<>();
        try {
            // The payload is the text after the first '~', up to the next '~' if there is one. Its
            // children array holds objects with code and name fields.
            JSONObject object = new JSONObject(s.split("~")[1]);
            JSONArray array = object.getJSONArray("children");
            // 先获得父亲的id
            long parentId = getSelectBean().get_id();
            // Children sit one level below the selected node.
            int level = getSelectBean().getLevel() + 1;
            // Ids start past the current list size. With a list of 1 and three children, the new
            // ids are 2, 3 and 4; because the list only grows, later batches start higher.
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                // 遍历孩子中的数据 int id, long parentId, String name, String desc
                childList.add(new TreeAdapterBean(mDatas.size() + 1 + i, parentId, object.getString("code"), object
                        .getString("name"), level));
            }
        } catch (JSONException e) {
            // Malformed JSON is reported like a network failure and nothing is added, so the
            // selected node is not marked as loaded.
            e.printStackTrace();
            onFailure(e.getMessage());
            return;
        }
        addItems(childList);
    }

    /**
     * 添加子节点
     */
    private void addItems(List<TreeAdapterBean> childList) {
        mDatas.addAll(childList);
        // Taken after the append so that refreshDistrict can compare it with the size recorded at
        // the click.
        newCount = mDatas.size();
        // Marks the node as loaded, so its next click toggles it without a request.
        getSelectBean().setGetChild(true);
        // 展开操作
        Message msg = new Message();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * 根据政区code获取该政区对应的表格判断条件
     *
     * @param code
     * @return 表格判断条件
     */
    public abstract Map<String, Object> getTablecondition(String code);

    /**
     * 获取写入的zdb名称
     *
     * @return 写入的zdb名称 eg dataDownload.zdb
     */
    public abstract String getZdbName(String code);

    /**
     * 政区选择完成后的操作
     *
     * @return 返回true 将不执行downloadData 逻辑 否则执行逻辑
     */
    public abstract boolean districtAfter(AlertDialog alertDialog, DataTransmissionCASToDistrict dataTransmissionCASToDistrict,
                                          Map<String, Object> param, String zdbName, Context context);

    public void setDataProject(String dataProject) {
        this.dataProject = dataProject;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
