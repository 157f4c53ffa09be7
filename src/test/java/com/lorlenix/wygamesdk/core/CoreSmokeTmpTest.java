package com.lorlenix.wygamesdk.core;

import android.app.Activity;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.server.GameServer;
import com.lorlenix.wygamesdk.server.SdkTestHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CoreSmokeTmpTest {
    GameServer server = GameServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initAndLogin() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String r = SdkTestHelper.initSdk(a);
        System.out.println("INIT: " + r + " login=" + SdkConfig.LOGIN);
        LoginInfo info = SdkTestHelper.initAndLoginVisitor(a);
        System.out.println("LOGIN: " + (info == null ? null : info.getUid() + "/" + info.getToken()));
        System.out.println("REQS: " + server.requests("INIT") + server.requests("GUEST_LOGIN"));
        assertNotNull(info);
    }
}
