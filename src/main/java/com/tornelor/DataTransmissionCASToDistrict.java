/*
 * Drives the download and upload of project data by administrative district through a CAS login
 * service. downloadData shows a dialog with a tree of districts, rooted at the logged-in user's
 * district. Each click on a node that has not been loaded sends a queryZqChildren request, and the
 * reply reaches onActionResponse or onFailure. Either one is posted to a Handler, which rebuilds
 * or toggles the tree. Once an allowed district is selected, the positive button builds the
 * subclass's request list and passes it to UploadAndDown. uploadData hands the tables, and
 * optionally an AttachmentBean built from the login state, to the same UploadAndDown.
 */
package com.tornelor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mznet.MzCASRequest;
import cn.dradavo.mznet.MzNet;
import cn.dradavo.mznet.MzNetListener;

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
 * 基于政企通的 区划 数据上传下载控件
 */
public abstract class DataTransmissionCASToDistrict implements MzNetListener {


	/**
	 * Size of mDatas before a click and after its children are appended; refreshDistrict rebuilds
	 * the adapter only when the two differ.
	 */
	private int oldCount;
	private int newCount;

	public UploadAndDown getUploadAndDown() {
		return uploadAndDown;
	}

	/* 上传下载控件 */
	private UploadAndDown uploadAndDown;
	/* 功能类型(对应政企通) */
	private int appType = 0;
	/* 请求 */
	private MzNet net = new MzNet();
	/**
	 * Flat list of every tree node; it only grows, and each child points to its parent by id.
	 */
	private List<TreeAdapterBean> mDatas;
	private SimpleTreeAdapter<TreeAdapterBean> mAdapter;
	private ListView treeListview;
	private CustomProgressDialog dialog = null;
	private MapzoneConfig mzConfig = MapzoneConfig.getInstance();
	private String projectid;
	private Context context;
	private AlertDialog alertDialog;

	/**
	 * 政企通接口
	 */
	private String zqURL;
	private String dataURL;
	private String loginURL;

	/**
	 * @param messageCenter
	 *            完成 异常 关闭 的回调 <br>
	 *            消息中心,上传下载完成后的回调
	 * @param context
	 *            上下文
	 * @param projectid
	 *            上传下载需要的参数
	 * @param dataURL
	 *            上传下载需要的参数
	 * @param loginURL
	 *            上传下载需要的参数
	 */
	public DataTransmissionCASToDistrict(UploadAndDownMessage messageCenter,
			Context context, String projectid, String dataURL, String loginURL) {
		super();
		// One UploadAndDown is created here and reused by every download and upload, working under
		// the Mapzone root path.
		uploadAndDown = new UploadAndDown(messageCenter, MapzoneConfig
				.getInstance().getMZRootPath());
		this.context = context;
		this.projectid = projectid;
		this.dataURL = dataURL;
		this.loginURL = loginURL;
	}

	/**
	 * 构建每个app对应的请求集合
	 * 
	 * @param areaCode
	 *            区划编码
	 * @param zdbPath
	 *            下载到的地址
	 */
	public abstract List<ExTableRequest> BuildHNGYLRequest(String areaCode,
			String zdbPath);

	/**
	 * 每个app存放 上传下载服务器的文件地址
	 * 
	 * @param zdbName
	 *            压缩包名称
	 * @return zdb本地存储地址
	 */
	public abstract String getZdbPath(String zdbName);

	/**
	 * 是否允许下载对应的区域,不同的app对应不同的区域
	 * 
	 * @param selectString
	 *            视图区划
	 */
	public abstract boolean isAllowDown(String selectString);

	/**
	 * 拼接请求,通过区县编码下载对应的压缩包,然后恢复
	 * 
	 * @param isDelOldZdb
	 *            是否删除旧压缩包
	 * @param areaCode
	 *            区划编码
	 * @param zdbFileName 压缩包名称
	 */
	public void downloadDataToCode(boolean isDelOldZdb, String areaCode,
			String zdbFileName) {
		String zdbPath = getZdbPath(zdbFileName);
		// Derives the old map database path from the last opened map file, e.g. a path ending in
		// ProjectToXml.mzmap becomes one ending in Project.zdb.
		String mzmapPath = mzConfig.getLastMzmapPath().replace("ToXml.mzmap",
				".zdb");
		List<ExTableRequest> list = BuildHNGYLRequest(areaCode, zdbPath);
		// A null request list means the subclass declined the area, so nothing is downloaded.
		if (list != null) {
			if (isDelOldZdb) {
				// 删除旧地图数据,重新恢复
				uploadAndDown.RequestBlockActivity(list, mzmapPath, true,
						dataURL, context);
			} else {
				// 不删除旧地图数据,直接恢复
				uploadAndDown.RequestBlockActivity(list, "", true, dataURL,
						context);
			}
		}
	}

