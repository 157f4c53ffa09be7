/*
 * Checks the exit flow and the APK download service on top of CoreTestBase, which supplies
 * activity, server and str. Exit is read through ShadowDialog. Each exitDialog call resets the
 * shadow first, so getLatestDialog returns only a dialog shown by that call, or null when none was
 * shown. The download test queues a request through DownloadService and fakes a finished file in
 * the public Download folder. It then broadcasts completion and reads the install intent the
 * service starts.
 */
package com.lorlenix.wygamesdk.core;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.download.DownloadService;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.view.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exit confirm dialog, and APK download and install. */
public class CoreExitDownloadTest extends CoreTestBase {

    /**
     * exits is a one-element counter that the exit callback increments, and the array lets the
     * lambda change it. The returned dialog is null when exit showed none.
     */
    private Dialog exitDialog(int[] exits) {
        ShadowDialog.reset();
        WyGame.exit(activity, () -> exits[0]++);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtils.getResId(id, "id")).performClick();
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmExits() {
        WyGame.onCreate(activity);
        int[] exits = {0};
        Dialog dialog = exitDialog(exits);
        assertTrue(dialog instanceof CommonDialog);
        assertEquals(str("wy_warm_prompt"),
                ((TextView) dialog.findViewById(ResUtils.getResId("wy_dialog_title_tv", "id"))).getText().toString());
        assertEquals(str("wy_are_you_sure_quit_game"),
                ((TextView) dialog.findViewById(ResUtils.getResId("wy_dialog_content_tv", "id"))).getText().toString());
        // The negative button only dismisses the dialog: the callback does not run, and
        // Robolectric records no kill of this process.
        click(dialog, "wy_dialog_negative_btn");
        assertFalse(dialog.isShowing());
        assertEquals(0, exits[0]);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second exit call gives a fresh dialog. Confirming runs the callback once, finishes the
        // activity and kills the process.
        dialog = exitDialog(exits);
        click(dialog, "wy_dialog_positive_btn");
        assertEquals(1, exits[0]);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitOnFusionChannelShowsNoDialog() {
        // With fusion channel number "3", exit shows no dialog and does not run the callback.
        FusionUtil.getInstance().channelNum = "3";
        int[] exits = {0};
        assertNull(exitDialog(exits));
        assertEquals(0, exits[0]);
    }

    @Test
    public void downloadIsQueuedAndFinishedApkInstalled() throws Exception {
        String url = server.baseUrl() + "/files/game.apk";
        // The URL goes in under the key named by the wy_key_download_url string; startCommand runs
        // onStartCommand as the system would.
        Intent start = new Intent().putExtra(str("wy_key_download_url"), url);
        DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // Polls until exactly one request is queued and a toast exists, since the two need not
        // appear at the same moment.
        assertTrue(waitFor(() -> shadowManager.getRequestCount() == 1 && ShadowToast.getTextOfLatestToast() != null));
        assertEquals(str("wy_download_start"), ShadowToast.getTextOfLatestToast());
        DownloadManager.Request request = shadowManager.getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());

        // Marks the shadow request successful and creates game.apk in the public Download folder,
        // where the completion handler is expected to find it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game.apk");
        apk.getParentFile().mkdirs();
        // as on a device, the public Download folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(apk.getParentFile().getParentFile().toPath());
        assertTrue(apk.createNewFile());
        // Sends the completion broadcast from the service's context. Idling the main looper lets
        // the receiver run before the started activity is read.
        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is handed over with the package-archive MIME type and a content URI rather than
        // a file URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // started from the service's context: without a new task Android 7+ throws
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void stickyRestartWithoutIntentStopsService() {
        // The service is built without an intent. onStartCommand with a null intent, as after a
        // sticky restart, must make the service stop itself.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
