/*
 * Callback through which a SuperConstraintLayout reports clicks and margin adjustments to its
 * owner.
 */
package com.rendavex.minimine.views;

public interface ISuperConstraintLayout {
    void superConstraintLayoutDidClick(SuperConstraintLayout superConstraintLayout);
    void superConstraintLayoutDidAdjustMargins(SuperConstraintLayout superConstraintLayout);
}
