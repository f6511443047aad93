/*
 * Listener given the index of the cell picked in a stage select view.
 */
package com.rendavex.minimine.layouts;

public interface IStageSelectLayout {
    void stageSelectLayoutDidSelectAtIndex(int index);
}
