/*
 * Listener told which ActionLayout had its multi value change.
 */
package com.rendavex.minimine.layouts;

public interface IActionLayout {
    void actionLayoutMultiDidChange(ActionLayout layout);
}
