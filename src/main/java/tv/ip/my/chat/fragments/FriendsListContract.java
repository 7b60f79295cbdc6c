/*
 * Empty interface that declares no methods or constants.
 */
package tv.ip.my.chat.fragments;

public interface FriendsListContract {
}
