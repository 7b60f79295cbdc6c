/*
 * Compares two objects chosen by type: Contacts by lower-cased id for 0, and Strings for any other
 * type.
 */
package tv.ip.my.controller;

import java.util.Comparator;

import tv.ip.my.model.Contact;

public final class ModelComparator implements Comparator
{
    public final Object other;
    public final int type;

    public ModelComparator(final int type, final Object other)
    {
        this.type = type;
        this.other = other;
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        switch (type)
        {
            case 0:
                final Contact contact1 = (Contact)o1;
                final Contact contact2 = (Contact)o2;
                // Ids that differ only in case compare equal, e.g. "Bob" and "bob" return 0.
                return contact1.id.toLowerCase().compareTo(contact2.id.toLowerCase());

            default:
                final String s1 = (String)o1;
                final String s2 = (String)o2;

                int comparation = s1.toLowerCase().compareTo(s2.toLowerCase());

                if (comparation != 0)
                {
                    return comparation;
                }

                // Case-insensitive ties fall back to exact order, e.g. "Abc" sorts before "abc"
                // since 'A' is 65 and 'a' is 97.
                return s1.compareTo(s2);
        }
    }
}
