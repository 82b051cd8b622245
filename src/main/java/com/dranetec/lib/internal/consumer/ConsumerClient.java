package com.dranetec.lib.internal.consumer;

/**
 * The consumer side of the SDK (its map views); DraneTec hands out one instance.
 */
public class ConsumerClient {
}
