/*
 * Turns a status string back into an AnswerStatus by scanning the enum constants in declaration
 * order with a case-insensitive comparison.
 */
package tv.ip.realmssdk.model;

import kotlin.text.StringsKt;

public final class AnswerStatusCompanion {
    // Returns the first status whose constant name matches, or null when none does.
    public static AnswerStatus fromName(String status) {
        AnswerStatus candidate;
        AnswerStatus[] values = AnswerStatus.values();
        int length = values.length;
        int i = 0;
        while (true) {
            if (i < length) {
                candidate = values[i];
                // ignoreCase is true, so both "pending" and "PENDING" yield PENDING. A null status
                // never matches a constant name, so the loop runs out and returns null.
                if (StringsKt.equals(candidate.name(), status, true)) {
                    break;
                }
                i++;
            } else {
                candidate = null;
                break;
            }
        }
        return candidate;
    }
}
