package com.norridex.cumulus.ui.event;

/**
 * Handler asked for thumbnails of a record collection; RecordCollection does not support custom
 * handlers and never calls one.
 */
public interface ShowThumbnailHandler {
}
