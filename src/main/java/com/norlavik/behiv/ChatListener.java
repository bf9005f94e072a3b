/*
 * Callback contract for chat connection changes and incoming message strings.
 */
package com.norlavik.behiv;

interface ChatListener {

    void chatConnected();
    void chatDisconnected();
    void messageReceived(String read);
}
