/*
 * Runs one of many deferred tasks chosen by an action code. Each task casts target to the type it
 * expects, so whoever creates an instance must pair the code and the target correctly. The tasks
 * cover refreshing the friends, conversation and metaverse room lists, quiz countdowns and the
 * hides that follow them, evicting connection pools, pacing screen recorder frames, polling audio
 * progress, tearing down connection progress, stopping a decoder, and sending a web chat close
 * message. Several tasks reschedule themselves by posting this same instance on a handler again,
 * and case 8 hands off to case 7 by wrapping itself as that task's target.
 */
package tv.ip.my.chat.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import common.Checks;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseCallback;
import tv.ip.my.metaverse.MetaverseRoom;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.chatAttachments.ChatBubbleView;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.quiz.PollSession;
import tv.ip.my.quiz.QuizEliminatedFragment;
import tv.ip.my.quiz.QuizManager;
import tv.ip.my.quiz.QuizQuestionFragment;
import tv.ip.my.quiz.QuizRequestCallback;
import tv.ip.my.quiz.QuizResponseCallback;
import tv.ip.my.quiz.QuizResultFragment;
import tv.ip.my.quiz.QuizTimerRunnable2;
import tv.ip.my.screenRecorder.ScreenRecorder;
import tv.ip.my.util.AudioPlayerController;
import tv.ip.my.util.DecoderThread;
import tv.ip.my.webchat.WebChatCommand;
import tv.ip.my.webchat.WebChatManager;

/**
 * Holds an action code and an untyped target. The code alone decides how target is cast in run, so
 * a mismatched pair fails with ClassCastException.
 */
public final class ActionRunnable implements Runnable {

    public final Object target;
    public final int action;

    public ActionRunnable(int action, Object f) {
        this.action = action;
        this.target = f;
    }

