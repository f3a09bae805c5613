/*
 * Plain constants compared by identity; no values or behaviour are attached to them.
 */
package com.cs.bd.ad.manager.adcontrol;

/**
 * The kinds of key behaviour: the three an ad can trigger (show, click, reward finished) and the
 * reasons for which the key-behaviour statistic hands activation back to the app.
 */
public enum KeyBehaviorType {
    AdShow,
    AdClick,
    AdRewardFinish,
    AbtestFail,
    NotTTChannel,
    NoMatchAccountId,
    NoMatchEventType
}
