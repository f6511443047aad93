/*
 * Callbacks a StageLayout uses to reach its owner. They cover reading the balance, reporting mined
 * coins, upgrade and unlock clicks, spaceship purchases and launch, and tutorial prompts. Coin
 * amounts and costs travel as BigDecimal, while the crystal price is an int.
 */
package com.rendavex.minimine.layouts;

import java.math.BigDecimal;

public interface IStageLayout {
    BigDecimal stageLayoutGetBalance();
    void stageLayoutDidMineCoins(BigDecimal coins);
    void stageLayoutDidClickUpgradeMineTime(StageLayout stageLayout, BigDecimal rockCost);
    void stageLayoutDidClickUpgradeAutominers(StageLayout stageLayout, BigDecimal rockCost);
    void stageLayoutDidClickUpgradeOresMined(StageLayout stageLayout, BigDecimal rockCost);
    void stageLayoutDidAttemptUnlock(StageLayout stageLayout);
    void stageLayoutWillShowUpgrades(StageLayout stageLayout);
    void stageLayoutSpaceshipSpeedupDidClickBuyWithCoins(StageLayout stageLayout, BigDecimal coins);
    void stageLayoutSpaceshipInstantCountdownDidClickBuyWithCrystals(StageLayout stageLayout, int price);
    void stageLayoutSpaceshipDidLaunch(StageLayout stageLayout);
    void stageLayoutShouldShowCurrentTutorial();
    /**
     * The owner's answer decides whether a payout uses frenzy.
     */
    boolean shouldPayoutWithFrenzy();
    void stageLayoutShouldShowTutorialUpgradePrompt();
}
