// Stand-in for the realtime-database client (com.wilddog.client): the error a cancelled listener gets.
// The in-process stand-in never cancels a listener, so nothing makes one.
package com.wilddog.client;

/**
 * Empty here; the real error carries a code and a message.
 */
public class WilddogError {
}
