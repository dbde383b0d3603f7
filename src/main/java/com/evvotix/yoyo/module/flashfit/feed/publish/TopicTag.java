/*
 * Holds a topic's display prefix, which starts as "#", and its name; the getters and setters read
 * and replace both values.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

public class TopicTag {
    private String prefix = "#";
    private String topicName;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
