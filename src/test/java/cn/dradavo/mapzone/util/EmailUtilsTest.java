package cn.dradavo.mapzone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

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

import cn.dradavo.standin.AppStart;
import cn.dradavo.standin.SmtpServer;

@RunWith(RobolectricTestRunner.class)
public class EmailUtilsTest {
    private SmtpServer smtp;
    private SSLContext defaultContext;

    @After
    public void tearDown() throws Exception {
        smtp.close();
        SSLContext.setDefault(defaultContext);
    }

    @Test
    public void feedbackWithTheLogAttachedArrivesAtTheMailServer() throws Exception {
        MapzoneConfig config = AppStart.config();
        smtp = new SmtpServer();
        defaultContext = SSLContext.getDefault();
        SSLContext.setDefault(smtp.clientContext());
        config.putString("MAIL_SMTP_HOST", "127.0.0.1");
        config.putString("MAIL_SMTP_PORT", String.valueOf(smtp.port()));
        File logDir = new File(Environment.getExternalStorageDirectory(),
                cn.dradavo.mapzone.constances.Constances.app_name + "/日志/");
        logDir.mkdirs();
        try (FileWriter w = new FileWriter(new File(logDir, "run.log"))) {
            w.write("log line");
        }

        assertTrue(new EmailUtils().sendEmail(true, "地图打不开"));

        assertEquals(1, smtp.messages.size());
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(smtp.messages.get(0).getBytes(StandardCharsets.ISO_8859_1)));
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals("地图打不开", parts.getBodyPart(0).getContent());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".zip"));
        assertEquals("feedback@support.example", ((javax.mail.internet.InternetAddress) message.getAllRecipients()[0]).getAddress());
    }
}
