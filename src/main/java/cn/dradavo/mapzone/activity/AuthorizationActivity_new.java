/*
 * Shows the license state of this app's module and lets the user request online activation.
 * onCreate reads the login module from the AuthorizationManager singleton, takes an optional
 * activation code from the intent, and registers itself as a result listener before building the
 * views. initView assigns activation_code_help, so it must run before initHelp uses it. The
 * activate button checks the code and phone number, then hands an AuthorizationBeanOL to the
 * manager. Results arrive through authorizationSuccess or authorizationError, which replace the
 * shared bean field and post a message so the handler rewrites the status text.
 */
package cn.dradavo.mapzone.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.Utils;
import cn.dradavo.mapzone.view.MListPopupWindow;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.welleren.AuthorizationBeanOL;
import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 软件授权
public class AuthorizationActivity_new extends BaseActivity implements AuthorizationResultListener {
    private TextView authorization_result;
    /**
     * Phone number input; it must be non-empty and pass isMobile before activation goes ahead.
     */
    private EditText telepone_code;
    private EditText activationCode;
    /**
     * License module whose state is rendered into authorization_result; onCreate sets it first,
     * and each authorization callback replaces it.
     */
    private ModuleBean bean;
    /**
     * Activation code passed in through the intent; when it is non-empty, initView pre-fills the
     * code field with it.
     */
    private String authorizationCode;
    private TextView deviceid;
    public TextView activation_code_help;
    View.OnClickListener codeHelpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            contactTtechnicalSupport();
        }
    };
    /**
     * Asks for confirmation first. Any dialog button except dialog_cancel places the call to the
     * number in R.string.authorization_tel.
     */
    private View.OnClickListener TelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String detail = "是否确定拨打客服热线";
            AlertDialogs.getInstance().showCustomViewDialog(AuthorizationActivity_new.this, Constances.app_name, detail, false, new AlertDialogs.DialogOnClickListener() {
                        @SuppressLint("MissingPermission")
                        @Override
                        public void onClickListener(View view, Dialog dialog) {
                            dialog.dismiss();
                            if (view.getId() != R.id.dialog_cancel) {
                                // ACTION_CALL dials without a further user step and needs the
                                // CALL_PHONE permission, which is why lint's MissingPermission
                                // check is suppressed above.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + getResources().getString(R.string.authorization_tel));
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }
                    }
            );
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapzoneauthorization_new);
        setTitle("软件授权");
        bean = AuthorizationManager.getInstance().getLoginModule();
        authorizationCode = getIntent().getStringExtra(Utils.ACTIVATIONCODE);
        // Registering here lets the manager report online activation results back through
        // authorizationSuccess and authorizationError.
        AuthorizationManager.getInstance().addAuthorizationResultListener(this);
        // initView must run before initHelp, because initHelp dereferences the
        // activation_code_help view that initView looks up.
        initView();
        initHelp();
        addMenu();
    }

    @Override
    protected boolean keycodeBack() {
        // Returns false from BaseActivity's back-key hook.
        return false;
    }

    private void addMenu() {
        final ArrayList<Integer> image = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        initDefaultMenus(image, data);

        // The more-menu button is only added when initDefaultMenus produced at least one entry, so
        // hiding the verify entry by configuration removes the button entirely.
        if (!data.isEmpty()) {
            addMenuButton(R.drawable.icon_more_bg, new View.OnClickListener() {
                public void onClick(View v) {
                    showMorePop(v, image, data);
                }
            });
        }
    }

    private void initDefaultMenus(ArrayList<Integer> image, ArrayList<String> data) {
        // "验证授权"菜单，可通过配置隐藏
        if (APPConfiguration.MoreSettings.isShowMoreVerifyAuthorization) {
            image.add(R.drawable.ic_verify_authorization_normal);
            data.add("验证授权");
        }
    }

    private void showMorePop(View v, final ArrayList<Integer> image, final ArrayList<String> data) {

        new MListPopupWindow(AuthorizationActivity_new.this, v, image, data, false, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // initDefaultMenus adds only the verify entry, so position 0 is always "验证授权" when
                // the popup exists.
                switch (position) {
                    case 0:
                        AuthorizationManager.getInstance().showVerifyAuthorization(AuthorizationActivity_new.this, MapzoneConfig.getInstance().getMZRootPath());
                        break;
                    default:
                        break;

                }

            }
        });
    }

    private void initView() {
        authorization_result = (TextView) findViewById(R.id.authorization_result);
        telepone_code = (EditText) findViewById(R.id.telepone_code);
        activationCode = (EditText) findViewById(R.id.zuthorization_code);
        if (!TextUtils.isEmpty(authorizationCode)) {
            activationCode.setText(authorizationCode);
        }
        EditText devicename = (EditText) findViewById(R.id.devicename);
        deviceid = (TextView) findViewById(R.id.deviceid);

        // Non-lenient parsing rejects out-of-range fields such as month 13 with a ParseException
        // instead of rolling them into the next year.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setLenient(false);

        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            // The licensed branch needs a positive license status and a module ID equal to
            // R.string.mapzone_id. The numeric ID is turned into text with "" + before the string
            // comparison.
            if (bean.getnLicenseStatus() > 0
                    && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                // Type 1 shows a permanent license and type 2 shows the start-to-stop range. Any
                // other type shows "正式版".
                if (bean.getnLicenseType() == 1) {
                    authorization_result.setText("永久许可");
                } else if (bean.getnLicenseType() == 2) {
                    try {
                        Date oldDate = formatter.parse(bean.getStrStartTime());
                        Date newDate = formatter.parse(bean.getStrStopTime());
                        SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("限时授权有效期:\n" + displayFormatter.format(oldDate) + "到" + displayFormatter.format(newDate));
                    } catch (ParseException e) {
                        // If either stored date fails to parse as yyyyMMdd, the plain time-limited
                        // label is shown instead of the range.
                        authorization_result.setText("限时许可");
                        e.printStackTrace();
                    }
                } else {
                    authorization_result.setText("正式版");
                }
            } else {
                // Both sides are yyyyMMdd digits, with year first, then month, then day. A later
                // day therefore always gives a larger integer, and comparing the parsed ints
                // orders the dates correctly.
                String nowData = formatter.format(new Date());
                if (Integer.parseInt(nowData) > Integer.parseInt(bean.getStrStopTime())) {
                    try {
                        Date oldDate = formatter.parse(bean.getStrStartTime());
                        Date newDate = formatter.parse(bean.getStrStopTime());
                        SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("授权文件失效 有效期:\n" + displayFormatter.format(oldDate) + "到" + displayFormatter.format(newDate));
                    } catch (ParseException e) {
                        // On a parse failure in this branch, the text is left unchanged.
                        e.printStackTrace();
                    }
                } else {
                    authorization_result.setText("授权文件无效");
                }
            }
        }
        TextView storagepath = (TextView) findViewById(R.id.storagepath);
        storagepath.setText(MapzoneConfig.getInstance().getMZRootPath());
        devicename.setText(android.os.Build.MODEL);

        File file = new File(MapzoneConfig.getInstance().getMZRootPath());
        // The extension is the text after the last dot. A name with no dot gives lastIndexOf -1,
        // so substring(0) compares the whole name with "uid".
        File[] uidFile = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // 获取扩展名
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                if (ext.equals("uid")) {
                    return true;
                }
                return false;
            }
        });

        // Takes the first .uid file found, so the code expects at least one to exist in the root
        // path. Each "UUID_" and ".uid" occurrence is removed, so "UUID_abc.uid" becomes "abc".
        String uid = uidFile[0].getName().replace("UUID_", "").replace(".uid", "");
        deviceid.setText(uid);

        activation_code_help = (TextView) findViewById(R.id.activation_code_help);
        TextView activate = (TextView) findViewById(R.id.activate);

            activate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uidFile array found here is reused by activation, whose request points
                    // at uidFile[0]'s absolute path.
                    authorizationOL(uidFile);
                }
        });
    }

    /**
     * Checks run in order and the first failure stops the method: an empty code shows a toast, an
     * empty phone shows a dialog, and a malformed phone shows a dialog. Only then is the user
     * asked to confirm.
     */
    private void authorizationOL(File[] uidFile) {
        // The code is captured once here. The phone number is read again from the field when the
        // user confirms.
        final String code = activationCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入激活码", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(telepone_code.getText().toString())) {

            AlertDialogs.getInstance().showCustomViewDialog(context, "手机号未填写");

            return;
        }

        if (!isMobile(telepone_code.getText().toString())) {

            AlertDialogs.getInstance().showCustomViewDialog(context, "手机号填写不正确");

            return;
        }
        File file = new File(MapzoneConfig.getInstance().getMZRootPath());
        // Same extension test as the .uid filter. Finding any .lic file only changes the
        // confirmation wording; both branches send the same request.
        File[] licFiles = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // 获取扩展名
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                if (ext.equals("lic")) {
                    return true;
                }
                return false;
            }
        });
        if (licFiles.length > 0) {
            String content = "当前已存在授权文件，是否继续激活？";
            AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, content, false, new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View view, Dialog dialog) {
                            dialog.dismiss();
                            if (view.getId() != R.id.dialog_cancel) {
                                // The request carries the .uid file path, the phone number, the
                                // fixed "1001", the module ID resource, the activation code and
                                // the app name. The manager then runs the online verification and
                                // reports back to this activity's listener methods.
                                AuthorizationBeanOL bean = new AuthorizationBeanOL(AuthorizationActivity_new.this, uidFile[0].getAbsolutePath(), telepone_code.getText().toString(), "1001", getResources().getString(R.string.mapzone_id), code, getResources().getString(R.string.app_name));
                                AuthorizationManager.getInstance().showVerifyOnlineAuthorization(AuthorizationActivity_new.this, bean);
                            }
                        }
                    }
            );

        } else {
            AlertDialogs.getInstance().showCustomViewDialog(
                    this,
                    Constances.app_name,
                    "是否确认激活？",
                    false,
                    new AlertDialogs.DialogOnClickListener() {
                        @Override
                        public void onClickListener(View view, Dialog dialog) {
                            dialog.dismiss();
                            if (view.getId() != R.id.dialog_cancel) {
                                AuthorizationBeanOL bean = new AuthorizationBeanOL(AuthorizationActivity_new.this, uidFile[0].getAbsolutePath(), telepone_code.getText().toString(), "1001", getResources().getString(R.string.mapzone_id), code, getResources().getString(R.string.app_name));
                                AuthorizationManager.getInstance().showVerifyOnlineAuthorization(AuthorizationActivity_new.this, bean);
                            }
                        }
                    }
            );
        }
    }

    private void showDialog() {
        // Inflates the activation layout, fills it through initDialogView, and shows it in a
        // dialog whose listener simply dismisses it on any button.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_activation, null);
        initDialogView(view);
        AlertDialogs.getInstance().showCustomViewDialog(this, view, Constances.app_name, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View view, Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void initDialogView(View view) {
        //  产品名称
        TextView licensed_product = (TextView) view.findViewById(R.id.licensed_product);
        // Only licensed_product in the inflated view is written. The status logic below updates
        // the activity's authorization_result, not authorizationType.
        licensed_product.setText(Constances.app_name);

        //  授权类型
        TextView authorizationType = (TextView) view.findViewById(R.id.authorization_type_new);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setLenient(false);

        // Same status rules as initView. The expired case here shows just "授权文件失效", without the
        // validity range.
        if (bean == null) {
            authorization_result.setText("无授权文件");
        } else {
            if (bean.getnLicenseStatus() > 0
                    && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                if (bean.getnLicenseType() == 1) {
                    authorization_result.setText("永久许可");
                } else if (bean.getnLicenseType() == 2) {
                    try {
                        Date oldDate = formatter.parse(bean.getStrStartTime());
                        Date newDate = formatter.parse(bean.getStrStopTime());
                        SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy年MM月dd日");
                        authorization_result.setText("限时授权有效期:\n" + displayFormatter.format(oldDate) + "到" + displayFormatter.format(newDate));
                    } catch (ParseException e) {
                        authorization_result.setText("限时许可");
                        e.printStackTrace();
                    }
                } else {
                    authorization_result.setText("正式版");
                }
            } else {
                String nowData = formatter.format(new Date());
                if (Integer.parseInt(nowData) > Integer.parseInt(bean.getStrStopTime())) {
                    authorization_result.setText("授权文件失效");
                } else {
                    authorization_result.setText("授权文件无效");
                }
            }
        }
    }


    // 设置帮助按钮
    public void initHelp() {
        //下划线显示
        activation_code_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The listener comes from the codeHelpListener field, so tapping the underlined help text
        // opens the technical-support dialog.
        activation_code_help.setOnClickListener(getCodeHelpListener());
    }

    // 获得-帮助按钮-监听事件
    private View.OnClickListener getCodeHelpListener() {
        return codeHelpListener;
    }

    //  联系技术支持
    public void contactTtechnicalSupport() {
        // The support dialog's content is inflated fresh on each call, and handleContactWay wires
        // its phone and web entries before it is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_diolog_activation_code, null);
        handleContactWay(view);
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, view);
    }

    // 处理联系方式
    public void handleContactWay(View view) {
        TextView tv_tel_auth = (TextView) view.findViewById(R.id.tv_tel_auth);

        TextView tv_web_address_auth = (TextView) view.findViewById(R.id.tv_web_address_auth);

        // 联系客服电话下划线显示
        tv_tel_auth.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //联系客服电话点击事件
        tv_tel_auth.setOnClickListener(TelListener);

        //网站点击用浏览器打开
        tv_web_address_auth.setAutoLinkMask(Linkify.ALL);
        //设置高亮颜色
        tv_web_address_auth.setLinkTextColor(getResources().getColor(R.color.gps_blue));
        //设置点击后高亮颜色
        tv_web_address_auth.setHighlightColor(Color.parseColor("#330F88EB"));
        //设置可点击移动
        tv_web_address_auth.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void authorizationError(ModuleBean moduleBean, long endTime) {
        // The bean is stored before the message is sent, so the handler renders the module
        // reported by the manager; endTime is not used.
        bean = moduleBean;
        Message mes = new Message();
        // what = 1 is the only case the handler acts on.
        mes.what = 1;
        handler.sendMessage(mes);
    }

    @Override
    public void authorizationSuccess(ModuleBean moduleBean) {
        // Success and error take the same path, so the displayed text depends only on the returned
        // module's status, ID, type and dates.
        bean = moduleBean;
        Message mes = new Message();
        mes.what = 1;
        handler.sendMessage(mes);
    }

    @Override
    public void countDownEnd() {

    }

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that creates the
     * activity. Posting here therefore moves status updates onto that thread, whatever thread the
     * manager calls back on.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                    formatter.setLenient(false);

                    // Repeats the initView rules against the newly stored bean. A null module
                    // shows "无授权文件".
                    if (bean == null) {
                        authorization_result.setText("无授权文件");
                    } else {
                        if (bean.getnLicenseStatus() > 0
                                && getResources().getString(R.string.mapzone_id).equals("" + bean.getnModuleID())) {
                            if (bean.getnLicenseType() == 1) {
                                authorization_result.setText("永久许可");
                            } else if (bean.getnLicenseType() == 2) {
                                try {
                                    Date oldDate = formatter.parse(bean.getStrStartTime());
                                    Date newDate = formatter.parse(bean.getStrStopTime());
                                    SimpleDateFormat displayFormatter = new SimpleDateFormat("yyyy年MM月dd日");
                                    authorization_result.setText("限时授权有效期:\n" + displayFormatter.format(oldDate) + "到" + displayFormatter.format(newDate));
                                } catch (ParseException e) {
                                    authorization_result.setText("限时许可");
                                    e.printStackTrace();
                                }
                            } else {
                                authorization_result.setText("正式版");
                            }
                        } else {
                            String nowData = formatter.format(new Date());
                            // Integer comparison of yyyyMMdd strings, as in initView. A stop time
                            // that is not all digits makes parseInt throw a NumberFormatException.
                            if (Integer.parseInt(nowData) > Integer.parseInt(bean.getStrStopTime())) {
                                authorization_result.setText("授权文件失效");
                            } else {
                                authorization_result.setText("授权文件无效");
                            }
                        }
                    }
                    break;
            }
            // Returning false means the message is not marked consumed, so Handler.handleMessage
            // also runs after this callback.
            return false;
        }
    });

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 验证手机格式
     */
    public boolean isMobile(String mobiles) {
        // Accepts an optional leading 0, then 13, 14, 15, 17 or 18, then exactly nine more digits.
        // That is eleven digits, or twelve with the 0; for example, "15" followed by nine digits
        // passes, and "16" followed by nine digits fails.
        String telRegex = "0?(13|14|15|18|17)[0-9]{9}";

        Pattern pattern = Pattern.compile(telRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mobiles);

        // matches() must consume the whole input, so surrounding spaces or extra digits fail.
        // CASE_INSENSITIVE has no effect on a digits-only pattern.
        return matcher.matches();
    }


}
