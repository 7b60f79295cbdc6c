/*
 * A final class that declares no fields, methods or constructors.
 */
package tv.ip.analytics;

public final class EmptyHolder {
}
