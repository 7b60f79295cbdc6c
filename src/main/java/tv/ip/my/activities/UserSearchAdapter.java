/*
 * Shows user search results as person rows with display name, nick and avatar, where clicking
 * either the name or the avatar opens that user's profile.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;

public final class UserSearchAdapter extends ArrayAdapter implements Filterable {
   public final MySearchUserList list;

   /**
    * Rows are recycled: a row is inflated only when convertView is null and keeps its
    * ItemViewHolder2 in the view tag, which reused rows read back instead of looking their views
    * up again.
    */
   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      User item = (User) this.getItem(position);
      ItemViewHolder2 holder;
      if (convertView == null) {
         convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.person_list_row, parent, false);
         holder = new ItemViewHolder2();
         holder.titleView = (TextView) convertView.findViewById(R.id.listText);
         holder.subtitleView = (TextView) convertView.findViewById(R.id.listSubText);
         holder.imageView = (AppImageView) convertView.findViewById(R.id.listIcon);
         convertView.setTag(holder);
      } else {
         holder = (ItemViewHolder2) convertView.getTag();
      }

      try {
         holder.titleView.setText(item.getDisplayName());
         holder.subtitleView.setText(item.nick);
         holder.subtitleView.setVisibility(View.VISIBLE);
         // New listeners are set on every bind so a recycled row opens the profile of the user it
         // now shows, not of its earlier one.
         holder.titleView.setOnClickListener(new SearchUserClickListener2(this, item, 0));
         holder.imageView.setOnClickListener(new SearchUserClickListener2(this, item, 1));
         // The avatar URL is built from the nick; any exception while filling the row is caught
         // and the row is still returned.
         holder.imageView.setImageURI(Uri.parse(ChatController.instance.settings.getAvatarUrl(item.nick)));
      } catch (Exception e) {
      }

      return convertView;
   }

   /**
    * Resource 0 is passed to ArrayAdapter because getView inflates its own row layout.
    */
   public UserSearchAdapter(MySearchUserList list, Context context, ArrayList users) {
      super(context, 0, users);
      this.list = list;
   }
}
