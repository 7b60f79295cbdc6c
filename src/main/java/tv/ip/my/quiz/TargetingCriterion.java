/*
 * Enumerates audience criteria: age, gender and location.
 */
package tv.ip.my.quiz;

public enum TargetingCriterion {
    AGE,
    GENDER,
    LOCATION
}
