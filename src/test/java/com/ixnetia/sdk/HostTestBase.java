package com.ixnetia.sdk;

import static com.lorlenix.wygamesdk.server.SdkTestHelper.resetSdk;
import static com.lorlenix.wygamesdk.server.SdkTestHelper.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixnetia.initmanager.LauncherActivity;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.utils.ResUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Server stand-in running and the SDK statics of earlier tests reset; the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected GameServer server;
    protected LauncherActivity launcher;

    @Before
    public void setUpHost() throws Exception {
        resetSdk();
        server = GameServer.start();
    }

    @After
    public void tearDownHost() {
        // Stopped after every test, even a failing one, since @After always runs.
        server.stop();
    }


    /** The launcher loads XxhySDK, whose init opens BaseWebActivity (which starts the SDK's init). */
    protected BaseWebActivity launch() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric does not start the next activity itself; the launcher's intent is taken and
        // built by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(BaseWebActivity.class, next).setup().get();
    }

    /** launch(), then until the login dialog shows. */
    protected BaseWebActivity startApp() {
        BaseWebActivity activity = launch();
        // Waits for the flag and for a view of the dialog, so the login layout is actually on
        // screen.
        assertTrue(waitFor(() -> LoginViewDialogFrame.isLoginShowing && view("wk_account_login_iv") != null));
        return activity;
    }

    /** A new account registered on the login dialog, as a user does it (no account on the device yet). */
    protected GameServer.Account accountLogin() {
        // Set before the click so the login flow sees the privacy flag already set.
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
        view("wk_account_login_iv").performClick();
        assertTrue(waitFor(() -> view("wy_register_or_login_btn") != null));
        ((EditText) view("wk_account_et")).setText("player01");
        ((EditText) view("wy_pwd_et")).setText("secret01");
        view("wy_register_or_login_btn").performClick();
        // Login is done once SdkConfig.uid becomes non-empty.
        assertTrue(waitFor(() -> !SdkConfig.uid.isEmpty()));
        return server.account("player01");
    }

    protected static View view(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is searched; null when there is no dialog or it lacks the id.
        return dialog == null ? null : dialog.findViewById(ResUtils.getResId(id, "id"));
    }

    protected static WebView webView(BaseWebActivity activity) {
        return activity.mAgentWeb.getWebCreator().getWebView();
    }
}
