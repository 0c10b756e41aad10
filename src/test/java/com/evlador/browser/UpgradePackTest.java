package com.evlador.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlador.browser.server.PortalServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradePackTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private String check(UpgradePack upgrade) throws InterruptedException {
        final List<String> states = new ArrayList<String>();
        upgrade.initAppUpgrade(new AppUpgradeCallBack() {
            public void onStateChange(UpgradePack.UpgradeState state) {
                states.add(state.name());
            }

            public void onDownLoading(UpgradePack.UpgradeState state) {
            }

            public void onError(int errorCode) {
                states.add("error " + errorCode);
            }
        });
        upgrade.checkVersion();
        for (int i = 0; i < 500 && states.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return states + " " + upgrade.hasNewVersion() + " " + upgrade.getNewVersionNum() + " " + upgrade.getTotleSize();
    }

    @Test
    public void upgradeCheckReadsThePortalsOffer() throws Exception {
        File data = new File(mFolder.getRoot(), "portal.json");
        PortalServer server = PortalTestSupport.startPortal(data);
        try {
            UpgradePack upgrade = BrowserApplication.getInstance().getUpgradeMgr();
            assertEquals("[CHECKING, CHECK_OVER] true 4.1.0 5.2M", check(upgrade));
            PortalTestSupport.editData(data, "upgrade", new JSONObject().put("version", "4.0.0").put("url", "x"));
            assertEquals("[CHECKING, CHECK_OVER] false 4.0.0 ", check(upgrade));
        } finally {
            PortalTestSupport.stopPortal(server);
        }
    }
}
