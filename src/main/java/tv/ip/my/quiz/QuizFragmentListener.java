/*
 * Empty marker interface; QuizFragment only attaches to hosts that implement it.
 */
package tv.ip.my.quiz;

public interface QuizFragmentListener {
}
