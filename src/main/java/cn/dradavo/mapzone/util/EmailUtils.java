/*
 * Sends a feedback email over SMTP with JavaMail, optionally zipping the app's log folder on
 * external storage and attaching the archive. Host and port come from MapzoneConfig with fallback
 * values. Login credentials are supplied both by PassAuthenticator and by the explicit connect
 * call. The temporary zip is deleted after the attempt whether or not sending succeeded.
 * getNetType and stringIsNullOrEmpty are standalone static helpers.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailUtils {

    /**
     * Shared static value overwritten by each getNetType call: 0 for no network, 1 for Wi-Fi, 2
     * for any other type.
     */
    static int netType = 1;

    /**
     * 发送邮件
     *
     * @param isInputLog false:只发送反馈内容，true:同时上传日志附件
     * @param logStr 反馈内容
     * @return 是否发送成功
     */

    public boolean sendEmail(boolean isInputLog, String logStr) {

        // STARTTLS is enabled and required, and the server identity is checked, so sending fails
        // if the connection cannot be upgraded.
        Properties props = new Properties();
        props.put("mail.smtp.protocol", "smtp");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.host", MapzoneConfig.getInstance().getString("MAIL_SMTP_HOST", "smtp.sina.com"));
        props.put("mail.smtp.port", MapzoneConfig.getInstance().getString("MAIL_SMTP_PORT", "25"));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.starttls.required", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");

        //创建session
        // 设置认证信息
        PassAuthenticator pass = new PassAuthenticator();
        Session session = Session.getInstance(props, pass);

        // Serves as the subject prefix and as the name of the file deleted at the end. Without a
        // log attachment no such file is created, so the delete finds nothing.
        String fileName = "用户问题反馈";
        boolean isSend = false;
        try {
            //发送者
            InternetAddress user = new InternetAddress("log-sender@mail.example", cn.dradavo.mapzone.constances.Constances.app_name + "问题收集邮箱");
            //设置收件人
            InternetAddress from = new InternetAddress("feedback@support.example", cn.dradavo.mapzone.constances.Constances.app_name);


            // 混合的组合关系
            MimeBodyPart attach = new MimeBodyPart();
            MimeMultipart allMultipart = new MimeMultipart("mixed");


            String bodyTxt = "";
            // Null, empty or the literal text "null" all count as no feedback and are replaced by
            // a placeholder sentence.
            if (stringIsNullOrEmpty(logStr)) {
                bodyTxt = "没有填写反馈信息";
            } else {
                bodyTxt = logStr;
            }


            //发信的文字部分
            MimeBodyPart messageText = new MimeBodyPart();
            // The body is sent as HTML in GBK, so the feedback text is not escaped and any markup
            // in it is rendered.
            messageText.setContent(bodyTxt, "text/html;charset=GBK");
            allMultipart.addBodyPart(messageText);

            //如果需要上传日志
            if (isInputLog) {
                // The zip is named from the app name plus the current time and written beside the
                // log folder. The same path is then wrapped as the attachment, which keeps that
                // file name.
                fileName = cn.dradavo.mapzone.constances.Constances.app_name + getTimeNow() + ".zip";
                //压缩日志目录作为附件
                ZipUtils.zip(Environment.getExternalStorageDirectory().getPath() + "/"
                        + cn.dradavo.mapzone.constances.Constances.app_name + "/日志/", Environment.getExternalStorageDirectory().getPath() + "/"
                        + cn.dradavo.mapzone.constances.Constances.app_name + "/" + fileName);
                //附件数据源
                FileDataSource fd = new FileDataSource(Environment.getExternalStorageDirectory().getPath() + "/"
                        + cn.dradavo.mapzone.constances.Constances.app_name + "/" + fileName);
                //拿到附件
                attach.setDataHandler(new DataHandler(fd));
                //为附件设置文件名
                attach.setFileName(fd.getName());
                allMultipart.addBodyPart(attach);

            }
            //创建邮件消息
            Message msg = new MimeMessage(session);
            msg.setContent(allMultipart);
            //设置主题
            msg.setSubject(fileName + "(见附件)");
            msg.setFrom(user);
            msg.addRecipient(Message.RecipientType.TO, from);
            msg.saveChanges();

            //Transport 发邮件
            Transport ts = session.getTransport("smtp");
            // The transport is closed in finally, so a failed send does not leave it open. Any
            // exception, including a failed zip or send, makes the method return false.
            try {
                //使用邮箱账号密码连接邮件
                ts.connect(props.getProperty("mail.smtp.host"), "log-sender@mail.example", "YOUR_SMTP_PASSWORD");
                //发邮件
                Transport.send(msg);
            } finally {
                ts.close();
            }
            isSend = true;
        } catch (Exception e) {
            isSend = false;
        }
        // Cleanup runs after the try, so the archive is removed from storage after either outcome.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                + cn.dradavo.mapzone.constances.Constances.app_name + "/" + fileName);
        if (file != null && file.exists()) {
            file.delete();
        }

        return isSend;
    }

    private String getTimeNow() {
        // Produces year-month-day, an underscore, then hours, minutes and seconds with no
        // separators; hh is the 12-hour clock.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_hhmmss");
        return sDateFormat.format(new Date());
    }

    public static int getNetType(Context context) {
        NetworkInfo netInfo;
        ConnectivityManager cm = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        netInfo = cm.getActiveNetworkInfo();
        if (cm == null || netInfo == null) {
            netType = 0; // 无网络
        } else
        {
            if ((netInfo.getType()) == ConnectivityManager.TYPE_WIFI) {
                netType = 1;// WIFI网络
            } else {
                netType = 2;// 其他网络
            }
        }

        return netType;
    }

    /**
     * The literal string "null" also counts as empty.
     */
    public static boolean stringIsNullOrEmpty(final String text) {
        return text == null || text.equals("") || text.equals("null");
    }

    public class PassAuthenticator extends Authenticator {

        /**
         * Supplies the same account name and password that the connect call passes explicitly.
         */
        public PasswordAuthentication getPasswordAuthentication() {
            String username = "log-sender@mail.example";
            String pwd = "YOUR_SMTP_PASSWORD";
            return new PasswordAuthentication(username, pwd);
        }
    }

}
