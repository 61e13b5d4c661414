/*
 * Shows a modal activation dialog that collects an activation code and a phone number. It builds
 * an AuthorizationBeanOL from a .uid file found under the configured root path and hands it to
 * AuthorizationManager for online verification. The dialog registers as an
 * AuthorizationResultListener when it is constructed. Result callbacks store the manager's login
 * module and post codes to the handler, which then calls onError or onSuccess to fill in the
 * failure reason or warn about the days left. Back must be pressed twice within about 2.1 seconds
 * to exit the app, which is tracked by the shared exit flag that any text edit also clears.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationBeanOL;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthorizationDialog extends Dialog implements AuthorizationResultListener {
    /**
     * Handler message codes: 1 writes the error and then shows the dialog, 4 only writes the
     * error, 3 runs onSuccess, and 2 resets the double-back exit flag.
     */
    public static final int AUTHORIZATION_ERROR_NOTSHOW = 4;
    public static final int AUTHORIZATION_ERROR_SHOW = 1;
    public static final int AUTHORIZATION_EXIT = 2;
    public static final int AUTHORIZATION_SCU = 3;
    private TextView authorization_change;
    private View contentView1;
    private TextView error_text;
    private ModuleBean loginModuleBean;
    private EditText proposer_duty;
    private EditText proposer_name;
    private EditText telepone_code;
    private EditText zuthorization_code;
    /**
     * Double-back state: 0 means no back press is pending, and 1 means one press was seen within
     * the last 2.1 seconds, so the next press exits the app.
     */
    private int exit = 0;
    private Context context;
    /**
     * 0 while activating the full version with a typed code; 1 while trial mode is selected and
     * the code field holds a fixed value and cannot take focus.
     */
    private int authorizationType = 0;

    /**
     * Registers as a listener before building the views so verification results reach this
     * instance. Because touch-outside and default cancel are disabled, the key listener is the
     * only way to leave.
     */
    public AuthorizationDialog(Context context) {
        super(context, R.style.MyDialog2);
        this.context = context;
        AuthorizationManager.getInstance().addAuthorizationResultListener(this);
        initView();
        error_text.setText("");
        setContentView(contentView1);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed. The key-up and every other key return
                // false so default handling continues.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && isShowing()) {
                    if (exit == 0) {
                        Toast.makeText(context, "再按一次退出" + Constances.app_name, Toast.LENGTH_SHORT)
                                .show();
                        exit = 1;
                        // The thread only schedules the reset. After 2100 ms the handler sets exit
                        // back to 0, so a later single press shows the toast again instead of
                        // quitting.
                        new Thread() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = AUTHORIZATION_EXIT;
                                handler.sendMessageDelayed(message, 2100);
                            }
                        }.start();
                    } else if (exit == 1) {
                        // A second back press inside the window exits the whole application, not
                        // just the dialog.
                        MapzoneApplication.getInstance().exitApp(context);
                    }
                } else {
                    return false;
                }
                return true;
            }

        });
    }

    /**
     * Inflates the activation layout and wires one click listener to the help link, the mode
     * switch and the activate button. All four inputs share one watcher.
     */
    private void initView() {
        contentView1 = View.inflate(context, R.layout.authorizationt, null);
        TextView authorication_title = (TextView) contentView1
                .findViewById(R.id.authorication_title);
        authorication_title.setText(context.getResources().getString(R.string.app_name) + "软件激活");
        zuthorization_code = (EditText) contentView1.findViewById(R.id.zuthorization_code);
        error_text = (TextView) contentView1.findViewById(R.id.error_text);
        telepone_code = (EditText) contentView1.findViewById(R.id.telepone_code);
        proposer_duty = (EditText) contentView1.findViewById(R.id.proposer_duty);
        proposer_name = (EditText) contentView1.findViewById(R.id.proposer_name);
        authorization_change = (TextView) contentView1.findViewById(R.id.authorization_change);
        Button activate_dialog = (Button) contentView1.findViewById(R.id.activate_dialog);
        TextView activation_code_help = (TextView) contentView1
                .findViewById(R.id.activation_code_help);
        activation_code_help.setOnClickListener(onClickListener);
        authorization_change.setOnClickListener(onClickListener);
        activate_dialog.setOnClickListener(onClickListener);
        zuthorization_code.addTextChangedListener(watcher);
        telepone_code.addTextChangedListener(watcher);
        proposer_duty.addTextChangedListener(watcher);
        proposer_name.addTextChangedListener(watcher);
    }

    /**
     * 显示技术支持联系方式
     */
    public void contactTtechnicalSupport() {
        // Builds the help content from its own layout, wires the phone and link views, and shows
        // it in a generic dialog titled with the app name.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_diolog_activation_code,
                null);
        handleContactWay(view);
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, view);
    }

    /**
     * 创建联系方式等
     */
    public void handleContactWay(View view) {
        // Underlines the phone number and routes taps to TelListener for confirmation before
        // dialing. The address view auto-links every recognised pattern and uses
        // LinkMovementMethod so its links respond to taps.
        TextView tv_tel_auth = view.findViewById(R.id.tv_tel_auth);
        TextView tv_web_address_auth = view.findViewById(R.id.tv_web_address_auth);
        tv_tel_auth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_tel_auth.setOnClickListener(TelListener);
        tv_web_address_auth.setAutoLinkMask(Linkify.ALL);
        tv_web_address_auth.setLinkTextColor(context.getResources().getColor(R.color.gps_blue));
        tv_web_address_auth.setHighlightColor(Color.parseColor("#330F88EB"));
        tv_web_address_auth.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.activation_code_help) {
                contactTtechnicalSupport();
            } else if (id == R.id.authorization_change) {
                // Switching to trial mode fills the code field with a fixed code and makes it
                // non-focusable so it cannot be edited. Switching back clears the field and
                // restores focus for typing.
                if (authorizationType == 0) {
                    authorizationType = 1;
                    authorization_change.setText("点击切换到激活正式版");
                    zuthorization_code.setText("S000000000");
                    zuthorization_code.setFocusable(false);
                    zuthorization_code.setFocusableInTouchMode(false);
                } else {
                    authorizationType = 0;
                    authorization_change.setText("点击切换到激活试用版");
                    zuthorization_code.setText("");
                    zuthorization_code.setFocusableInTouchMode(true);
                    zuthorization_code.setFocusable(true);
                    zuthorization_code.requestFocus();
                }
            } else if (id == R.id.activate_dialog) {
                // Checks run in order (empty code, empty phone, then phone format) and only the
                // first problem found is shown.
                if (TextUtils.isEmpty(zuthorization_code.getText().toString())) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "激活码未填写");
                } else if (TextUtils.isEmpty(telepone_code.getText().toString())) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "手机号未填写");
                } else if (!isMobile(telepone_code.getText().toString())) {
                    AlertDialogs.getInstance().showCustomViewDialog(context, "手机号填写不正确");
                } else {
                    // Keeps files whose text after the last dot is exactly "uid", case-sensitive.
                    // A name with no dot is compared whole, because lastIndexOf returns -1 and the
                    // substring starts at 0.
                    File file = new File(MapzoneConfig.getInstance().getMZRootPath());
                    File[] uidFile = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            return s.substring(s.lastIndexOf(".") + 1).equals("uid");
                        }

                    });
                    // Passes the first matching file's absolute path, the phone, the literal 1001,
                    // the module id and app name from resources, and the entered code. The name
                    // and duty fields are not sent.
                    AuthorizationBeanOL authorizationBeanOL = new AuthorizationBeanOL(context,
                            uidFile[0].getAbsolutePath(), telepone_code.getText().toString(),
                            "1001", context.getResources().getString(R.string.mapzone_id),
                            zuthorization_code.getText().toString(),
                            context.getResources().getString(R.string.app_name)
                    );
                    // The verification result arrives later through authorizationError or
                    // authorizationSuccess.
                    AuthorizationManager.getInstance().showVerifyOnlineAuthorization(
                            context, authorizationBeanOL);
                }

            }
        }
    };

    /**
     * 拨打电话事件处理
     */
    private View.OnClickListener TelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String detail = "是否确定拨打客服热线";
            AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View view, Dialog dialog) {
                    dialog.dismiss();
                    // The confirmation dialog is dismissed in every case. Any button other than
                    // cancel then places the call with ACTION_CALL on a tel: URI built from the
                    // hotline resource.
                    if (view.getId() != R.id.dialog_cancel) {
                        Intent mIntent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + context.getResources().
                                getString(R.string.authorization_tel));
                        mIntent.setData(data);
                        context.startActivity(mIntent);
                    }
                }
            };
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, detail,
                    false, listener);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that constructed the
            // dialog, so these view updates run there whatever thread the callbacks use.
            if (msg.what == AUTHORIZATION_EXIT) {
                exit = 0;
            } else if (msg.what == AUTHORIZATION_ERROR_SHOW) {
                onError();
                // Used when a failure arrives while the dialog is hidden: the reason is written
                // first, then the dialog is made visible.
                show();
            } else if (msg.what == AUTHORIZATION_SCU) {
                onSuccess();
            } else if (msg.what == AUTHORIZATION_ERROR_NOTSHOW) {
                onError();
            }
        }
    };
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit in the four fields cancels a pending exit, so the next back press shows the
            // toast again rather than quitting.
            if (exit == 1) {
                exit = 0;
            }
        }
    };

    /**
     * Picks one reason from loginModuleBean. Null means no license file. A positive status whose
     * module id equals the mapzone_id resource leaves the text unchanged. Status 0 means mismatch,
     * -1 shows the expiry reason with both dates, and any other value means invalid.
     */
    public void onError() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects out-of-range fields in a yyyyMMdd string, such as month 13
        // or day 32, instead of rolling them over.
        formatter.setLenient(false);
        if (loginModuleBean == null) {
            error_text.setText("授权失败原因:无授权文件");
        } else if (loginModuleBean.getnLicenseStatus() > 0
                && context.getResources().getString(R.string.mapzone_id)
                .equals("" + loginModuleBean.getnModuleID())) {
            // A positive status with a different module id falls through to the later branches.
            // Since it is neither 0 nor -1, it is reported as an invalid file.
            return;
        } else if (loginModuleBean.getnLicenseStatus() == 0) {
            error_text.setText("授权失败原因:授权文件不匹配");
        } else if (loginModuleBean.getnLicenseStatus() == -1) {
            Date curDate = new Date();
            formatter.format(curDate);
            Date oldDate;
            try {
                // Start and stop times are parsed as yyyyMMdd and reprinted in the long Chinese
                // date form. A parse failure only prints the stack trace and leaves the earlier
                // error text in place.
                oldDate = formatter.parse(loginModuleBean.getStrStartTime());
                Date newDate = formatter.parse(loginModuleBean.getStrStopTime());
                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日");
                error_text.setText(
                        "授权失败原因:授权文件已过期  \n有效期:" + formatter1.format(oldDate) + "到" + formatter1
                                .format(newDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            error_text.setText("授权失败原因:授权文件无效");
        }
    }

    public void onSuccess() {
        // Warnings apply only to license type 2. A null module or any other type returns silently.
        if (loginModuleBean == null || loginModuleBean.getnLicenseType() != 2) {
            return;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try {
            Date newDate = formatter.parse(loginModuleBean.getStrStopTime());
            long authorizationTime = loginModuleBean.getAuthorizationTime();
            // Whole days from the authorization time to midnight of the stop date, plus one. For
            // example, 3.5 days truncates to 3, giving 4. The warning appears at exactly 10 days,
            // or at 5 or fewer, which includes zero and negative results.
            long residueTime = (newDate.getTime() - authorizationTime) / (1000 * 60 * 60 * 24) + 1;
            if (residueTime == 10 || residueTime <= 5) {
                AlertDialogs.getInstance()
                        .showCustomViewDialog(context, "授权剩余时间" + residueTime + "天");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void authorizationError(ModuleBean moduleBean, long endTime) {
        // The callback arguments are ignored. The current login module is fetched from the manager
        // so onError reads the latest state.
        loginModuleBean = AuthorizationManager.getInstance().getLoginModule();
        // If the dialog is already showing, only the error text changes. Otherwise code 1
        // (AUTHORIZATION_ERROR_SHOW) also shows it.
        if (isShowing()) {
            handler.sendEmptyMessage(AUTHORIZATION_ERROR_NOTSHOW);
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void authorizationSuccess(ModuleBean moduleBean) {
        loginModuleBean = AuthorizationManager.getInstance().getLoginModule();
        // onSuccess is queued and runs after this method returns. Its warning opens in a separate
        // dialog, so dismissing this one first does not hide it.
        handler.sendEmptyMessage(AUTHORIZATION_SCU);
        dismiss();
        // Unregisters so that later results no longer reach this dismissed instance.
        AuthorizationManager.getInstance().removeAuthorizationResultListener(this);
    }

    /**
     * The end of the trial countdown needs no handling here; the dialog reacts only to error and
     * success.
     */
    @Override
    public void countDownEnd() {

    }

    public boolean isMobile(String mobiles) {
        // Accepts an optional leading 0, then 13, 14, 15, 17 or 18, then exactly nine digits.
        // matches() requires the whole string, so an 11-digit number starting 13 passes but spaces
        // or a country prefix fail.
        Pattern pattern = Pattern.compile("0?(13|14|15|18|17)[0-9]{9}",Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }

    /**
     * Lets the caller supply a module before showing so onError can describe it. Result callbacks
     * later overwrite it with the manager's module.
     */
    public void setLoginModuleBean(ModuleBean moduleBean) {
        loginModuleBean = moduleBean;
    }
}