    @Override
    public final void run() {
        switch (action){
            case 0:
                ResponseHandler ffl = (ResponseHandler) target;
                // Sorts the friends list in place with comparator mode 11, then recomputes section
                // headers on the sorted order before notifying the adapter. Headers computed
                // before the sort would land on the wrong rows.
                Collections.sort(((FriendsListFragment) ffl.target).friends,
                        new androidx.constraintlayout.solver.ListComparator(11, (FriendsListFragment) ffl.target));
                ((FriendsListFragment) ffl.target).markSectionHeaders();
                ((FriendsListFragment) ffl.target).adapter.notifyDataSetChanged();
                break;
            case 1:
                ConversationListFragment cla = (ConversationListFragment) ((JsonResponseHandler) target).owner;
                // Removing the task before posting leaves at most one pending refreshTask, so a
                // burst of responses collapses into a single refresh 1000 ms after the last one.
                cla.handler.removeCallbacks(cla.refreshTask);
                cla.handler.postDelayed(cla.refreshTask, 1000L);
                break;
            case 2:
                ((SponsorInfoFragment) target).dismissSponsorInfo();
                break;
            case 3:
                VideoChannelFragment vcf = (VideoChannelFragment) target;
                vcf.avatarContainer.setVisibility(View.GONE);
                vcf.controlsVisible = false;
                break;
            case 4:
                MetaverseCallback mc = (MetaverseCallback) target;
                // Rebuilds the room list from Metaverse.getRooms() and resets every room to
                // joinable and not joined, active or ended. Only the first room is then marked
                // ended, and the emptiness check keeps get(0) off an empty list.
                mc.fragment.roomList.clear();
                mc.fragment.roomList.addAll(Metaverse.getRooms());
                for (MetaverseRoom room : (ArrayList<MetaverseRoom>) mc.fragment.roomList) {
                    room.joinable = true;
                    room.joined = false;
                    room.active = false;
                    room.ended = false;
                }
                if (!mc.fragment.roomList.isEmpty()) {
                    ((MetaverseRoom) mc.fragment.roomList.get(0)).ended = true;
                }
                // The list is shown and the empty view hidden even when no rooms came back.
                mc.fragment.listView.setVisibility(View.VISIBLE);
                mc.fragment.emptyView.setVisibility(View.GONE);
                mc.fragment.adapter.notifyDataSetChanged();
                break;
            case 5:
                ((ChatBubbleView) target).refreshDrawableState();
                break;
            case 6:
                // Cases 6 and 11 submit the same answer with the callback's id, value and
                // delegate. Case 6 sends it through a PollSession owner and case 11 through a
                // QuizManager owner.
                QuizRequestCallback qrc6 = (QuizRequestCallback) target;
                ((PollSession) qrc6.owner).submitAnswer(qrc6.id, qrc6.value, qrc6.delegate);
                break;
            case 7:
                try {
                    // Here target is the case 8 runnable, so the question fragment is reached
                    // through that runnable's own target. Cast failures, such as a listener that
                    // is not a BaseVideoActivity, are ignored.
                    BaseVideoActivity a = (BaseVideoActivity) ((QuizQuestionFragment) ((ActionRunnable) target).target).listener;
                    a.hidePollView();
                } catch (Exception ignored) {}
                break;
            case 8:
                QuizQuestionFragment qf = (QuizQuestionFragment) target;
                qf.handler.removeCallbacks(qf.updateRunnable);
                // Remaining time is timeoutMillis minus the time elapsed since startTime, and
                // progress is the elapsed percent. For example, with timeoutMillis 10000 and 2500
                // ms elapsed, remaining is 7500, progress is 2500 / 100 = 25, and the text shows
                // 7500 / 1000 + 1 = 8.
                long elapsedTime = System.currentTimeMillis() - qf.startTime;
                int remainingTime = (int) (qf.timeoutMillis - elapsedTime);
                int progress = (qf.timeoutMillis - remainingTime) / (qf.timeoutMillis / 100);
                if (qf.timerText != null) {
                    qf.timerText.setText(String.valueOf(remainingTime / 1000 + 1));
                    if (remainingTime <= 3000) { // 3 seconds
                        qf.timerText.setVisibility(View.VISIBLE);
                    }
                }
                if (qf.timerProgress != null) {
                    qf.timerProgress.setProgress(progress);
                }
                if (remainingTime > 0) {
                    // While time remains, the countdown ticks every 50 ms by posting this same
                    // instance again.
                    qf.handler.postDelayed(this, 50);
                } else {
                    // When time is up, the timer is swapped for the time-over label and every
                    // answer button is disabled. After 3000 ms, case 7 runs on a Handler built
                    // from Looper.myLooper(), so this must run on a thread that has a Looper.
                    qf.timerView.setVisibility(View.GONE);
                    qf.timeOverLabel.setVisibility(View.VISIBLE);
                    for (Button button : (ArrayList<Button>) qf.answerButtons) {
                        button.setEnabled(false);
                    }
                    new Handler(Looper.myLooper()).postDelayed(new ActionRunnable(7, this), 3000);
                }
                break;
            case 9:
                ((okhttp3.OkHttpClient) ((com.google.android.gms.common.api.internal.PollApiClient) target).client).connectionPool().evictAll();
                break;
            case 10:
                ResultCallback rc2 = (ResultCallback) target;
                QuizManager qm = (QuizManager) rc2.target;
                // quizId is set to 0 before applySession receives the payload string.
                qm.quizId = 0;
                qm.applySession((String) rc2.payload);
                break;
            case 11:
                QuizRequestCallback qrc11 = (QuizRequestCallback) target;
                ((QuizManager) qrc11.owner).submitAnswer(qrc11.id, qrc11.value, qrc11.delegate);
                break;
            case 12:
                QuizEliminatedFragment qef = (QuizEliminatedFragment) target;
                qef.handler.removeCallbacks(qef.timerRunnable);
                // Uses the same countdown arithmetic as case 8, on timerDuration, ticking every
                // 100 ms. For example, 5000 ms with 4000 elapsed gives rt 1000, progress 4000 / 50
                // = 80 and text 2. When rt reaches zero, the use-live view is replaced by its
                // locked view.
                long et = System.currentTimeMillis() - qef.startTime;
                int rt = (int) (qef.timerDuration - et);
                int progress2 = (qef.timerDuration - rt) / (qef.timerDuration / 100);
                if (qef.timerText != null) {
                    qef.timerText.setText(String.valueOf(rt / 1000 + 1));
                }
                if (qef.timerProgress != null) {
                    qef.timerProgress.setProgress(progress2);
                }
                if (rt > 0) {
                    qef.handler.postDelayed(this, 100);
                } else {
                    qef.useLiveView.setVisibility(View.GONE);
                    qef.useLiveLockedView.setVisibility(View.VISIBLE);
                }
                break;
            case 13:
                try {
                    // Shows a fixed long error toast using the eliminated fragment's context. Any
                    // failure is swallowed.
                    QuizResponseCallback r = (QuizResponseCallback) target;
                    Context v = ((QuizEliminatedFragment) r.owner).getContext();
                    Toast toast = Toast.makeText(v, "Ocorreu um erro! Tente novamente!", Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception ignored) {}
                break;
            case 14:
                try {
                    // Hides the quiz view through the listener of the timer's owner. A listener
                    // that is not a BaseVideoActivity is ignored through the catch.
                    BaseVideoActivity a = (BaseVideoActivity) ((QuizTimerRunnable2) target).owner.listener;
                    a.hideQuizView();
                } catch (Exception ignored) {}
                break;
            case 15:
                try {
                    ((QuizResultFragment) ((ResultCallback) target).target).adapter.notifyDataSetChanged();
                } catch (Exception ignored) {}
                break;
            case 16:
                ((okhttp3.OkHttpClient) ((androidx.emoji2.text.StateHolder) target).e_2).connectionPool().evictAll();
                break;
            case 17:
                // While the recorder is not stopped, a frame is sent only once the time passes
                // nextFrameTime plus one interval, and pendingTask is posted again after each
                // interval. For example, with nextFrameTime 1000 and interval 40, a run at 1030
                // sends nothing and a run at 1041 sends a frame. Setting stopped ends the loop
                // because nothing is posted again.
                if (!((ScreenRecorder)target).stopped){
                    double currentTime = System.currentTimeMillis();
                    if(currentTime > ((ScreenRecorder)target).nextFrameTime + ((ScreenRecorder)target).frameIntervalMs ){
                        ((ScreenRecorder)target).sendFrame();
                    }
                    ((ScreenRecorder)target).mainHandler.postDelayed(((ScreenRecorder)target).pendingTask, (long)((ScreenRecorder)target).frameIntervalMs);
                }

                break;
            case 18:
                flushAndReschedule();
                break;
            case 19:
                try {
                    AudioPlayerController c = (AudioPlayerController) target;
                    // The integer percent is computed before the play check so both branches use
                    // it. For example, 30000 ms of 120000 gives 25.
                    int currentPos = c.mediaPlayer.getCurrentPosition();
                    int duration = c.mediaPlayer.getDuration();
                    c.playProgressPercent = 100 * currentPos / Math.max(duration, 1); // Avoid div by 0

                    // Polling continues only while playing with track.priority 1 (the controller's
                    // state). Priority 2 leaves the shown progress untouched. Any other state
                    // resets progress (track.retryCount) to 0 and updates the UI once, without
                    // reposting.
                    if (c.mediaPlayer.isPlaying() && c.track.priority == 1) {
                        // Posted before the view updates, so an exception from them, which the
                        // catch swallows, does not stop the polling.
                        c.handler.postDelayed(c.progressUpdater, 100);
                        if (c.seekBar != null) {
                            c.seekBar.setProgress(c.playProgressPercent);
                        }
                        if (c.timeText != null) {
                            // Shows minutes and the seconds left after whole minutes, so 75000 ms
                            // becomes 01:15.
                            c.timeText.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(currentPos),
                                    TimeUnit.MILLISECONDS.toSeconds(currentPos) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPos))));
                        }
                        if (c.track != null) {
                            c.track.retryCount = c.playProgressPercent;
                        }
                    } else if (c.track.priority != 2) {
                        if (c.seekBar != null) {
                            c.seekBar.setProgress(0);
                        }
                        if (c.track != null) {
                            c.track.retryCount = 0;
                        }
                        c.callbacks.updateUi();
                    }
                } catch (Exception ignored) {
                }
                break;
            case 20:
                ConnectionProgress connectionProgress = (ConnectionProgress) target;
                // Dismiss failures are ignored so the field is still cleared and the manager is
                // still notified with true.
                if (connectionProgress.progressDialog != null) {
                    try {
                        ((ProgressDialog) connectionProgress.progressDialog).dismiss();
                    } catch (Exception ignored) {
                    }
                    connectionProgress.progressDialog = null;
                }
                if (connectionProgress.manager != null) {
                    ((tv.ip.my.util.StateCallback) connectionProgress.manager).onRequestStateChanged(connectionProgress, true);
                }
                break;
            case 21:
                // Stop the decoder thread if it is running.
                VideoTextureView vtv = (VideoTextureView) ((DecoderThread)target).listener;
                if (vtv.decoderThread != null) {
                    // Clearing running tells the decoder thread to stop. The view's decoderRunning
                    // flag is cleared whether or not the thread was still running.
                    if (vtv.decoderThread.running) {
                        vtv.decoderThread.running = false;
                    }
                    vtv.decoderRunning = false;
                }
                break;
            default:
                // Any other code sends the web chat close message. The queued callback is removed
                // first so it does not fire alongside this close.
                WebChatManager wcm = (WebChatManager) target;
                wcm.handler.removeCallbacks(wcm.callback);
                wcm = (WebChatManager) target;
                // Holding the sentIds monitor keeps other code that synchronizes on it from
                // changing the ids while they are collected and cleared. The ids are cleared
                // before sending, so this close reports each one only once.
                synchronized (wcm.sentIds) {
                    // restoreSession is always called. The close is built only when it returns
                    // true and at least one id is pending.
                    if (wcm.restoreSession() && wcm.sentIds.size() > 0) {
                        WebChatCommand closeMsg = new WebChatCommand(5,
                                wcm.websocketKey, wcm.lastCode, 0L, "");
                        androidx.collection.ArraySet sentIds = wcm.sentIds;
                        Iterator iterator = sentIds.iterator();
                        while (iterator.hasNext()) {
                            Long seq = (Long) iterator.next();
                            ChatMessage m = ChatDatabase.instance.getMessageBySeq(seq);
                            // Sequence numbers whose message the database no longer returns are
                            // skipped rather than added as null.
                            if (m != null) {
                                closeMsg.addItem(m);
                            }
                        }
                        wcm.sentIds.clear();
                        wcm.send(closeMsg);
                    }
                }
                break;
        }
    }
    /**
     * Works on queue.entries while holding its lock, then calls SendQueue.afterFlush(queue) outside the lock.
     * Removing before posting keeps a single pending run of queue.flushTask.
     */
    private void flushAndReschedule() {
        com.google.firebase.crashlytics.internal.persistence.SendQueue queue =
                (com.google.firebase.crashlytics.internal.persistence.SendQueue) target;
        synchronized ((ArrayList) queue.entries) {
            System.currentTimeMillis();
            ArrayList completed = new ArrayList<>();
            Iterator iterator = ((ArrayList) queue.entries).iterator();
            if (iterator.hasNext()) {
                Checks.fail(iterator.next());
                throw null;
            }
            if (!completed.isEmpty()) {
                ((ArrayList) queue.entries).removeAll(completed);
                queue.onEntriesRemoved();
            }
        }
        com.google.firebase.crashlytics.internal.persistence.SendQueue.afterFlush(queue);
        // Reschedule after 30 seconds
        ((Handler) queue.handler).removeCallbacks((Runnable) queue.flushTask);
        ((Handler) queue.handler).postDelayed((Runnable) queue.flushTask, 30000L);
    }
}
