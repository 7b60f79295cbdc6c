/*
 * Models a contact identified by id, with profile text, flags and timestamps. Equality, hashing
 * and sort order all ignore the case of id, so "Ana" and "ANA" are one contact. getDisplayName
 * falls back to a name derived from the id when no distinct display name is set.
 */
package tv.ip.my.model;

import android.content.Context;

import java.util.Locale;

import tv.ip.my.controller.SettingsStore;

public final class Contact implements Comparable
{

    /**
     * Must be non-null, because compareTo, equals and hashCode call methods on it.
     */
    public final String id;
    public String displayName;
    public String description = "";
    public int sortIndex;

    public boolean isDefault;
    public boolean isSelected;
    public boolean isVisible;
    public boolean isLocked;

    public boolean isBlocked;
    public boolean isFavorite;

    public boolean isNew;
    public boolean isOwner;
    public boolean isAdmin;

    public long createdAt;
    public long lastSeen;
    public long updatedAt;


    public Contact(String id)
    {
        super();

        this.id = id;
    }


    public final String getDisplayName(Context context)
    {
        // Falls back when displayName is null, empty, or just the id in any case, such as "ANA"
        // for id "ana".
        if (this.displayName == null || this.displayName.isEmpty() || this.displayName.equalsIgnoreCase(id))
        {
            return SettingsStore.stripThirdPartSuffix(context, this.id);
        }

        return this.displayName;
    }


    @Override
    public final int compareTo(Object other)
    {
        return this.id.compareToIgnoreCase(((Contact)other).id);
    }


    @Override
    public final boolean equals(Object other)
    {
        return (other instanceof Contact) ? this.id.equalsIgnoreCase(((Contact)other).id) : false;
    }


    @Override
    public final int hashCode()
    {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        return this.id.toLowerCase(Locale.ROOT).hashCode();
    }
}
