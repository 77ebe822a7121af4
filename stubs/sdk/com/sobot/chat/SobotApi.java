// Stand-in for the Sobot (智齿) customer-service chat SDK, which is not available here.
// Plain and minimal: the chat service can't be reached from here, so startSobotChat opens nothing
// and returns false; the caller (ContactUsService) tells the user.
package com.sobot.chat;

import android.content.Context;

public class SobotApi {

    /**
     * Opens the customer-service chat.
     * @return false: the chat can't be reached (always, in this stand-in)
     */
    public static boolean startSobotChat(Context context) {
        return false;
    }
}
