package com.tencent.qt.sns.activity.user.growth;

/**
 * Declares no fields, constructors or methods, so it carries no state.
 */
public class ScoreCommon {
}
