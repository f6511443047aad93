/*
 * Listener that PopupLayout calls on a tap, passing itself, so the owner can dismiss it.
 */
package com.rendavex.minimine.layouts;

public interface IPopupLayout {
    void popupLayoutShouldDismiss(PopupLayout layout);
}
