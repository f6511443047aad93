/*
 * Title and description text that each coin, crystal and multi action supplies.
 */
package com.rendavex.minimine.models;

public interface ActionItem {

    String getTitle();
    String getDescription();
}
