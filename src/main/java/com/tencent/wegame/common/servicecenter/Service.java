package com.tencent.wegame.common.servicecenter;

/**
 * An object that serves keys of the {@link ServiceCenter}: its methods annotated with
 * {@link CallService} or {@link CallServiceSync} answer calls for their service_key.
 */
public interface Service {
}
