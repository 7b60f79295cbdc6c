/*
 * Feeds ten kinds of list screen from one BaseAdapter: the int kind set by the constructor decides
 * which class the untyped host is cast to, which host list getCount and getItem read, and which
 * row layout getView inflates and binds. Rows use the view-holder pattern: a new row is inflated,
 * its child views are cached in a holder stored as the view's tag, and a recycled row reuses that
 * holder with its visible state bound again. Most rows also read live state from the shared
 * ChatController.instance and attach click listeners that receive this adapter plus an action
 * code. For most kinds the host's list must exist before the list view first asks for a count,
 * because it is read with no null check.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.MetricSample;
import tv.ip.my.controller.OmnibotConfig;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.BanListFragment;
import tv.ip.my.chat.fragments.ChannelBanListFragment;
import tv.ip.my.chat.fragments.ChannelPeriodFragment;
import tv.ip.my.chat.fragments.ChoiceClickListener;
import tv.ip.my.chat.fragments.ChoiceFragment;
import tv.ip.my.chat.fragments.ControlViews;
import tv.ip.my.chat.fragments.FilterRowHolder;
import tv.ip.my.chat.fragments.FragmentViews;
import tv.ip.my.chat.fragments.ItemClickListener;
import tv.ip.my.chat.fragments.ItemOptionsClickListener;
import tv.ip.my.chat.fragments.ItemViewHolder3;
import tv.ip.my.chat.fragments.MemberMenuClickListener;
import tv.ip.my.chat.fragments.MenuClickListener;
import tv.ip.my.chat.fragments.NameTimestampHolder;
import tv.ip.my.chat.fragments.PlayerClickListener;
import tv.ip.my.chat.fragments.SeekBarListener;
import tv.ip.my.chat.fragments.SeekBarListener2;
import tv.ip.my.chat.fragments.StatusInfo;
import tv.ip.my.metaverse.MetaverseFragment;
import tv.ip.my.metaverse.MetaverseRoom;
import tv.ip.my.metaverse.MetaverseViewHolder;
import tv.ip.my.model.Contact;
import tv.ip.my.model.Chat;
import tv.ip.my.model.MediaItem;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;
import tv.ip.my.model.chatAttachments.AttachmentCategory;
import tv.ip.my.quiz.OptionClickListener;
import tv.ip.my.quiz.QuizResultFragment;
import tv.ip.my.quiz.QuizResultViews;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.AppImageView;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlaylistQueue;

// Shared list adapter: kind selects the host screen and the row layout built for it.
public class SharedListAdapter extends BaseAdapter {

    /**
     * Selects the branch taken in every switch below, from 0 to 8, with every other value treated
     * as the quiz-result screen. It is public and not final, but it must keep matching the runtime
     * class of host; otherwise the casts in each method throw ClassCastException.
     */
    public int kind;
    /**
     * The screen that owns the rows. It is stored as Object and cast on every access according to
     * kind, so it also supplies the lists, flags and Context that the row builders read.
     */
    public final Object host;

    /**
     * General constructor that pairs a kind with its host. The typed constructors below call it
     * with the kind that matches their parameter type, so they cannot be given a mismatched pair.
     */
    public SharedListAdapter(int kind, Object object) {
        this.kind = kind;
        this.host = object;
    }

    /**
     * Each typed constructor hard-wires the kind for its host type: 0 here for the channel
     * category filter, then 1 to 9 in the order the constructors appear below.
     */
    public SharedListAdapter(MyChannelCategoryFilterActivity activity) {
        this(0, activity);
    }

    public SharedListAdapter(MyGroupProfileActivity activity) {
        this(1, activity);
    }

    public SharedListAdapter(MyMediaLibraryListActivity activity) {
        this(2, activity);
    }

    public SharedListAdapter(BanListFragment fragment) {
        this(3, fragment);
    }

    public SharedListAdapter(ChannelBanListFragment fragment) {
        this(4, fragment);
    }

    public SharedListAdapter(AudienceListFragment fragment) {
        this(5, fragment);
    }

    public SharedListAdapter(ChoiceFragment fragment) {
        this(6, fragment);
    }

    public SharedListAdapter(ChannelPeriodFragment fragment) {
        this(7, fragment);
    }

    public SharedListAdapter(MetaverseFragment fragment) {
        this(8, fragment);
    }

    public SharedListAdapter(QuizResultFragment fragment) {
        this(9, fragment);
    }

    /**
     * Reads the size of the host list that matches kind. Only kind 1 and the default quiz branch
     * allow a null list, which counts as 0 rows; every other kind assumes its list exists and
     * would throw if it were null.
     */
    @Override
    public final int getCount() {
        int result = 0;
        switch (this.kind) {
            case 0:
                result = ((MyChannelCategoryFilterActivity) this.host).categories.size();
                break;
            case 1:
                ArrayList<User> listItems = ((MyGroupProfileActivity) this.host).listItems;
                if (listItems != null) {
                    result = listItems.size();
                }
                break;
            case 2:
                result = ((MyMediaLibraryListActivity) this.host).items.size();
                break;
            case 3:
                result = ((BanListFragment) this.host).items.size();
                break;
            case 4:
                result = ((ChannelBanListFragment) this.host).mutedUsers.size();
                break;
            case 5:
                result = ((AudienceListFragment) this.host).entries.size();
                break;
            case 6:
                result = ((ChoiceFragment) this.host).choices.size();
                break;
            case 7:
                result = ((ChannelPeriodFragment) this.host).periods.size();
                break;
            case 8:
                result = ((MetaverseFragment) this.host).roomList.size();
                break;
            // The default branch serves kind 9 and any other kind value, so an unexpected kind is
            // treated as a quiz-result host.
            default:
                ArrayList<User> arrayList = ((QuizResultFragment) this.host).participants;
                if (arrayList != null) {
                    result = arrayList.size();
                    break;
                }
                break;
        }
        return result;
    }

    /**
     * Returns the model object behind a row. Kinds 3, 4 and 5 share getFragmentItem and kinds 1
     * and 9 share getGroupMember, and those helpers switch on kind again to choose the right host
     * list.
     */
    @Override
    public final Object getItem(int position) {
        switch (this.kind) {
            case 0:
                return getChannelCategory(position);
            case 1:
                return getGroupMember(position);
            case 2:
                return getMediaItem(position);
            case 3:
                return getFragmentItem(position);
            case 4:
                return getFragmentItem(position);
            case 5:
                return getFragmentItem(position);
            case 6:
                return ((ChoiceFragment) this.host).choices.get(position);
            case 7:
                return ((ChannelPeriodFragment) this.host).periods.get(position);
            case 8:
                return ((MetaverseFragment) this.host).roomList.get(position);
            default:
                return getGroupMember(position);
        }
    }

    /**
     * Row ids are just positions for kinds 0 to 8, so an id does not follow an item when the list
     * is reordered. The quiz screen and any other kind get 0 for every row.
     */
    @Override
    public final long getItemId(int position) {
        switch (this.kind) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            case 3:
                return position;
            case 4:
                return position;
            case 5:
                return position;
            case 6:
                return position;
            case 7:
                return position;
            case 8:
                return position;
            default:
                return 0;
        }
    }

    /**
     * Only the group-profile screen uses more than one row type. The member's rank picks the
     * layout in buildGroupProfileRow: 1 is the group header, 2 a button row, and any other value a
     * person row. ListView requires every type to lie in the range 0 to getViewTypeCount() - 1, so
     * a rank outside 0..2 would break view recycling.
     */
    @Override
    public final int getItemViewType(int position) {
        switch (this.kind) {
            case 1:
                return getGroupMember(position).rank;
            default:
                return super.getItemViewType(position);
        }
    }

    /**
     * Three row types for kind 1 let ListView keep a separate recycle pool per layout, so a header
     * view is never handed back to bind a button or person row. Every other kind keeps the single
     * type of the base class.
     */
    @Override
    public final int getViewTypeCount() {
        switch (this.kind) {
            case 1:
                return 3;
            default:
                return super.getViewTypeCount();
        }
    }

    /**
     * Binds one row for the current kind. Kinds 0 to 2 are delegated to private builders, and the
     * fragment kinds are built inline. Because recycled rows keep every visibility, colour and
     * listener set last time, each branch sets state explicitly rather than relying on layout
     * defaults.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Only the channel-period branch uses this. It keeps the title colour for enabled periods
        // and is replaced by the plain text colour for disabled ones.
        int color = R.color.listTitleColor;
        switch (this.kind) {
            case 0:
                return buildChannelCategoryRow(position, convertView, parent);
            case 1:
                return buildGroupProfileRow(position, convertView);
            case 2:
                return buildMediaLibraryRow(position, convertView, parent);
            // Blocked-contact row. The title and the avatar open item options with action codes 0
            // and 1; the options button gets code 2.
            case 3: {
                Contact contact = getFragmentItem(position);
                ItemViewHolder3 rowViewHolder;
                if (convertView == null) {
                    convertView = ((BanListFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                    rowViewHolder = new ItemViewHolder3();
                    rowViewHolder.titleView = (TextView) convertView.findViewById(R.id.listText);
                    rowViewHolder.imageView = (AppImageView) convertView.findViewById(R.id.listIcon);
                    rowViewHolder.closeButton = (ImageButton) convertView.findViewById(R.id.btn_options);
                    convertView.setTag(rowViewHolder);
                } else {
                    rowViewHolder = (ItemViewHolder3) convertView.getTag();
                }
                rowViewHolder.titleView.setText(contact.id);
                rowViewHolder.titleView.setOnClickListener(new ItemOptionsClickListener(this, contact, 0));
                rowViewHolder.imageView.setOnClickListener(new ItemOptionsClickListener(this, contact, 1));
                // The options button is turned visible only while the user is in the block list or
                // a stream is active; this branch never hides it again.
                if (ChatController.instance.isInBlockList() || ChatController.instance.isStreamActive()) {
                    rowViewHolder.closeButton.setVisibility(View.VISIBLE);
                    rowViewHolder.closeButton.setOnClickListener(new ItemOptionsClickListener(this, contact, 2));
                }
                // Clears the image shown by the previous use of a recycled row before the avatar
                // URI for this contact is set.
                rowViewHolder.imageView.setImageURI(Uri.EMPTY);
                // The avatar URL is derived from the contact id after stripBSuffix and
                // lower-casing, so ids that differ only in letter case share one thumbnail.
                rowViewHolder.imageView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(ChatController.stripBSuffix(contact.id).toLowerCase())));
                return convertView;
            }
            // Muted-user row. It mirrors the blocked-contact row, but its listeners are
            // MenuClickListener with action codes 0, 1 and 2.
            case 4: {
                Contact muted = getFragmentItem(position);
                FragmentViews fragmentViews;
                if (convertView == null) {
                    convertView = ((ChannelBanListFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                    fragmentViews = new FragmentViews();
                    fragmentViews.titleView = (TextView) convertView.findViewById(R.id.listText);
                    fragmentViews.imageView = (AppImageView) convertView.findViewById(R.id.listIcon);
                    fragmentViews.actionButton = (ImageButton) convertView.findViewById(R.id.btn_options);
                    convertView.setTag(fragmentViews);
                } else {
                    fragmentViews = (FragmentViews) convertView.getTag();
                }
                fragmentViews.titleView.setText(muted.id);
                fragmentViews.titleView.setOnClickListener(new MenuClickListener(this, muted, 0));
                fragmentViews.imageView.setOnClickListener(new MenuClickListener(this, muted, 1));
                if (ChatController.instance.isInBlockList() || ChatController.instance.isStreamActive()) {
                    fragmentViews.actionButton.setVisibility(View.VISIBLE);
                    fragmentViews.actionButton.setOnClickListener(new MenuClickListener(this, muted, 2));
                }
                fragmentViews.imageView.setImageURI(Uri.EMPTY);
                fragmentViews.imageView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(ChatController.stripBSuffix(muted.id).toLowerCase())));
                return convertView;
            }
            // Audience row, the richest layout. It caches about forty child views of
            // person_list_row, then hides every optional control and shows only those the
            // participant's flags and the controller's state call for.
            case 5: {
                Contact participant = getFragmentItem(position);
                ControlViews viewHolder = new ControlViews();
                if (convertView == null) {
                    convertView = ((AudienceListFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                    viewHolder.titleLabel = (TextView) convertView.findViewById(R.id.listText);
                    viewHolder.subtitleLabel = (TextView) convertView.findViewById(R.id.listSubText);
                    viewHolder.posterImage = (AppImageView) convertView.findViewById(R.id.listIcon);
                    viewHolder.muteButton = (ImageButton) convertView.findViewById(R.id.btn_camera);
                    viewHolder.volumeButton = (ImageButton) convertView.findViewById(R.id.btn_cameraactive);
                    viewHolder.chatButton = (ImageButton) convertView.findViewById(R.id.btn_appsharing);
                    viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.btn_appsharingactive);
                    viewHolder.settingsButton = (ImageButton) convertView.findViewById(R.id.btn_mediarequest);
                    viewHolder.qualityButton = (ImageButton) convertView.findViewById(R.id.btn_removecolaboration);
                    viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.img_owner_badge);
                    viewHolder.liveBadge = (ImageView) convertView.findViewById(R.id.img_admin_badge);
                    viewHolder.errorImage = (ImageView) convertView.findViewById(R.id.img_chat_admin_badge);
                    viewHolder.loadingView = convertView.findViewById(R.id.base_view);
                    viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_indicator);
                    viewHolder.volumeSeekBar = (SeekBar) convertView.findViewById(R.id.volume);
                    viewHolder.volumeBackground = convertView.findViewById(R.id.volume_view);
                    viewHolder.seekBar = (SeekBar) convertView.findViewById(R.id.mic_volume);
                    viewHolder.seekBackground = convertView.findViewById(R.id.mic_volume_view);
                    viewHolder.bufferView = convertView.findViewById(R.id.mic_on);
                    viewHolder.overlayView = convertView.findViewById(R.id.mic_off);
                    viewHolder.shadeView = convertView.findViewById(R.id.player_view);
                    viewHolder.backButton = (ImageButton) convertView.findViewById(R.id.player_btn_playlist);
                    viewHolder.nextButton = (ImageButton) convertView.findViewById(R.id.player_btn_play);
                    viewHolder.prevButton = (ImageButton) convertView.findViewById(R.id.player_btn_next);
                    viewHolder.captionButton = (ImageButton) convertView.findViewById(R.id.player_btn_prev);
                    viewHolder.castButton = (ImageButton) convertView.findViewById(R.id.player_btn_pause);
                    viewHolder.rewindButton = (ImageButton) convertView.findViewById(R.id.player_btn_mute);
                    viewHolder.forwardButton = (ImageButton) convertView.findViewById(R.id.player_btn_unmute);
                    viewHolder.playButton = (ImageButton) convertView.findViewById(R.id.player_btn_forward);
                    viewHolder.pauseButton = (ImageButton) convertView.findViewById(R.id.player_btn_backward);
                    viewHolder.topDivider = convertView.findViewById(R.id.badge_private_message);
                    viewHolder.timeLabel = (TextView) convertView.findViewById(R.id.txt_badge_private_message);
                    viewHolder.fullscreenButton = (ImageButton) convertView.findViewById(R.id.btn_private_chat);
                    viewHolder.closeButton = (ImageButton) convertView.findViewById(R.id.btn_options);
                    viewHolder.topBar = (ViewGroup) convertView.findViewById(R.id.header);
                    viewHolder.bottomBar = (ViewGroup) convertView.findViewById(R.id.margin);
                    viewHolder.durationLabel = (TextView) convertView.findViewById(R.id.title);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ControlViews) convertView.getTag();
                }
                // The row's buttons and seek bars are made non-focusable, which lets the list row
                // itself keep receiving item clicks while the inner buttons still handle their own
                // taps.
                viewHolder.muteButton.setFocusable(false);
                viewHolder.volumeButton.setFocusable(false);
                viewHolder.chatButton.setFocusable(false);
                viewHolder.shareButton.setFocusable(false);
                viewHolder.settingsButton.setFocusable(false);
                viewHolder.qualityButton.setFocusable(false);
                viewHolder.volumeSeekBar.setFocusable(false);
                viewHolder.seekBar.setFocusable(false);
                viewHolder.fullscreenButton.setFocusable(false);
                viewHolder.closeButton.setFocusable(false);
                // Resets the row background on each bind; the background is switched to the
                // selected colour further down only when a condition below applies.
                viewHolder.loadingView.setBackgroundColor(16777215);
                viewHolder.progressBar.setVisibility(View.GONE);
                String nick = participant.displayName;
                String id = participant.id;
                // The id is shown alone when there is no display name or when the display name
                // equals the id ignoring case. For example, a display name "Ana" with id "ana"
                // shows only "ana" with the subtitle hidden, while display name "Ana" with id
                // "ana99" shows "Ana" over "ana99".
                if (nick == null || nick.isEmpty() || id.equalsIgnoreCase(participant.displayName)) {
                    viewHolder.titleLabel.setText(id);
                    viewHolder.subtitleLabel.setText((CharSequence) null);
                    viewHolder.subtitleLabel.setVisibility(View.GONE);
                } else {
                    viewHolder.titleLabel.setText(participant.displayName);
                    viewHolder.subtitleLabel.setText(id);
                    viewHolder.subtitleLabel.setVisibility(View.VISIBLE);
                }
                AudienceListFragment audience = (AudienceListFragment) this.host;
                // While the host is loading, a selected participant's subtitle appends createdAt
                // in brackets, so id "bob" with createdAt 42 reads "bob (42)".
                if (audience.loading && participant.isSelected) {
                    viewHolder.subtitleLabel.setText(String.format("%s (%d)", id, Long.valueOf(participant.createdAt)));
                    viewHolder.subtitleLabel.setVisibility(View.VISIBLE);
                }
                // All optional action buttons start hidden so that a recycled row shows only the
                // ones switched on by the checks below.
                viewHolder.muteButton.setVisibility(View.GONE);
                viewHolder.volumeButton.setVisibility(View.GONE);
                viewHolder.chatButton.setVisibility(View.GONE);
                viewHolder.shareButton.setVisibility(View.GONE);
                viewHolder.settingsButton.setVisibility(View.GONE);
                viewHolder.qualityButton.setVisibility(View.GONE);
                viewHolder.fullscreenButton.setVisibility(View.GONE);
                viewHolder.topDivider.setVisibility(View.GONE);
                viewHolder.closeButton.setVisibility(View.GONE);
                // During an audio call none of these paired buttons appear. Otherwise the
                // participant's isSelected and isNew flags each produce one button out of a pair.
                if (!ChatController.instance.audioCall) {
                    if (participant.isSelected) {
                        // Shows the mute-style button (action 1) when the player has a nonzero
                        // elapsed time, that time differs from createdAt or the player is playing,
                        // and it is not the case that the player is playing with this participant
                        // being the own nick. Otherwise the volume-style button (action 0)
                        // appears, and the row is highlighted when the elapsed time is nonzero.
                        if (audience.player.getElapsedTime() != 0L
                                && (audience.player.getElapsedTime() != participant.createdAt || audience.player.isPlaying())
                                && (!audience.player.isPlaying() || !id.equalsIgnoreCase(ChatController.instance.getOwnNick()))) {
                            viewHolder.muteButton.setVisibility(View.VISIBLE);
                            viewHolder.muteButton.setOnClickListener(new ChoiceClickListener((MultiViewAdapter) this, position, 1));
                        } else {
                            viewHolder.volumeButton.setVisibility(View.VISIBLE);
                            if (audience.player.getElapsedTime() != 0L) {
                                viewHolder.loadingView.setBackgroundColor(ContextCompat.getColor(audience.getContext(), R.color.cell_selected_bg));
                            }
                            viewHolder.volumeButton.setOnClickListener(new ChoiceClickListener((MultiViewAdapter) this, position, 0));
                        }
                    }
                    if (participant.isNew) {
                        // Same decision as above for the second pair, compared against updatedAt
                        // instead of createdAt: the chat button carries action 3 and the share
                        // button action 2.
                        if (audience.player.getElapsedTime() != 0L
                                && (audience.player.getElapsedTime() != participant.updatedAt || audience.player.isPlaying())
                                && (!audience.player.isPlaying() || !id.equalsIgnoreCase(ChatController.instance.getOwnNick()))) {
                            viewHolder.chatButton.setVisibility(View.VISIBLE);
                            viewHolder.chatButton.setOnClickListener(new ChoiceClickListener((MultiViewAdapter) this, position, 3));
                        } else {
                            viewHolder.shareButton.setVisibility(View.VISIBLE);
                            if (audience.player.getElapsedTime() != 0L) {
                                viewHolder.loadingView.setBackgroundColor(ContextCompat.getColor(audience.getContext(), R.color.cell_selected_bg));
                            }
                            viewHolder.shareButton.setOnClickListener(new ChoiceClickListener((MultiViewAdapter) this, position, 2));
                        }
                    }
                }
                // The quality and settings buttons need an active stream or a logged-in user. A
                // selected participant who is not the owner gets the quality button, unless the
                // channel is locked; failing that, a locked participant gets the settings button.
                if (ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser()) {
                    if (participant.isSelected && !participant.isOwner && !ChatController.instance.channelModes.locked) {
                        viewHolder.qualityButton.setVisibility(View.VISIBLE);
                        viewHolder.qualityButton.setOnClickListener(new ItemClickListener(this, viewHolder, participant, 0));
                    } else if (participant.isLocked) {
                        viewHolder.settingsButton.setVisibility(View.VISIBLE);
                        // For usernames accepted by isSuffixLmn the settings button is enabled
                        // only while the controller is transmitting; for other usernames its
                        // enabled state is left as it was.
                        if (ChatController.isSuffixLmn(ChatController.instance.username)) {
                            viewHolder.settingsButton.setEnabled(ChatController.instance.isTransmitting());
                        }
                        viewHolder.settingsButton.setOnClickListener(new ItemClickListener(this, viewHolder, participant, 1));
                    }
                }
                // The volume panel, mic panel and player panel start hidden; at most one of them
                // is shown by the three branches below.
                viewHolder.volumeBackground.setVisibility(View.GONE);
                viewHolder.seekBackground.setVisibility(View.GONE);
                viewHolder.shadeView.setVisibility(View.GONE);
                boolean selected = participant.isSelected;
                // A selected participant who is also the owner gets the playlist player controls,
                // all driven by the controller's shared ytPlayer.
                if (selected && participant.isOwner) {
                    PlaybackManager ytPlayer = ChatController.instance.ytPlayer;
                    // The shade shows only when the player is not loading and its queue has
                    // repeatAll set.
                    if (!ytPlayer.loading) {
                        PlaylistQueue queue = ytPlayer.queue;
                        if (queue != null && queue.repeatAll) {
                            viewHolder.shadeView.setVisibility(View.VISIBLE);
                        }
                    }
                    // All seven transport buttons are hidden first. Exactly one of forward or
                    // rewind then reappears, chosen by userInitiated, and one of cast or next,
                    // chosen by whether playerState equals 3.
                    viewHolder.backButton.setVisibility(View.GONE);
                    viewHolder.nextButton.setVisibility(View.GONE);
                    viewHolder.prevButton.setVisibility(View.GONE);
                    viewHolder.captionButton.setVisibility(View.GONE);
                    viewHolder.castButton.setVisibility(View.GONE);
                    viewHolder.rewindButton.setVisibility(View.GONE);
                    viewHolder.forwardButton.setVisibility(View.GONE);
                    (ChatController.instance.ytPlayer.userInitiated ? viewHolder.forwardButton : viewHolder.rewindButton).setVisibility(View.VISIBLE);
                    (androidx.compose.ui.node.IntEnum.same(ChatController.instance.ytPlayer.playerState, 3) ? viewHolder.castButton : viewHolder.nextButton)
                            .setVisibility(View.VISIBLE);
                    // Prev, caption and back appear only when the queue holds more than one item.
                    // A one-item queue leaves them hidden.
                    PlaybackManager playlistPlayer = ChatController.instance.ytPlayer;
                    if (!playlistPlayer.loading) {
                        PlaylistQueue playlist = playlistPlayer.queue;
                        if (playlist != null && playlist.items.size() > 1) {
                            viewHolder.prevButton.setVisibility(View.VISIBLE);
                            viewHolder.captionButton.setVisibility(View.VISIBLE);
                            viewHolder.backButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // Prev is tinted with the accent colour while a later queue item exists. With
                    // 3 items, index 1 passes the check 1 < 2 and is tinted; index 2 fails it and
                    // the button turns grey.
                    PlaybackManager nextPlayer = ChatController.instance.ytPlayer;
                    PlaylistQueue nextQueue;
                    boolean hasNext = !nextPlayer.loading && (nextQueue = nextPlayer.queue) != null
                            && nextQueue.index < nextQueue.items.size() - 1;
                    if (hasNext) {
                        viewHolder.prevButton.setColorFilter(ContextCompat.getColor(audience.getActivity(), R.color.accentColor));
                    } else {
                        viewHolder.prevButton.setColorFilter(ContextCompat.getColor(audience.getActivity(), R.color.light_grey));
                    }
                    // Caption is tinted with the accent colour when the queue index is above 0, so
                    // the first item leaves it grey.
                    PlaybackManager prevPlayer = ChatController.instance.ytPlayer;
                    PlaylistQueue prevQueue;
                    if (!prevPlayer.loading && (prevQueue = prevPlayer.queue) != null && prevQueue.index > 0) {
                        viewHolder.captionButton.setColorFilter(ContextCompat.getColor(audience.getActivity(), R.color.accentColor));
                    } else {
                        viewHolder.captionButton.setColorFilter(ContextCompat.getColor(audience.getActivity(), R.color.light_grey));
                    }
                    // Each transport button sends its own action code to PlayerClickListener: back
                    // 6, next 7, prev 8, caption 0, cast 1, rewind 2, forward 3, play 4, pause 5.
                    viewHolder.backButton.setOnClickListener(new PlayerClickListener(this, 6));
                    viewHolder.nextButton.setOnClickListener(new PlayerClickListener(this, 7));
                    viewHolder.prevButton.setOnClickListener(new PlayerClickListener(this, 8));
                    viewHolder.captionButton.setOnClickListener(new PlayerClickListener(this, 0));
                    viewHolder.castButton.setOnClickListener(new PlayerClickListener(this, 1));
                    viewHolder.rewindButton.setOnClickListener(new PlayerClickListener(this, 2));
                    viewHolder.forwardButton.setOnClickListener(new PlayerClickListener(this, 3));
                    viewHolder.playButton.setOnClickListener(new PlayerClickListener(this, 4));
                    viewHolder.pauseButton.setOnClickListener(new PlayerClickListener(this, 5));
                    // In looping mode every transport button is hidden again except forward and
                    // rewind, even after the visibility choices made above.
                    if (ChatController.instance.ytPlayer.isLooping()) {
                        viewHolder.backButton.setVisibility(View.GONE);
                        viewHolder.nextButton.setVisibility(View.GONE);
                        viewHolder.prevButton.setVisibility(View.GONE);
                        viewHolder.captionButton.setVisibility(View.GONE);
                        viewHolder.castButton.setVisibility(View.GONE);
                        viewHolder.playButton.setVisibility(View.GONE);
                        viewHolder.pauseButton.setVisibility(View.GONE);
                    }
                } else if (selected && !id.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                    viewHolder.volumeBackground.setVisibility(View.VISIBLE);
                    ProgressBar volumeBar = viewHolder.volumeSeekBar;
                    // The stored level is looked up by the participant's createdAt. Without an
                    // entry the settings default is used, so a participant never adjusted starts
                    // at defaultOutGain.
                    ChatController controller = ChatController.instance;
                    long sourceId = participant.createdAt;
                    Map<Long, MetricSample> gainLevels = controller.gainLevels;
                    int level;
                    if (gainLevels.containsKey(Long.valueOf(sourceId))) {
                        MetricSample sample = gainLevels.get(Long.valueOf(sourceId));
                        // A key that is present but mapped to null fails here with
                        // NullPointerException instead of setting a level.
                        Objects.requireNonNull(sample);
                        level = sample.count;
                    } else {
                        level = controller.settings.defaultOutGain;
                    }
                    volumeBar.setProgress(level);
                    SeekBar volumeSeekBar = viewHolder.volumeSeekBar;
                    // The thumb tint is refreshed from the progress just set, so the colour
                    // matches the restored level.
                    AudienceListFragment.updateThumbTint(audience, volumeSeekBar, volumeSeekBar.getProgress());
                } else if (participant.isSelected && id.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                    viewHolder.seekBackground.setVisibility(View.VISIBLE);
                    // While audio is paused the mic bar is forced to 0 and disabled, and the muted
                    // indicator replaces the active one. Otherwise the bar shows micGain and the
                    // indicator follows pendingUpdate.
                    if (ChatController.instance.audioPaused) {
                        viewHolder.seekBar.setProgress(0);
                        viewHolder.seekBar.setEnabled(false);
                        viewHolder.bufferView.setVisibility(View.GONE);
                        viewHolder.overlayView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.seekBar.setEnabled(true);
                        viewHolder.seekBar.setProgress(ChatController.instance.micGain);
                        AudienceListFragment.updateThumbTint(audience, viewHolder.seekBar, viewHolder.seekBar.getProgress());
                        if (!audience.pendingUpdate) {
                            viewHolder.bufferView.setVisibility(View.VISIBLE);
                            viewHolder.overlayView.setVisibility(View.GONE);
                        } else {
                            viewHolder.bufferView.setVisibility(View.GONE);
                            viewHolder.overlayView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Both seek-bar listeners are attached on every bind, even when their panels are
                // hidden, so a recycled row never keeps a listener bound to a previous
                // participant.
                viewHolder.volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener2(this, participant));
                viewHolder.seekBar.setOnSeekBarChangeListener(new SeekBarListener(0, this));
                // Only a participant with none of the new, default, selected or locked flags gets
                // the private-chat and remove controls.
                if (!participant.isNew && !participant.isDefault && !participant.isSelected && !participant.isLocked) {
                    if (participant.isVisible) {
                        ChatController controller = ChatController.instance;
                        // The private-chat button needs a visible participant, unrestricted
                        // settings and someone other than the own user. Its badge area opens the
                        // same menu with action 1 instead of 0.
                        if (!controller.settings.isRestricted() && !id.equalsIgnoreCase(controller.getOwnNick())) {
                            viewHolder.fullscreenButton.setVisibility(View.VISIBLE);
                            viewHolder.fullscreenButton.setColorFilter(ContextCompat.getColor(audience.getActivity(), R.color.editTextHintColorLight));
                            viewHolder.fullscreenButton.setOnClickListener(new MemberMenuClickListener(this, participant, 0));
                            viewHolder.topDivider.setOnClickListener(new MemberMenuClickListener(this, participant, 1));
                            // The unread badge shows only for counts above 0 and caps at two
                            // digits: 7 shows "7", 99 shows "99", and 150 shows "99+".
                            if (participant.sortIndex > 0) {
                                viewHolder.topDivider.setVisibility(View.VISIBLE);
                                int count = participant.sortIndex;
                                viewHolder.timeLabel.setText(String.format(Locale.ENGLISH, "%d%s",
                                        Integer.valueOf(count < 100 ? count : 99), count >= 100 ? "+" : ""));
                            }
                        }
                    }
                    // The remove button needs block-list or active-stream state and never appears
                    // on the own user's row.
                    if ((ChatController.instance.isInBlockList() || ChatController.instance.isStreamActive())
                            && !ChatController.instance.getOwnNick().equalsIgnoreCase(id)) {
                        viewHolder.closeButton.setVisibility(View.VISIBLE);
                        viewHolder.closeButton.setOnClickListener(new MemberMenuClickListener(this, participant, 2));
                    }
                }
                // Status badges: the own user gets the logo badge; an id in channelModes.ids gets
                // the live badge; an id in channelModes.tags gets the error badge. Otherwise the
                // live badge is shown only if the username passes isSuffixLmn and the user's room
                // lists this id among its child topics.
                viewHolder.logoImage.setVisibility(View.GONE);
                viewHolder.liveBadge.setVisibility(View.GONE);
                viewHolder.errorImage.setVisibility(View.GONE);
                if (ChatController.instance.isSameUser(id)) {
                    viewHolder.logoImage.setVisibility(View.VISIBLE);
                } else if (!ChatController.instance.channelModes.ids.contains(id)) {
                    if (ChatController.instance.channelModes.tags.contains(id)) {
                        viewHolder.errorImage.setVisibility(View.VISIBLE);
                    } else if (ChatController.isSuffixLmn(ChatController.instance.username)) {
                        ChatController controller = ChatController.instance;
                        // findRoom may return null, in which case no badge is shown.
                        TopicRecord room = controller.conferenceManager.findRoom(controller.username);
                        if (room != null) {
                            if (room.childTopics.contains(id)) {
                                viewHolder.liveBadge.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    viewHolder.liveBadge.setVisibility(View.VISIBLE);
                }
                // Admin-flagged entries carry a section header holding the participant's
                // description. The bottom bar above it is hidden on the first row, so position 0
                // has no leading separator.
                if (participant.isAdmin) {
                    if (position == 0) {
                        viewHolder.bottomBar.setVisibility(View.GONE);
                    } else {
                        viewHolder.bottomBar.setVisibility(View.VISIBLE);
                    }
                    viewHolder.durationLabel.setText(participant.description);
                    viewHolder.topBar.setVisibility(View.VISIBLE);
                    viewHolder.topBar.setClickable(true);
                } else {
                    viewHolder.topBar.setVisibility(View.GONE);
                }
                // Clears any image left by a recycled row before one of the branches below sets
                // it.
                viewHolder.posterImage.setImageURI(Uri.EMPTY);
                // The "**all-cam-id**" entry is a synthetic row: it uses a camera icon padded by
                // 12 density-independent pixels, shows only the display name, hides every badge,
                // and is highlighted when marked favourite.
                if (id.equalsIgnoreCase("**all-cam-id**")) {
                    viewHolder.posterImage.setImageResource(R.drawable.ic_video_on_36dp);
                    audience.getResources();
                    // Converts 12 dp to pixels using the screen density; at density 2.0 this is 24
                    // px on each side.
                    int padding = (int) (audience.getResources().getDisplayMetrics().density * 12.0f);
                    viewHolder.posterImage.setPadding(padding, padding, padding, padding);
                    viewHolder.titleLabel.setText(participant.displayName);
                    viewHolder.subtitleLabel.setVisibility(View.GONE);
                    viewHolder.closeButton.setVisibility(View.GONE);
                    viewHolder.liveBadge.setVisibility(View.GONE);
                    viewHolder.errorImage.setVisibility(View.GONE);
                    viewHolder.logoImage.setVisibility(View.GONE);
                    viewHolder.topDivider.setVisibility(View.GONE);
                    if (participant.isFavorite) {
                        viewHolder.loadingView.setBackgroundColor(ContextCompat.getColor(audience.getContext(), R.color.cell_selected_bg));
                    } else {
                        viewHolder.loadingView.setBackgroundColor(16777215);
                    }
                    viewHolder.titleLabel.setTextColor(ContextCompat.getColor(audience.getContext(), R.color.listTitleColor));
                    viewHolder.subtitleLabel.setTextColor(ContextCompat.getColor(audience.getContext(), R.color.textColorLight));
                } else {
                    // Regular rows drop the padding the synthetic camera row may have left on a
                    // recycled view.
                    viewHolder.posterImage.setPadding(0, 0, 0, 0);
                    // Picks the avatar source: a bundled drawable for the nick built by
                    // OmnibotConfig, initials when settings are read-only, otherwise the thumbnail
                    // URL built from the stripped, lower-cased id.
                    if (OmnibotConfig.buildClientNick().equalsIgnoreCase(id)) {
                        Resources resources = audience.getResources();
                        viewHolder.posterImage.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.img_avatar_djinni, null));
                    } else if (ChatController.instance.settings.isReadOnly()) {
                        viewHolder.posterImage.setInitialsImage(id, participant.displayName);
                    } else {
                        viewHolder.posterImage.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(ChatController.stripBSuffix(id).toLowerCase())));
                    }
                    Context context;
                    int colorRes;
                    // Title and subtitle share one colour chosen by channel role: ids first, then
                    // tags, then the ordinary user colour.
                    if (ChatController.instance.channelModes.ids.contains(id)) {
                        context = audience.getContext();
                        colorRes = R.color.channel_list_operator;
                    } else if (ChatController.instance.channelModes.tags.contains(id)) {
                        context = audience.getContext();
                        colorRes = R.color.channel_list_chat_operator;
                    } else {
                        context = audience.getContext();
                        colorRes = R.color.channel_list_user;
                    }
                    int textColor = ContextCompat.getColor(context, colorRes);
                    viewHolder.titleLabel.setTextColor(textColor);
                    viewHolder.subtitleLabel.setTextColor(textColor);
                }
                return convertView;
            }
            // Choice balloon row. Its selection highlight applies only to multiple-choice
            // fragments whose layout contains the selection view; single-choice rows keep whatever
            // background the layout gives them.
            case 6: {
                // Entries in choices are cast to StatusInfo here, so that list must hold only
                // StatusInfo objects.
                StatusInfo statusInfo = (StatusInfo) ((ChoiceFragment) this.host).choices.get(position);
                tv.ip.my.chat.fragments.ViewHolder holder5;
                if (convertView == null) {
                    convertView = ((ChoiceFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.chat_item_input_choice_balloon, null);
                    holder5 = new tv.ip.my.chat.fragments.ViewHolder();
                    holder5.titleView = (TextView) convertView.findViewById(R.id.txt_message);
                    holder5.iconView = convertView.findViewById(R.id.selection_view);
                    holder5.buttonView = convertView.findViewById(R.id.chat_balloon);
                    convertView.setTag(holder5);
                } else {
                    holder5 = (tv.ip.my.chat.fragments.ViewHolder) convertView.getTag();
                }
                holder5.titleView.setText(statusInfo.label);
                ChoiceFragment choiceFragment = (ChoiceFragment) this.host;
                if (choiceFragment.multipleChoice && holder5.iconView != null) {
                    if (statusInfo.selected) {
                        holder5.iconView.setBackgroundColor(ContextCompat.getColor(choiceFragment.getContext(), R.color.chat_item_input_selected_bg));
                        holder5.buttonView.setBackgroundResource(R.drawable.chat_input_balloon_selected);
                    } else {
                        holder5.iconView.setBackgroundColor(ContextCompat.getColor(choiceFragment.getContext(), R.color.transparent));
                        holder5.buttonView.setBackgroundResource(R.drawable.chat_input_balloon);
                    }
                }
                return convertView;
            }
            // Period filter row. An enabled period shows the check icon and the title colour; a
            // disabled one keeps the icon's space but hides it and uses the plain text colour.
            case 7: {
                NameTimestampHolder ntsHolder = ((ChannelPeriodFragment) this.host).periods.get(position);
                FilterRowHolder holder6;
                if (convertView == null) {
                    convertView = ((ChannelPeriodFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.channel_category_filter_row, null);
                    holder6 = new FilterRowHolder();
                    holder6.title = (TextView) convertView.findViewById(R.id.txt_name);
                    holder6.icon = (ImageView) convertView.findViewById(R.id.img_select);
                    convertView.setTag(holder6);
                } else {
                    holder6 = (FilterRowHolder) convertView.getTag();
                }
                holder6.title.setText(ntsHolder.name);
                TextView textView;
                FragmentActivity activity;
                if (ntsHolder.enabled) {
                    holder6.icon.setVisibility(View.VISIBLE);
                    textView = holder6.title;
                    activity = ((ChannelPeriodFragment) this.host).getActivity();
                } else {
                    holder6.icon.setVisibility(View.INVISIBLE);
                    textView = holder6.title;
                    activity = ((ChannelPeriodFragment) this.host).getActivity();
                    color = R.color.textColor;
                }
                textView.setTextColor(ContextCompat.getColor(activity, color));
                return convertView;
            }
            // Metaverse room card. It binds name, description and banner, marks the card selected
            // when the room is joined or active, and routes card clicks through ValueClickListener
            // with code 16 and the room.
            case 8: {
                MetaverseRoom room = ((MetaverseFragment) this.host).roomList.get(position);
                MetaverseViewHolder vgh;
                if (convertView == null) {
                    convertView = ((MetaverseFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.metaverse_list_row, null);
                    vgh = new MetaverseViewHolder();
                    vgh.nameView = (TextView) convertView.findViewById(R.id.txt_title);
                    vgh.descriptionView = (TextView) convertView.findViewById(R.id.txt_description);
                    vgh.channelView = (TextView) convertView.findViewById(R.id.txt_state);
                    vgh.bannerView = (AppImageView) convertView.findViewById(R.id.img_banner);
                    vgh.card = (CardView) convertView.findViewById(R.id.click_view);
                    vgh.selectedOverlay = convertView.findViewById(R.id.header);
                    vgh.statusView = (TextView) convertView.findViewById(R.id.header_text);
                    convertView.setTag(vgh);
                } else {
                    vgh = (MetaverseViewHolder) convertView.getTag();
                }
                vgh.nameView.setText(room.name);
                vgh.descriptionView.setText(room.description);
                vgh.bannerView.setImageURI(Uri.EMPTY);
                vgh.bannerView.setImageURI(Uri.parse(room.bannerUrl));
                vgh.card.setSelected(room.joined || room.active);
                vgh.card.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 16, room));
                // The ended overlay is hidden first, so a recycled card shows it only when this
                // room has ended.
                vgh.selectedOverlay.setVisibility(View.GONE);
                if (room.ended) {
                    vgh.selectedOverlay.setVisibility(View.VISIBLE);
                    vgh.statusView.setText(R.string.select_metaverse_to_start);
                }
                // Every part of the card is enabled again before the status check, because a
                // recycled card may still be disabled from a busy room.
                vgh.card.setEnabled(true);
                vgh.bannerView.setEnabled(true);
                vgh.nameView.setEnabled(true);
                vgh.channelView.setEnabled(true);
                vgh.descriptionView.setEnabled(true);
                // Status text: active rooms show in progress; rooms that are not joinable show
                // busy and are disabled as a whole; all others show available.
                if (room.active) {
                    vgh.channelView.setText(R.string.in_progress);
                } else if (!room.joinable) {
                    vgh.channelView.setText(R.string.busy);
                    vgh.card.setEnabled(false);
                    vgh.bannerView.setEnabled(false);
                    vgh.nameView.setEnabled(false);
                    vgh.channelView.setEnabled(false);
                    vgh.descriptionView.setEnabled(false);
                } else {
                    vgh.channelView.setText(R.string.available);
                }

                return convertView;
            }
            // Quiz-result row, used for kind 9 and any other kind value.
            default: {
                QuizResultViews qrHolder;
                UserBase winner = getGroupMember(position);
                if (convertView == null) {
                    convertView = ((QuizResultFragment) this.host).getActivity().getLayoutInflater().inflate(R.layout.quiz_winner_list_row, null);
                    qrHolder = new QuizResultViews();
                    qrHolder.titleText = (TextView) convertView.findViewById(R.id.listText);
                    qrHolder.subtitleText = (TextView) convertView.findViewById(R.id.listSubText);
                    qrHolder.avatarImage = (AppImageView) convertView.findViewById(R.id.listIcon);
                    qrHolder.topView = convertView.findViewById(R.id.header);
                    qrHolder.bottomView = convertView.findViewById(R.id.parent_view);
                    qrHolder.prizeText = (TextView) convertView.findViewById(R.id.reward_txt);
                    qrHolder.countText = (TextView) convertView.findViewById(R.id.no_winner_txt);
                    qrHolder.timeText = (TextView) convertView.findViewById(R.id.txt_you_win);
                    qrHolder.infoText = (TextView) convertView.findViewById(R.id.txt_you_lose);
                    convertView.setTag(qrHolder);
                } else {
                    qrHolder = (QuizResultViews) convertView.getTag();
                }
                // An empty nick hides the person part of the row, which lets an entry carry only
                // the results header.
                if (winner.nick.isEmpty()) {
                    qrHolder.bottomView.setVisibility(View.GONE);
                } else {
                    qrHolder.bottomView.setVisibility(View.VISIBLE);
                }
                // Falls back to the nick when there is no display name; the nick is shown again as
                // the one-line subtitle either way.
                String displayName = winner.getDisplayName();
                if (displayName != null) {
                    qrHolder.titleText.setText(winner.getDisplayName());
                } else {
                    qrHolder.titleText.setText(winner.nick);
                }
                qrHolder.subtitleText.setText(winner.nick);
                qrHolder.subtitleText.setVisibility(View.VISIBLE);
                qrHolder.subtitleText.setLines(1);
                // A participant with hidden set carries the results header: the prize text when
                // the label is not empty, the no-winner text when winnerCount is 0, then the win
                // text for a winner, or the lose text when there are winners and this user is not
                // one.
                if (winner.hidden) {
                    qrHolder.topView.setVisibility(View.VISIBLE);
                    QuizResultFragment quiz = (QuizResultFragment) this.host;
                    if (quiz.prizeLabel.isEmpty()) {
                        qrHolder.prizeText.setVisibility(View.GONE);
                    } else {
                        qrHolder.prizeText.setVisibility(View.VISIBLE);
                        qrHolder.prizeText.setText(quiz.prizeLabel);
                    }
                    if (quiz.winnerCount == 0) {
                        qrHolder.countText.setVisibility(View.VISIBLE);
                    } else {
                        qrHolder.countText.setVisibility(View.GONE);
                    }
                    // These two texts are only ever turned visible here; nothing in this method
                    // hides them on a recycled header.
                    if (quiz.isWinner) {
                        qrHolder.timeText.setVisibility(View.VISIBLE);
                    } else if (quiz.winnerCount > 0) {
                        qrHolder.infoText.setVisibility(View.VISIBLE);
                    }
                    qrHolder.topView.setClickable(true);
                } else {
                    qrHolder.topView.setVisibility(View.GONE);
                }
                qrHolder.avatarImage.setVisibility(View.VISIBLE);
                // Unlike the other rows, the quiz avatar URL uses the nick as it stands, with no
                // suffix stripping or lower-casing.
                qrHolder.avatarImage.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(winner.nick)));
                qrHolder.avatarImage.setOnClickListener(new OptionClickListener(1, this));
                return convertView;
            }
        }
    }

    /**
     * Builds a channel category filter row. A position without a category returns the recycled
     * view unchanged, which can be null when no view was offered.
     */
    private View buildChannelCategoryRow(int i, View view, ViewGroup viewGroup) {
        AttachmentCategory item = getChannelCategory(i);
        if (item == null) {
            return view;
        }
        MyChannelCategoryFilterActivity activity = (MyChannelCategoryFilterActivity) this.host;
        ItemViewHolder viewHolder;
        if (view == null) {
            // Inflating with the parent and attachToRoot false gives the row its layout parameters
            // from the list without adding it to the list.
            View inflate = LayoutInflater.from(activity).inflate(R.layout.channel_category_filter_row, viewGroup, false);
            ItemViewHolder viewHolder2 = new ItemViewHolder();
            viewHolder2.title = (TextView) inflate.findViewById(R.id.txt_name);
            viewHolder2.icon = (ImageView) inflate.findViewById(R.id.img_select);
            inflate.setTag(viewHolder2);
            viewHolder = viewHolder2;
            view = inflate;
        } else {
            viewHolder = (ItemViewHolder) view.getTag();
        }
        viewHolder.title.setText(item.getDisplayName(activity));
        // A category with collapsed set is drawn as chosen, with the check icon and title colour;
        // otherwise the icon stays invisible, still taking its space, and the text uses the plain
        // colour.
        if (item.collapsed) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.title.setTextColor(ContextCompat.getColor(activity, R.color.listTitleColor));
        } else {
            viewHolder.icon.setVisibility(View.INVISIBLE);
            viewHolder.title.setTextColor(ContextCompat.getColor(activity, R.color.textColor));
        }
        return view;
    }

    /**
     * Builds a group-profile row. The view type from getItemViewType chooses the layout, and the
     * recycle pools kept per type guarantee that a recycled view's tag holds the matching
     * RoomViews holder.
     */
    private View buildGroupProfileRow(int i, View view) {
        User content = getGroupMember(i);
        MyGroupProfileActivity activity = (MyGroupProfileActivity) this.host;
        switch (getItemViewType(i)) {
            case 1: {
                RoomViews groupHeaderListHolder;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.group_header_list_row, null);
                    groupHeaderListHolder = new RoomViews();
                    groupHeaderListHolder.inputField = (EditText) view.findViewById(R.id.txt_group_name);
                    groupHeaderListHolder.thumbView = (AppImageView) view.findViewById(R.id.imgAvatar);
                    groupHeaderListHolder.statusView = (TextView) view.findViewById(R.id.txt_user_count);
                    groupHeaderListHolder.backButton = (ImageButton) view.findViewById(R.id.btn_upload);
                    groupHeaderListHolder.counterView = (TextView) view.findViewById(R.id.btn_upload_txt);
                    groupHeaderListHolder.primaryButton = (Button) view.findViewById(R.id.btn_add_user);
                    groupHeaderListHolder.secondaryButton = (Button) view.findViewById(R.id.btn_invite_user);
                    Button inviteHereButton = (Button) view.findViewById(R.id.btn_invite_here);
                    groupHeaderListHolder.actionButton = (Button) view.findViewById(R.id.btn_invite_share);
                    groupHeaderListHolder.cancelButton = (Button) view.findViewById(R.id.btn_cancel_invite);
                    groupHeaderListHolder.infoView = (TextView) view.findViewById(R.id.invite_link);
                    groupHeaderListHolder.containerView = view.findViewById(R.id.invite_user_view);
                    groupHeaderListHolder.toggleOne = (SwitchCompat) view.findViewById(R.id.btn_switch_mute);
                    groupHeaderListHolder.rowThree = view.findViewById(R.id.view_controls_1);
                    groupHeaderListHolder.rowOne = view.findViewById(R.id.switch_mute_view);
                    groupHeaderListHolder.rowTwo = view.findViewById(R.id.switch_followers_view);
                    groupHeaderListHolder.rowFive = view.findViewById(R.id.avatar_container);
                    groupHeaderListHolder.rowFour = view.findViewById(R.id.view_controls_create_broadcast);
                    groupHeaderListHolder.deleteButton = (Button) view.findViewById(R.id.btn_add_user_broadcast);
                    groupHeaderListHolder.saveButton = (Button) view.findViewById(R.id.btn_create_broadcast);
                    groupHeaderListHolder.toggleTwo = (SwitchCompat) view.findViewById(R.id.btn_switch_followers);
                    groupHeaderListHolder.toggleThree = (SwitchCompat) view.findViewById(R.id.btn_switch_followers2);
                    groupHeaderListHolder.hintView = (TextView) view.findViewById(R.id.txt_selected_users);
                    view.setTag(groupHeaderListHolder);
                } else {
                    groupHeaderListHolder = (RoomViews) view.getTag();
                }
                // Header for a group being created: broadcasts get a title field, member picker
                // and create button; ordinary groups get avatar upload. Both end with an editable,
                // focused name field.
                if (activity.isNewGroup) {
                    if (activity.isBroadcast) {
                        groupHeaderListHolder.rowFive.setVisibility(View.GONE);
                        groupHeaderListHolder.backButton.setVisibility(View.GONE);
                        groupHeaderListHolder.rowFive.setVisibility(View.GONE);
                        groupHeaderListHolder.inputField.setHint(R.string.title);
                        groupHeaderListHolder.rowFour.setVisibility(View.VISIBLE);
                        groupHeaderListHolder.deleteButton.setOnClickListener(new MyGroupProfileClickListener(this, 3));
                        groupHeaderListHolder.saveButton.setOnClickListener(new GroupSettingsClickListener(this, groupHeaderListHolder, 1));
                        groupHeaderListHolder.toggleTwo.setOnClickListener(new GroupSettingsClickListener(this, groupHeaderListHolder, 2));
                        // The list of chosen member names is shown only when not empty, so an
                        // empty selection leaves no blank line under the title.
                        if (activity.memberNamesText.isEmpty()) {
                            groupHeaderListHolder.hintView.setText("");
                            groupHeaderListHolder.hintView.setVisibility(View.GONE);
                        } else {
                            groupHeaderListHolder.hintView.setText(activity.memberNamesText);
                            groupHeaderListHolder.hintView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        groupHeaderListHolder.rowFive.setVisibility(View.VISIBLE);
                        groupHeaderListHolder.counterView.setVisibility(View.VISIBLE);
                        groupHeaderListHolder.backButton.setVisibility(View.VISIBLE);
                        groupHeaderListHolder.inputField.setHint(R.string.group_name);
                        groupHeaderListHolder.rowFour.setVisibility(View.GONE);
                        groupHeaderListHolder.backButton.setOnClickListener(new MyGroupProfileClickListener(this, 4));
                        String avatarId = activity.avatarId;
                        // The avatar is set only once an avatar id exists; before that the
                        // thumbnail stays as the layout or a recycled row left it.
                        if (avatarId != null) {
                            groupHeaderListHolder.thumbView.setImageURI(Uri.parse(ChatController.instance.settings.getAvatarUrl(avatarId)));
                        }
                    }
                    groupHeaderListHolder.inputField.setEnabled(true);
                    groupHeaderListHolder.inputField.setFocusableInTouchMode(true);
                    groupHeaderListHolder.inputField.setFocusable(true);
                    // Requesting focus and moving the cursor to the end of the current text lets
                    // typing append to the name instead of inserting at the start.
                    groupHeaderListHolder.inputField.requestFocus();
                    groupHeaderListHolder.inputField.setSelection(groupHeaderListHolder.inputField.getText().length());
                    // Mode 1 is used for the creation form. setNameWatcher swaps out any earlier
                    // watcher, so rebinding does not stack listeners on the same field.
                    setNameWatcher(groupHeaderListHolder.inputField, new GroupProfileTextWatcher(this, 1));
                } else {
                    // Header for an existing group: broadcasts show the second switch row,
                    // ordinary groups show the mute row and make the avatar tappable.
                    if (activity.isBroadcast) {
                        groupHeaderListHolder.rowFour.setVisibility(View.GONE);
                        groupHeaderListHolder.rowFive.setVisibility(View.GONE);
                        groupHeaderListHolder.backButton.setVisibility(View.GONE);
                        groupHeaderListHolder.rowFive.setVisibility(View.GONE);
                        groupHeaderListHolder.rowOne.setVisibility(View.GONE);
                        groupHeaderListHolder.rowTwo.setVisibility(View.VISIBLE);
                    } else {
                        groupHeaderListHolder.rowFour.setVisibility(View.GONE);
                        groupHeaderListHolder.rowOne.setVisibility(View.VISIBLE);
                        groupHeaderListHolder.rowTwo.setVisibility(View.GONE);
                        groupHeaderListHolder.thumbView.setOnClickListener(new MyGroupProfileClickListener(this, 5));
                    }
                    groupHeaderListHolder.rowThree.setVisibility(View.VISIBLE);
                    groupHeaderListHolder.inputField.setText(activity.groupNameInput);
                    // The shown member count subtracts rows that are in listItems but not counted:
                    // 2 for a broadcast and 3 for a group. For example, 10 rows in an ordinary
                    // group read as 7 members.
                    int memberCount = activity.listItems.size();
                    if (activity.isBroadcast) {
                        memberCount -= 2;
                    } else {
                        memberCount -= 3;
                    }
                    groupHeaderListHolder.statusView.setText(String.format(activity.getString(R.string.group_members_count), Integer.valueOf(memberCount)));
                    // A newly picked avatar id wins over the stored group avatar, which is built
                    // from groupInfo.chatId.
                    String avatarId = activity.avatarId;
                    if (avatarId != null) {
                        groupHeaderListHolder.thumbView.setImageURI(Uri.parse(ChatController.instance.settings.getAvatarUrl(avatarId)));
                    } else if (activity.groupInfo != null) {
                        groupHeaderListHolder.thumbView.setImageURI(Uri.parse(SettingsStore.getGroupAvatarUrl(activity.groupInfo.chatId)));
                    }
                    // The switches mirror the muted and readOnly flags of groupInfo only when it
                    // exists; their listeners are attached either way.
                    if (activity.groupInfo != null) {
                        groupHeaderListHolder.toggleOne.setChecked(activity.groupInfo.muted);
                        groupHeaderListHolder.toggleThree.setChecked(activity.groupInfo.readOnly);
                    }
                    groupHeaderListHolder.toggleOne.setOnClickListener(new GroupSettingsClickListener(this, groupHeaderListHolder, 3));
                    groupHeaderListHolder.toggleThree.setOnClickListener(new GroupSettingsClickListener(this, groupHeaderListHolder, 4));
                    Chat groupInfo = activity.groupInfo;
                    // Unless groupInfo exists and is archived or pinned, the header turns
                    // read-only: the name field is disabled with no input type, edit and invite
                    // controls are hidden, and the method returns early without attaching a name
                    // watcher.
                    if (groupInfo == null || !(groupInfo.archived || groupInfo.pinned)) {
                        groupHeaderListHolder.inputField.setFocusable(false);
                        groupHeaderListHolder.inputField.setEnabled(false);
                        groupHeaderListHolder.inputField.setInputType(InputType.TYPE_NULL);
                        groupHeaderListHolder.primaryButton.setVisibility(View.GONE);
                        groupHeaderListHolder.counterView.setVisibility(View.GONE);
                        groupHeaderListHolder.backButton.setVisibility(View.GONE);
                        groupHeaderListHolder.backButton.setOnClickListener(null);
                        groupHeaderListHolder.secondaryButton.setVisibility(View.GONE);
                        groupHeaderListHolder.containerView.setVisibility(View.GONE);
                        return view;
                    }
                    groupHeaderListHolder.inputField.setEnabled(true);
                    groupHeaderListHolder.inputField.setFocusableInTouchMode(true);
                    groupHeaderListHolder.inputField.setFocusable(true);
                    groupHeaderListHolder.primaryButton.setVisibility(View.VISIBLE);
                    groupHeaderListHolder.counterView.setVisibility(View.VISIBLE);
                    groupHeaderListHolder.backButton.setVisibility(View.VISIBLE);
                    groupHeaderListHolder.secondaryButton.setVisibility(View.VISIBLE);
                    // The invite link is the group_url string followed by groupInfo.avatar, with
                    // an empty tail when avatar is null, so the base text still shows.
                    TextView textView = groupHeaderListHolder.infoView;
                    String string = activity.getString(R.string.group_url);
                    String str = activity.groupInfo.avatar;
                    textView.setText(string.concat(str == null ? "" : str));
                    // Editing controls each send their own action code: upload 6, add user 0,
                    // share 1 and cancel invite 2 on MyGroupProfileClickListener, and invite 0 on
                    // GroupSettingsClickListener.
                    groupHeaderListHolder.backButton.setOnClickListener(new MyGroupProfileClickListener(this, 6));
                    groupHeaderListHolder.secondaryButton.setOnClickListener(new GroupSettingsClickListener(this, groupHeaderListHolder, 0));
                    groupHeaderListHolder.primaryButton.setOnClickListener(new MyGroupProfileClickListener(this, 0));
                    groupHeaderListHolder.actionButton.setOnClickListener(new MyGroupProfileClickListener(this, 1));
                    groupHeaderListHolder.cancelButton.setOnClickListener(new MyGroupProfileClickListener(this, 2));
                    // Mode 0 marks edits to an existing group's name, as opposed to mode 1 during
                    // creation.
                    setNameWatcher(groupHeaderListHolder.inputField, new GroupProfileTextWatcher(this, 0));
                }
                return view;
            }
            // Button row: the user model here carries a label in its display name and an icon in
            // its score.
            case 2: {
                RoomViews rowViewHolder;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.button_list_row, null);
                    rowViewHolder = new RoomViews();
                    rowViewHolder.titleView = (TextView) view.findViewById(R.id.listText);
                    rowViewHolder.iconView = (ImageView) view.findViewById(R.id.listIcon);
                    rowViewHolder.rowOne = view.findViewById(R.id.space);
                    view.setTag(rowViewHolder);
                } else {
                    rowViewHolder = (RoomViews) view.getTag();
                }
                if (content.getDisplayName() != null) {
                    rowViewHolder.titleView.setText(content.getDisplayName());
                }
                // The score is cast to int and used as a drawable resource id. A score of 0 leaves
                // the icon untouched, and a value that fails to load is skipped with the icon
                // unset.
                double score = content.score;
                if (score != 0.0d) {
                    try {
                        rowViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, (int) score));
                    } catch (Exception e3) {
                        // leave the icon unset if the resource can't be loaded
                    }
                }
                // Only the row whose nick is "btn_clear_chat", compared ignoring case, shows the
                // extra spacer.
                if (content.nick.equalsIgnoreCase("btn_clear_chat")) {
                    rowViewHolder.rowOne.setVisibility(View.VISIBLE);
                } else {
                    rowViewHolder.rowOne.setVisibility(View.GONE);
                }
                return view;
            }
            default: {
                RoomViews rowViewHolder;
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.person_list_row, null);
                    rowViewHolder = new RoomViews();
                    rowViewHolder.titleView = (TextView) view.findViewById(R.id.listText);
                    rowViewHolder.subtitleView = (TextView) view.findViewById(R.id.listSubText);
                    rowViewHolder.avatarView = (AppImageView) view.findViewById(R.id.listIcon);
                    rowViewHolder.iconView = (ImageView) view.findViewById(R.id.img_owner_badge);
                    rowViewHolder.badgeView = (ImageView) view.findViewById(R.id.img_admin_badge);
                    view.setTag(rowViewHolder);
                } else {
                    rowViewHolder = (RoomViews) view.getTag();
                }
                // With a display name the row shows it over the nick; without one the nick becomes
                // the title and the subtitle is hidden.
                if (content.getDisplayName() != null) {
                    rowViewHolder.titleView.setText(content.getDisplayName());
                    rowViewHolder.subtitleView.setText(content.nick);
                    rowViewHolder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    rowViewHolder.titleView.setText(content.nick);
                    rowViewHolder.subtitleView.setVisibility(View.GONE);
                }
                // Both badges are hidden first; the owner badge comes before the admin badge, so
                // an owner listed among the admins shows only the owner badge.
                rowViewHolder.badgeView.setVisibility(View.GONE);
                rowViewHolder.iconView.setVisibility(View.GONE);
                // The owner check ignores letter case, while the admin check uses the list's exact
                // contains, so nicks that differ in case from adminNicks get no admin badge.
                if (content.nick.equalsIgnoreCase(activity.ownerNick)) {
                    rowViewHolder.iconView.setVisibility(View.VISIBLE);
                } else if (activity.adminNicks.contains(content.nick)) {
                    activity.adminNicks.toString();
                    rowViewHolder.badgeView.setVisibility(View.VISIBLE);
                }
                rowViewHolder.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(content.nick)));
                return view;
            }
        }
    }

    /**
     * Builds a media library row. A position with no item returns the recycled view unchanged.
     */
    private View buildMediaLibraryRow(int position, View convertView, ViewGroup parent) {
        MediaItem item = getMediaItem(position);
        if (item == null) {
            return convertView;
        }
        View rowView;
        MediaRowHolder holder;
        if (convertView == null) {
            rowView = LayoutInflater.from((MyMediaLibraryListActivity) this.host)
                    .inflate(R.layout.media_library_list_row, parent, false);
            holder = new MediaRowHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.listText);
            holder.subtitleView = (TextView) rowView.findViewById(R.id.listSubText);
            holder.infoView = (TextView) rowView.findViewById(R.id.txt_info);
            holder.selectedButton = (ImageButton) rowView.findViewById(R.id.btn_selected);
            holder.unselectedButton = (ImageButton) rowView.findViewById(R.id.btn_unselected);
            holder.optionsButton = (ImageButton) rowView.findViewById(R.id.btn_options);
            holder.uploadFailedButton = (ImageButton) rowView.findViewById(R.id.btn_uploadfailed);
            holder.progressRoot = (FrameLayout) rowView.findViewById(R.id.progress_root);
            holder.progressText = (TextView) rowView.findViewById(R.id.progress_txt);
            rowView.setTag(holder);
        } else {
            holder = (MediaRowHolder) convertView.getTag();
            rowView = convertView;
        }
        holder.titleView.setText(item.title);
        // The type label depends on the ordinal of mediaType: ordinals 1 and 3 share one label, 2
        // and 4 another, and any other ordinal leaves the label empty and the subtitle hidden.
        int typeOrdinal = androidx.compose.ui.node.IntEnum.ordinal(item.mediaType);
        String typeLabel;
        if (typeOrdinal == 1 || typeOrdinal == 3) {
            typeLabel = "\u00c1udio";
        } else if (typeOrdinal == 2 || typeOrdinal == 4) {
            typeLabel = "V\u00eddeo";
        } else {
            typeLabel = "";
        }
        holder.subtitleView.setVisibility(View.VISIBLE);
        holder.subtitleView.setText(typeLabel);
        if (typeLabel.isEmpty()) {
            holder.subtitleView.setVisibility(View.GONE);
        }
        // The long form is used from 3600 seconds up, so exactly one hour prints "1:00:00".
        int duration = item.durationSeconds;
        TimeUnit unit = TimeUnit.SECONDS;
        // Splits item.durationSeconds into parts. For example, 3725 s gives "1:02:05". Below
        // one hour the hour part is 0, so 125 s gives "2:05" and 59 s gives "0:59".
        if (duration >= 3600) {
            holder.infoView.setText(String.format("%d:%02d:%02d",
                    unit.toHours(duration),
                    unit.toMinutes(item.durationSeconds) - TimeUnit.HOURS.toMinutes(unit.toHours(item.durationSeconds)),
                    unit.toSeconds(item.durationSeconds) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(item.durationSeconds))));
        } else {
            holder.infoView.setText(String.format("%d:%02d",
                    unit.toMinutes(duration) - TimeUnit.HOURS.toMinutes(unit.toHours(item.durationSeconds)),
                    unit.toSeconds(item.durationSeconds) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(item.durationSeconds))));
        }
        // All state buttons and the progress view are reset to hidden, and options to invisible,
        // before the branches below show what this item needs.
        holder.selectedButton.setFocusable(false);
        holder.unselectedButton.setFocusable(false);
        holder.uploadFailedButton.setFocusable(false);
        holder.selectedButton.setVisibility(View.GONE);
        holder.unselectedButton.setVisibility(View.GONE);
        holder.uploadFailedButton.setVisibility(View.GONE);
        holder.progressRoot.setVisibility(View.GONE);
        holder.optionsButton.setVisibility(View.INVISIBLE);
        int mediaType = item.mediaType;
        int uploadState;
        // Items of mediaType 4 or 5 whose position is not 8 show their transfer state instead of
        // the selection toggle; any other item falls through to the toggle.
        if ((mediaType == 5 || mediaType == 4) && (uploadState = item.position) != 8) {
            // States whose ordinal is at most 5 show the progress area and hand its text view to
            // the item through item.label, so whoever holds the item can update that text
            // directly.
            if (androidx.compose.ui.node.IntEnum.ordinal(uploadState) <= 5) {
                holder.progressRoot.setVisibility(View.VISIBLE);
                item.label = holder.progressText;
            } else if (item.position == 7) {
                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.uploadFailedButton.setVisibility(View.VISIBLE);
                holder.uploadFailedButton.setOnClickListener(new MenuTargetHolder(this, item, 0));
            } else if (item.position == 6) {
                holder.optionsButton.setVisibility(View.VISIBLE);
                holder.progressRoot.setVisibility(View.GONE);
            }
        } else {
            holder.optionsButton.setVisibility(View.VISIBLE);
            // Finished items toggle between the selected and unselected buttons. Actions 1 and 2
            // go to MenuTargetHolder.
            holder.selectedButton.setOnClickListener(new MenuTargetHolder(this, item, 1));
            holder.unselectedButton.setOnClickListener(new MenuTargetHolder(this, item, 2));
            if (!item.isSelected) {
                holder.selectedButton.setVisibility(View.GONE);
                holder.unselectedButton.setVisibility(View.VISIBLE);
            } else {
                holder.selectedButton.setVisibility(View.VISIBLE);
                holder.unselectedButton.setVisibility(View.GONE);
            }
        }
        // The options button is always wired to action 3, including when it stays invisible.
        holder.optionsButton.setFocusable(false);
        holder.optionsButton.setOnClickListener(new MenuTargetHolder(this, item, 3));
        return rowView;
    }

    /**
     * Returns null for an empty list, so an empty library binds no row. A non-empty list is
     * indexed as given, with no lower-bound check.
     */
    public final MediaItem getMediaItem(int i) {
        MyMediaLibraryListActivity activity = (MyMediaLibraryListActivity) this.host;
        if (i <= activity.items.size() && activity.items.size() != 0) {
            return (MediaItem) activity.items.get(i);
        }
        return null;
    }

    /**
     * Reads from the group-profile list for kind 1, where a null list gives null, and from the
     * quiz participants for any other kind. getCount makes the list report 0 rows when it is null,
     * so valid positions never reach the null case.
     */
    public final User getGroupMember(int i) {
        switch (this.kind) {
            case 1: {
                ArrayList<User> listItems = ((MyGroupProfileActivity) this.host).listItems;
                return listItems != null ? listItems.get(i) : null;
            }
            default:
                return (User) ((QuizResultFragment) this.host).participants.get(i);
        }
    }

    /**
     * Shared by the blocked, muted and audience kinds; every kind other than 3 and 4 reads the
     * audience entries.
     */
    public final Contact getFragmentItem(int i) {
        switch (this.kind) {
            case 3:
                return (Contact) ((BanListFragment) this.host).items.get(i);
            case 4:
                return (Contact) ((ChannelBanListFragment) this.host).mutedUsers.get(i);
            default:
                return ((AudienceListFragment) this.host).entries.get(i);
        }
    }

    /**
     * Like getMediaItem, returns null only for an empty list, which makes buildChannelCategoryRow
     * hand back the recycled view unchanged.
     */
    public final AttachmentCategory getChannelCategory(int i) {
        MyChannelCategoryFilterActivity activity = (MyChannelCategoryFilterActivity) this.host;
        if (i <= activity.categories.size() && activity.categories.size() != 0) {
            return activity.categories.get(i);
        }
        return null;
    }

    /**
     * The field's own tag remembers the watcher last attached. Removing that watcher before adding
     * the new one means a header row rebound many times keeps exactly one active watcher instead
     * of firing once per past bind.
     */
    private void setNameWatcher(EditText field, TextWatcher watcher) {
        Object previous = field.getTag();
        if (previous instanceof TextWatcher) {
            field.removeTextChangedListener((TextWatcher) previous);
        }
        field.addTextChangedListener(watcher);
        field.setTag(watcher);
    }

}
