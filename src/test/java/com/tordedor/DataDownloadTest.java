/*
 * Drives a project data download end to end under Robolectric. A zip holding a zhang-data folder
 * is registered on a local DataSyncServer, and UploadAndDown.RequestBlockActivity is asked for it.
 * The test then polls the main looper until a non-progress AlertDialog appears. After that
 * dialog's positive button is clicked, it checks the folder path the callback recorded against the
 * config's data path and the packed file's text. The server is held in a field so tearDown can
 * close it.
 */
package com.tordedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.tornelor.utils.DataServiceUtils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dradavo.mapzone.util.Constances;
import cn.dradavo.standin.AppStart;
import cn.dradavo.standin.DataSyncServer;

@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {
    /**
     * Assigned inside the test rather than in a setup method, so tearDown closes the server this
     * test started.
     */
    private DataSyncServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void requestedProjectDataIsMadeDownloadedAndUnpackedIntoTheDataFolder() throws Exception {
        // The same config object supplies the root path handed to UploadAndDown and the data path
        // the result is compared with.
        MapzoneConfig config = AppStart.config();
        server = new DataSyncServer();
        // Pointing the service address at the local server routes the download there; the project
        // name set next is read back through getDataProject.
        Constances.setSERVICE_IP(server.address());
        Constances.setDataProject("hngsmm");

        File source = Files.createTempDirectory("pkg").toFile();
        new File(source, "zhang-data").mkdirs();
        try (FileWriter w = new FileWriter(new File(source, "zhang-data/gsmm.zdb"))) {
            w.write("rows");
        }
        // The zip goes beside the temp folder rather than inside it, so the archive is not among
        // the files being packed; its entry zhang-data/gsmm.zdb is what the download should
        // unpack.
        File zip = new File(source.getParent(), source.getName() + ".zip");
        DataServiceUtils.Zip(source.getPath(), zip.getPath());
        // Registered under zhang, the same id the request sends as its userid param.
        server.putPackage("zhang", Files.readAllBytes(zip.toPath()));

        // A one-element array lets the anonymous callback store a value the test reads later; a
        // failure is stored with a "fail " prefix, so the path asserts below fail on it.
        final String[] result = new String[1];
        UploadAndDownMessage message = new UploadAndDownMessage() {
            public void onSuccess(String msg, Object other) { result[0] = msg; }
            public void onReceiveMessage(int schedule, String msg, Object other) { }
            public void onFail(String msg, Object other) { result[0] = "fail " + msg; }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> param = new HashMap<>();
        param.put("userid", "zhang");
        new UploadAndDown(message, config.getMZRootPath()).RequestBlockActivity("zhang",
                Constances.getSERVICE_IP(), Constances.getDataProject(activity), param, activity);

        AlertDialog done = null;
        // Polls up to 300 times at 20 ms, about 6 seconds, idling the main looper each pass so
        // posted UI work runs. ProgressDialog is itself an AlertDialog subclass, so it is excluded
        // to stop only at the final message.
        for (int i = 0; i < 300 && done == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)) {
                done = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // Clicking the positive button and idling once more lets that button's handler finish
        // before the asserts read the result.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first request body the server received must carry the userid param as JSON.
        assertTrue(server.requests.get(0).contains("\"userid\":\"zhang\""));
        // Canonical paths keep relative segments or links in either path from affecting the
        // comparison.
        assertEquals(new File(config.getMZDataPath(), "zhang-data").getCanonicalPath(), new File(result[0]).getCanonicalPath());
        assertEquals("rows", new String(Files.readAllBytes(new File(result[0], "gsmm.zdb").toPath()), "UTF-8"));
    }
}
