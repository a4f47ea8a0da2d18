package com.mimetro.touch.component.kafka;

import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the records of one poll per topic, for the log.
 */
public class Map4Statistic {

    private final Map<String, Integer> countByTopic = new TreeMap<>();

    public void process(String topic) {
        countByTopic.merge(topic, 1, Integer::sum);
    }

    @Override
    public String toString() {
        return countByTopic.toString();
    }
}
