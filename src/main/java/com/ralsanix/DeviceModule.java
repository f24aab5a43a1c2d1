package com.ralsanix;

/**
 * One entry of the "modules" list of a device version; the app reads none of its fields.
 */
public class DeviceModule {
}
