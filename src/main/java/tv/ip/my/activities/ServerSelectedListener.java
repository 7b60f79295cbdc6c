/*
 * Fills the server settings form when a server is picked in a list, copying host, port, API,
 * secure API, static content URL and two nicks into seven text fields. Values come from
 * SettingsStore for the last role entry, and otherwise from app-name templates or stored database
 * settings. All fields are then locked, and only the last server entry unlocks them, while
 * pendingState on the activity records which kind of entry was chosen.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;

public final class ServerSelectedListener implements AdapterView.OnItemSelectedListener {
   public final BaseActivity activity;
   public final EditText url;
   public final EditText urlPort;
   public final EditText api;
   public final EditText secure;
   public final EditText content;
   public final EditText css;
   public final EditText ppcs;
   public final List servers;

   public ServerSelectedListener(BaseActivity activity, EditText url, EditText urlPort, EditText api, EditText secure, EditText content, EditText css, EditText ppcs, ArrayList servers) {
      this.activity = activity;
      this.url = url;
      this.urlPort = urlPort;
      this.api = api;
      this.secure = secure;
      this.content = content;
      this.css = css;
      this.ppcs = ppcs;
      this.servers = servers;
   }

   @Override
   public final void onItemSelected(AdapterView parent, View view, int position, long id) {
      BaseActivity activity = this.activity;
      String host = activity.controller.settings.getServerHost(position);
      EditText url = this.url;
      url.setText(host);
      // Locale.ENGLISH keeps the port in ASCII digits whatever the device locale, so a port such
      // as 6667 stays "6667".
      String port = String.format(Locale.ENGLISH, "%d", Integer.valueOf(activity.controller.settings.getServerPort(position)));
      EditText urlPort = this.urlPort;
      urlPort.setText(port);
      SettingsStore settings = activity.controller.settings;
      // The last role index uses the stored apiBaseUrl; every other position gets the app-name API
      // template, so with three roles only position 2 keeps the stored value.
      String apiUrl = position == settings.roleNames.size() - 1 ? settings.apiBaseUrl : String.format("https://%s-api.streaming.example", settings.appName);
      EditText api = this.api;
      api.setText(apiUrl);
      SettingsStore secureSettings = activity.controller.settings;
      String secureUrl = position == secureSettings.roleNames.size() - 1 ? secureSettings.apiBaseUrlSecure : String.format("https://%s-api.streaming.example", secureSettings.appName);
      EditText secure = this.secure;
      secure.setText(secureUrl);
      SettingsStore contentSettings = activity.controller.settings;
      String contentUrl;
      if (position == contentSettings.roleNames.size() - 1) {
         contentUrl = contentSettings.staticBaseUrl;
      } else {
         String stored = ChatDatabase.instance.getStringSetting("content_production_base_url_key");
         // A stored content URL counts only when non-empty; otherwise the app-name static template
         // is used.
         contentUrl = stored != null && !stored.isEmpty() ? stored : String.format("https://%s-static.streaming.example", contentSettings.appName);
      }
      EditText content = this.content;
      content.setText(contentUrl);
      SettingsStore cssSettings = activity.controller.settings;
      String cssNick;
      if (position == cssSettings.roleNames.size() - 1) {
         cssNick = cssSettings.cssNick;
      } else {
         cssNick = ChatDatabase.instance.getStringSetting("css_nick_key");
         // Only a null setting falls back to "css", so an empty stored nick stays empty; the ppcs
         // nick below follows the same rule.
         if (cssNick == null) {
            cssNick = "css";
         }
      }
      EditText css = this.css;
      css.setText(cssNick);
      SettingsStore ppcsSettings = activity.controller.settings;
      String ppcsNick;
      if (position == ppcsSettings.roleNames.size() - 1) {
         ppcsNick = ppcsSettings.ppcsNick;
      } else {
         ppcsNick = ChatDatabase.instance.getStringSetting("ppcs_nick_key");
         if (ppcsNick == null) {
            ppcsNick = "ppcs";
         }
      }
      EditText ppcs = this.ppcs;
      ppcs.setText(ppcsNick);
      // Every field is disabled first so fields unlocked by an earlier selection are locked again
      // before the position is checked.
      api.setEnabled(false);
      secure.setEnabled(false);
      url.setEnabled(false);
      urlPort.setEnabled(false);
      content.setEnabled(false);
      css.setEnabled(false);
      ppcs.setEnabled(false);
      api.setOnLongClickListener(null);
      // Position 0 sets state 1, the last entry of servers sets 3 and unlocks all seven fields,
      // and any other position sets 2; with a one-entry list that entry counts as position 0.
      if (position == 0) {
         activity.pendingState = 1;
      } else if (position == this.servers.size() - 1) {
         activity.pendingState = 3;
         url.setEnabled(true);
         urlPort.setEnabled(true);
         api.setEnabled(true);
         secure.setEnabled(true);
         content.setEnabled(true);
         css.setEnabled(true);
         ppcs.setEnabled(true);
      } else {
         activity.pendingState = 2;
      }
   }

   @Override
   public final void onNothingSelected(AdapterView parent) {
   }
}
