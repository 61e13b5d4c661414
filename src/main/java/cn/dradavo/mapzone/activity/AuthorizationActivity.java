/*
 * Runs the software activation screen, which shows the current license state and collects an
 * activation code and a mobile number for online activation. onCreate loads the login module bean
 * before initView, because initView and refreshView turn that bean's license status into the
 * result text. The scan button launches a QR capture activity, and onActivityResult splits the
 * scanned text and fills in the activation code. The activate button checks the inputs, finds the
 * first .uid file under the root path, and passes everything to AuthorizationManager. Several
 * fields are shared across listeners: the back-press flag, the trial/full mode switch and a hidden
 * tap counter.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationBeanOL;
import com.welleren.AuthorizationManager;
import com.welleren.ModuleBean;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import yangxixi.zxinglib.CaptureActivity;

/**
 * Activation screen; the back key exits the whole app, since this screen has no back button of its
 * own.
 */
public class AuthorizationActivity extends BaseActivity {
    /**
     * Message code the handler uses to clear the double-press exit flag.
     */
    public static final int AUTHORIZATION_EXIT = 2;
    /**
     * Request code that links the QR scanner result to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 0;
    private TextView authorization_result;
    private EditText zuthorization_code;
    private EditText telepone_code;
    private TextView authorization_change;
    private TextView authorization_text;
    /**
     * 0 means the first back press has not happened yet, 1 means a second press within the time
     * window exits the app.
     */
    private int exit = 0;
    private ModuleBean bean;
    private TextView deviceid;
    /**
     * 0 is full-version activation with an editable code, 1 is trial activation with a fixed code;
     * the change link and a successful scan both switch it.
     */
    private int authorizationType = 0;
    /**
     * Taps on the hint text; seven or more marks the activation request as a test.
     */
    private int authorizationTestCount = 0;

