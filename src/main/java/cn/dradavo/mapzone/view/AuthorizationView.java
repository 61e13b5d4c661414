/*
 * Renders an in-layout banner that stays hidden once the license is valid and otherwise shows the
 * trial countdown, a hotline and a website address. The view registers as an
 * AuthorizationResultListener and mirrors results into endTime and resultCode. It posts codes to a
 * static handler that holds the view weakly and changes visibility or refreshes the text. If the
 * manager has no login module yet at construction, the handler polls every 200 ms until one
 * appears and hides the view when it is valid. When the trial countdown ends, a dialog offers to
 * exit the app.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.welleren.AuthorizationManager;
import com.welleren.AuthorizationResultListener;
import com.welleren.ModuleBean;

import java.lang.ref.WeakReference;

public class AuthorizationView extends LinearLayout implements AuthorizationResultListener {
    private static final long BEFOREINVALIDATE = -2; //校验之前,即软件开启能否执行操作,无授权
    private static final long SUCCESS = -1; //授权成功
    private static final String str_communication = "服务热线：";
    private LinearLayout ll_tel;
    private TextView tryMessage_tv;
    private CheckAuthorizationHandler handler;
    /**
     * Holds the remaining trial milliseconds from authorizationError, or one of the two negative
     * markers above.
     */
    private long endTime = BEFOREINVALIDATE;
    private int resultCode = -1;
    private TextView tv_tel;
    private TextView tv_websiteAddress;

    public AuthorizationView(Context context) {
        this(context, null);
    }

    public AuthorizationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AuthorizationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AuthorizationManager.getInstance().addAuthorizationResultListener(this);
        initView();
        handler = new CheckAuthorizationHandler(this);
        // A valid license hides the banner at once. Otherwise the banner is shown, and if the
        // manager has no module yet, polling starts with code -1.
        if (isAuthorizationSuccess()) {
            setVisibility(GONE);
            resultCode = 1;
        } else {
            resultCode = 2;
            if (!isAuthorizationFinish()) {
                //校验未完成
                handler.sendEmptyMessageDelayed(-1, 200);
                resultCode = -1; //校验中
            }
            setVisibility(VISIBLE);
            // endTime is still BEFOREINVALIDATE here. -2 ms divides down to 0 minutes and 0
            // seconds until authorizationError supplies a real time.
            initAuthorization(true);
        }
    }

    /**
     * 认证是否成功
     */
    private boolean isAuthorizationSuccess() {
        ModuleBean bean = AuthorizationManager.getInstance().getLoginModule();
        // Success needs a module with a positive license status; status 0, -1 or lower counts as
        // not authorized.
        return bean != null && bean.getnLicenseStatus() > 0;
    }
    /**
     * 认证是否完成
     */
    private boolean isAuthorizationFinish(){
        // Finished only means the manager has produced a login module, whatever its status.
        return  AuthorizationManager.getInstance().getLoginModule()!= null;
    }

    private void initView() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#33000000"));
        // 5 dp of padding converted to pixels; for example, density 2.0 gives 10 px on each side.
        float density = getContext().getResources().getDisplayMetrics().density;
        setPadding((int) (5 * density), (int) (5 * density), (int) (5 * density),
                (int) (5 * density));
        tryMessage_tv = new TextView(getContext());
        tryMessage_tv.setTextColor(Color.BLACK);
        tryMessage_tv.setTextSize(14);
        //联系电话
        ll_tel = new LinearLayout(getContext());
        ll_tel.setOrientation(HORIZONTAL);
        tv_tel = new TextView(getContext());
        tv_tel.setTextColor(getResources().getColor(R.color.gps_blue));
        tv_tel.setBackgroundResource(R.drawable.authorization_selector_technical_contact_way);
        tv_tel.setTextSize(14);
        tv_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_tel.setOnClickListener(TelListener);
        ll_tel.addView(tv_tel);
        //官网地址
        tv_websiteAddress = new TextView(getContext());
        tv_websiteAddress.setTextSize(14);
        tv_websiteAddress.setTextColor(Color.BLACK);
        tv_websiteAddress.setLinkTextColor(getResources().getColor(R.color.gps_blue));
        tv_websiteAddress.setAutoLinkMask(Linkify.ALL);
        tv_websiteAddress.setHighlightColor(Color.parseColor("#330F88EB"));
        tv_websiteAddress.setMovementMethod(LinkMovementMethod.getInstance());
        addView(tryMessage_tv);
        addView(ll_tel);
        addView(tv_websiteAddress);
    }

    private void initAuthorization(boolean isRegistered) {
        String message = "";
        String telMssage = "";
        String websiteAddress = "";
        // The text is filled only when called with true and before success. Otherwise every view
        // is emptied except for the hotline label prefix. For example, endTime 754000 ms gives 754
        // s, shown as 12 minutes 34 seconds.
        if (isRegistered && endTime != SUCCESS) {
            long endtime_m = endTime / 1000 / 60;
            long endtime_s = endTime / 1000 % 60;
            message = "软件未注册，可试用20分钟" + "\n" + "剩余时间" + endtime_m + "分钟" + endtime_s + "秒" + "\n";
            telMssage = getResources().getString(R.string.authorization_tel);
            websiteAddress = "官网地址：\nhttp://www.vendor.example/software/softdetail/3.fs";
        }
        tv_tel.setText(str_communication + telMssage);
        tryMessage_tv.setText(message);
        tv_websiteAddress.setText(websiteAddress);
    }

    @Override
    public void authorizationError(ModuleBean curLoginModule, long endTime) {
        // Stores the remaining time before posting, so the handler's refresh reads the new value.
        this.endTime = endTime;
        resultCode = 2;
        handler.sendEmptyMessage(2);
    }

    @Override
    public void authorizationSuccess(ModuleBean curLoginModule) {
        this.endTime = SUCCESS;
        resultCode = 1;
        // Setting SUCCESS first also makes any later refresh leave the text empty.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void countDownEnd() {
        // Shown when the trial runs out. Any button other than cancel exits the whole app, while
        // cancel only closes the dialog.
        String message = "软件试用时间已到，请注册软件。如需继续试用请重新启动软件。";
        AlertDialogs.DialogOnClickListener onClickListener = new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View contentView, Dialog diglog) {
                diglog.dismiss();
                if (contentView.getId() != R.id.dialog_cancel) {
                    MapzoneApplication.getInstance().exitApp(getContext());
                }
            }
        };
        AlertDialogs.getInstance().showCustomViewDialog(getContext(), Constances.app_name, message,
                true, onClickListener);
    }

    /**
     * Static and holding a WeakReference, so queued messages do not keep the view reachable.
     */
    private static class CheckAuthorizationHandler extends Handler {

        WeakReference<AuthorizationView> authorizaView;

        CheckAuthorizationHandler(AuthorizationView authorizaView) {
            this.authorizaView = new WeakReference<>(authorizaView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //授权成功
                    authorizaView.get().setVisibility(GONE);
                    break;
                case 2: //授权失败或者未授权
                    authorizaView.get().setVisibility(VISIBLE);
                    authorizaView.get().initAuthorization(true);
                    break;
                case -1://授权中
                    // Polls every 200 ms until the manager has a module. It then hides the view
                    // only on success and otherwise leaves it as it is.
                    if(!authorizaView.get().isAuthorizationFinish()){
                        sendEmptyMessageDelayed(-1,200);
                    }else{
                        if(authorizaView.get().isAuthorizationSuccess()){
                            authorizaView.get().setVisibility(GONE);
                        }
                    }
                default:
                    break;
            }
        }
    }

    /**
     * 拨打电话事件处理
     */
    private View.OnClickListener TelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String detail = "是否确定拨打服务热线";
            AlertDialogs.DialogOnClickListener listener = new AlertDialogs.DialogOnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onClickListener(View view, Dialog dialog) {
                    dialog.dismiss();
                    // Any button other than cancel dials the hotline resource with ACTION_CALL.
                    // The dialog is dismissed either way.
                    if (view.getId() != R.id.dialog_cancel) {
                        Intent mIntent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse(
                                "tel:" + getResources().getString(R.string.authorization_tel));
                        mIntent.setData(data);
                        getContext().startActivity(mIntent);
                    }
                }
            };
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), Constances.app_name,
                    detail,
                    false, listener);
        }
    };
}
