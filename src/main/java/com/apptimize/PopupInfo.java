/*
 * Wraps a popup object so that equality and hashing use the wrapped object's identity, not its own
 * equals and hashCode.
 */
package com.apptimize;

class PopupInfo {
    private final Object popup;

    PopupInfo(Object popup) {
        this.popup = popup;
    }

    Object getPopup() {
        return popup;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PopupInfo && ((PopupInfo) o).popup == this.popup;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this.popup);
    }
}
