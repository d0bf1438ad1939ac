/*
 * Event holding an immutable snapshot of a document list. The constructor copies the given list,
 * so later edits to the caller's list never show through getDocuments.
 */
package com.torvozo.domain.events;

import com.google.common.collect.ImmutableList;
import com.torvozo.api.Document;

import java.util.List;

public class AccessoryDocumentsAvailableEvent {

    private final ImmutableList<Document> documents;

    public AccessoryDocumentsAvailableEvent(List<Document> documents) {
        this.documents = ImmutableList.copyOf(documents);
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
