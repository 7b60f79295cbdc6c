/*
 * Shows a live channel's chat, merging older history pages with pushed messages into one list that
 * is sorted by sequence number. Scrolling to the top, pulling to refresh, or selecting row 0 on
 * glass settings asks the controller for the page before the oldest loaded seq. Each history
 * message comes back through setMessage one at a time, and onLoadGetMessages then closes the
 * batch. Outgoing text passes a per-user flood check, and server acknowledgements update the
 * pending row through a refresh that is debounced to one per second. The adapter merges
 * consecutive rows from one sender and colours sender names.
 */
package tv.ip.my.fragments;

import tv.ip.my.model.ChatViewHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tv.ip.my.R;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.chatAttachments.ChatAttachment;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.NotificationParams.NotificationMediaType;

public class ChannelChatFragment extends BaseChatFragment implements MyVideoActivity.ChannelChatInterface
{
	/**
	 * Automatic attachment downloads for history messages start only while the controller's
	 * pending-download count is at most this value.
	 */
	private final int MAX_SIMULTANEOUS_DOWNLOAD = 25;
	private VideoActivityInterface parentActivity;
    /**
     * Counts history messages dropped as duplicates in the current page. onLoadGetMessages uses it
     * to work out how many rows were really prepended, then resets it.
     */
    private int discardedMessagesCount = 0;
    /**
     * Counts history rows inserted in the current page. setMessage uses it as the scroll position
     * so the previously visible rows stay in place during the batch.
     */
    private int getMessagesCount = 0;
    /**
     * Set once a history request returns zero messages. After that, no trigger at the top of the
     * list asks for more.
     */
    private boolean loadedAllMessages = false;
    private View sendMessagePanel;
    protected ChatMessage chatMessage;
    /**
     * The last few big messages (at least FLOOD_CONTROL_BIG_MSG_CHARS long) this user sent, capped
     * at FLOOD_CONTROL_MAX_LAST_MSG_LIST_SIZE entries and used to block repeats.
     */
    List<LastMessage> lastMessages = new ArrayList<>();
    /**
     * Seqs of every message already placed in the list, from either history or push. A pushed
     * message whose seq is in here is dropped.
     */
    Set<Long> receivedSeqs = new HashSet<>();
    /**
     * Both times are in wall-clock milliseconds from System.currentTimeMillis. They only change
     * when a non-operator message passes the flood check.
     */
    long lastSendMessageTime = 0;
    long lastSendBigMessageTime = 0;
    final int FLOOD_CONTROL_BIG_MSG_CHARS = 10;
    final long FLOOD_CONTROL_MSG_MIN_INTERVAL = TimeUnit.SECONDS.toMillis(1);
    final long FLOOD_CONTROL_BIG_MSG_MIN_INTERVAL = TimeUnit.SECONDS.toMillis(60);
    final int FLOOD_CONTROL_MAX_LAST_MSG_LIST_SIZE = 3;


    /**
     * Pairs the text of a sent big message with its send time, so a repeat within the big-message
     * interval can be matched case-insensitively.
     */
    private class LastMessage {
        public long ts;
        public String msg;