	/**
	 * 拼接请求,下载对应的压缩包,然后恢复 1,删除旧地图.2重新恢复
	 * 
	 * @param isDelOldZdb
	 *            是否删除旧地图数据
	 */
	public void downloadData(boolean isDelOldZdb) {
		// A non-empty zqURL replaces loginURL for good, so later district queries and attachment
		// uploads also use it.
		if (!TextUtils.isEmpty(zqURL)) {
			this.loginURL = zqURL;
		}
		// The progress dialog must exist before any node click, because the click listener shows
		// it and refreshDistrict dismisses it.
		dialog = new CustomProgressDialog(context);
		// 加载树形结构
		mDatas = new ArrayList<TreeAdapterBean>();
		// The tree starts with one root node, id 0 and level 0, built from the user's district in
		// the login info.
		mDatas = initDistrictDatas(mDatas);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.tree_list, null);
		treeListview = ((ListView) view.findViewById(R.id.tree_listview));
		try {
			mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview,
					context, mDatas, 0);
			treeListview.setAdapter(mAdapter);
			mAdapter.setOnTreeNodeClickListener(itemListener);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		alertDialog = new AlertDialog.Builder(context).setView(view)
				.setTitle("政区选择").setPositiveButton("开始下载", null).create();
		alertDialog.show();
		// The button can only be fetched after show(). Setting its listener directly, rather than
		// through the builder, keeps the dialog open when no district is chosen.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdapter.getSelectBean() == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(true)
							.setMessage("请先选择政区再进行下载")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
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
					// The selected bean's name is used as the area code and its desc as the zdb
					// file name.
					String areaCode = mAdapter.getSelectBean().getName();
					String zdbPath = getZdbPath(mAdapter.getSelectBean().getDesc());
					String mzmapPath = mzConfig.getLastMzmapPath().replace(
							"ToXml.mzmap", ".zdb");
					List<ExTableRequest> list = BuildHNGYLRequest(areaCode,
							zdbPath);
					// The selection dialog closes either way; with a null list no download starts.
					if (list == null) {
						alertDialog.dismiss();
					} else {
						alertDialog.dismiss();
						if (isDelOldZdb) {
							// 删除旧地图数据,重新恢复
							uploadAndDown.RequestBlockActivity(list, mzmapPath,
									true, dataURL, context);
						} else {
							// 不删除旧地图数据,直接恢复
							uploadAndDown.RequestBlockActivity(list, "", true,
									dataURL, context);
						}
					}
				}
			}
		});
		// Starts disabled; the node click listener enables it only for districts the subclass
		// allows.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setEnabled(false);
	}

	/**
	 * 上传数据并上传附件
	 * 
	 * @param zdbPath
	 *            压缩包存储目录(不需要名称)
	 * @param tables
	 *            上传的表
	 */
	public void uploadData(String zdbPath, String tables) {
		// 附件上传路径
		String loginName = "";
		String token = "";
		// 未登录时使用空的用户名和令牌
		if (LoginCAS.getInstance().isLogin()) {
			loginName = LoginCAS.getInstance().getLoginInfo().getUser();
			token = LoginCAS.getInstance().getLoginInfo().getToken();
		}

		// The attachment URL is loginURL with uploadAdjunct.do appended directly, with no
		// separator added.
		AttachmentBean attachmentBean = new AttachmentBean(MapzoneConfig
				.getInstance().getMZAttachmentPath(), loginURL
				+ "uploadAdjunct.do", projectid, loginName, token);
		
		attachmentBean.setToCAS(1);
		uploadAndDown.UploadBlockActivity(tables, zdbPath, dataURL,
				attachmentBean, context);
	}

	/**
	 * 上传数据
	 * 
	 * @param zdbPath
	 *            压缩包存储目录(不需要名称)
	 * @param tables
	 *            上传的表
	 * @param uploadAttachment
	 *            是否上传附件,true上传附件,false不上传
	 */
	public void uploadData(String zdbPath, String tables,
			boolean uploadAttachment) {
		if (uploadAttachment) {
			uploadData(zdbPath, tables);
		} else {
			// A null AttachmentBean is passed when attachments are skipped.
			uploadAndDown.UploadBlockActivity(tables, zdbPath, dataURL, null,
					context);
		}

	}

	/**
	 * 向政企通请求数据
	 *
	 * @param areaCode
	 */
	private void loadDistrict(String areaCode) {


		// Asynchronous: the reply comes back to this object's onActionResponse or onFailure, not
		// to the caller.
		MzCASRequest.Builder builder = new MzCASRequest.Builder();
		builder.service(loginURL + "queryZqChildren.do")
				.actionVersion(1001)
				.projectParamVersion(1001)
				.projectId(projectid)
				.addActionData("zqCode", areaCode )
				.addActionData("token", LoginCAS.getInstance().getLoginInfo().getToken())
				.listener(this);
		MzCASRequest casRequest = builder.build();
		casRequest.setVersion("1001");
		net.call(casRequest);
	}

	/*
	 * 初始化树形结构
	 */
	private List<TreeAdapterBean> initDistrictDatas(List<TreeAdapterBean> mDatas) {
		// The root has id 0 and parent id 0; children fetched later get ids counting up from 2.
		mDatas.add(new TreeAdapterBean(0L, 0L, LoginCAS.getInstance()
				.getLoginInfo().getZqcode(), LoginCAS.getInstance()
				.getLoginInfo().getZqInfo(), 0));
		return mDatas;
	}

	private void refreshDistrict() {
		// Position and selection are read before the adapter may be replaced, so they can be
		// restored on the new one.
		int pSelect = mAdapter.getSelectPosition();
		TreeAdapterBean selectName = mAdapter.getSelectBean();
		// Counts differ only when children were just appended. The adapter is then rebuilt with
		// the selected node's level plus one as its expand level, and the click listener is set
		// again on the new adapter.
		if (oldCount != newCount) {
			try {
				mAdapter = new SimpleTreeAdapter<TreeAdapterBean>(treeListview,
						context, mDatas, selectName.getLevel() + 1);
				mAdapter.setSelectBean(selectName);
				treeListview.setAdapter(mAdapter);
				treeListview.setSelection(pSelect);
				mAdapter.setOnTreeNodeClickListener(itemListener);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			// No new nodes were added, so the selected node is only expanded or collapsed in
			// place.
			mAdapter.setSelectBean(selectName);
			mAdapter.expandOrCollapse(mAdapter.getSelectPosition());
			mAdapter.notifyDataSetChanged();
		}
		// Closes the progress dialog shown by the node click, on both paths.
		dialog.dismiss();
	}

	/*
	 * 树形结构item点击监听
	 */
	private TreeListViewAdapter.OnTreeNodeClickListener itemListener = new TreeListViewAdapter.OnTreeNodeClickListener() {
		@Override
		public void onClick(Node node, int position) {
			// Shown on every click; refreshDistrict or the failure message dismisses it.
			dialog.show();
			// 刷新树形结构
			oldCount = mDatas.size();
			mAdapter.setSelectPosition(position);
			for (TreeAdapterBean item : mDatas) {
				if (node.getId() == item.get_id()) {
					item.setExpandTree(!node.isExpand());
					// Children are fetched from the server only once per node; after that, clicks
					// only toggle it.
					if (!item.isGetChild()) {
						mAdapter.setSelectBean(item);
						loadDistrict(node.getName());
					} else {
						mAdapter.setSelectBean(item);
						refreshDistrict();
					}
					break;
				}
			}

			/**
			 * 取消 无法点击的公用政区
			 */
			if (isAllowDown(mAdapter.getSelectBean().getName())) {
				String code = mAdapter.getSelectBean().getName();
				if (code.equals("200000") || code.equals("200001")|| code.equals("200002") || code.equals("200003")|| code.equals("200004") || code.equals("200005")) {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			} else {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		}
	};

	@Override
	public void onFailure(String exception) {
		// Posted through the handler, so the toast and the dialog dismissal run on the handler's
		// thread.
		Bundle bundle = new Bundle();
		bundle.putString("EXCEPTION_MSG", exception);
		Message message = new Message();
		message.what = 1;
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onActionResponse(String string) throws IOException {
		try {
			// The JSON is the text after the first '~', e.g. 'head~{...}' parses '{...}'.
			JSONObject jsonObject = new JSONObject(string.split("~")[1]);
			JSONArray jsonArray = jsonObject.getJSONArray("children");
			TreeAdapterBean selectName = mAdapter.getSelectBean();
			long sId = selectName.get_id();
			int level = selectName.getLevel() + 1;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// Each new id is the list size plus one. With only the root present, the children
				// get ids 2, 3 and so on, with parent id and level taken from the selected node.
				mDatas.add(new TreeAdapterBean(mDatas.size() + 1, sId, item
						.getString("code"), item.getString("name"), level));
			}
			// Setting newCount to oldCount makes refreshDistrict toggle the node instead of
			// rebuilding the adapter.
			if (jsonArray.length() == 0) {
				// 没有子节点标记
				newCount = oldCount;
			} else {
				newCount = mDatas.size();
			}
			// Marks the node as loaded so later clicks skip the request, even when it had no
			// children.
			mAdapter.getSelectBean().setGetChild(true);
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed reply is reported the same way as a network failure.
			onFailure(e.getMessage());
		}
	}

	/**
	 * Created with no looper argument, so it is bound to the thread that constructs this object. A
	 * message with what 1 carries a failure text, and what 2 means children were loaded.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				Toast.makeText(context,
						"获取政区失败 " + bundle.getString("EXCEPTION_MSG"),
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
				break;
			case 2:
				refreshDistrict();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 如果有新的政企通接口,请设置
	 * 
	 * @param zqURL
	 */
	public void setZqURL(String zqURL) {
		// Only read when downloadData starts, where it overrides loginURL.
		this.zqURL = zqURL;
	}

	/**
	 * 如果有新的数据服务器接口,请设置
	 * 
	 * @param dataURL
	 */
	public void setDataURL(String dataURL) {
		this.dataURL = dataURL;
	}

	public void setUseNewRequestData(boolean useNewRequestData) {
		uploadAndDown.setUseNewRequestData(useNewRequestData);
	}

	/**
	 * Returns the live node list, which is null until downloadData has run.
	 */
	public List<TreeAdapterBean> getmDatas() {
		return mDatas;
	}
}
