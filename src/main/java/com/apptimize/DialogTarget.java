package com.apptimize;

class DialogTarget extends PopupInfo {
    DialogTarget(Object dialog, Object unused) {
        super(dialog);
    }
}
