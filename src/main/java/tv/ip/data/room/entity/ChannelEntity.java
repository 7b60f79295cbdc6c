/*
 * Immutable record of one channel's name, topic, icon and banner URLs, category, optional
 * description and youtubeUrl, and rank. The constructor rejects null for the five required
 * strings, while description and youtubeUrl may be null. equals and hashCode both cover all eight
 * fields, so equal instances also hash equally.
 */
package tv.ip.data.room.entity;

import app.analytics.data.BuilderAppender;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelEntity {

    public final String name;
    public final String topic;

    public final String iconUrl;

    public final String bannerUrl;

    public final String categoryId;

    public final String description;
    public final String youtubeUrl;
    public final int rank;

    public ChannelEntity(String name, String topic, String iconUrl, String bannerUrl,
                         String categoryId, String description, String youtubeUrl, int rank) {
        // Intrinsics.checkNotNullParameter throws when its argument is null. description and
        // youtubeUrl are not checked, so the methods below must cope with those two being null.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(topic, "topic");
        Intrinsics.checkNotNullParameter(iconUrl, "iconUrl");
        Intrinsics.checkNotNullParameter(bannerUrl, "bannerUrl");
        Intrinsics.checkNotNullParameter(categoryId, "categoryId");

        this.name = name;
        this.topic = topic;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.categoryId = categoryId;
        this.description = description;
        this.youtubeUrl = youtubeUrl;
        this.rank = rank;
    }

    @Override
    public final String toString() {
        return "Channel(name=" + this.name + ", topic=" + this.topic + ", iconUrl=" + this.iconUrl + ", bannerUrl=" + this.bannerUrl + ", categoryId=" + this.categoryId + ", description=" + this.description + ", youtubeUrl=" + this.youtubeUrl + ", rank=" + this.rank + ")";
    }

    @Override
    public final int hashCode() {
        // The fields are folded in declaration order, with name first and rank added last. The
        // nullable description and youtubeUrl contribute 0 when null instead of throwing. Each
        // running total is multiplied by 31 before the next field is added.
        return ((BuilderAppender.combineHash(this.categoryId, BuilderAppender.combineHash(this.bannerUrl, BuilderAppender.combineHash(this.iconUrl, BuilderAppender.combineHash(this.topic, this.name.hashCode() * 31, 31), 31), 31), 31) + (this.description == null ? 0 : this.description.hashCode())) * 31 + (this.youtubeUrl == null ? 0 : this.youtubeUrl.hashCode())) * 31 + this.rank;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same reference short-circuits to true before any field is compared.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelEntity)) {
            return false;
        }
        ChannelEntity channelEntity = (ChannelEntity) obj;
        // Fields are compared in declaration order and the first mismatch returns false.
        // Intrinsics.areEqual accepts nulls, which the nullable description and youtubeUrl need.
        if (!Intrinsics.areEqual(this.name, channelEntity.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.topic, channelEntity.topic)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.iconUrl, channelEntity.iconUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.bannerUrl, channelEntity.bannerUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.categoryId, channelEntity.categoryId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, channelEntity.description)) {
            return false;
        }
        return Intrinsics.areEqual(this.youtubeUrl, channelEntity.youtubeUrl) && this.rank == channelEntity.rank;
    }
}
