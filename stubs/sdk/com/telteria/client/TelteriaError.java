// Stand-in for the realtime-database client (com.telteria.client): the error a cancelled listener gets.
// The in-process stand-in never cancels a listener, so nothing makes one.
package com.telteria.client;

public class TelteriaError {
}
