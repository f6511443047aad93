/*
 * Listener a TutorialLayout calls, passing itself, when it should be dismissed.
 */
package com.rendavex.minimine.layouts;

public interface ITutorialLayout {
    void tutorialLayoutShouldDismiss(TutorialLayout layout);
}
