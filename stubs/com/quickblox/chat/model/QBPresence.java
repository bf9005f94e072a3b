// Stand-in for the QuickBlox SDK's QBPresence; the stand-in server sends no presence.
package com.quickblox.chat.model;

public class QBPresence {
}
