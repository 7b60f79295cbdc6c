/*
 * UI steps for the result screen owned by a QuizResponseCallback, chosen by action and meant to
 * run on the UI thread. Action 0 shows the single win or lose summary with the prize and a winner
 * message, and hides the list. Action 1 reveals the list, shows the winner count and starts
 * resolving names for at most the first eleven entries. Any other action asks the fragment to
 * request the result again. The owner is always cast to QuizResultFragment.
 */
package tv.ip.my.quiz;

import android.view.View;

import tv.ip.box.R;

public final class QuizResultRunnable implements Runnable {
    public final int action;
    public final QuizResponseCallback callback;

    public QuizResultRunnable(QuizResponseCallback quizResponseCallback, int action) {
        this.action = action;
        this.callback = quizResponseCallback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                QuizBaseFragment quizBaseFragment = this.callback.owner;
                // Exactly one of the win and lose views stays visible.
                if (((QuizResultFragment) quizBaseFragment).isWinner) {
                    ((QuizResultFragment) quizBaseFragment).winView.setVisibility(View.VISIBLE);
                    ((QuizResultFragment) quizBaseFragment).loseView.setVisibility(View.GONE);
                } else {
                    ((QuizResultFragment) quizBaseFragment).loseView.setVisibility(View.VISIBLE);
                    ((QuizResultFragment) quizBaseFragment).winView.setVisibility(View.GONE);
                }
                ((QuizResultFragment) quizBaseFragment).prizeTextView.setText(((QuizResultFragment) quizBaseFragment).prizeLabel);
                // Examples: 0 gives "no winners". A winner with 1 gets the default "only winner",
                // a winner with 2 gets "you and 1 other", and a winner with 5 gets "you and xx
                // others" with 4. A non-winner with 1 gets "one participant", and with 5 gets "xx
                // participants" with 5.
                int count = ((QuizResultFragment) quizBaseFragment).winnerCount;
                // This default is kept only when the user won and was the sole winner.
                int messageRes = R.string.you_were_the_only_winner;
                String message = null;
                if (count != 0) {
                    if (((QuizResultFragment) quizBaseFragment).isWinner) {
                        if (count != 1) {
                            if (count != 2) {
                                // One is subtracted so that the user is not counted among the
                                // "other" winners.
                                message = String.format(((QuizResultFragment) quizBaseFragment).getString(R.string.you_and_xx_other_participants_were_winners), new Object[]{Integer.valueOf(((QuizResultFragment) quizBaseFragment).winnerCount - 1)});
                            } else {
                                messageRes = R.string.you_and_1_other_participant_were_winners;
                            }
                        }
                    } else if (count != 1) {
                        message = String.format(((QuizResultFragment) quizBaseFragment).getString(R.string.xx_participants_were_winners), new Object[]{Integer.valueOf(((QuizResultFragment) quizBaseFragment).winnerCount)});
                    } else {
                        messageRes = R.string.one_participant_was_winner;
                    }
                } else {
                    messageRes = R.string.there_were_no_winners;
                }
                // Messages with a formatted count are already built; the rest come from a fixed string
                if (message == null) {
                    message = ((QuizResultFragment) quizBaseFragment).getString(messageRes);
                }
                ((QuizResultFragment) quizBaseFragment).winnerInfoText.setText(message);
                ((QuizResultFragment) quizBaseFragment).listView.setVisibility(View.GONE);
                ((QuizResultFragment) quizBaseFragment).simpleWinnerView.setVisibility(View.VISIBLE);
                ((QuizResultFragment) quizBaseFragment).rootView.setVisibility(View.VISIBLE);
                return;
            case 1:
                ((QuizResultFragment) this.callback.owner).rootView.setVisibility(View.VISIBLE);
                QuizResultFragment quizResultFragment = (QuizResultFragment) this.callback.owner;
                quizResultFragment.adapter.notifyDataSetChanged();
                // Only the first entries of the list get their names resolved
                if (quizResultFragment.participants.size() > 10) {
                    // lastIndex is inclusive, so with firstIndex 0 at most eleven entries are
                    // resolved. Example: 25 participants resolve positions 0 to 10, and 4
                    // participants resolve 0 to 3. With no participants lastIndex becomes -1 and
                    // the loop does nothing.
                    quizResultFragment.lastIndex = 10;
                } else {
                    quizResultFragment.lastIndex = quizResultFragment.participants.size() - 1;
                }
                ((QuizResultFragment) this.callback.owner).peopleCountText.setText(String.valueOf(((QuizResultFragment) this.callback.owner).winnerCount));
                ((QuizResultFragment) this.callback.owner).peopleCountText.setVisibility(View.VISIBLE);
                // Runs after lastIndex is set, since it reads the range from the fragment.
                QuizResultFragment.fillParticipantNames((QuizResultFragment) this.callback.owner);
                return;
            default:
                QuizResultFragment quizResultFragment2 = (QuizResultFragment) this.callback.owner;
                int mode = QuizResultFragment.MODE_DEFAULT;
                // When the fragment has a finish body argument, that body is replayed again
                // instead of being fetched.
                quizResultFragment2.requestResult();
                return;
        }
    }
}
