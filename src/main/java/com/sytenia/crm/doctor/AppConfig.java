/*
 * Holds one app-wide constant flag, debug, fixed at false.
 */
package com.sytenia.crm.doctor;

public final class AppConfig {

    public final static Boolean debug = false;
}
