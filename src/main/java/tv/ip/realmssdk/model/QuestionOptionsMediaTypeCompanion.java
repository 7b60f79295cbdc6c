/*
 * Empty holder that QuestionOptionsMediaType exposes as its static Companion, with no members of
 * its own.
 */
package tv.ip.realmssdk.model;

public final class QuestionOptionsMediaTypeCompanion {
}
