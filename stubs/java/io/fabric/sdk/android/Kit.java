/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android:fabric, served by no registry here): a service
 * that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
