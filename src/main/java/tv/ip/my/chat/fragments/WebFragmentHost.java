package tv.ip.my.chat.fragments;

/**
 * Marker interface that declares no methods for the types that implement it.
 */
public interface WebFragmentHost {
}