        public LastMessage(String m, long t) {
            ts = t;
            msg = m;
        }
    }
	
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * True while a refresh is scheduled. Extra requests in that window are ignored, so a burst of
     * status updates produces a single notifyDataSetChanged.
     */
    private boolean willNotifyDataSetChanged = false;
    private Handler adapterDataSetChangedHandler = new Handler();
    /**
     * The debounced adapter refresh. It runs once, 1000 ms after the first request, and clearing
     * the flag at the end lets the next request schedule a new run.
     */
    private Runnable adapterDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("NOTIFYCHANGEVIEW", "notifyAdapterDataSetChanged RUN");
            adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
            if (adp != null) {
                adp.notifyDataSetChanged();
            }
            willNotifyDataSetChanged = false;
        }
    };

	public ChannelChatFragment() {
		super();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is bound to the controller's current channel. The base class reads the
        // isChannel/isGroup flags to treat it as channel chat.
        super.onCreate(savedInstanceState);
        // Assumes the host activity implements VideoActivityInterface; the admin menu later uses
        // it to request kicks.
        parentActivity = (VideoActivityInterface)getActivity();
        target = mAppController.getChannel();
        isGroup = false;
        isChannel = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        swipeContainer.setEnabled(true);
        // Pull-to-refresh asks for messages older than the first row's seq. Seq 1 is the channel's
        // first message, and once loadedAllMessages is set nothing older exists, so in those cases
        // the spinner stops and pull-to-refresh is turned off. onLoadGetMessages stops the spinner
        // after a successful request.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (convList.size() > 0) {
                    long seq = convList.get(0).getSeq();
                    if (seq > 1 && !loadedAllMessages) {
                        mAppController.requestChannelMessages(seq);
                    } else {
                        swipeContainer.setRefreshing(false);
                        swipeContainer.setEnabled(false);
                    }
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.accentColor);

        adp = new ChatAdapter();
        listView.setAdapter(adp);

        // On glass settings the list is navigated by selection, so selecting row 0 stands in for
        // scrolling to the top and starts the same history request.
        if (mAppController.getAppSettings().isGlass()) {
            listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!swipeContainer.isRefreshing() && position == 0) {
                        if (convList.size() > 0) {
                            long seq = convList.get(0).getSeq();
                            if (seq > 1 && !loadedAllMessages) {
                                mAppController.requestChannelMessages(seq);
                                swipeContainer.setRefreshing(true);
                            } else {
                                swipeContainer.setRefreshing(false);
                                swipeContainer.setEnabled(false);
                            }
                        } else {
                            swipeContainer.setRefreshing(false);
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                ChannelChatFragment.this.mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The jump-to-bottom button shows when more than three rows lie below the visible
                // ones. Example: 50 rows, first visible 40, 6 visible gives 46 < 47, so it shows;
                // with first visible 42 it gives 48, so it hides.
                if (totalItemCount > visibleItemCount && visibleItemCount + firstVisibleItem < totalItemCount - 3) {
                    btnScrollToBottom.show(true);
                } else {
                    btnScrollToBottom.hide(true);
                }
                if (mScrollState == SCROLL_STATE_IDLE) {
                    return;
                }
                // A history request is made only when the first row is fully at the top (its top
                // offset is 0) during an active scroll, and it uses the same seq rules as
                // pull-to-refresh.
                if (firstVisibleItem == 0) {
                    View v = ChannelChatFragment.this.listView.getChildAt(0);
                    int offset = (v == null) ? 0 : v.getTop();
                    if (offset == 0 && totalItemCount != 0) {
                        Log.d("CHATLOG", "firsonScroll");
                        if (convList.size() > 0) {
                            long seq = convList.get(0).getSeq();
                            if (seq > 1 && !loadedAllMessages) {
                                mAppController.requestChannelMessages(seq);
                                swipeContainer.setEnabled(true);
                                swipeContainer.setRefreshing(true);
                            } else {
                                swipeContainer.setRefreshing(false);
                                swipeContainer.setEnabled(false);
                            }
                        }
                    }
                }
            }
        });

        if (view != null) {
            sendMessagePanel = view.findViewById(R.id.send_message_panel);

            // Deletes the selected messages after confirmation, with plural wording when more than
            // one is selected. Local media files are removed only for messages this user sent or
            // already downloaded, since other rows may have no local file. Every selected seq is
            // then sent to the controller and the rows leave the list.
            btnToolDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deleteString;
                    String title;
                    if (selectedMessages.size() > 1) {
                        deleteString = String.format("Deseja realmente excluir as %d mensagens selecionadas?", selectedMessages.size());
                        title = "Excluir mensagens";
                    } else {
                        deleteString = "Deseja realmente excluir a mensagem selecionada?";
                        title = "Excluir mensagem";
                    }
                    mAlertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(title)
                            .setMessage(deleteString)
                            .setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    List<Long> seqs = new ArrayList<Long>();
                                    NotificationMediaType mediaType;
                                    for (ChatMessage m : selectedMessages) {
                                        if (m.isMyMessage() || m.wasDownloaded()) {
                                            mediaType = NotificationParams.NotificationMediaType.fromInt(m.getType());
                                            switch (mediaType) {
                                                case NOTIFICATION_MEDIA_TYPE_IMAGE:
                                                case NOTIFICATION_MEDIA_TYPE_AUDIO:
                                                case NOTIFICATION_MEDIA_TYPE_VIDEO:
                                                case NOTIFICATION_MEDIA_TYPE_FILE:
                                                    ChatUtils.safeDeleteMediaFile(getActivity(), m.getMediaUri());
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                        seqs.add(m.getSeq());
                                    }
                                    mAppController.deleteChannelMessages(seqs);
                                    // The rows are removed locally right away; no server reply is
                                    // awaited before the list updates.
                                    convList.removeAll(selectedMessages);
                                    adp.notifyDataSetChanged();
                                    clearSelection();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            // The admin popup works only with exactly one message selected, and it acts on that
            // message's sender. Items 1–2 toggle media collaboration, 3–4 set or clear channel
            // mode o, 5 kicks with an empty reason, and 6 bans and then kicks.
            btnToolAdmFunctions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedMessages.size() != 1) {
                        return;
                    }
                    final ChatMessage selectedMessage = selectedMessages.get(0);
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 1:
                                    // The third argument to setMediaTx depends on whether a voice
                                    // media user already exists (for grant) or whether this sender
                                    // is that voice user (for removal).
                                    if (AppController.getInstance().hasMediaVoiceUser()) {
                                        AppController.getInstance().setMediaTx(selectedMessage.getSender(), true, false);
                                    } else {
                                        AppController.getInstance().setMediaTx(selectedMessage.getSender(), true, true);
                                    }
                                    break;
                                case 2:
                                    if (AppController.getInstance().isMediaVoiceUser(selectedMessage.getSender())) {
                                        AppController.getInstance().setMediaTx(selectedMessage.getSender(), false, true);
                                    } else {
                                        AppController.getInstance().setMediaTx(selectedMessage.getSender(), false, false);
                                    }
                                    break;
                                case 3:
                                    AppController.getInstance().setChannelMode("+o", AppController.getInstance().getChannel(), selectedMessage.getSender());
                                    break;
                                case 4:
                                    AppController.getInstance().setChannelMode("-o", AppController.getInstance().getChannel(), selectedMessage.getSender());
                                    break;
                                case 5:
                                    parentActivity.requestKick(selectedMessage.getSender(), "");
                                    break;
                                case 6:
                                    AppController.getInstance().requestBanChannelUser(selectedMessage.getSender());
                                    parentActivity.requestKick(selectedMessage.getSender(), "");
                                    break;
                            }
                            return false;
                        }
                    });
                    // The menu offers grant or removal of collaboration based on the sender's
                    // current media state. Operator, kick and ban items are left out when the
                    // sender is this user's own nick, compared case-insensitively.
                    if (!AppController.getInstance().isMediaUser(selectedMessage.getSender())) {
                        popup.getMenu().add(0, 1, 1, "Dar colaboração");
                    } else {
                        popup.getMenu().add(0, 2, 1, "Remover colaboração");
                    }
                    if (!selectedMessage.getSender().equalsIgnoreCase(AppController.getInstance().getNick())) {
                        if (!AppController.getInstance().isOperator(selectedMessage.getSender())) {
                            popup.getMenu().add(0, 3, 1, "Promover administrador");
                        } else {
                            popup.getMenu().add(0, 4, 1, "Retirar administração");
                        }
                        popup.getMenu().add(0, 5, 1, "Expulsar");
                        popup.getMenu().add(0, 6, 1, "Banir");
                    }
                    popup.show();
                }
            });

            // Only while transmitting on this user's own marketplace channel does the attachment
            // panel swap its close button for a proposal button. That button opens the marketplace
            // view only when chat is enabled, and it hides the panel either way.
            if (mAppController.getCurrentState() == AppController.AppState.TRANSMISSION && mAppController.isMyMarketPlaceChannel(mAppController.getChannel())) {
                btnAttachProposal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chatEnabled) {
                            openMarketplaceView();
                        }
                        attachmentsView.setVisibility(View.GONE);
                    }
                });
                btnAttachClose.setVisibility(View.GONE);
                btnAttachProposal.setVisibility(View.VISIBLE);
                labelBtnAttachProposal.setVisibility(View.VISIBLE);
            }
        }
        if (txtMessage != null) {
            // Limits typed messages to 440 characters at input time.
            txtMessage.setFilters(new InputFilter[]{new InputFilter.LengthFilter(440)});
        }
        return view;
    }

    @Override
    public void onResume() {
        target = mAppController.getChannel();
        super.onResume();
    }

	@Override
    public void onAttach(Context context) {
    	super.onAttach(context);
        try {
            ((VideoActivityInterface)getActivity()).onChannelChatFragmentAttach(this);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }
	
	@Override
	protected void sendMessage() {
		// Input is trimmed first, so a message made only of whitespace is ignored. The trimmed
		// length is also what the big-message rule measures.
		String msg = txtMessage.getText().toString().trim();
		if (msg.length() == 0) {
			return;
		}
        long now = System.currentTimeMillis();
        // Operators skip flood control. For everyone else, a message is blocked if it comes within
        // 1 s of the last sent message. A big message (10 or more characters) is also blocked if
        // it comes within 60 s of the last big one and matches, ignoring case, a remembered big
        // message that is at most 60 s old. Older remembered entries are pruned during that check.
        if (!mAppController.isIAmOperator()) {
            boolean canSend = true;
            if (now <= lastSendMessageTime + FLOOD_CONTROL_MSG_MIN_INTERVAL) {
                canSend = false;
            } else if (msg.length() >= FLOOD_CONTROL_BIG_MSG_CHARS && now <= lastSendBigMessageTime + FLOOD_CONTROL_BIG_MSG_MIN_INTERVAL) {
                List<LastMessage> toRemove = new ArrayList<>();
                for (LastMessage last: lastMessages) {
                    if (now > last.ts + FLOOD_CONTROL_BIG_MSG_MIN_INTERVAL) {
                        toRemove.add(last);
                    } else if (msg.equalsIgnoreCase(last.msg)) {
                        canSend = false;
                    }
                }
                if (!toRemove.isEmpty()) {
                    lastMessages.removeAll(toRemove);
                }
            }
            // A blocked message is never sent. It goes into the local list as if the server had
            // received it, and the input and link preview are cleared so the sender sees no
            // difference.
            if (!canSend) {
                // flooded message is only shown locally
                ChatMessage chatMessage = new ChatMessage.Builder()
                        .setMessage(msg)
                        .setTargetUser(target)
                        .setChannelMessage(true)
                        .setSender(mAppController.getNick())
                        .setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SRVRCV.ordinal())
                        .build();
                if (AppController.DEBUG) chatMessage.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_READ.ordinal());

                txtMessage.setText(null);
                openGraphView.setVisibility(View.GONE);
                setMessage(chatMessage);
                return;
            }
            // Only a message that passes updates the timestamps, so blocked attempts do not extend
            // the wait. Example: with 3 remembered big messages, adding a 4th makes the size 4 >
            // 3, so the oldest is dropped.
            lastSendMessageTime = now;
            if (msg.length() >= FLOOD_CONTROL_BIG_MSG_CHARS) {
                lastMessages.add(new LastMessage(msg, now));
                lastSendBigMessageTime = now;
            }
            if (lastMessages.size() > FLOOD_CONTROL_MAX_LAST_MSG_LIST_SIZE) {
                lastMessages.remove(0);
            }
        }
        super.sendMessage();
		scrollListViewToBottom();
	}

	@Override
	public void setChatInputVisibility (boolean show) {
		try {
			// sendMessagePanel is null until onCreateView has found it, and calls made before then
			// do nothing.
			if (sendMessagePanel != null) {
				if (show) {
					sendMessagePanel.setVisibility(View.VISIBLE);
				} else {
					sendMessagePanel.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	@Override
	public void onMediaDownloadCompleted(ChatMessage chatMessage) {
		// Downloads can finish in bursts, so the refresh is debounced instead of immediate.
		notifyAdapterDataSetChanged();
	}
	
	@Override
	public void onSendMessageReceived(long seq, long sourceId) {
        // Matches the local pending row by the source id it was sent with, then stores the server
        // seq. That lets later deletes and removals by seq find it.
        ChatMessage m =  searchBySourceId(sourceId);
        if (m != null) {
            m.setSeq(seq);
            m.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SRVRCV.ordinal());
            notifyAdapterDataSetChanged();
        }
	}
	
	@Override
    public void onSendMessageError(long seq, long sourceId) {
		ChatMessage m =  searchBySourceId(sourceId);
        if (m != null) {
            m.setSeq(seq);
            m.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SNDERROR.ordinal());
            notifyAdapterDataSetChanged();
        }
	}

    @Override
    public void onLoadGetMessages(final int length) {
        // An empty page means no older messages exist, so all top-of-list history triggers stop.
        if (length == 0) {
            loadedAllMessages = true;
        }
        adp.notifyDataSetChanged();
        // Keeps the rows that were on screen before the older batch was prepended. Example: 20
        // received with 2 duplicates puts 18 new rows above, so the view jumps to row 18. The
        // posted runnable applies the same selection again after the pending layout pass, using
        // the position computed before the counter is reset below.
        final int selection = length - discardedMessagesCount;
        listView.setSelection(selection);
        new Handler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(selection);
            }
        });
        discardedMessagesCount = 0;
        getMessagesCount = 0;
        swipeContainer.setRefreshing(false);
    }
	
	private ChatMessage searchBySourceId(long sourceId) {
		// Scans from the newest row back, since acknowledgements usually refer to recently sent
		// messages. Returns null when no row has that source id.
		for (int i = convList.size() - 1; i >= 0; i--) {
			ChatMessage m = convList.get(i);
			if (m.getSourceId() == sourceId) {
				return m;
			}
		}
		return null;
	}

    private ChatMessage searchBySeq(long seq) {
        // Scans newest first and returns the first row with this seq, or null.
        for (int i = convList.size() - 1; i >= 0; i--) {
            ChatMessage m = convList.get(i);
            if (m.getSeq() == seq) {
                return m;
            }
        }
        return null;
    }

    // binary search for the insert position by seq; -1 if the seq is already present
    private int search(ChatMessage chatMessage) {
        // Rows with seq 0 count as Long.MAX_VALUE, so they sort after every numbered row. Example:
        // seqs [5, 8, 0] and a new seq 7: middle 1 (8 > 7) gives max 0, middle 0 (5 < 7) gives min
        // 1, so the result is 1. An empty list returns 0.
        int min = 0, max = convList.size() - 1;
        while (min <= max) {
            int middle = (min + max) / 2;
            long middleSeq = convList.get(middle).getSeq();
            if (middleSeq == 0) {
                middleSeq = Long.MAX_VALUE;
            }
            int cmp = Long.valueOf(middleSeq).compareTo(chatMessage.getSeq());
            if (cmp < 0) {
                min = middle + 1;
            } else if (cmp > 0) {
                max = middle - 1;
            } else {
                return -1;
            }
        }
        return min;
    }
	
	@Override
    public void setMessage(NotificationParams notification) {
		// Below API 16, link-type notifications are dropped before reaching the base class.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && notification.getMediaType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK) {
			return;
		}
		super.setMessage(notification);
	}

    @Override
    public void setMessage(ChatMessage chatMessage) {
        // Kept in a field because downLoadMedia reads it to know which message to download.
        this.chatMessage = chatMessage;
        if (chatMessage.isChannelMessage() || chatMessage.isNotice()) {
            // History rows are inserted in seq order. A seq already in the list is counted as
            // discarded and the row is skipped, so the onLoadGetMessages offset can exclude it.
            if (chatMessage.isFromGetMessages()) { //MENSAGEM RECEBIDA VIA GETMESSAGES
                int index = search(chatMessage);
                if (index == -1) {
                    discardedMessagesCount++;
                    return;
                }
                // Each new sender gets the next colour once, and the adapter reuses it for name
                // text.
                if (!colorName.containsKey(chatMessage.getSender())) {
                    colorName.put(chatMessage.getSender(), getNextColor());
                }
                getMessagesCount++;
                convList.add(index, chatMessage);
                receivedSeqs.add(chatMessage.getSeq());
                adp.notifyDataSetChanged();
                // Keeps the previously visible rows in view while each history row is added above
                // them.
                listView.setSelection(getMessagesCount);
                // Attachments start downloading automatically only if not yet downloaded, an
                // upload is required, settings allow it for this message, and the pending queue is
                // small enough.
                if (!chatMessage.wasDownloaded() && (chatMessage.isUploadRequired()) && mAppController.getAppSettings().canDownloadAttachment(getContext(), chatMessage)) {
                    if (mAppController.pendingDownloadMediaSize() <= MAX_SIMULTANEOUS_DOWNLOAD) {
                        downLoadMedia();
                    }
                }

                long chatMsgDate = AppController.getStartTimeOfDay(chatMessage.getTimestamp());
                long dayMs = TimeUnit.DAYS.toMillis(1);
                long today = AppController.getStartTimeOfDay(AppController.getInstance().getCurrentTimeMillis());//get today's midnight
                long yesterday = today - TimeUnit.DAYS.toMillis(1);
                // A history row gets a day header when it is the first row or its day differs from
                // the previous row's. The text is the localized today or yesterday label in upper
                // case, or else a short locale date. A today header also sets hasTodayHeader so
                // pushed messages do not add another.
                if (index > 0) {
                    long before = AppController.getStartTimeOfDay(convList.get(index - 1).getTimestamp()) ;
                    if (chatMsgDate != before) {
                        chatMessage.setHasHeader(true);
                        if (chatMsgDate == today) {
                            chatMessage.setHeaderText(getActivity().getResources().getString(R.string.today).toUpperCase());
                            hasTodayHeader = true;
                        } else if (chatMsgDate == yesterday) {
                            chatMessage.setHeaderText(getActivity().getResources().getString(R.string.yesterday).toUpperCase());
                        } else {
                            chatMessage.setHeaderText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(chatMsgDate));
                        }
                    }
                } else {
                    chatMessage.setHasHeader(true);
                    if (chatMsgDate == today) {
                        chatMessage.setHeaderText(getActivity().getResources().getString(R.string.today).toUpperCase());
                        hasTodayHeader = true;
                    } else if (chatMsgDate == yesterday) {
                        chatMessage.setHeaderText(getActivity().getResources().getString(R.string.yesterday).toUpperCase());
                    } else {
                        chatMessage.setHeaderText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(chatMsgDate));
                    }
                }

                // If the next row carried the header for this same day, the header moves up to the
                // new row. Example: a yesterday row inserted at index 0 takes the yesterday header
                // from the row that was first before, so the day is labelled once, at its earliest
                // row.
                if (convList.size() > index + 1) {
                    ChatMessage nextMessage = convList.get(index + 1);
                    if (nextMessage.hasHeader() && chatMsgDate == AppController.getStartTimeOfDay(nextMessage.getTimestamp())) {
                        nextMessage.setHasHeader(false);
                        chatMessage.setHasHeader(true);
                        chatMessage.setHeaderText(nextMessage.getHeaderText());
                    }
                }
            } else { // MENSAGEM RECEBIDA POR PUSH
                // Pushed messages are appended at the end, so only the first one after load needs
                // a today header.
                if (!hasTodayHeader) {
                    chatMessage.setHasHeader(true);
                    chatMessage.setHeaderText(getActivity().getResources().getString(R.string.today).toUpperCase());
                    hasTodayHeader = true;
                }

                // Pushed messages use their source id as seq. A positive seq already loaded from
                // history or pushed before is dropped as a duplicate; a seq of 0 or less is never
                // deduplicated.
                chatMessage.setSeq(chatMessage.getSourceId());
                if (chatMessage.getSeq() > 0) {
                    if (receivedSeqs.contains(chatMessage.getSeq())) {
                        return;
                    } else {
                        receivedSeqs.add(chatMessage.getSeq());
                    }
                }
                if (!colorName.containsKey(chatMessage.getSender())) {
                    colorName.put(chatMessage.getSender(), getNextColor());
                }

                Log.d("CHANNELCHATLOG", "convList size: " + convList.size());
                convList.add(chatMessage);
                if (adp != null) {
                    adp.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void removeMessages(List<Long> messageSeqs) {
        // Seqs with no matching row are skipped, and the adapter is refreshed once after all
        // removals.
        for (Long messageSeq: messageSeqs) {
            ChatMessage m = searchBySeq(messageSeq);
            if (m != null && convList.contains(m)) {
                convList.remove(m);
            }
        }

        adp.notifyDataSetChanged();
    }

	@Override
	public void enableAttachments(boolean enable) {
      super.enableAttachments(enable);
	}
	
	@Override
	protected void startTyping() {
	 
	}
	
	@Override
	public void setChannelFullScreenChat(boolean fullScreen) {
		channelFullScreenChat = fullScreen;
	}
	
	@Override
	public void lockChat() {
		setEnableChat(false);
	}
	
	@Override
	public void unlockChat() {
		setEnableChat(true);
	}
	
	/**
	 * chatEnabled also decides whether the marketplace proposal button opens its view. The input
	 * and send button are updated only if they already exist.
	 */
	public void setEnableChat(boolean status) {
		chatEnabled = status;
		if (txtMessage != null) {
			txtMessage.setEnabled(status);
			txtMessage.setClickable(status);
		}
		if (btnSend != null) {
			btnSend.setEnabled(status);
			btnSend.setClickable(status);
		}
	}
	
	private void downLoadMedia() {
        // Downloads the message most recently passed to setMessage, which is the one that just
        // passed the download checks.
        AppController.getInstance().downloadMedia(chatMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending debounced refresh is removed so it cannot touch the adapter after destruction.
        adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
    }

    private void notifyAdapterDataSetChanged() {
        Log.d("NOTIFYCHANGEVIEW", "notifyAdapterDataSetChanged");
        // Only the first request in a window schedules the run, 1000 ms later. Later requests
        // return early instead of pushing it back, so updates arriving continuously still refresh
        // about once a second.
        if (willNotifyDataSetChanged) {
            Log.d("NOTIFYCHANGEVIEW", "notifyAdapterDataSetChanged IGNORED");
            return;
        }
        willNotifyDataSetChanged = true;
        adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
        adapterDataSetChangedHandler.postDelayed(adapterDataSetChangedRunnable, 1000);
    }

    /**
     * Adds channel-specific look on top of the base rows: sender names, name colours, clickable
     * names, and merging of consecutive messages from one sender.
     */
    private class ChatAdapter extends BaseChatAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final ChatViewHolder holder = (ChatViewHolder)v.getTag();
            final ChatMessage current = getItem(position);
            boolean ignoreShowName = false;
            boolean isGlue = false;
            // A row is glued to the previous one when it has no day header, the previous row is
            // not a control or game message, and both have the same sender (case-insensitive). A
            // glued plain-text row also hides the name.
            if (!current.hasHeader() && getCount() > 1 && position > 0) {
                ChatMessage before = getItem(position - 1);
                if (before.getType() != NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal() && before.getType() != NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_GAME.ordinal()
                        && current.getSender().equalsIgnoreCase(before.getSender())) {
                    isGlue = true;
                    if (current.getType() == NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE.ordinal()) {
                        ignoreShowName = true;
                    }
                }
            }
            //warnings must not show name
            if (current.isNotice() && current.getSender().equalsIgnoreCase(mAppController.getAppSettings().getAcsNick())) {
                ignoreShowName = true;
            }

            if (!current.isMyMessage()) {
                // Falls back to black when the sender has no assigned colour.
                int color = Color.BLACK;

                if (colorName.containsKey(current.getSender())) {
                    int c = colorName.get(current.getSender());
                    color = c;
                }
                // For plain text the name goes inline as "sender: message". The clickable span
                // covers the sender and the colon (length + 1), is drawn in the sender colour
                // without underline, and opens the profile. Link, channel and nick spans are then
                // added over the same text. Below API 16 the prefix is plain text.
                if (current.getType() == NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE.ordinal()) {
                    holder.txtName.setVisibility(View.GONE);
                    if (!ignoreShowName) {
                        String text = current.getSender() + ": " + holder.txtMessage.getText();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            SpannableString ss = new SpannableString(text);
                            final int finalColor = color;
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View textView) {
                                    showProfile(current.getSender());
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                    ds.setColor(finalColor);
                                }
                            };
                            holder.txtMessage.setText(ss);
                            if (current.getSender().length() > 0) {
                                ss.setSpan(clickableSpan, 0, current.getSender().length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                            holder.txtMessage.setText(ss);
                            holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
                            holder.txtMessage.setHighlightColor(Color.TRANSPARENT);
                            ChatAttachment.clickify(holder.txtMessage, ChannelChatFragment.this);
                            ChatAttachment.channelClickify(holder.txtMessage, ChannelChatFragment.this);
                            ChatAttachment.nickClickify(holder.txtMessage, ChannelChatFragment.this);
                        } else {
                            holder.txtMessage.setText(text);
                        }
                    }
                } else {
                    // Media and other non-text rows use the separate name label instead, coloured
                    // and clickable the same way.
                    if (ignoreShowName) {
                        holder.txtName.setVisibility(View.GONE);
                    } else {
                        holder.txtName.setVisibility(View.VISIBLE);
                        holder.txtName.setText(current.getSender());
                        holder.txtName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showProfile(current.getSender());
                            }
                        });
                        holder.txtName.setTextColor(color);
                    }
                }
            }

            holder.rootView.setPadding(0, 0, 0, 0);
            if (holder.txtMessage != null) {
                // The inner views are made non-focusable so the row itself keeps focus and
                // selection, which the glass row-0 selection depends on.
                holder.txtMessage.setFocusable(false);
            }
            if (holder.txtName != null) {
                holder.txtName.setFocusable(false);
            }
            if (holder.rootView != null) {
                // Glued rows have no top padding, and other rows get 2 dp converted with the
                // screen density. The balloon is also told so it can draw as a continuation.
                if (isGlue) {
                    holder.rootView.setPadding(0, 0, 0, 0);
                } else {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    holder.rootView.setPadding(0, (int) (2 * metrics.density), 0, 0);
                }
            }
            if (holder.chatBalloon != null) {
                holder.chatBalloon.setIsGlue(isGlue);
            }
            return v;
        }
    }
}
