/*
 * Feeds one RecyclerView from either of two hosts, chosen by mode. Mode 0 binds the feature items
 * of a RoomFeaturesActivity, and any other mode binds the ChannelCard list of a
 * ChannelListFragment. target is cast to the host class on every call, so mode and target must
 * match. getItemViewType decides between a simple row and a card, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the host's fields and controller state.
 * Binding the last channel row can also ask the controller for more channels.
 */
package tv.ip.my.activities;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlinx.coroutines.channels.CommonUtils;
import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.chat.fragments.ListItemViewHolder;
import tv.ip.my.model.ChannelCard;
import tv.ip.my.model.chatAttachments.AttachmentCategory;

/**
 * Holds no list of its own; every count and row is read live from the host object's fields.
 */
public final class CardAdapter extends RecyclerView.Adapter {
    /**
     * 0 selects the room-feature host; every other value selects the channel-list host, and only 1
     * can produce card rows.
     */
    public final int mode;
    /**
     * Either a RoomFeaturesActivity or a ChannelListFragment, matching mode; it is cast without a
     * check, so a mismatch throws ClassCastException on first use.
     */
    public final Object target;

    public CardAdapter(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final int getItemCount() {
        // A null host list counts as zero rows in both modes.
        switch (this.mode) {
            default:
                final ArrayList channels = ((ChannelListFragment) this.target).channels;
                if (channels != null) {
                    return channels.size();
                }
                return 0;
            case 0:
                final ArrayList featureItems = ((RoomFeaturesActivity) this.target).featureItems;
                if (featureItems != null) {
                    return featureItems.size();
                }
                return 0;
        }
    }

    @Override
    public final long getItemId(final int position) {
        // The position is used as the item id, so an item's id changes whenever rows before it are
        // inserted or removed.
        return position;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Returns 1 (card) only in mode 1, and only for an in-range channel of kind 1 with a
        // non-empty description, outside satellite mode, while the controller's lastChannel is
        // neither currentTopic nor "all_cats". Everything else is 0, including every row in other
        // modes. For example, a kind 1 channel with a description while lastChannel is "all_cats"
        // stays a simple row.
        switch (this.mode) {
            default:
                return 0;
            case 1: {
                boolean isCard = false;
                // Negative or too-large positions fall through to the simple row type.
                if (position >= 0) {
                    final ChannelListFragment channelListFragment = (ChannelListFragment) this.target;
                    if (position < channelListFragment.channels.size()) {
                        final ChannelCard channel2 = (ChannelCard) channelListFragment.channels.get(position);
                        if (channel2.kind == 1 && !channelListFragment.controller.settings.isSatelliteMode()) {
                            final String description = channel2.description;
                            if (description != null && !description.isEmpty() && !channelListFragment.controller.lastChannel.equalsIgnoreCase(channelListFragment.controller.currentTopic) && !channelListFragment.controller.lastChannel.equalsIgnoreCase("all_cats")) {
                                isCard = true;
                            }
                        }
                    }
                }
                return isCard ? 1 : 0;
            }
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Both channel view types repeat the same binding and the card path adds the featured
        // image; visibility is set in both branches of each check because holders are reused
        // across channels.
        switch (this.mode) {
            default:
                // Rows of view type 1 take the card path further down. It was inflated from
                // the card layout in onCreateViewHolder().
                if (holder.getItemViewType() != 1) {
                    final ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;
                    // Out-of-range positions skip binding but still get a click listener and the
                    // paging check below.
                    if (position >= 0) {
                        final ChannelListFragment channelListFragment = (ChannelListFragment) this.target;
                        if (position < channelListFragment.channels.size()) {
                            final ChannelCard channel2 = (ChannelCard) channelListFragment.channels.get(position);
                            // With no nickname, the texts are set plain. Otherwise each one goes
                            // through CommonUtils.highlight with the accent color and the nickname.
                            String channelId = ChatController.stripModeSuffix(channel2.channelId);
                            if (channelListFragment.controller.getNickname() == null || channelListFragment.controller.getNickname().isEmpty()) {
                                listItemViewHolder.listSubText.setText(ChatController.prefixHash(channelId));
                                if (!channel2.title.isEmpty()) {
                                    listItemViewHolder.listText.setText(channel2.title);
                                } else {
                                    listItemViewHolder.listText.setText(channelId);
                                }
                            } else {
                                listItemViewHolder.listSubText.setText(CommonUtils.highlight(ChatController.prefixHash(channelId), ContextCompat.getColor(channelListFragment.getActivity(), R.color.accentColor), channelListFragment.controller.getNickname()));
                                if (!channel2.title.isEmpty()) {
                                    listItemViewHolder.listText.setText(CommonUtils.highlight(channel2.title, ContextCompat.getColor(channelListFragment.getActivity(), R.color.accentColor), channelListFragment.controller.getNickname()));
                                } else {
                                    listItemViewHolder.listText.setText(CommonUtils.highlight(channelId, ContextCompat.getColor(channelListFragment.getActivity(), R.color.accentColor), channelListFragment.controller.getNickname()));
                                }
                            }
                            // Satellite mode shows the count icon and the channel's type number as
                            // the count. Otherwise the count is the order value, shown through
                            // formatCount only from 10 up, so an order of 9 hides both the count
                            // and the followers label.
                            if (channelListFragment.controller.settings.isSatelliteMode()) {
                                listItemViewHolder.countIcon.setVisibility(View.VISIBLE);
                                listItemViewHolder.countFollowers.setVisibility(View.GONE);
                                listItemViewHolder.listCount.setText(String.valueOf(channel2.type));
                            } else {
                                listItemViewHolder.countIcon.setVisibility(View.GONE);
                                if (channel2.order >= 10) {
                                    listItemViewHolder.listCount.setText(ChatController.formatCount(channel2.order));
                                    listItemViewHolder.listCount.setVisibility(View.VISIBLE);
                                    listItemViewHolder.countFollowers.setVisibility(View.VISIBLE);
                                } else {
                                    listItemViewHolder.listCount.setVisibility(View.GONE);
                                    listItemViewHolder.countFollowers.setVisibility(View.GONE);
                                }
                            }
                            // The footer is hidden for every channel row.
                            listItemViewHolder.footer.setVisibility(View.GONE);
                            // A section header appears only in the combined view (lastChannel
                            // equal to currentTopic or "all_cats"), for stale rows, in a
                            // single-column layout; its title comes from kind 0 to 4, and any
                            // other kind gives an empty title.
                            if ((channelListFragment.controller.lastChannel.equalsIgnoreCase(channelListFragment.controller.currentTopic) || channelListFragment.controller.lastChannel.equalsIgnoreCase("all_cats")) && channel2.stale && channelListFragment.columnCount == 1) {
                                String s;
                                final String s2 = s = "";
                                switch (channel2.kind) {
                                    default:
                                        s = s2;
                                        break;
                                    case 4:
                                        s = channelListFragment.getString(R.string.others);
                                        break;
                                    case 3:
                                        s = channelListFragment.getString(R.string.my_channel);
                                        break;
                                    case 2:
                                        s = channelListFragment.getString(R.string.favorites);
                                        break;
                                    case 1:
                                        s = channelListFragment.getString(R.string.recommended);
                                        break;
                                    case 0:
                                        s = channelListFragment.getString(R.string.recent);
                                        break;
                                }
                                // The margin shows only when a previous row exists and that row's
                                // kind is not 1; the first row never gets it.
                                if (position != 0 && ((ChannelCard) channelListFragment.channels.get(position - 1)).kind != 1) {
                                    listItemViewHolder.margin.setVisibility(View.VISIBLE);
                                } else {
                                    listItemViewHolder.margin.setVisibility(View.GONE);
                                }
                                listItemViewHolder.title.setText(s);
                                listItemViewHolder.header.setVisibility(View.VISIBLE);
                                listItemViewHolder.header.setClickable(true);
                            } else {
                                listItemViewHolder.header.setVisibility(View.GONE);
                            }
                            // Avatar source order: the satellite drawable, else subtitle as a URI
                            // when non-empty, else a URL built from the lower-cased baseId, else
                            // one built from the lower-cased channelId.
                            if (channelListFragment.controller.settings.isSatelliteMode()) {
                                listItemViewHolder.listIcon.setImageId(R.drawable.ic_satellite_avatar);
                            } else {
                                String uri;
                                if (!channel2.subtitle.isEmpty()) {
                                    uri = channel2.subtitle;
                                } else {
                                    final String baseId = channel2.baseId;
                                    if (baseId != null) {
                                        uri = ChatController.instance.settings.getBaseAvatarUrl(baseId.toLowerCase());
                                    } else {
                                        uri = SettingsStore.getChannelAvatarUrl(channel2.channelId.toLowerCase());
                                    }
                                }
                                listItemViewHolder.listIcon.setImageURI(Uri.parse(uri));
                            }
                            // INVISIBLE rather than GONE keeps the dot's space, so the row layout
                            // does not shift between expired and other channels.
                            listItemViewHolder.newsCircle.setVisibility((channel2.isExpired() ? View.VISIBLE : View.INVISIBLE));
                            // Category text defaults to other_category and is replaced only when
                            // label resolves through findAttachment; setting the default first
                            // overwrites text left in a reused holder.
                            if (channelListFragment.controller.settings.isSatelliteMode()) {
                                listItemViewHolder.categoryRow.setVisibility(View.GONE);
                            } else {
                                listItemViewHolder.categoryRow.setVisibility(View.VISIBLE);
                                listItemViewHolder.listCat.setText(channelListFragment.getString(R.string.other_category));
                                if (channel2.label != null) {
                                    final AttachmentCategory attachment = channelListFragment.controller.findAttachment(channel2.label);
                                    if (attachment != null) {
                                        listItemViewHolder.listCat.setText(attachment.getDisplayName(channelListFragment.getContext()));
                                    }
                                }
                            }
                            listItemViewHolder.header.setBackgroundColor(ContextCompat.getColor(channelListFragment.getContext(), R.color.white));
                        }
                    }
                    final ChannelListFragment target = (ChannelListFragment) this.target;
                    // The listener captures this bind's position and action code 1; it is attached
                    // even when the position was out of range.
                    listItemViewHolder.clickView.setOnClickListener(new com.google.android.material.datepicker.RowClickListener(position, 1, this));
                    // Last row reached: load the next page
                    if (position == target.channels.size() - 1 && target.scrollOffset != position && !target.refreshPending) {
                        // Storing the position in scrollOffset stops later binds of the same last
                        // row from requesting again until the list grows and a new last position
                        // is bound; no request is made while refreshPending is set.
                        target.scrollOffset = position;
                        // Bottom padding is 16dp converted with the screen density, e.g. 32 pixels
                        // at density 2.0.
                        target.channelRecycler.setPadding(0, 0, 0, (int) (16.0f * target.getResources().getDisplayMetrics().density));
                        if (!target.controller.settings.isSatelliteMode()) {
                            // Outside satellite mode switchChannel is called with the search query
                            // and lastChannel; the progress bar is shown only when it returns
                            // true.
                            if (target.controller.switchChannel(target.searchQuery, target.controller.lastChannel)) {
                                target.progressBar.setVisibility(View.VISIBLE);
                            }
                            // This padding is 120 raw pixels, not scaled by density, and replaces
                            // the 16dp value set just above.
                            target.channelRecycler.setPadding(0, 0, 0, (int) 120.0f);
                        }
                    }
                    // Returning here keeps simple rows out of the card binding that follows.
                    return;
                }
                // Card rows bind the same fields as simple rows, then the featured image.
                final ListItemViewHolder listItemViewHolder2 = (ListItemViewHolder) holder;
                if (position >= 0) {
                    final ChannelListFragment channelListFragment2 = (ChannelListFragment) this.target;
                    if (position < channelListFragment2.channels.size()) {
                        final ChannelCard channel3 = (ChannelCard) channelListFragment2.channels.get(position);
                        String channelId2 = ChatController.stripModeSuffix(channel3.channelId);
                        if (channelListFragment2.controller.getNickname() == null || channelListFragment2.controller.getNickname().isEmpty()) {
                            listItemViewHolder2.listSubText.setText(ChatController.prefixHash(channelId2));
                            if (!channel3.title.isEmpty()) {
                                listItemViewHolder2.listText.setText(channel3.title);
                            } else {
                                listItemViewHolder2.listText.setText(channelId2);
                            }
                        } else {
                            listItemViewHolder2.listSubText.setText(CommonUtils.highlight(ChatController.prefixHash(channelId2), ContextCompat.getColor(channelListFragment2.getActivity(), R.color.accentColor), channelListFragment2.controller.getNickname()));
                            if (!channel3.title.isEmpty()) {
                                listItemViewHolder2.listText.setText(CommonUtils.highlight(channel3.title, ContextCompat.getColor(channelListFragment2.getActivity(), R.color.accentColor), channelListFragment2.controller.getNickname()));
                            } else {
                                listItemViewHolder2.listText.setText(CommonUtils.highlight(channelId2, ContextCompat.getColor(channelListFragment2.getActivity(), R.color.accentColor), channelListFragment2.controller.getNickname()));
                            }
                        }
                        if (channelListFragment2.controller.settings.isSatelliteMode()) {
                            listItemViewHolder2.countIcon.setVisibility(View.VISIBLE);
                            listItemViewHolder2.countFollowers.setVisibility(View.GONE);
                            listItemViewHolder2.listCount.setText(String.valueOf(channel3.type));
                        } else {
                            listItemViewHolder2.countIcon.setVisibility(View.GONE);
                            if (channel3.order >= 10) {
                                listItemViewHolder2.listCount.setText(ChatController.formatCount(channel3.order));
                                listItemViewHolder2.listCount.setVisibility(View.VISIBLE);
                                listItemViewHolder2.countFollowers.setVisibility(View.VISIBLE);
                            } else {
                                listItemViewHolder2.listCount.setVisibility(View.GONE);
                                listItemViewHolder2.countFollowers.setVisibility(View.GONE);
                            }
                        }
                        listItemViewHolder2.footer.setVisibility(View.GONE);
                        if ((channelListFragment2.controller.lastChannel.equalsIgnoreCase(channelListFragment2.controller.currentTopic) || channelListFragment2.controller.lastChannel.equalsIgnoreCase("all_cats")) && channel3.stale && channelListFragment2.columnCount == 1) {
                            String s3;
                            final String s4 = s3 = "";
                            switch (channel3.kind) {
                                default:
                                    s3 = s4;
                                    break;
                                case 4:
                                    s3 = channelListFragment2.getString(R.string.others);
                                    break;
                                case 3:
                                    s3 = channelListFragment2.getString(R.string.my_channel);
                                    break;
                                case 2:
                                    s3 = channelListFragment2.getString(R.string.favorites);
                                    break;
                                case 1:
                                    s3 = channelListFragment2.getString(R.string.recommended);
                                    break;
                                case 0:
                                    s3 = channelListFragment2.getString(R.string.recent);
                                    break;
                            }
                            if (position != 0 && ((ChannelCard) channelListFragment2.channels.get(position - 1)).kind != 1) {
                                listItemViewHolder2.margin.setVisibility(View.VISIBLE);
                            } else {
                                listItemViewHolder2.margin.setVisibility(View.GONE);
                            }
                            listItemViewHolder2.title.setText(s3);
                            listItemViewHolder2.header.setVisibility(View.VISIBLE);
                            listItemViewHolder2.header.setClickable(true);
                        } else {
                            listItemViewHolder2.header.setVisibility(View.GONE);
                        }
                        if (channelListFragment2.controller.settings.isSatelliteMode()) {
                            listItemViewHolder2.listIcon.setImageId(R.drawable.ic_satellite_avatar);
                        } else {
                            String uri2;
                            if (!channel3.subtitle.isEmpty()) {
                                uri2 = channel3.subtitle;
                            } else {
                                final String baseId2 = channel3.baseId;
                                if (baseId2 != null) {
                                    uri2 = ChatController.instance.settings.getBaseAvatarUrl(baseId2.toLowerCase());
                                } else {
                                    uri2 = SettingsStore.getChannelAvatarUrl(channel3.channelId.toLowerCase());
                                }
                            }
                            listItemViewHolder2.listIcon.setImageURI(Uri.parse(uri2));
                        }
                        listItemViewHolder2.newsCircle.setVisibility((channel3.isExpired() ? View.VISIBLE : View.INVISIBLE));
                        if (channelListFragment2.controller.settings.isSatelliteMode()) {
                            listItemViewHolder2.categoryRow.setVisibility(View.GONE);
                        } else {
                            listItemViewHolder2.categoryRow.setVisibility(View.VISIBLE);
                            listItemViewHolder2.listCat.setText(channelListFragment2.getString(R.string.other_category));
                            if (channel3.label != null) {
                                final AttachmentCategory attachment2 = channelListFragment2.controller.findAttachment(channel3.label);
                                if (attachment2 != null) {
                                    listItemViewHolder2.listCat.setText(attachment2.getDisplayName(channelListFragment2.getContext()));
                                }
                            }
                        }
                        listItemViewHolder2.featuredImage.setVisibility(View.VISIBLE);
                        // description is parsed as the image URI; getItemViewType only makes a row a card when
                        // it is non-empty.
                        listItemViewHolder2.featuredImage.setImageURI(Uri.parse(channel3.description));
                        final ViewGroup.LayoutParams layoutParams = listItemViewHolder2.featuredImage.getLayoutParams();
                        // The image takes the fragment's precomputed row height and column width,
                        // both in pixels.
                        layoutParams.height = channelListFragment2.rowHeightPx;
                        layoutParams.width = channelListFragment2.columnWidthPx;
                        listItemViewHolder2.featuredImage.setLayoutParams(layoutParams);
                        // Only cards in the first grid row show the top separator: with
                        // columnCount 2, positions 0 and 1 show it and position 2 does not.
                        listItemViewHolder2.featuredTopSeparator.setVisibility((position < channelListFragment2.columnCount ? View.VISIBLE : View.GONE));
                    }
                }
                final ChannelListFragment target2 = (ChannelListFragment) this.target;
                listItemViewHolder2.clickView.setOnClickListener(new com.google.android.material.datepicker.RowClickListener(position, 1, this));
                // Last row reached: load the next page
                if (position == target2.channels.size() - 1 && target2.scrollOffset != position && !target2.refreshPending) {
                    // Same once-per-last-position paging as in the simple row path above.
                    target2.scrollOffset = position;
                    target2.channelRecycler.setPadding(0, 0, 0, (int) (16.0f * target2.getResources().getDisplayMetrics().density));
                    if (!target2.controller.settings.isSatelliteMode()) {
                        if (target2.controller.switchChannel(target2.searchQuery, target2.controller.lastChannel)) {
                            target2.progressBar.setVisibility(View.VISIBLE);
                        }
                        target2.channelRecycler.setPadding(0, 0, 0, (int) 120.0f);
                    }
                }
                break;
            case 0:
                // Mode 0 binds one UserFilterState per row into a UserViewHolder.
                final UserViewHolder userViewHolder = (UserViewHolder) holder;
                if (position >= 0) {
                    final RoomFeaturesActivity roomFeaturesActivity = (RoomFeaturesActivity) this.target;
                    if (position < roomFeaturesActivity.featureItems.size()) {
                        final UserFilterState userFilterState = (UserFilterState) roomFeaturesActivity.featureItems.get(position);
                        // A string resource id wins over the plain label; a null label is shown as
                        // an empty string.
                        if (userFilterState.labelRes != 0) {
                            userViewHolder.nameText.setText(userFilterState.labelRes);
                        } else {
                            String nick;
                            if ((nick = userFilterState.label) == null) {
                                nick = "";
                            }
                            userViewHolder.nameText.setText(nick);
                        }
                        SettingsStore.isDarkMode(roomFeaturesActivity);
                        // A drawable resource id wins over the URI icons.
                        if (userFilterState.iconRes != 0) {
                            userViewHolder.image.setImageResource(userFilterState.iconRes);
                        } else {
                            // Dark mode image first, then the default one
                            String s5;
                            Uri uri;
                            // With dark mode off, darkIcon is never considered. When the chosen
                            // field is null, icon is tried, and with both null the image is set to
                            // Uri.EMPTY. For example, with dark mode on, darkIcon null and icon
                            // set, icon is used.
                            if ((!SettingsStore.isDarkMode(roomFeaturesActivity) || (s5 = userFilterState.darkIcon) == null) && (s5 = userFilterState.icon) == null) {
                                uri = Uri.EMPTY;
                            } else {
                                uri = Uri.parse(s5);
                            }
                            userViewHolder.image.setImageURI(uri);
                        }
                        final ViewGroup.LayoutParams layoutParams2 = userViewHolder.image.getLayoutParams();
                        final float density = roomFeaturesActivity.getResources().getDisplayMetrics().density;
                        // Square icon sized in dp: iconSize 24 at density 2.0 gives 48 by 48
                        // pixels.
                        layoutParams2.width = layoutParams2.height = (int) (userFilterState.iconSize * density);
                        userViewHolder.image.setLayoutParams(layoutParams2);
                        // Enabled items get the accent tint; clearing it otherwise resets a reused
                        // holder.
                        if (userFilterState.enabled) {
                            userViewHolder.image.setColorFilter(ContextCompat.getColor(roomFeaturesActivity, R.color.accentColor));
                        } else {
                            userViewHolder.image.clearColorFilter();
                        }
                        // The click area's activated state mirrors the loading flag.
                        userViewHolder.clickView.setActivated(userFilterState.loading);
                        // While pending, the row is disabled and the progress view is shown; both are
                        // restored otherwise. Recycled holders need both branches.
                        if (userFilterState.pending) {
                            userViewHolder.itemView.setEnabled(false);
                            userViewHolder.progressView.setVisibility(View.VISIBLE);
                        } else {
                            userViewHolder.itemView.setEnabled(true);
                            userViewHolder.progressView.setVisibility(View.GONE);
                        }
                        // Loading items are fully opaque, and their listener gets the state object
                        // with code 9; other items are dimmed to half opacity, and their listener
                        // gets the adapter with code 10.
                        if (userFilterState.loading) {
                            userViewHolder.image.setAlpha(1.0f);
                            userViewHolder.nameText.setAlpha(1.0f);
                            userViewHolder.clickView.setOnClickListener(new com.google.android.material.textfield.IndexedClickListener(9, userFilterState));
                        } else {
                            userViewHolder.image.setAlpha(0.5f);
                            userViewHolder.nameText.setAlpha(0.5f);
                            userViewHolder.clickView.setOnClickListener(new com.google.android.material.textfield.IndexedClickListener(10, this));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final android.view.ViewGroup recyclerView, final int viewType) {
        // Mode 0 always inflates the room feature card row as a UserViewHolder. Channel modes
        // inflate the card layout only for view type 1, else the simple row. Each is inflated with
        // attachToRoot false, leaving RecyclerView to attach the view.
        switch (this.mode) {
            default:
                final androidx.fragment.app.Fragment target = (ChannelListFragment) this.target;
                if (viewType != 1) {
                    return new ListItemViewHolder(LayoutInflater.from(target.getContext()).inflate(R.layout.channel_list_simple_row, recyclerView, false));
                }
                return new ListItemViewHolder(LayoutInflater.from(target.getContext()).inflate(R.layout.channel_list_card_row, recyclerView, false));
            case 0:
                final RoomFeaturesActivity activity = (RoomFeaturesActivity) this.target;
                return new UserViewHolder(LayoutInflater.from(activity).inflate(R.layout.room_feature_card_row, recyclerView, false));
        }
    }
}
