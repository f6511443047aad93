/*
 * Listener told which ActionListItemLayout had its switch change.
 */
package com.rendavex.minimine.layouts;

public interface IActionListItemLayout {
    void actionListItemLayoutSwitchDidChange(ActionListItemLayout layout);
}
