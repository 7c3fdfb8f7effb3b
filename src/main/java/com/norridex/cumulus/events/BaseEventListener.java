package com.norridex.cumulus.events;

/**
 * Marker for listeners that an {@link EventManager} holds for a source of type _Source.
 */
public interface BaseEventListener<_Source>
{
}
