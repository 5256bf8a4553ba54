package com.tencent.qt.base;

/**
 * Posted on the event bus after the environment variables were updated.
 */
public class EnvVariableUpdatedEvent {
}
