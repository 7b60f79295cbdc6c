/*
 * Receives the server's replies for the quiz fragments, with mode naming the request and owner
 * being the fragment to update. Mode 0 answers the spend-a-life request from
 * QuizEliminatedFragment. Mode 1 answers the answer submission from QuizQuestionFragment2, and
 * both of its handlers return at once. Any other mode treats owner as a QuizResultFragment
 * awaiting its result. Success handlers change the owner's fields or quizManager, then pass UI
 * updates to the activity's UI thread through ActionRunnable or QuizResultRunnable.
 */
package tv.ip.my.quiz;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.model.User;
import tv.ip.my.util.NotificationType;

public final class QuizResponseCallback extends androidx.core.content.res.ApiCallback {
    public final int mode;
    public final QuizBaseFragment owner;

    public QuizResponseCallback(QuizBaseFragment quizBaseFragment, int mode) {
        this.mode = mode;
        this.owner = quizBaseFragment;
    }

    @Override
    public final void onError(ApiException apiException, String errorBody, NotificationType requestType) {
        QuizBaseFragment quizBaseFragment = owner;
        switch (mode) {
            case 0:
                try {
                    // The cast fails for any other owner type, and that exception is swallowed
                    // with the rest.
                    QuizEliminatedFragment quizEliminatedFragment = (QuizEliminatedFragment) quizBaseFragment;
                    // The UI update is posted only when getActivity() is non-null.
                    if (quizEliminatedFragment.getActivity() != null) {
                        quizEliminatedFragment.getActivity().runOnUiThread(new ActionRunnable(13, this));
                    }
                    String message = apiException.message;
                    errorBody.getClass();
                } catch (Exception unused) {
                }
                return;
            case 1:
                return;
            default:
                try {
                    String message = apiException.message;
                    errorBody.getClass();
                } catch (Exception unused2) {
                }
                try {
                    QuizResultFragment quizResultFragment = (QuizResultFragment) quizBaseFragment;
                    // A null exception, or getActivity() being null or finishing, does nothing.
                    if (quizResultFragment.getActivity() != null && !quizResultFragment.getActivity().isFinishing() && apiException != null) {
                        // A nonzero code below 500, such as 404, returns here. A code of 0, or 500
                        // and above such as 503, hands off to QuizResultRunnable with mode 2.
                        int code = apiException.code;
                        if (code != 0 && code < 500) {
                            return;
                        }
                        new Thread(new QuizResultRunnable(this, 2)).run();
                    }
                } catch (Exception e) {
                    kotlinx.coroutines.AppHelpers.reportException(e);
                }
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType requestType) throws JSONException {
        QuizBaseFragment quizBaseFragment = owner;
        switch (mode) {
            case 0:
                JSONObject body = response.optJSONObject("body");
                QuizEliminatedFragment quizEliminatedFragment = (QuizEliminatedFragment) quizBaseFragment;
                QuizManager quizManager = quizEliminatedFragment.quizManager;
                // Spending a life takes one from selectedOption, so 2 lives become 1. It also sets
                // finished, which makes QuizEliminatedClickListener ignore further life taps and
                // makes onCreateView show the already-used message.
                if (quizManager != null) {
                    quizManager.selectedOption--;
                    quizManager.ready = true;
                    quizManager.finished = true;
                }
                try {
                    body.toString();
                } catch (Exception unused) {
                }
                QuizListener quizListener = quizEliminatedFragment.listener;
                if (quizListener != null) {
                    ((BaseVideoActivity) quizListener).hideQuizView();
                    return;
                }
                return;
            case 1:
                return;
            default:
                // "body" must be present here, or the has() call below throws out of onSuccess.
                JSONObject result = response.optJSONObject("body");
                // The result may sit directly in body or be wrapped in body.data; both shapes are
                // read the same way below.
                if (result.has("data")) {
                    result = result.getJSONObject("data");
                }
                QuizResultFragment quizResultFragment = (QuizResultFragment) quizBaseFragment;
                quizResultFragment.prizeLabel = result.optString("reward", "");
                quizResultFragment.isWinner = result.optBoolean("winner", false);
                // -1 marks a missing total_winners. It is replaced by the length of the winners
                // list when that list is not empty.
                quizResultFragment.winnerCount = result.optInt("total_winners", -1);
                String currentServer = ChatController.instance.getOwnNick();
                JSONArray winners = result.optJSONArray("winners");
                // A missing winners array counts as empty. That path hands off to
                // QuizResultRunnable with mode 0 and leaves participants unchanged.
                if (winners == null) {
                    winners = new JSONArray();
                }
                if (winners.length() == 0) {
                    try {
                        quizResultFragment.getActivity().runOnUiThread(new QuizResultRunnable(this, 0));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (quizResultFragment.winnerCount == -1) {
                    quizResultFragment.winnerCount = winners.length();
                }
                for (int i = 0; i < winners.length(); i++) {
                    String winner = winners.getString(i);
                    // The player counts as a winner when any listed name equals their own nick,
                    // ignoring case, even if winner was false. For winners ["Ann", "bob"] and own
                    // nick "Bob", isWinner becomes true.
                    if (!quizResultFragment.isWinner && winner.equalsIgnoreCase(currentServer)) {
                        quizResultFragment.isWinner = true;
                    }
                    quizResultFragment.participants.add(new User(winner));
                }
                // After the loop, one User with an empty name is appended, and the element at
                // index 0 has hidden set to true.
                quizResultFragment.participants.add(new User(""));
                ((User) quizResultFragment.participants.get(0)).hidden = true;
                try {
                    result.toString();
                } catch (Exception unused2) {
                }
                try {
                    // If getActivity() returns null, this call throws; the exception is swallowed
                    // and the UI is not updated.
                    quizResultFragment.getActivity().runOnUiThread(new QuizResultRunnable(this, 1));
                    return;
                } catch (Exception unused3) {
                    return;
                }
        }
    }
}
