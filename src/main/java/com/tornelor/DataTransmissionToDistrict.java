/*
 * Lets the user pick an administrative district from a tree in a dialog and download that
 * district's tables through UploadAndDown, and also uploads project data with or without
 * attachments. downloadData seeds the tree with the logged-in user's district and waits for node
 * clicks. A click either asks the server for the node's children through loadDistrict or redraws
 * children it already has. The network callbacks post messages to the handler, which shows a
 * failure toast or calls refreshDistrict. The click listener, handler and callbacks share mDatas,
 * mAdapter, oldCount, newCount and the progress dialog, so downloadData must run before any click.
 * Subclasses decide which districts may be downloaded, where their zdb lives and which tables to
 * request.
 */
package com.tornelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.Login;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetListener;
import cn.dradavo.mznet.MzRequest;

import com.draderio.mapzone.utils.treeadapter.Node;
import com.draderio.mapzone.utils.treeadapter.SimpleTreeAdapter;
import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;
import com.draderio.mapzone.utils.treeadapter.TreeListViewAdapter;
import com.calvira.dradavo.asynctask.CustomProgressDialog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description
 * 根据链接的服务器上对应工程下的数据，按照政区来进行数据下载。包括数据及附件的上传和下载
 *
 */

public abstract class DataTransmissionToDistrict implements MzNetListener {

    private Context context;
    /**
     * Created in the constructor with the configured root path; it performs every download and
     * upload.
     */
    private UploadAndDown uploadAndDown;

    /**
     * One client reused by every loadDistrict call.
     */
    private MzNet net = new MzNet();
    private String dataURL;
    private String loginURL;
    private String loginService;
    private String projectid;
    private String projcetService;
    private String service_app;
    /**
     * oldCount is the list size just before a click and newCount the size after the last children
     * response; refreshDistrict compares them to choose between rebuilding the adapter and only
     * toggling expansion.
     */
    private int oldCount;
    private int newCount;
    private AlertDialog alertDialog;
    /**
     * Stays null until downloadData runs.
     */
    private CustomProgressDialog dialog = null;

    /**
     * Flat list of every node loaded so far; each bean's name holds the district code and its desc
     * holds the text passed to getZdbPath.
     */
    private List<TreeAdapterBean> mDatas;
    private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
    private ListView treeListview;
    private int appType = 0;

    private MapzoneConfig mzConfig = MapzoneConfig.getInstance();

    /**
     * Shows the progress dialog before any work. refreshDistrict dismisses it, on both the
     * cached path and the fetch path, and a failed fetch dismisses it in the handler.
     */
    private TreeListViewAdapter.OnTreeNodeClickListener itemListener =
            new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    dialog.show();
                    // Records the size before any children are appended, so the later refresh can
                    // tell whether the response grew the list.
                    oldCount = mDatas.size();
                    mAdapter.setSelectPosition(position);

