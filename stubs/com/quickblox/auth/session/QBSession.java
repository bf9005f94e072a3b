// Stand-in for the QuickBlox SDK's QBSession: the REST session; LocalServer holds its user and token.
package com.quickblox.auth.session;

public class QBSession {
}
