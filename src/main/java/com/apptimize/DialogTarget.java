/*
 * Marks a popup that wraps a dialog object and adds nothing of its own.
 */
package com.apptimize;

class DialogTarget extends PopupInfo {
    DialogTarget(Object dialog) {
        super(dialog);
    }
}
