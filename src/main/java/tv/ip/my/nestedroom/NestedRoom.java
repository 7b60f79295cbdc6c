/*
 * Immutable pair of a channel id and a display name for one nested room, compared by value on both
 * fields.
 */
package tv.ip.my.nestedroom;

import kotlin.jvm.internal.Intrinsics;

public final /* data */ class NestedRoom {
    public final String channel;
    public final String name;

    public NestedRoom(String channel, String name) {
        // Null arguments are rejected here, so channel and name are never null afterwards.
        Intrinsics.checkNotNullParameter(channel, "channel");
        Intrinsics.checkNotNullParameter(name, "name");
        this.channel = channel;
        this.name = name;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NestedRoom)) {
            return false;
        }
        NestedRoom nestedRoom = (NestedRoom) obj;
        return Intrinsics.areEqual(this.channel, nestedRoom.channel) && Intrinsics.areEqual(this.name, nestedRoom.name);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is 31 times the channel hash plus the name hash, matching equals on both
        // fields, so two rooms with equal channel and name hash alike.
        return this.name.hashCode() + (this.channel.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "NestedRoom(channel=" + this.channel + ", name=" + this.name + ')';
    }
}
