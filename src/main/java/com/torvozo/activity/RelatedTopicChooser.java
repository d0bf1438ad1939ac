/*
 * Pairs each document with one of its related topics, never the current topic and never a topic
 * already given to another document, and returns the same pairing on repeat calls. setTopic must
 * run first, because it creates the empty map. Example: current A; doc1 [A,B] gets B, doc2 [B,C]
 * gets C.
 */
package com.torvozo.activity;

import com.google.common.collect.Maps;
import com.google.inject.Singleton;
import com.torvozo.api.Document;
import com.torvozo.api.Topic;

import java.util.HashMap;
import java.util.Iterator;

@Singleton
public class RelatedTopicChooser {
  private Topic topic;
  // This map is used to keep track of the relationships we've made so far.
  private HashMap<Document, Topic> usedTopicsByDocument;

  public void setTopic(Topic topic) {
    this.topic = topic;
    usedTopicsByDocument = Maps.newHashMap();
  }

  public Topic findRelatedTopic(Document document) {
    for (Topic possibleTopic : document.getRelatedTopics()) {
      if (usedTopicsByDocument.containsKey(document)) {
        return usedTopicsByDocument.get(document);
      } else if (!possibleTopic.equals(topic)
              && !usedTopicsByDocument.containsValue(possibleTopic)) {
        usedTopicsByDocument.put(document, possibleTopic);
        return possibleTopic;
      }
    }

    return null;
  }
}
