/*
 * Holds one country row: its display name, subtitle and numeric dial code.
 */
package tv.ip.my.activities;

public final class CountryItem {
    public int dialCode;
    public String name;
    public String subtitle;
}
