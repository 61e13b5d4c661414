/*
 * Sends feedback with the log attached from the more-settings screen and checks the mail that
 * reaches a local SmtpServer. The default SSLContext is swapped for the server's client context,
 * and the mail host and port settings point at the server. A run.log file is written to the app's
 * log folder first. The captured raw message is then parsed with JavaMail to check its text part,
 * zip attachment and recipient.
 */
package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.MoreSettingsActivity;
import cn.dradavo.standin.SmtpServer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

@RunWith(RobolectricTestRunner.class)
public class EmailUtilsTest {
    private SmtpServer smtp;
    private SSLContext defaultContext;

    /**
     * Restores the saved default SSLContext, so later tests in the same JVM do not inherit the
     * test server's context.
     */
    @After
    public void tearDown() throws Exception {
        smtp.close();
        SSLContext.setDefault(defaultContext);
    }

    @Test
    public void feedbackWithTheLogAttachedArrivesAtTheMailServer() throws Exception {
        MoreSettingsActivity mine = Mine.open();
        MapzoneConfig config = MapzoneConfig.getInstance();
        smtp = new SmtpServer();
        // The default is saved before it is replaced, which is what lets tearDown put it back.
        defaultContext = SSLContext.getDefault();
        SSLContext.setDefault(smtp.clientContext());
        config.putString("MAIL_SMTP_HOST", "127.0.0.1");
        config.putString("MAIL_SMTP_PORT", String.valueOf(smtp.port()));
        // The log folder is built from the app name under external storage, and the run.log
        // written there is the log the feedback is expected to attach.
        File logDir = new File(Environment.getExternalStorageDirectory(),
                cn.dradavo.mapzone.constances.Constances.app_name + "/日志/");
        logDir.mkdirs();
        try (FileWriter w = new FileWriter(new File(logDir, "run.log"))) {
            w.write("log line");
        }

        // 我的, the toolbox's 问题反馈, the text with the log, 提交
        GridView toolBox = mine.findViewById(R.id.gv_tool_box_more_activity);
        // The feedback entry is the last tile of the toolbox grid, so its index is the count minus
        // one.
        int last = toolBox.getAdapter().getCount() - 1;
        toolBox.performItemClick(toolBox.getAdapter().getView(last, null, toolBox), last, last);
        Activity feedback = Mine.next(mine);
        ((EditText) feedback.findViewById(R.id.xh_feed_back_content)).setText("地图打不开");
        ((CheckBox) feedback.findViewById(R.id.xh_feed_back_upload_log_check)).setChecked(true);
        feedback.findViewById(R.id.xh_feed_back_upload_btn).performClick();
        MapProjects.await(() -> !smtp.messages.isEmpty());

        assertEquals(1, smtp.messages.size());
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(smtp.messages.get(0).getBytes(StandardCharsets.ISO_8859_1)));
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals("地图打不开", parts.getBodyPart(0).getContent());
        // Part 0 carries the typed text and part 1 the log, attached as a zip file.
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".zip"));
        assertEquals("feedback@support.example", ((javax.mail.internet.InternetAddress) message.getAllRecipients()[0]).getAddress());
    }
}