    /**
     * 按返回键回调
     */
    @Override
    protected boolean keycodeBack() {
        // First press shows a toast and arms exit; a second press before the handler resets the
        // flag within about 2.1 seconds exits the app.
        if (exit == 0) {
            Toast.makeText(context, "再按一次退出" + Constances.app_name, Toast.LENGTH_SHORT)
                    .show();
            exit = 1;
            // The thread only queues a delayed message, so the reset runs on the handler's thread
            // and not on this short-lived one.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = AUTHORIZATION_EXIT;
                    handler.sendMessageDelayed(message, 2100);
                }
            };
            thread.start();
        } else if (exit == 1) {
            MapzoneApplication.getInstance().exitApp(this);
        }
        return true;// 要截住Window的keycodeDown
    }

    /**
     * Resets the back-press flag when the delayed AUTHORIZATION_EXIT message arrives, which ends
     * the double-press window.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTHORIZATION_EXIT) {
                exit = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置主布局
        setContentView(R.layout.mapzoneauthorization);
        // 隐藏界面的返回按钮
        goneBarBack();
        // 设置界面标题为当前软件的名称+"软件激活"
        setTitle(getResources().getString(R.string.app_name) + "软件激活");
        // 获取授权模块信息
        bean = AuthorizationManager.getInstance().getLoginModule();
        // 初始化界面所有控件
        initView();
        // 添加标题栏右边的"更多"菜单
        addMenu();
    }

    /**
     * 添加标题栏右边的"更多"菜单
     */
    private void addMenu() {
        addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePop(v);
            }
        });
    }

    /**
     * 显示"更多"菜单，其中包含验证授权
     */
    private void showMorePop(View v) {
        // The menu has a single entry, so position 0 in the item listener is the only case
        // handled.
        ArrayList<String> memuStrs = new ArrayList<>();
        memuStrs.add("验证授权");
        ArrayList<Integer> image = new ArrayList<>();
        image.add(R.drawable.ic_verify_authorization_normal);
        new MListPopupWindow(this, v, image,
                memuStrs, false, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        switch (position) {
                            case 0:

                                // Verification is given the app root directory, the same path
                                // where the .uid file is looked up.
                                AuthorizationManager.getInstance()
                                        .showVerifyAuthorization(
                                                AuthorizationActivity.this,
                                                MapzoneConfig.getInstance()
                                                        .getMZRootPath());

                                break;
                        }
                    }
                });

    }

    /**
     * 初始化界面所有控件
     */
    private void initView() {
        // 授权结果
        authorization_result = (TextView) findViewById(R.id.authorization_result);
        // 设备号
        deviceid = (TextView) findViewById(R.id.deviceid);
        // 激活码
        zuthorization_code = (EditText) findViewById(R.id.zuthorization_code);
        // 手机号
        telepone_code = (EditText) findViewById(R.id.telepone_code);
        // 切换到激活正式版
        authorization_change = (TextView) findViewById(R.id.authorization_change);
        // Underlines the change link so it reads as clickable; setFlags replaces any paint flags
        // that were already set.
        authorization_change.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // 提示"请输入激活信息进行软件激活"
        authorization_text = (TextView) findViewById(R.id.authorization_text);
        // 激活按钮
        Button activate_dialog = (Button) findViewById(R.id.activate_dialog);
        // 扫描二维码图标
        ImageButton qr_code = (ImageButton) findViewById(R.id.qr_code);

        // Non-lenient parsing rejects out-of-range values such as month 13 and does not roll them
        // over, so a bad date raises ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setLenient(false);
        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            // A positive status with the module ID equal to this app's mapzone_id is a valid
            // license, and the result text stays at its layout value. Any other case gets a
            // message chosen by status: 0, -1, -2, -3, or anything else.
            if (bean.getnLicenseStatus() > 0
                    && context.getResources().getString(R.string.mapzone_id)
                    .equals(bean.getnModuleID() + "")) {

            } else {
                if (bean.getnLicenseStatus() == 0)
                    authorization_result.setText("授权文件不匹配");
                else if (bean.getnLicenseStatus() == -1) {
                    formatter.format(new Date());
                    try {
                        // 授权文件的有效期
                        Date oldDate = (Date) formatter.parse(bean.getStrStartTime());
                        Date newDate = (Date) formatter.parse(bean.getStrStopTime());

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("授权文件已过期  \n有效期:" + (formatter1.format(oldDate) + "到" + formatter1.format(newDate)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (bean.getnLicenseStatus() == -2)
                    authorization_result.setText("本地时间被篡改");
                else if (bean.getnLicenseStatus() == -3)
                    authorization_result.setText("本地时间文件被篡改");
                else
                    authorization_result.setText("授权文件无效");
            }
        }

        // 设备名称
        TextView devicename = (TextView) findViewById(R.id.devicename);
        devicename.setText(Build.MODEL);

        // 固定的UID文件的路径
        File file = new File(MapzoneConfig.getInstance().getMZRootPath());
        // 根据UID文件的路径获取UID文件
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String end = filename.substring(filename.lastIndexOf(".") + 1);
                if (end.equals("uid")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // UID文件名为UUID_+设备号.uid，去掉前缀和后缀即为设备号
        String uid = files[0].getName().replace("UUID_", "").replace(".uid", "");
        deviceid.setText(uid);

        // 联系技术支持
        TextView activation_code_help = (TextView) findViewById(R.id.activation_code_help);
        // 激活事件
        activate_dialog.setOnClickListener(authorizationListener);
        // 扫描
        qr_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AuthorizationActivity.this,
                        CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });

        // 技术支持界面
        activation_code_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactTtechnicalSupport();

            }
        });

        // 授权进入内网模式
        authorization_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast shows only on exactly the seventh tap. Later taps keep counting, and
                // the activation listener checks for a count of seven or more.
                authorizationTestCount++;
                if (authorizationTestCount == 7) {
                    Toast.makeText(AuthorizationActivity.this, "授权进入内网模式", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 点击切换到激活试用版
        authorization_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between modes. Trial mode puts in the fixed code and blocks focus so
                // the code cannot be edited, while full mode clears the field and gives focus
                // back.
                if (authorizationType == 0) {
                    authorizationType = 1;
                    authorization_change.setText("切换到激活正式版");
                    zuthorization_code.setText("S000000000");
                    zuthorization_code.setFocusable(false);
                    zuthorization_code.setFocusableInTouchMode(false);
                    authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。<font color='#FF0000'>试用版 试用时间为7天</font>"));
                } else {
                    authorizationType = 0;
                    authorization_change.setText("切换到激活试用版");
                    authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。"));
                    zuthorization_code.setText("");
                    zuthorization_code.setFocusableInTouchMode(true);
                    zuthorization_code.setFocusable(true);
                    zuthorization_code.requestFocus();
                }
            }
        });

        // 根据配置文件设置界面该控件是否显示
        if (APPConfiguration.Authorization.isAllowUsedTryOutAuthorization) {
            authorization_change.setVisibility(View.VISIBLE);
        } else {
            authorization_change.setVisibility(View.GONE);
        }
    }

    /**
     * 技术支持界面
     */
    public void contactTtechnicalSupport() {
        // The contact layout is inflated with no parent and then set up by handleContactWay before
        // the dialog shows it.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_diolog_activation_code, null);
        handleContactWay(view);
        AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, view);
    }

    /**
     * Sets up the contact view: the phone text opens a call confirmation, and the web address text
     * gets clickable auto-links.
     */
    public void handleContactWay(View view) {
        TextView tv_tel_auth = (TextView) view.findViewById(R.id.tv_tel_auth);
        TextView tv_web_address_auth = (TextView) view.findViewById(R.id.tv_web_address_auth);
        tv_tel_auth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置电话号码下划线
        tv_tel_auth.setOnClickListener(TelListener);

        //设置官网自动链接
        tv_web_address_auth.setAutoLinkMask(Linkify.ALL);
        //设置链接文字的颜色
        tv_web_address_auth.setLinkTextColor(context.getResources().getColor(R.color.gps_blue));
        //设置点击链接时的高亮颜色
        tv_web_address_auth.setHighlightColor(Color.parseColor("#330F88EB"));
        //必须调用此方法，然后tv_web_address上设置的链接才可以点击跳转
        tv_web_address_auth.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 调起手机拨打电话的方法
     */
    private View.OnClickListener TelListener = new View.OnClickListener() {
        // Asks before dialing. Any button except the cancel button starts ACTION_CALL with the
        // support number from resources.
        @Override
        public void onClick(View v) {
            String msg = "是否确定拨打客服热线";
            AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, msg, false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    // The dialog is dismissed for every button, so cancel only closes it.
                    dialog.dismiss();
                    if (v.getId() != R.id.dialog_cancel) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + context.getResources().getString(R.string.authorization_tel));
                        intent.setData(data);
                        startActivity(intent);
                    }
                }
            });

        }
    };

    /**
     * 激活按钮的事件
     */
    private View.OnClickListener authorizationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 激活码为空
            if (TextUtils.isEmpty(zuthorization_code.getText().toString())) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "激活码未填写");
                // 手机号为空
            } else if (TextUtils.isEmpty(telepone_code.getText().toString())) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "手机号未填写");
                // 手机号码不正确
            } else if (!isMobile(telepone_code.getText().toString())) {
                AlertDialogs.getInstance().showCustomViewDialog(context, "手机号填写不正确");
                // 激活
            } else {
                // 固定的UID文件的路径
                File file = new File(MapzoneConfig.getInstance().getMZRootPath());
                // 根据UID文件的路径获取UID文件
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        String end = filename.substring(filename.lastIndexOf(".") + 1);
                        if (end.equals("uid")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Argument order: context, uid file path, phone, the literal "1001", this app's
                // mapzone_id, the entered code, and the app name. In trial mode the code is the
                // fixed trial value.
                AuthorizationBeanOL bean = new AuthorizationBeanOL(
                        context,
                        files[0].getAbsolutePath(),
                        telepone_code.getText().toString(),
                        "1001",
                        context.getResources().getString(R.string.mapzone_id),
                        zuthorization_code.getText().toString(),
                        context.getResources().getString(R.string.app_name));

                // The test flag depends only on the tap counter, which is never reset while this
                // activity lives.
                if (authorizationTestCount >= 7) {
                    // 内部测试使用
                    bean.setTest(true);
                }

                // This listener only starts the online check; the result and any later refreshView
                // calls are handled by AuthorizationManager.
                AuthorizationManager.getInstance().showVerifyOnlineAuthorization(
                        context,
                        bean);

            }

        }

    };

    /**
     * 验证电话
     *
     * @param mobile
     * @return
     */
    public boolean isMobile(String mobile) {
        // Matches an optional leading 0, then 13, 14, 15, 17 or 18, then nine digits. For example
        // "13812345678" (11 digits) and "013812345678" both pass, while "16812345678" fails, and
        // so does any text with spaces or a plus sign. matches() requires the whole string to fit.
        String regExp = "0?(13|14|15|18|17)[0-9]{9}";
        Pattern p = Pattern.compile(regExp,
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * 刷新界面
     */
    public void refreshView() {
        authorization_result = (TextView) findViewById(R.id.authorization_result);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setLenient(false);
        bean = AuthorizationManager.getInstance().getLoginModule();
        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            if (bean.getnLicenseStatus() > 0
                    && context.getResources().getString(R.string.mapzone_id)
                    .equals(bean.getnModuleID() + "")) {

            } else {
                if (bean.getnLicenseStatus() == 0)
                    authorization_result.setText("授权文件不匹配");
                else if (bean.getnLicenseStatus() == -1) {
                    formatter.format(new Date());
                    try {
                        // 授权文件的有效期
                        Date oldDate = (Date) formatter.parse(bean.getStrStartTime());
                        Date newDate = (Date) formatter.parse(bean.getStrStopTime());

                        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("授权文件已过期  \n有效期:" + (formatter1.format(oldDate) + "到" + formatter1.format(newDate)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (bean.getnLicenseStatus() == -2)
                    authorization_result.setText("本地时间被篡改");
                else if (bean.getnLicenseStatus() == -3)
                    authorization_result.setText("本地时间文件被篡改");
                else
                    authorization_result.setText("授权文件无效");
            }
        }
    }

    /**
     * 调用扫描二维码后回调的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 扫描二维码返回
            case REQUEST_CODE_SCAN:
                // A cancelled scan, or one with no data, does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        String result = data.getStringExtra("codedContent");
                        // Expected text is "serialparams-customer-code-product-type". A null extra
                        // or fewer than five parts throws, and the catch below turns that into the
                        // parse-failure dialog.
                        String[] results = result.split("-");
                        String customID = "";// 客户编号
                        String activationCode = "";// 激活码
                        String produceCode = "";// 产品编号
                        String productType = "";// 产品类型
                        switch (results[0]) {
                            case "serialparams":// 串号、激活码、产品编号、产品类型
                                customID = results[1];
                                activationCode = results[2];
                                produceCode = results[3];
                                productType = results[4];
                                // Rejects codes for another product ID before the type check, so a
                                // code failing both checks only reports the product mismatch.
                                if (!produceCode.equals(getResources()
                                        .getString(R.string.mapzone_id))) {
                                    AlertDialogs.getInstance().showCustomViewDialog(this, "产品编号不匹配");
                                    return;
                                }
                                // Type "1" is the only type accepted here, as the message marks it
                                // as the mobile type; any other value stops with a dialog and
                                // leaves the code field unchanged.
                                if (!productType.equals("1")) {
                                    AlertDialogs.getInstance().showCustomViewDialog(this, "该激活码不是移动端激活码");
                                    return;
                                }
                                if (produceCode.equals(getResources()
                                        .getString(R.string.mapzone_id)) && productType.equals("1")) {
                                    // A scanned code is a full-version code, so trial mode is
                                    // turned off first. Otherwise the field would stay unfocusable
                                    // while holding the scanned code.
                                    if (authorizationType == 1) {
                                        authorizationType = 0;
                                        authorization_change.setText("切换到激活试用版");
                                        authorization_text.setText(Html.fromHtml("请输入激活信息进行软件激活。激活后可以正常使用软件所有功能。"));
                                        zuthorization_code.setFocusableInTouchMode(true);
                                        zuthorization_code.setFocusable(true);
                                        zuthorization_code.requestFocus();
                                    }
                                    // Only fills the field; activation still waits for the user to
                                    // enter a phone number and press activate.
                                    zuthorization_code.setText(activationCode);
                                }
                                break;
                            default:
                                // Any first segment other than "serialparams" counts as an
                                // unreadable code.
                                AlertDialogs.getInstance().showCustomViewDialog(this, "二维码解析失败");
                                break;
                        }

                    } catch (Exception e) {
                        AlertDialogs.getInstance().showCustomViewDialog(this, "二维码解析失败");
                    }
                }
                break;
            default:
                break;

        }

    }


}
