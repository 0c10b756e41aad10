package com.evlador.browser;

/**
 * Told by UpgradePack how the version check and the package download go (on the UI thread).
 */
public interface AppUpgradeCallBack {

    public void onStateChange(UpgradePack.UpgradeState upgradeState);

    public void onDownLoading(UpgradePack.UpgradeState upgradeState);

    public void onError(int errorCode);

}
