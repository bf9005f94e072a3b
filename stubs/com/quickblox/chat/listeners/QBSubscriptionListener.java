// Stand-in for the QuickBlox SDK's QBSubscriptionListener: another user asks to be a contact.
package com.quickblox.chat.listeners;

public interface QBSubscriptionListener {

    void subscriptionRequested(int userId);
}
