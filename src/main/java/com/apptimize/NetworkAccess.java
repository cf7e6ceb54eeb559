/*
 * A session manager, when one exists, decides through its sending flag; otherwise the static
 * offline flag decides.
 */
package com.apptimize;

// Network access as the app allows it: none in offline mode.
class NetworkAccess {
    boolean isDisabled() {
        return Apptimize.sessionManager != null ? Apptimize.sessionManager.isSendingDisabled() : Apptimize.offline;
    }
}
