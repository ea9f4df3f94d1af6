/*
 * Stand-in for io.fabric.sdk.android.Kit of Fabric (Twitter's SDK loader, not available): the base
 * type of a kit.
 */
package io.fabric.sdk.android;

/**
 * Empty here; Fabric's Kit declares abstract version, identifier and start-up methods.
 */
public abstract class Kit {
}
