/*
 * Callback that computes a long from a Redisson atomic long; it can be written as a lambda.
 */
package com.mimetro.touch.model;

import org.redisson.api.RAtomicLong;

public interface RAtomicLongAction {
    long apply(RAtomicLong atomicLong);
}
