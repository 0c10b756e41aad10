package com.evlador.browser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version rule of the update check: a portal version is offered only when it is newer than the app's. */
public class UpgradePackTest {

    @Test
    public void versionsCompareAsNumbersPartByPart() {
        assertEquals(1, UpgradePack.compareVersion("4.10", "4.9"));
        assertEquals(1, UpgradePack.compareVersion("4.0.1", "4.0.0"));
        assertEquals(-1, UpgradePack.compareVersion("3.9.12", "4.0.0"));
        assertEquals(0, UpgradePack.compareVersion("4.1", "4.1.0"));
        assertEquals(0, UpgradePack.compareVersion("4.1.0-beta", " 4.1.0"));
        assertEquals(1, UpgradePack.compareVersion("4.1.0", ""));
    }
}
