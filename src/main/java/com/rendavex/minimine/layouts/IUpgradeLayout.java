/*
 * Listener for an UpgradeLayout's three upgrade buttons: mine time, autominers and ores mined.
 */
package com.rendavex.minimine.layouts;

public interface IUpgradeLayout {
    void upgradeLayoutDidClickUpgradeMineTime(UpgradeLayout layout);
    void upgradeLayoutDidClickUpgradeAutominers(UpgradeLayout layout);
    void upgradeLayoutDidClickUpgradeOresMined(UpgradeLayout layout);
}
