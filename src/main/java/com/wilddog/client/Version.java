/*
 * Holds the client version string as a package-private constant.
 */
package com.wilddog.client;

/* package */class Version {
    public static final String VERSION = "0.6.4";
}
