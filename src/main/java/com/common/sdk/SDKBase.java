/*
 * Abstract base whose one member, onCreate, each subclass must implement.
 */
package com.common.sdk;

public abstract class SDKBase {

    public abstract void onCreate();
}
