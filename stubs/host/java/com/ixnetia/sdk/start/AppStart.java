package com.ixnetia.sdk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetia.initmanager.LauncherActivity;
import com.ixnetia.sdk.BaseWebActivity;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host here (Robolectric), not a test: starts the game-server stand-in on
 * 127.0.0.1 (GameServer.start sets the RetrofitUrlManager global domain to it), boots the app from
 * its manifest (ChannelApplication, the init manager's launcher, XxhySDK.init, BaseWebActivity,
 * WyGame.init against the stand-in, the login dialog), prints the visible texts of the top window
 * and saves it as a PNG.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        try {
            System.out.println("server stand-in: " + server.baseUrl());
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Intent next = shadowOf(launcher).getNextStartedActivity();
            System.out.println("launcher finished: " + launcher.isFinishing() + ", started: " + next.getComponent());
            BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class, next).setup().get();

            // the login dialog, once its first page shows texts
            boolean shown = SdkTestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && !texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).isEmpty());
            System.out.println("init requests: " + server.requests("INIT").size() + ", login dialog shown: " + shown);

            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("---- top window texts ----");
            for (String text : texts(top, new ArrayList<>())) {
                System.out.println(text);
            }
            System.out.println("--------------------------");

            File png = new File("target/start.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png + " (" + top.getWidth() + "x" + top.getHeight() + ")");
        } finally {
            server.stop();
        }
    }

    /** Visible texts of a view tree (an empty EditText gives its hint), in drawing order. */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
