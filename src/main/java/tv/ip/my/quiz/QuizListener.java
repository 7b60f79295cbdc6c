/*
 * Marker interface that a host activity implements to hold quiz fragments.
 */
package tv.ip.my.quiz;

public interface QuizListener {
}
