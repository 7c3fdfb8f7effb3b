package com.norridex.common.utils.ui.swing.dnd;

import com.norridex.cumulus.ItemIdentifier;

import java.util.Set;

public interface ItemDropHandler { // threading: used in event dispatching thread
    /**
     * ItemsDnD calls this only with a non-empty set, handed to ComponentHelper for the event
     * dispatching thread.
     */
    void drop(boolean dropWasCategory, Set<ItemIdentifier> droppedItems);
}