                    for (TreeAdapterBean e : mDatas) {
                        // Finds the bean whose _id equals the clicked node's id.
                        if (node.getId() != e.get_id()) {
                            continue;
                        }
                        // Stores the expansion state the click is about to produce, the opposite
                        // of the node's current one.
                        e.setExpandTree(!node.isExpand());
// 请求节点的孩子数据
                        if (!e.isGetChild()) {
                            mAdapter.setSelectBean(e);
                            // The name is the district code, which loadDistrict pads to six digits
                            // before sending it.
                            loadDistrict(node.getName());
                            // 请求孩子，返回后刷新树
                        } else {
                            mAdapter.setSelectBean(e);
                            // Children were fetched earlier, so no request is made and the tree is
                            // redrawn at once.
                            refreshDistrict();
                        }
                        break;
                    }
                    // 判断所选节点是否允许下载，决定下载按钮是否可用
                    if (isAllowDown(mAdapter.getSelectBean().getName())) {
                        String code = mAdapter.getSelectBean().getName();
                        // Even when isAllowDown accepts it, any of these six codes leaves the
                        // button disabled; for example "200003" disables it and "200006" enables
                        // it.
                        if (code.equals("200000") || code.equals("200001") || code.equals("200002")
                                || code.equals("200003") || code.equals("200004") || code.equals("200005")) {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                        }
                    } else {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                }
            };


    // 创建一个Handler
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from a failed or unparsable request, and message 2 comes once
            // children have been appended.
            switch (msg.what) {
                case 1:// 获取失败
                    Toast.makeText(context, "获取政区失败", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    break;
                case 2: // 获取成功
                    // refreshDistrict also dismisses the progress dialog, so it is not dismissed
                    // again here.
                    refreshDistrict();
                default:
                    break;
            }
        }
    };


    /**
     * @description 构造函数
     */
    public DataTransmissionToDistrict(UploadAndDownMessage param, Context addContext, String aProjectId,
                                      String aURL, String aLoginDir,
                                      String aLoginService,
                                      String aProjectService,
                                      String aService) {

        // The only place the UploadAndDown instance is built; getUploadAndDown returns this same
        // object.
        uploadAndDown = new UploadAndDown(param, MapzoneConfig.getInstance().getMZRootPath());
        context = addContext;
        projectid = aProjectId;
        projcetService = aProjectService;
        dataURL = aURL;
        loginURL = aLoginDir;
        loginService = aLoginService;
        service_app = aService;
    }


    /*
    参数中name是当前选择的政区的编号，返回该政区是否允许下载
    */
    public abstract boolean isAllowDown(String name);

    /*
    传入名称，返回对应的zdb数据的路径
    */
    public abstract String getZdbPath(String name);

    /*
    返回当前选择政区需要请求的表，可自定义具体需要哪些属性字段
     */
    public abstract List<ExTableRequest> BuildHNGYLRequest(String code, String path);


    /*
    *
    * 根据政区编码下载数据
    * 参数:code 政区编码
    * isDelOldZdb :是否输出到当前工程对应的zdb
    * zdbName:用于获取zdb路径的名称
    */
    public void downloadDataToCode(boolean isDelOldZdb, String code, String zdbName) {
        String path = getZdbPath(zdbName);
        // Turns the last map path into the matching zdb path, for example ".../demoToXml.mzmap"
        // becomes ".../demo.zdb"; a path without "ToXml.mzmap" is left unchanged.
        String outpath = mzConfig.getLastMzmapPath().replace("ToXml.mzmap", ".zdb");
        List<ExTableRequest> mRequests = BuildHNGYLRequest(code, path);
        // A null request list means nothing is downloaded.
        if (mRequests != null) {
            // With isDelOldZdb the output goes to the project's zdb; otherwise an empty output
            // path is passed.
            if (isDelOldZdb) {
                uploadAndDown.RequestBlockActivity(mRequests, outpath, true, dataURL, context);
            } else {
                uploadAndDown.RequestBlockActivity(mRequests, "", true, dataURL, context);
            }
        }
    }


    /*
    * 弹出政区选择列表，下载所选政区的数据
    * 参数isDelOldZdb :是否输出到当前工程对应的zdb
    * */
    public void downloadData(final boolean isDelOldZdb) {

        dialog = new CustomProgressDialog(context);
        // Each call starts a fresh tree, so districts loaded by an earlier dialog are dropped.
        mDatas = new ArrayList<TreeAdapterBean>();
        mDatas = initDistrictDatas(mDatas);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.tree_list, null);
        treeListview = (ListView) view.findViewById(R.id.tree_listview);
        try {
            // The last argument is the default expand level; 0 shows only the root at first.
            mAdapter = new SimpleTreeAdapter<>(treeListview, context, mDatas, 0);
            treeListview.setAdapter(mAdapter);
            mAdapter.setOnTreeNodeClickListener(itemListener);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The positive button gets no listener here; a View.OnClickListener is set after show,
        // because the button exists only once the dialog is shown and such a listener keeps the
        // dialog open when no district is selected.
        alertDialog = new AlertDialog.Builder(context).
                setView(view).setTitle("政区选择")
                .setPositiveButton("开始下载", null)
                .create();
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a selection a small prompt appears and the district dialog stays open.
                if (mAdapter.getSelectBean() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true).setMessage("请先选择政区再进行下载")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog aDialog = builder.create();
                    aDialog.setCanceledOnTouchOutside(true);
                    aDialog.show();
                } else {
                    String code = mAdapter.getSelectBean().getName();
                    // The code comes from the bean's name, but the zdb path is looked up by its
                    // desc.
                    String path = getZdbPath(mAdapter.getSelectBean().getDesc());
                    String outpath = mzConfig.getLastMzmapPath().replace("ToXml.mzmap", ".zdb");
                    List<ExTableRequest> mRequests = BuildHNGYLRequest(code, path);
                    // The dialog closes either way; only a non-null request list starts a
                    // download.
                    if (mRequests == null) {
                        alertDialog.dismiss();
                    } else {
                        alertDialog.dismiss();
                        if (isDelOldZdb) {
                            uploadAndDown.RequestBlockActivity(mRequests, outpath, true, dataURL, context);
                        } else {
                            uploadAndDown.RequestBlockActivity(mRequests, "", true, dataURL, context);
                        }
                    }
                }
            }
        });
        // Disabled until a node click enables it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }


    /**
     * @param str_mzListPath      zdb数据路径
     * @param str_AttachmentValue 需要上传的表
     * @description 上传工程数据及附件
     */
    public void uploadData(String str_mzListPath, String str_AttachmentValue) {


        // Uses the logged-in user's name and token, so login info must already exist.
        AttachmentBean mAttachmentBean = new AttachmentBean(
                MapzoneConfig.getInstance().getMZAttachmentPath(),//本地附件所在文件夹
                loginURL,//Service中的URL
                projectid,//project_id
                Login.getInstance().getLoginInfo().getUser(),//登录的用户
                Login.getInstance().getLoginInfo().getToken());//用户登录以后的token
        // Data and attachments go up through the same UploadAndDown call.
        uploadAndDown.UploadBlockActivity(str_AttachmentValue, str_mzListPath, dataURL, mAttachmentBean, context);
    }

    /**
     * @param str_mzListPath      zdb数据路径
     * @param str_AttachmentValue 需要上传的表
     * @param isListy             是否需要上传附件
     * @description 上传工程数据
     */
    public void uploadData(String str_mzListPath, String str_AttachmentValue, boolean isListy) {

        if (isListy) {
            AttachmentBean mAttachmentBean = new AttachmentBean(
                    MapzoneConfig.getInstance().getMZAttachmentPath(),//本地附件所在文件夹
                    loginURL,//Service中的URL
                    projectid,//project_id
                    Login.getInstance().getLoginInfo().getUser(),//登录的用户
                    Login.getInstance().getLoginInfo().getToken());//用户登录以后的token
            uploadAndDown.UploadBlockActivity(str_AttachmentValue, str_mzListPath, dataURL, mAttachmentBean, context);
        } else {
            // A null attachment bean uploads the data without attachments.
            uploadAndDown.UploadBlockActivity(str_AttachmentValue, str_mzListPath, dataURL, null, context);
        }
    }

    /**
     * 请求该政区编码下的下级政区（编码不足6位时补0）
     *
     * @param code
     */
    private void loadDistrict(String code) {

        // Pads short codes with trailing zeros, for example "42" becomes "420000"; codes of six or
        // more characters are unchanged.
        while (code.length() < 6) {
            code = code + "0";
        }
        MzRequest.Builder builder = new MzRequest.Builder();
        // Sends the "getZQ" action, version 1, with this object as listener, so the result arrives
        // in onActionResponse or onFailure.
        builder.service(loginService).projectService(projcetService).service_app(service_app)
                .token(Login.getInstance().getLoginInfo().getToken())
                .action("getZQ")
                .actionVersion(1)
                .projectId(projectid).addActionData("zqCode", code)
                .listener(this);
        MzRequest request = builder.build();
        net.call(request);

    }

    /**
     * 以登录用户所在政区作为根节点初始化政区列表
     */
    private List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> mDatas) {

        // The root has id 0, parent 0 and level 0, with the user's district code as name and
        // district info as desc.
        mDatas.add(new TreeAdapterBean(0L, 0L,
                Login.getInstance().getLoginInfo().getZqcode(),
                Login.getInstance().getLoginInfo().getZqInfo(),
                0));
        return mDatas;
    }

    private void refreshDistrict() {

        // Position and selection are read before the adapter may be replaced below.
        int position = mAdapter.getSelectPosition();
        TreeAdapterBean e = mAdapter.getSelectBean();
        // When the list grew, a new adapter is built with expand level one deeper than the
        // selected node so the new children show. It then needs the selection, scroll position and
        // click listener again.
        if (oldCount != newCount) {
            try {
                mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview, context, mDatas, e.getLevel() + 1);
                mAdapter.setSelectBean(e);
                treeListview.setAdapter(mAdapter);
                treeListview.setSelection(position);
                mAdapter.setOnTreeNodeClickListener(itemListener);
            } catch (IllegalAccessException exception) {
                exception.printStackTrace();
            }
        } else {
            mAdapter.setSelectBean(e);
            // Nothing was added, so the selected node is only expanded or collapsed.
            mAdapter.expandOrCollapse(mAdapter.getSelectPosition());
            mAdapter.notifyDataSetChanged();
        }
        // Closes the dialog that the click listener opened, on both branches.
        dialog.dismiss();

    }


    /**
     * 失败回调
     */
    @Override
    public void onFailure(String msg) {
        // Only posts to the handler; the toast and dismissal happen there.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 成功回调
     */
    @Override
    public void onActionResponse(String s) throws IOException {

        try {
            JSONObject json = new JSONObject(s);
            // Expects a "sun" array whose items each carry "code" and "name".
            JSONArray zqList = json.getJSONArray("sun");
            for (int i = 0; i < zqList.length(); i++) {
                JSONObject jo = zqList.getJSONObject(i);
                String code = jo.getString("code");
                String name = jo.getString("name");
                // Ids follow the current list size, for example with 3 beans the children get ids
                // 4, 5 and so on; each child's parent is the selected bean and its level is one
                // deeper.
                mDatas.add(new TreeAdapterBean(mDatas.size() + 1, mAdapter.getSelectBean().get_id(),
                        code, name, mAdapter.getSelectBean().getLevel() + 1));
            }
            // With no children, newCount equals oldCount, so the refresh only toggles expansion
            // instead of rebuilding.
            if (zqList.length() == 0) {
                newCount = oldCount;
            } else {
                newCount = mDatas.size();
            }
            // Marks the node as fetched, so later clicks take the cached path and send no request.
            mAdapter.getSelectBean().setGetChild(true);
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error is handled like a failed request: the handler shows a toast and closes
            // the dialog.
            handler.sendEmptyMessage(1);
        }

    }

    public UploadAndDown getUploadAndDown() {
        return uploadAndDown;
    }
}
