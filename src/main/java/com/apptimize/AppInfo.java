/*
 * Builds an identifier by joining the package name and the version name from Capabilities with a
 * slash.
 */
package com.apptimize;

import android.content.Context;

class AppInfo {
    final String identifier;

    AppInfo(Context context) {
        this.identifier = context.getPackageName() + "/" + Capabilities.getVersionName(context);
    }
}
