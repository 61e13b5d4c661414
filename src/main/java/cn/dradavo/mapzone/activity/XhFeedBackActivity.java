/*
 * Feedback screen that sends the user's text, and optionally logs, by email. The text box strips
 * "/" and caps input at 200 characters. On submit it checks that there is something to send and
 * that the network is up, then disables the button, starts SendEmailTask and finishes the
 * activity. The task appends a user name to the text, sends through EmailUtils on a background
 * thread and toasts the outcome.
 */
package cn.dradavo.mapzone.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.EmailUtils;
import cn.dradavo.mapzoneloginmodule.LoginCAS;
import cn.dradavo.mapzoneloginmodule.LoginInfo;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

public class XhFeedBackActivity extends BaseActivity {
	private EditText xh_feed_back_content;
	private CheckBox xh_feed_back_upload_log_check;
	private Button xh_feed_back_upload_btn;
	
	@Override
	protected boolean keycodeBack() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xh_feed_back);
		setTitle("问题反馈");
		initView();
		xh_feed_back_content.addTextChangedListener(textWatcher);
	}
	
	private void initView() {
		xh_feed_back_content = (EditText) findViewById(R.id.xh_feed_back_content);
		xh_feed_back_upload_log_check = (CheckBox) findViewById(R.id.xh_feed_back_upload_log_check);
		xh_feed_back_upload_btn = (Button) findViewById(R.id.xh_feed_back_upload_btn);
		xh_feed_back_upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Log folder under external storage: app_name followed by "/日志/".
				String logFilePath = Environment.getExternalStorageDirectory().getPath() + "/"+ Constances.app_name+"/日志/";
				File file = new File(logFilePath);
				File[] logFiles = file.listFiles();
				//没有日志且意见为空,不进行提交
				if ((logFiles == null || logFiles.length == 0 || !xh_feed_back_upload_log_check.isChecked()) && TextUtils.isEmpty(xh_feed_back_content.getText().toString())) {
					Toast.makeText(context, "没有可反馈的文字以及日志", Toast.LENGTH_LONG).show();
					return;
				}
				//设置按钮为不可点击状态
				xh_feed_back_upload_btn.setEnabled(false);
				sendZmnLogToEmail();
			}
		});
	}
	
	/**
	 * 检测网络状态可用的情况下，通过邮件发送反馈
	 */
	private void sendZmnLogToEmail() {
		if (!isNetNotOk()) {
			SendEmailTask sendEmailTask = new SendEmailTask(XhFeedBackActivity.this, xh_feed_back_upload_log_check.isChecked(), xh_feed_back_content.getText().toString());
			// The argument is not read by doInBackground.
			sendEmailTask.execute(100);
			// The activity closes right away; the task keeps running and reports through a toast.
			finish();
		} else {
			xh_feed_back_upload_btn.setEnabled(true);
		}
	}
	
	/**
	 * 检测网络状态是否不可用，不可用时弹出提示
	 */
	private boolean isNetNotOk() {
		boolean isNetNotOK = false;
		int netType = EmailUtils.getNetType(this);
		// EmailUtils network type 0 is treated as no network, and a dialog is shown.
		if (netType == 0) {
			isNetNotOK = true;
			AlertDialogs.getInstance().showCustomViewDialog(this, "当前网络不可用,请您稍后再试！");
		}
		return isNetNotOK;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().contains("/")) {
				String stringSlash = s.toString().replace("/", "");
				// setText fires this watcher again, but the new text has no slash, so it stops
				// after one pass.
				xh_feed_back_content.setText(stringSlash);
				Toast.makeText(XhFeedBackActivity.this, "暂时不支持特殊字符！", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 200) {
				// Trimming fires the watcher again with exactly 200 characters, which passes the
				// check; e.g. 205 characters keep the first 200.
				xh_feed_back_content.setText(s.toString().substring(0, 200));
				Toast.makeText(XhFeedBackActivity.this, "最多可输入200个文字", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 通过异步线程来发送邮件
	 */
	 class SendEmailTask extends AsyncTask<Integer, Integer, Boolean> {
		private String feeBackContent;
		private boolean isUploadLog;
		private Context context;

		public SendEmailTask(Context context, boolean isUploadLog, String feedBackContent) {
			this.context = context;
			this.isUploadLog = isUploadLog;
		
			// Picks the name to append: the login user if LoginCAS holds login info, else the
			// configured login name, else none; e.g. "text" with user "u1" becomes "text 用户u1".
			if (LoginCAS.getInstance() != null && LoginCAS.getInstance().getLoginInfo() != null) {
				LoginInfo loginInfo = LoginCAS.getInstance().getLoginInfo();
				String userNick = loginInfo.getUser();
				this.feeBackContent = feedBackContent + " 用户" + userNick;
			} else {
				String loginName = MapzoneConfig.getInstance().getLoginName();
				if(!TextUtils.isEmpty(loginName)){
					this.feeBackContent = feedBackContent + " 用户" + loginName;
				}else {
					this.feeBackContent = feedBackContent;
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean isSucess = false;
			EmailUtils emailUtils = new EmailUtils();
			// Passes on the checkbox state captured when the task was built, together with the
			// final content.
			isSucess = emailUtils.sendEmail(isUploadLog, feeBackContent);
			return isSucess;
		}
		
		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				Toast.makeText(context, "您的意见已提交，感谢您的支持！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "您的意见提交失败，请您稍后再试！", Toast.LENGTH_LONG).show();
				
			}
		}
	}
}
