/*
 * One tutorial page's text and drawable string, as Tutorial fills them.
 */
package tv.ip.my.model;

public final class TutorialPage {
    public String text;
    public String drawable;
}
