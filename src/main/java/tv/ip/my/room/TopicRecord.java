/*
 * Holds one topic as a serializable UserBase with flags, a header and three sets of related
 * topics. The copy constructor copies the topic fields and the inherited name, and no other
 * inherited field. Each non-null set is copied into a new mutable set with Kotlin's toMutableSet,
 * while a null one becomes a new empty LinkedHashSet. The copy therefore never shares a set
 * instance with its source, though the elements themselves are shared. getDisplayName returns the
 * inherited name, and toString prints the inherited hidden flag under the label hasHeader.
 */
package tv.ip.my.room;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import tv.ip.my.model.UserBase;

public final class TopicRecord extends UserBase implements Serializable {
    public String topic;
    public boolean isPinned;
    public boolean isLocked;
    public boolean isVisible;
    public Set childTopics;
    public Set parentTopics;
    public Set relatedTopics;
    public boolean isDefault;
    public String header;

    @Override
    public final String getDisplayName() {
        String s = this.name;

        return s;
    }

    public TopicRecord(TopicRecord topicRecord) {
        super();

        // These empty sets are what remains in place whenever the source's matching set is null.
        this.childTopics = new LinkedHashSet();
        this.parentTopics = new LinkedHashSet();
        this.relatedTopics = new LinkedHashSet();

        this.name = topicRecord.name;
        this.topic = topicRecord.topic;
        this.isPinned = topicRecord.isPinned;
        this.isLocked = topicRecord.isLocked;
        this.isVisible = topicRecord.isVisible;

        // For example, a source with childTopics null and parentTopics {a, b} gives an empty
        // childTopics and a separate set holding a and b.
        this.childTopics = topicRecord.childTopics != null ? CollectionsKt.toMutableSet(topicRecord.childTopics) : this.childTopics;
        this.parentTopics = topicRecord.parentTopics != null ? CollectionsKt.toMutableSet(topicRecord.parentTopics) : this.parentTopics;
        this.relatedTopics = topicRecord.relatedTopics != null ? CollectionsKt.toMutableSet(topicRecord.relatedTopics) : this.relatedTopics;

        this.isDefault = topicRecord.isDefault;
        this.header = topicRecord.header;
    }

    @Override
    public final String toString() {
        String name = this.name;
        boolean hidden = this.hidden;
        String header = this.header;
        return "topic: " + this.topic + ", name: " + name + ", hasHeader: " + hidden + ", header: " + header;
    }

    public TopicRecord() {}
}
