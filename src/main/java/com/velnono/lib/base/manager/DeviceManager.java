/*
 * Declares a class that holds one private static string field, DeviceId.
 */
package com.velnono.lib.base.manager;

public class DeviceManager {

    private static String DeviceId;
}
