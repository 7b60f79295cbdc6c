/*
 * A named, sortable filter entry with an id and two visibility flags, built on UserBase's name
 * field.
 */
package tv.ip.my.model;

import java.io.Serializable;

public final class FilterOption
    extends UserBase
    implements Serializable, Comparable {

    /**
     * Orders by name with String.compareTo, so the order is case-sensitive and "Bob" sorts before
     * "alice". An argument that is not a FilterOption throws ClassCastException.
     */
    @Override
    public int compareTo( Object another ) {

        FilterOption pu = (FilterOption) another;

        return this.name.compareTo( pu.name );
    }

    public FilterOption() {}

    public FilterOption( Long id, String name, boolean showInList, boolean showInFilter )
    {
        this.id = id;
        this.name = name;
        this.showInList = showInList;
        this.showInFilter = showInFilter;
    }

    @Override
    public String getDisplayName() {

        throw new NullPointerException();
    }

    public Long id;
    public boolean showInList;
    public boolean showInFilter;

    @Override
    public String toString()
    {
        // A null id prints as "null" through String.valueOf, but name goes to concat directly and
        // must be non-null.
        return "id: ".concat( String.valueOf( id ) ).concat( ", name: " ).concat( name )
            .concat( ", showInList: " ).concat( String.valueOf( showInList ) )
            .concat( ", showInFilter: " ).concat( String.valueOf( showInFilter ) );
    }
}
