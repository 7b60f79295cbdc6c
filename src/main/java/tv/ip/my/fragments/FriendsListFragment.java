/*
 * Shows one list that merges the app's stored friends with phone address-book entries and, while a
 * search is active, users from a paged server query. On creation the fragment asks for contacts
 * permission. Once it is granted, AsyncContact reads and normalises phone numbers in the
 * background and fills contactList. The numbers are sent to the server at most once per interval,
 * and its answers mark matching entries as app contacts through the shared responseListener.
 * loadFriendsList rebuilds friendsList from the database plus contactList, sorts it into sections
 * and refreshes ConversationListAdapter. setFilter filters locally at once and, a second later,
 * starts a server query whose pages are appended as the user scrolls.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.MyUser;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

public class FriendsListFragment extends Fragment implements MyMainActivity.MainFragmentsInterface, PermissionListener {

    /**
     * Single adapter instance created in onCreate. Its Filter object also serves as the lock for
     * completeFriendsList and the filtered lists, because performFiltering is synchronized on that
     * same object.
     */
    private ConversationListAdapter adp;
    /**
     * Page size for the server user search. The offset sent is mPage * PAGE_LIMIT, so page 2
     * starts at 60, and a returned page shorter than this ends paging.
     */
    private static final int PAGE_LIMIT = 30;

    /**
     * Snapshot of the unfiltered list (database friends plus contacts) that the local filter
     * searches. It is replaced under the filter lock in loadFriendsList.
     */
    private List<MyUser> completeFriendsList;
    /**
     * The list the adapter displays. loadFriendsList and publishResults reassign it and search
     * pages append to it, so at times it is the filter's result list rather than the full
     * snapshot.
     */
    private List<MyUser> friendsList;
    /**
     * Address-book entries built by AsyncContact. It is cleared when a new load starts and
     * appended to friendsList on each reload.
     */
    private List<MyUser> contactList;
    private ListView listView;
    private ProgressBar mProgressBottom;
    /**
     * Per-group matches from the last local filter run: friends, address-book entries already on
     * the app, other address-book entries, and server search results. Other contacts are held back
     * and shown only after the last search page.
     */
    private ArrayList<MyUser> filteredFriendsList;
    private ArrayList<MyUser> filteredMyContactsList;
    private ArrayList<MyUser> filteredContactsList;
    private ArrayList<MyUser> filteredGlobalUsersList;

    private SwipeRefreshLayout swipeContainer;
    private Button btnContactsPermission;
    private View contactsPermissionView;

    private int mIsScrollingState;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private boolean mIsScrolling = false;
    /**
     * True while non-empty search text is applied. It enables infinite scroll and makes
     * updateFriends skip reloads.
     */
    private boolean inSearchMode = false;
    private String lastFilter;
    /**
     * Visible window reported by onScroll. loadVisibleUsersAvatars walks these positions when
     * scrolling stops.
     */
    private int mListStartItem = 0;
    private int mListEndItem = 0;
    /**
     * Debounces server queries: each setFilter call replaces the pending sendQuery.
     */
    private Handler timerHandler = new Handler();
    private static final String TAG = "FriendsListFragment";
    /**
     * Zero-based page of the current server search, reset by sendQuery and advanced by infinite
     * scroll.
     */
    private int mPage = 0;

    /**
     * Last bottom position that already triggered a page request, so repeated onScroll calls at
     * the same position request only once.
     */
    private int preLast = 0;
    /**
     * Set false for each new query. While it is true, parsed search results are discarded instead
     * of added.
     */
    private boolean mIgnoreResult = false;
    private ResponseListener responseListener;

    /**
     * Blocks infinite scroll. It stays true until a search starts and is set again once a short
     * page shows that no more results remain.
     */
    private boolean stopScroll = true;
    /**
     * Id returned by getUserQuery for the newest search. Responses whose sequence header differs
     * from it are dropped as stale.
     */
    private String lastRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which adds the search item.
        setHasOptionsMenu(true);

        // The lists and adapter are created here, before onCreateView, because the view setup and
        // the async callbacks read them as soon as they run.
        friendsList = new ArrayList<>();
        completeFriendsList = new ArrayList<>();
        contactList = new ArrayList<>();
        filteredFriendsList = new ArrayList<>();
        filteredMyContactsList = new ArrayList<>();
        filteredContactsList = new ArrayList<>();
        filteredGlobalUsersList = new ArrayList<>();
        adp = new ConversationListAdapter();

        // load contacts
        responseListener = new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
                // Handles the server's answer to a contacts lookup from setContactsFollow or
                // loadVisibleUsersAvatars. Each body entry carrying phoneInput is matched against
                // contactList by case-insensitive phone text, so the server must echo the E.164
                // form that was sent. A match becomes an app contact with the server nick, and the
                // nick-phone pair is saved.
                try {
                    JSONObject jsonResponse = (JSONObject) response;
                    Object obj = jsonResponse.get("body");

                    // Only an array body is processed; any other body is ignored without error.
                    if (obj.getClass() == JSONArray.class) {
                        JSONArray list = jsonResponse.getJSONArray("body");
                        boolean hasNew = false;

                        int total = list.length();

                        JSONArray addedUsers = new JSONArray();

                        for (int i = 0; i < total; i++) {
                            JSONObject userJson = list.getJSONObject(i);

                            if (userJson.has("phoneInput")) {
                                String phone = userJson.getString("phoneInput");
                                MyUser userContact = getUserByPhone(contactList, phone);

                                if (userContact != null) {
                                    userContact.setMyContact(true);
                                    String nick = userJson.getString("nick");
                                    userContact.setNick(nick);

                                    // Saving the pair lets AsyncContact's getNickByPhoneNumber
                                    // mark this number as an app contact on the next load without
                                    // asking the server.
                                    MyDatabaseHelper.getInstance().setUserPhoneNumber(nick, phone);

                                    addedUsers.put(nick);
                                    hasNew = true;
                                }
                            }
                        }

                        // The work below runs only if at least one contact was newly matched;
                        // addedUsers then holds their nicks.
                        if (hasNew) {
                            try {
                                // Sorting and notifying are posted to the UI thread because the
                                // adapter must be changed there. Once the fragment is detached,
                                // getActivity() returns null and the catch absorbs the failure.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sortList();
                                        adp.notifyDataSetChanged();
                                    }
                                });
                            } catch (Exception err) {
                                err.printStackTrace();
                            }

                            // Refresh Lista Usuarios
                            AppController.getInstance().getUserRelations();

                            // Me apresente
                            Boolean sendHelloPermission = MyDatabaseHelper.getInstance().getConfigBooleanValue("send_hello_to_contacts_key");
                            // A null value means the setting was never stored and counts as off.
                            // The flag is cleared only after the send succeeds, so a failed send
                            // leaves it set and the next match tries again.
                            if (sendHelloPermission != null && sendHelloPermission) {
                                // envia mensagem de apresentacao aos contatos atualizados
                                JSONObject messageObject = new JSONObject();
                                // One text message goes to all newly matched nicks at once through
                                // the targets array, flagged read_once and no_confirm.
                                messageObject.put("type", "text");
                                messageObject.put("sent", AppController.getInstance().getCurrentTimeMillis());
                                messageObject.put("text", getResources().getString(R.string.hello_message));
                                messageObject.put("targets", addedUsers);
                                messageObject.put("read_once", true);
                                messageObject.put("no_confirm", true);

                                AppController.getInstance().getMyServicesController().sendChatMessage(messageObject, String.valueOf(AppController.getInstance().getCurrentTimeMillis()), new ResponseListener() {
                                    @Override
                                    public void onSuccess(Object response, NotificationType type) throws JSONException {
                                        MyDatabaseHelper.getInstance().setConfigValue("send_hello_to_contacts_key", Boolean.valueOf(false));
                                    }
                                });
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                AppController.getInstance().parseServicesErrorMessages(error, type, (String) null);
            }
        };

        // A stored denial keeps the fragment from asking again on every creation. The user can
        // still ask through the permission button.
        Boolean permissionDenied = MyDatabaseHelper.getInstance().getConfigBooleanValue("contacts_permission_denied_key");
        if (permissionDenied == null || !permissionDenied) {
            // Contact Permission
            requestContactPermission();
        }
    }

    /**
     * Runs the permission library's check for READ_CONTACTS. The result comes back through
     * onPermissionGranted or onPermissionDenied on this fragment, with PermissionActivity hosting
     * the prompt and a settings button offered on denial.
     */
    private void requestContactPermission() {
        new Permission(getContext()).setPermissionListener(this)
                .setPermissions(Manifest.permission.READ_CONTACTS)
                .setGotoSettingButton(true)
                .setDeniedMessage(getResources().getString(R.string.permission_denied))
                .setRationaleConfirmText(getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .check();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);

        mProgressBottom = view.findViewById(R.id.progress_bottom);

        listView = view.findViewById(R.id.list_view);

        registerForContextMenu(listView);
        listView.setAdapter(adp);
        // The scroll listener tracks the visible window, loads avatars when scrolling stops, and
        // drives infinite scroll of search results.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // State 0 is AbsListView's idle state. Avatars are fetched only then, so there is
                // one request per stop rather than one per scroll frame.
                mIsScrolling = (state != 0);
                if (state == 0) {
                    loadVisibleUsersAvatars();
                }

                mIsScrollingState = state;
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mListStartItem = firstVisibleItem;
                // Inclusive last visible position: with the first row at 10 and 8 rows visible, it
                // is 17.
                mListEndItem = firstVisibleItem + visibleItemCount - 1;
                if (firstVisibleItem > mLastFirstVisibleItem) {
                    mIsScrollingUp = false;
                } else if (firstVisibleItem < mLastFirstVisibleItem) {
                    mIsScrollingUp = true;
                }
                mLastFirstVisibleItem = firstVisibleItem;

                // Infinite scroll applies only to search results, and stopScroll turns it off
                // after the last page.
                if (!stopScroll) {
                    if (inSearchMode) {
                        final int lastItem = firstVisibleItem + visibleItemCount;

                        // More results are requested only when the last row is on screen and the
                        // list holds at least one full page. For example, with 30 rows and 10
                        // visible starting at 20, lastItem is 30 and paging begins.
                        if (lastItem == totalItemCount && totalItemCount >= PAGE_LIMIT) {
                            if (AppController.DEBUG) Log.d(TAG, "onScroll: bottom");
                            if (preLast != lastItem) {
                                if (AppController.DEBUG) Log.d(TAG, "onScroll: last");
                                preLast = lastItem;
                                // Padding is given in density-independent pixels converted by
                                // hand, so 16 at density 2.0 becomes 32 px. The larger value of 60
                                // set after the request leaves room for the bottom progress bar
                                // while the next page loads.
                                listView.setPadding(0, 0, 0, (int) (16 * getResources().getDisplayMetrics().density));

                                // request infinity scroll
                                if (lastFilter.length() > 0) {
                                    if (AppController.DEBUG) Log.d(TAG, "onScroll: length > 0");
                                    // Advancing mPage moves the offset by one page.
                                    // requestUserQuery appends the response to the list.
                                    mPage += 1;
                                    requestUserQuery(lastFilter);
                                    listView.setPadding(0, 0, 0, (int) (60 * getResources().getDisplayMetrics().density));
                                }
                            }
                        }
                    }
                }
            }
        });

        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Pull to refresh reloads the local list and asks the controller to refresh user
        // relations. The spinner is stopped when loadFriendsList finishes.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFriendsList();

                // refresh lista de usuarios
                AppController.getInstance().getUserRelations();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.accentColor);

        // Row taps are routed by type. Type 1 opens MyPrivateMessageActivity with the nick as
        // EXTRA_TARGET_USER; address-book entries (type 3) open a profile only when they are app
        // contacts; search results (type 4) always open a profile. Other contacts do nothing on
        // tap and are invited through the row's button instead.
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                        MyUser user = adp.getItem(position);
                        if (user.getType() == 1) {
                            Intent callIntent = new Intent(getContext(), MyPrivateMessageActivity.class);
                            callIntent.putExtra("EXTRA_TARGET_USER", user.getNick());
                            startActivity(callIntent);
                        } else if (user.getType() == 3 && user.isMyContact()) {
                            ((MyMainActivity) getActivity()).showProfileFragment(user.getNick());
                        } else if (user.getType() == 4) {
                            ((MyMainActivity) getActivity()).showProfileFragment(user.getNick());
                        }
                    }
                });

        // Contact Set
        btnContactsPermission = view.findViewById(R.id.btn_contacts_permission);
        contactsPermissionView = view.findViewById(R.id.contacts_permission_view);

        // Lets the user retry after a denial; a grant then clears the stored denial flag.
        btnContactsPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume so that database changes made elsewhere appear. The permission
        // view follows the stored denial flag.
        loadFriendsList();

        Boolean permissionDenied = MyDatabaseHelper.getInstance().getConfigBooleanValue("contacts_permission_denied_key");
        if (permissionDenied != null && permissionDenied) {
            contactsPermissionView.setVisibility(View.VISIBLE);
        } else {
            contactsPermissionView.setVisibility(View.GONE);
        }
    }

    /**
     * The activity must still be alive because the task uses its content resolver. isDestroyed
     * exists only from API 17, hence the version check.
     */
    private void getContactList() {
        if (getActivity() != null && !getActivity().isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed())) {
            if (Permission.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                // Picks the region used for number parsing: the SIM country when available,
                // otherwise the device locale's country.
                String iso = null;

                android.telephony.TelephonyManager telephonyManager = ((android.telephony.TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
                if (telephonyManager != null) {
                    iso = telephonyManager.getSimCountryIso();
                }

                if (iso == null || iso.isEmpty()) {
                    iso = Locale.getDefault().getCountry();
                }

                // The region's calling code, for example 55 for BR, is used only to find the
                // user's own area code below.
                int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase());
                String userNumber = AppController.getInstance().getAppSettings().getUserInfo().getPhoneNumber();
                String ddd = "";

                // For Brazil only, the two digits after the user's own +code become the area code
                // (ddd), which is later prefixed to short local numbers. For example, a stored
                // number starting "+5521" gives "21". The qualified number is tried when the phone
                // number is empty.
                if (!iso.isEmpty() && iso.equalsIgnoreCase("BR")) {
                    // DDD
                    if (userNumber != null && !userNumber.isEmpty()) {
                        String _code = String.format(Locale.ENGLISH, "+%d", code);
                        if (userNumber.startsWith(_code)) {
                            ddd = userNumber.substring(_code.length(), _code.length() + 2);
                        }
                    }

                    if (userNumber == null || userNumber.isEmpty()) {
                        userNumber = AppController.getInstance().getAppSettings().getUserInfo().getQualifiedNumber();
                        if (userNumber != null && !userNumber.isEmpty()) {
                            String _code = String.format(Locale.ENGLISH, "+%d", code);

                            if (userNumber.startsWith(_code)) {
                                ddd = userNumber.substring(_code.length(), _code.length() + 2);
                            }
                        }
                    }
                }

                // Contacts are loaded off the main thread, and the results return in
                // onPostExecute.
                new AsyncContact(this, iso, ddd).execute();
            }
        }
    }

    /**
     * Reads every phone row from the device contacts, normalises each number with libphonenumber,
     * and turns each kept number into a type 3 MyUser.
     */
    private static class AsyncContact extends AsyncTask<String, Integer, List<MyUser>> {
        /**
         * Held weakly so that a running task does not keep a closed fragment in memory; each step
         * reads the reference again.
         */
        private final WeakReference<FriendsListFragment> mFragment;
        private String countryIso, ddd;

        AsyncContact(FriendsListFragment context, String iso, String ddd) {
            mFragment = new WeakReference<>(context);
            countryIso = iso;
            this.ddd = ddd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (AppController.DEBUG) Log.d("FriendsListFragment", "onPreExecute");

            // Clearing here, on the UI thread before the background read, means the old contacts
            // are gone until onPostExecute adds the new ones.
            mFragment.get().contactList.clear();
        }

        @Override
        protected List<MyUser> doInBackground(String... str) {
            Logger.log("FriendsListFragment", "AsyncTask loading contacts");
            // Lowest priority keeps a potentially long cursor scan from competing with UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

            List<MyUser> contacts = new ArrayList<>();
            FriendsListFragment fragment = mFragment.get();

            if (fragment != null && fragment.getActivity() != null) {
                Activity activity = fragment.getActivity();

                Cursor phones = null;
                try {
                    // A null projection and selection return all columns of all phone rows, so a
                    // contact with several numbers yields several rows.
                    phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    if (phones != null) {
                        while (phones != null && !phones.isClosed() && phones.moveToNext()) {
                            try {
                                String name = phones.getString(phones.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                String phoneNumber = phones.getString(phones.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Rows without a number are skipped before any parsing.
                                if (phoneNumber == null) {
                                    continue;
                                }
                                String image_uri = phones.getString(phones.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));

                                // remove outros caracteres que nao sejam numeros
                                phoneNumber = phoneNumber.replaceAll("[^0-9+]+", "");

                                // After stripping, "(21) 9876-5432" becomes "2198765432".
                                // Brazilian numbers of 8 or 9 digits have no area code, so the
                                // user's ddd is prepended; an empty ddd leaves them unchanged.
                                if (countryIso != null && !countryIso.isEmpty() && countryIso.equalsIgnoreCase("BR")) {
                                    // The length is counted after stripping, so a local number
                                    // written with separators still qualifies.
                                    if (phoneNumber.length() == 8 || phoneNumber.length() == 9) {
                                        phoneNumber = ddd + phoneNumber;
                                    }
                                }

                                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                                try {
                                    // Parsing against the region turns local numbers into
                                    // international ones, and E.164 output is '+' followed by the
                                    // country code and national number. Numbers that cannot be
                                    // parsed throw NumberParseException and are dropped silently.
                                    Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, countryIso.toUpperCase());
                                    PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(number);
                                    phoneNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);

                                    // Numbers typed as MOBILE, or as FIXED_LINE_OR_MOBILE where
                                    // the region does not tell the two apart, are kept. Fixed
                                    // lines are dropped.
                                    if (type == PhoneNumberUtil.PhoneNumberType.MOBILE || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                                        // check if it is already in list
                                        MyUser mUser = fragment.getUserByPhone(contacts, phoneNumber);
                                        // Entries are deduplicated by the formatted E.164 number,
                                        // so a number stored under two contacts appears once, with
                                        // the first row's name and photo.
                                        if (mUser == null) {
                                            final MyUser user = new MyUser();
                                            user.setName(name);
                                            // The nick starts as the phone number, so the row and
                                            // the invite SMS have a value even without an app
                                            // account.
                                            user.setNick(phoneNumber);
                                            user.setPhone(phoneNumber);
                                            user.setAvatarId(image_uri);
                                            user.setType(3);

                                            // check by database info, then update values
                                            try {
                                                // A nick saved earlier by the contacts lookup marks
                                                // this number as an app user without a server call.
                                                // A database failure leaves the entry as a plain
                                                // contact.
                                                String nick = MyDatabaseHelper.getInstance().getNickByPhoneNumber(phoneNumber);

                                                if (nick != null && !nick.isEmpty()) {
                                                    user.setNick(nick);
                                                    user.setMyContact(true);
                                                }
                                            } catch (RuntimeException e) {
                                                e.printStackTrace();
                                            }

                                            // insert on list
                                            contacts.add(user);
                                        }
                                    }
                                } catch (NumberParseException ignore) {}
                            } catch (IllegalStateException e) {
                                // An IllegalStateException is treated as a broken cursor and stops
                                // the loop; any other per-row failure skips only that row.
                                e.printStackTrace();
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Closes the cursor after a normal scan. The outer catch closes it when
                        // the query or the loop throws.
                        phones.close();
                    }
                } catch (Exception err) {
                    err.printStackTrace();

                    if (phones != null) {
                        try {
                            phones.close();
                        } catch (Exception ignored) {}
                    }
                }

                Logger.log("FriendsListFragment", "AsyncTask loading contacts finish");
            }

            return contacts;
        }

        @Override
        protected void onPostExecute(List<MyUser> users) {
            super.onPostExecute(users);

            Logger.log("FriendsListFragment", "AsyncTask contacts loaded");

            // An empty result does nothing further and leaves contactList as cleared in
            // onPreExecute.
            if (users != null && users.size() != 0) {
                // After the fragment check, contacts are added to contactList, sent to the server
                // if the update interval allows, and merged into the display. The order matters
                // because loadFriendsList copies contactList.
                FriendsListFragment fragment = mFragment.get();

                if (fragment == null) {
                    return;
                }

                // order by name
                Collections.sort(users, new Comparator<MyUser>() {
                    @Override
                    public int compare(MyUser user1, MyUser user2) {
                        // Sorts by lower-cased name. A null name on the left sorts first, and a
                        // null name on the right sorts last.
                        if (user1.getName() == null)
                            return -1;
                        if (user2.getName() == null)
                            return 1;
                        return user1.getName().toLowerCase().compareTo(user2.getName().toLowerCase());
                    }
                });

                // add contacts to list
                fragment.contactList.addAll(users);

                // set contacts follow
                fragment.setContactsFollow(users);

                // load list
                fragment.loadFriendsList();

                Logger.log("FriendsListFragment", "AsyncTask contacts loaded finish");
            }
        }
    }

    /**
     * Reads the stored friends on whatever thread calls it; loadFriendsList calls it from its
     * posted runnable.
     */
    private List<MyUser> getFriendsList() {
        return MyDatabaseHelper.getInstance().getAllFriendUsers();
    }

    /**
     * Orders friendsList into sections, then recomputes the headers because section starts move
     * with the order.
     */
    private void sortList() {
        Collections.sort(friendsList, new Comparator<MyUser>() {
            @Override
            public int compare(MyUser o1, MyUser o2) {

                // Priority is type 1 rows first, then app contacts, then type 4 search results,
                // then any other non-type-3 rows, then other address-book entries. Ties fall back
                // to case-insensitive name, so rows named "bob" and "Alice" in the same group
                // compare "alice" before "bob".
                if (o1.getType() == 1 && o2.getType() != 1) {
                    return -1;
                }

                if (o2.getType() == 1 && o1.getType() != 1) {
                    return 1;
                }

                if (o1.isMyContact() && !o2.isMyContact()) {
                    return -1;
                }

                if (o2.isMyContact() && !o1.isMyContact()) {
                    return 1;
                }

                if (o1.getType() == 4 && o2.getType() != 4) {
                    return -1;
                }

                if (o2.getType() == 4 && o1.getType() != 4) {
                    return 1;
                }

                if (o1.getType() != 3 && o2.getType() == 3) {
                    return -1;
                } else if (o2.getType() != 3 && o1.getType() == 3) {
                    return 1;
                }

                // Null names sort before named rows and are equal to each other.
                if (o1.getName() == null)
                    return (o2.getName() == null) ? 0 : -1;
                if (o2.getName() == null)
                    return 1;

                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });

        updateHeaders();
    }

    /**
     * The rebuild is posted 250 ms later on a Handler bound to the calling thread, so it runs
     * after the caller returns, and each call posts its own run. The swipe spinner stops when it
     * completes.
     */
    private void loadFriendsList() {
        try {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A fresh list from the database replaces friendsList, which drops any
                        // search results appended to the old one.
                        friendsList = getFriendsList();

                        if (contactList != null) {
                            friendsList.addAll(contactList);
                        }

                        // The snapshot swap happens under the filter's lock, so a background
                        // filter run never iterates a half-filled list.
                        synchronized (adp.getFilter()) {
                            completeFriendsList.clear();
                            completeFriendsList.addAll(friendsList);
                        }

                        // Sorting and notifying show the full list first. If search text remains,
                        // setFilter then filters it again and restarts the delayed server query.
                        sortList();
                        adp.notifyDataSetChanged();

                        swipeContainer.setRefreshing(false);

                        // Se estava buscando algo por filtro
                        if (lastFilter != null && !lastFilter.isEmpty()) {
                            // reaplica o filtro
                            setFilter(lastFilter);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }, 250);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hands this fragment to the host activity. A host of any other type only logs the failed
        // cast.
        try {
            MyMainActivity activity = (MyMainActivity) context;
            activity.onFriendsFragmentAttach(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_friends_list_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item does not search here. It sends a local SEARCH_BAR_ACTIONS broadcast with
        // EXTRA_ACTION set to 1.
        if (item.getItemId() == R.id.menu_search) {
            Intent intent = new Intent("SEARCH_BAR_ACTIONS");
            intent.putExtra("EXTRA_ACTION", 1);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Linear scan that compares phone text case-insensitively and returns the first match or null.
     * Every entry in the list must have a non-null phone.
     */
    private MyUser getUserByPhone(List<MyUser> list, String phone) {
        for (MyUser c: list) {
            if (c.getPhone().equalsIgnoreCase(phone)) {
                return c;
            }
        }

        return null;
    }

    /**
     * Collects the phone numbers of non-app contacts in the visible window and asks the server
     * about them. Matches come back through responseListener and become app contacts. The
     * positions come from the last onScroll call.
     */
    private void loadVisibleUsersAvatars() {
        // Request for Contact non followers avatar changes
        List<String> phoneContactList = new ArrayList<>();

        for (int i = mListStartItem; i <= mListEndItem; i++) {
            MyUser user = adp.getItem(i);

            if (user.getType() == 3 && !user.isMyContact()) {
                phoneContactList.add(user.getPhone());
            }
        }

        // get avatars
        if (!phoneContactList.isEmpty()) {
            AppController.getInstance().getMyServicesController().getContacts(phoneContactList, responseListener);
        }
    }

    /**
     * Clearing the stored denial lets later creations ask again. The permission view is set only
     * in onCreateView, so hiding it is wrapped in a catch.
     */
    @Override
    public void onPermissionGranted() {
        MyDatabaseHelper.getInstance().removeConfigValue("contacts_permission_denied_key");

        // load contacts
        getContactList();

        // hide permission view
        try {
            contactsPermissionView.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    @Override
    public void onPermissionDenied(ArrayList<String> permissionsList) {
        // Stored so that later creations skip the prompt and onResume shows the permission view.
        MyDatabaseHelper.getInstance().setConfigValue("contacts_permission_denied_key", Boolean.valueOf(true));

        // show permission view
        try {
            contactsPermissionView.setVisibility(View.VISIBLE);
        } catch (Exception ignored){}
    }

    /**
     * Marks the first row of each section as a header and clears the flag on every other row,
     * since users are shared between lists and may carry stale flags. The sections are: any type
     * other than 3 or 4, app contacts, other contacts, and type 4. The method expects friendsList
     * to be grouped already, as sortList and the append order leave it.
     */
    private void updateHeaders() {
        boolean userHeader = false, myContactsHeader = false, otherContactsHeader = false, otherUserHeader = false;

        for (MyUser friend: friendsList) {
            if (!userHeader && (friend.getType() != 3 && friend.getType() != 4)) {
                friend.setHasHeader(true);
                userHeader = true;
            } else if (!myContactsHeader && friend.getType() == 3 && friend.isMyContact()) {
                friend.setHasHeader(true);
                myContactsHeader = true;
            } else if (!otherContactsHeader && friend.getType() == 3 && !friend.isMyContact()) {
                friend.setHasHeader(true);
                otherContactsHeader = true;
            } else if (!otherUserHeader && friend.getType() == 4) {
                friend.setHasHeader(true);
                otherUserHeader = true;
            } else {
                friend.setHasHeader(false);
            }
        }
    }

    // region search filter

    public void setFilter(CharSequence s) {
        // Entry point for search text. Non-empty text disables pull to refresh, enables infinite
        // scroll, filters locally at once, and schedules sendQuery one second later, replacing any
        // pending one so that only the last keystroke in a burst reaches the server. Empty text
        // leaves search mode, reloads the full list, and clears the group lists. Resetting
        // lastRequest makes responses carrying an earlier sequence number fail the check.
        lastFilter = s.toString();
        lastRequest = "";

        if (s != null && s.length() > 0) {
            swipeContainer.setEnabled(false);
            inSearchMode = true;
            stopScroll = false;

            if (adp != null) {
                adp.getFilter().filter(s);
            }

            timerHandler.removeCallbacks(sendQuery);
            timerHandler.postDelayed(sendQuery, 1000);
        } else {
            swipeContainer.setEnabled(true);
            inSearchMode = false;
            mProgressBottom.setVisibility(View.GONE);
            timerHandler.removeCallbacks(sendQuery);

            loadFriendsList();

            synchronized (adp.getFilter()) {
                filteredFriendsList.clear();
                filteredMyContactsList.clear();
                filteredContactsList.clear();
                filteredGlobalUsersList.clear();
            }
        }
    }

    /**
     * Displays friendsList directly. Its filter builds grouped match lists from
     * completeFriendsList.
     */
    private class ConversationListAdapter extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            return (friendsList != null) ? friendsList.size() : 0;
        }

        @Override
        public MyUser getItem(int position) {
            return friendsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its Holder in the view tag. Because a view may be reused for
            // any user, every branch below resets the visibility, text and click listeners it
            // might have inherited.
            Holder holder;

            final MyUser user = getItem(position);

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                holder = new Holder();
                holder.name = convertView.findViewById(R.id.listText);
                holder.nick = convertView.findViewById(R.id.listSubText);
                holder.avatar = convertView.findViewById(R.id.listIcon);
                holder.imgOnlineBadge = convertView.findViewById(R.id.img_online_badge);
                holder.header = convertView.findViewById(R.id.header);
                holder.headerMargin = convertView.findViewById(R.id.margin);
                holder.headerTitle = convertView.findViewById(R.id.title);
                holder.btnInvite = convertView.findViewById(R.id.btn_invite);
                holder.iconMyContact = convertView.findViewById(R.id.icon_my_contact);
                holder.parentView = convertView.findViewById(R.id.parent_view);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // With search text active, name and nick show the matched part in the accent color.
            if (lastFilter != null && !lastFilter.isEmpty()) {
                holder.name.setText(ChatUtils.applyHighlight(user.getName(), lastFilter, AppController.getColor(getActivity(), R.color.accentColor)));
                holder.nick.setText(ChatUtils.applyHighlight(user.getNick(), lastFilter, AppController.getColor(getActivity(), R.color.accentColor)));
            } else {
                holder.name.setText(user.getName());
                holder.nick.setText(user.getNick());
            }

            // These defaults are reset before the per-type changes below.
            holder.nick.setVisibility(View.VISIBLE);
            holder.nick.setLines(1);
            holder.imgOnlineBadge.setVisibility(View.GONE);

            // show online status badge
            if (AppController.getInstance().isUserOnline(user.getNick())) {
                holder.imgOnlineBadge.setVisibility(View.VISIBLE);
            }

            // The header title follows the group of the first row; any type outside the listed
            // cases gets the friends title. The top margin is hidden at position 0 so that the
            // first header sits flush.
            if (user.hasHeader()) {

                String headerTitle = getString(R.string.friends);

                if (user.getType() == 3 && user.isMyContact()) {
                    headerTitle = getString(R.string.contacts_app_name);
                } else if (user.getType() == 3 && !user.isMyContact()) {
                    headerTitle = getString(R.string.other_contacts);
                } else if (user.getType() == 4) {
                    headerTitle = getString(R.string.other_users);
                }

                if (position == 0) {
                    holder.headerMargin.setVisibility(View.GONE);
                } else {
                    holder.headerMargin.setVisibility(View.VISIBLE);
                }

                holder.headerTitle.setText(headerTitle);
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setClickable(true);
            } else {
                holder.header.setVisibility(View.GONE);
            }

            // For address-book rows, app contacts show the nick and phone on two lines with the
            // app avatar. Other contacts show only the phone (highlighted when searching), the
            // contact photo and an invite button.
            if (user.getType() == 3) {
                if (user.isMyContact()) {
                    holder.nick.setLines(2);
                    holder.nick.append("\n" + user.getPhone() );
                } else {
                    holder.nick.setText(user.getPhone());

                    if (lastFilter != null && !lastFilter.isEmpty()) {
                        holder.nick.setText(ChatUtils.applyHighlight(user.getPhone(), lastFilter, AppController.getColor(getActivity(), R.color.accentColor)));
                    } else {
                        holder.nick.setText(user.getPhone());
                    }
                }

                // Uses the contact's own thumbnail, or an empty URI to clear a recycled image. For
                // app contacts it is replaced just below.
                if (user.getAvatarId() != null) {
                    holder.avatar.setImageURI(Uri.parse(user.getAvatarId()));
                } else {
                    holder.avatar.setImageURI(Uri.EMPTY);
                }

                holder.avatar.setOnClickListener(null);
                holder.avatar.setFocusable(false);

                if (user.isMyContact()) {
                    holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(user.getNick())));
                    holder.iconMyContact.setVisibility(View.VISIBLE);
                    holder.btnInvite.setVisibility(View.GONE);

                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MyMainActivity) getActivity()).showProfileFragment(user.getNick());
                        }
                    });
                } else {
                    holder.iconMyContact.setVisibility(View.GONE);
                    holder.btnInvite.setVisibility(View.VISIBLE);

                    holder.btnInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the invite by SMS to the nick, which for non-app contacts is
                            // the E.164 number. The placeholder in the message is replaced by the
                            // invite URL followed by the stored invite token, and a toast is shown
                            // when no SMS app exists.
                            Uri smsUri = Uri.parse("smsto:" + user.getNick());
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            intent.putExtra("sms_body", getString(R.string.invite_friend_msg).replace("$LINK_INVITE_FRIEND$", getString(R.string.invite_url) + MyDatabaseHelper.getInstance().getConfigStringValue("invite_token")));

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getContext(), R.string.sms_app_not_found, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            } else {
                // All other types use the server avatar thumbnail and open the profile when
                // tapped.
                holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(user.getNick())));
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MyMainActivity) getActivity()).showProfileFragment(user.getNick());
                    }
                });

                holder.iconMyContact.setVisibility(View.GONE);
                holder.btnInvite.setVisibility(View.GONE);
                holder.btnInvite.setOnClickListener(null);
                holder.btnInvite.setFocusable(false);
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return myFilter;
        }

        /**
         * performFiltering runs on the Filter's worker thread and is synchronized on this object.
         * loadFriendsList, setFilter and requestUserQuery take the same lock, so swapping the
         * snapshot or clearing the lists never overlaps a filter run.
         */
        Filter myFilter = new Filter() {
            @Override
            protected synchronized FilterResults performFiltering(CharSequence s) {

                FilterResults results = new FilterResults();

                // Matching is a case-insensitive substring test on nick or name, so "an" matches
                // "Ana". Matches are split into non-type-3 friends, app contacts and other
                // contacts. Only the first two groups go into the result; requestUserQuery appends
                // other contacts on the last search page, so they appear after the server results.
                if (s != null && completeFriendsList != null) {
                    filteredFriendsList.clear();
                    filteredMyContactsList.clear();
                    filteredContactsList.clear();

                    int size = completeFriendsList.size();

                    for (int i = 0; i < size; i++) {
                        MyUser user = completeFriendsList.get(i);
                        boolean foundNick = user.getNick() != null && user.getNick().toLowerCase().contains(s.toString().toLowerCase());
                        boolean foundName = user.getName() != null && user.getName().toLowerCase().contains(s.toString().toLowerCase());

                        if (foundNick || foundName) {
                            if (user.getType() == 3) {
                                if (user.isMyContact()) {
                                    filteredMyContactsList.add(user);
                                } else {
                                    filteredContactsList.add(user);
                                }
                            } else {
                                filteredFriendsList.add(user);
                            }
                        }
                    }

                    // A new list is returned, so friendsList can be replaced without touching the
                    // group lists.
                    List<MyUser> result = new ArrayList<>();

                    if (filteredFriendsList.size() > 0) {
                        filteredFriendsList.get(0).setHasHeader(true);
                        result.addAll(filteredFriendsList);
                    }

                    if (filteredMyContactsList.size() > 0) {
                        filteredMyContactsList.get(0).setHasHeader(true);
                        result.addAll(filteredMyContactsList);
                    }

                    results.values = result;
                    results.count = result.size();
                } else {
                    // A null text yields the snapshot itself, so friendsList then refers to the
                    // same list as completeFriendsList.
                    results.values = completeFriendsList;
                    results.count = completeFriendsList.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence s, FilterResults result) {
                // Runs on the UI thread. Replacing friendsList here discards rows appended to the
                // previous list, and with no matches the adapter is invalidated rather than just
                // notified.
                friendsList = (ArrayList<MyUser>) result.values;

                if (result.count > 0) {
                    updateHeaders();
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Caches a row's subviews so that getView does not look them up on every bind.
     */
    private static class Holder {
        TextView name;
        TextView nick;
        SimpleDraweeView avatar;
        ImageView imgOnlineBadge;
        ViewGroup header;
        ViewGroup headerMargin;
        TextView headerTitle;
        Button btnInvite;
        ImageView iconMyContact;
        ViewGroup parentView;
    }

    @Override
    public void scrollTop() {
        // Scrolls to the top only when address-book contacts are loaded; with an empty contactList
        // the call does nothing.
        if (!contactList.isEmpty()) {
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void applyFilter(CharSequence s, boolean b) {
        // Search text from the host goes straight to setFilter; the boolean is not used.
        setFilter(s);
    }

    @Override
    public void applyRefreshing(boolean b, boolean b1) {

    }

    @Override
    public void closeCategoryFilter() {

    }

    @Override
    public void onSelected() {

    }

    @Override
    public void refreshView() {
        // Coalesces refreshes: the sort and notify run once, one second after the last call.
        notifyAdapterDataSetChanged();
    }

    @Override
    public void onChannelListLoaded(boolean b) {

    }

    @Override
    public void updateConversation(NotificationParams notificationParams) {

    }

    @Override
    public void updateConversationStatus(NotificationParams notificationParams) {

    }

    @Override
    public void updateFriends(NotificationParams notificationParams) {
        // During a search, a reload would replace the matches and server results with the full
        // list, so updates are skipped. setFilter with empty text reloads when the search ends.
        if (inSearchMode) return;
        // update list
        loadFriendsList();
    }

    @Override
    public void updateConversationStatus(long userId, int tag, boolean isGroup) {}

    @Override
    public void searchBarOpened() {
        // Opening the search bar empties the displayed list until text is entered.
        friendsList.clear();
        adp.notifyDataSetChanged();
    }

    @Override
    public void searchBarClosed() {
        // Empty text ends search mode and reloads the full list.
        applyFilter("", false);
    }

    @Override
    public void clearSearch() {
        // Unlike searchBarClosed, this leaves inSearchMode unchanged and only empties the display
        // and the highlight text.
        lastFilter = "";
        friendsList.clear();
        adp.notifyDataSetChanged();
    }

    /**
     * Debounce pair used by notifyAdapterDataSetChanged.
     */
    Handler adapterDataSetChangedHandler = new Handler();
    Runnable adapterDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            if (AppController.DEBUG) Log.d(TAG, "adapterDataSetChangedRunnable run");

            if (adp != null) {
                sortList();
                adp.notifyDataSetChanged();
            }
        }
    };

    private void notifyAdapterDataSetChanged() {
        if (AppController.DEBUG) Log.d(TAG, "notifyAdapterDataSetChanged");
        adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
        adapterDataSetChangedHandler.postDelayed(adapterDataSetChangedRunnable, 1000);
    }

    /**
     * Sends all contact numbers to the server at most once per CONTACTS_UPDATE_INTERVAL_MS, with
     * the results flowing to responseListener. The timestamp is stored when the request is sent,
     * not when it succeeds, so a failed request is not retried until the interval passes. For
     * example, if the last update was at T, a load at T plus the interval plus 1 ms sends again.
     */
    private void setContactsFollow(List<MyUser> users) {
        Long lastUpdate = MyDatabaseHelper.getInstance().getConfigLongValue("last_update_contacts");

        // refresh when never updated or when the update interval has elapsed
        if (lastUpdate == null || lastUpdate + AppSettings.CONTACTS_UPDATE_INTERVAL_MS < AppController.getInstance().getCurrentTimeMillis()) {
            List<String> phoneNumbers = new ArrayList<>();

            for (MyUser userContact : users) {
                if (userContact.getPhone() != null) {
                    phoneNumbers.add(userContact.getPhone());
                }
            }

            AppController.getInstance().getMyServicesController().getContacts(phoneNumbers, responseListener);
            MyDatabaseHelper.getInstance().setConfigValue("last_update_contacts", Long.valueOf(AppController.getInstance().getCurrentTimeMillis()));
        }
    }

    /**
     * Runs one second after the last setFilter call. It starts a fresh search from page 0 and
     * clears the previous server results and the bottom marker used by infinite scroll.
     */
    Runnable sendQuery = new Runnable() {
        @Override
        public void run() {
            mIgnoreResult = false;
            mPage = 0;
            preLast = 0;
            filteredGlobalUsersList.clear();
            requestUserQuery(lastFilter);
        }
    };

    /**
     * Requests one page of the server user search for filter at offset mPage * PAGE_LIMIT and
     * stores the returned id in lastRequest. The listener appends the page on the UI thread.
     */
    private void requestUserQuery(String filter) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(final Object response, NotificationType type) throws JSONException {
                try {
                    // Everything runs on the UI thread because friendsList and the views are
                    // touched. A detached fragment makes getActivity() null, and the catch absorbs
                    // that.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mProgressBottom.setVisibility(View.GONE);
                                swipeContainer.setRefreshing(false);

                                JSONObject jsonReturn = (JSONObject) response;

                                try {
                                    // The sequence header is read in either capitalisation. A
                                    // mismatch with lastRequest means a newer query was started,
                                    // so this page is dropped; a missing header object only logs,
                                    // and the page is used.
                                    String header = jsonReturn.getJSONObject("header").optString("X-Sequence-Number", "");

                                    if (header.isEmpty()) {
                                        header = jsonReturn.getJSONObject("header").optString("x-sequence-number", "");
                                    }

                                    if (!header.equalsIgnoreCase(lastRequest)) {
                                        // ignore
                                        return;
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                                JSONArray list = jsonReturn.getJSONArray("body");

                                if (list != null) {
                                    List<MyUser> tempList = new ArrayList<>();

                                    for (int i = 0; i < list.length(); i++) {
                                        try {
                                            JSONObject jsonUser = list.getJSONObject(i);
                                            if (jsonUser != null) {
                                                // Each result becomes a type 4 user whose name falls
                                                // back to the nick when missing. A row without a
                                                // nick throws JSONException and is skipped.
                                                MyUser user = new MyUser(jsonUser.getString("nick"));

                                                if (jsonUser.has("name")) {
                                                    user.setName(jsonUser.getString("name"));
                                                } else {
                                                    user.setName(user.getNick());
                                                }

                                                if (jsonUser.has("avatar_id")) {
                                                    user.setAvatarId(jsonUser.getString("avatar_id"));
                                                }

                                                user.setType(4);

                                                if (!mIgnoreResult) {
                                                    tempList.add(user);
                                                }
                                            }
                                        } catch (JSONException err) {
                                            err.printStackTrace();
                                        }
                                    }

                                    // New results are appended after the current rows, and the
                                    // headers are recomputed so that the first result gets the
                                    // other-users title.
                                    if (tempList.size() > 0) {
                                        filteredGlobalUsersList.addAll(tempList);
                                        friendsList.addAll(tempList);
                                        updateHeaders();
                                        adp.notifyDataSetChanged();
                                    }

                                    // A page shorter than PAGE_LIMIT is the last one: padding
                                    // shrinks back, the held-back non-app contacts are appended at
                                    // the end, and infinite scroll stops. For example, pages of 30
                                    // and then 12 results end the search after the second.
                                    if (list.length() < PAGE_LIMIT) {
                                        listView.setPadding(0, 0, 0, (int) (16 * getResources().getDisplayMetrics().density));

                                        synchronized (adp.getFilter()) {
                                            friendsList.addAll(filteredContactsList);
                                        }
                                        updateHeaders();
                                        adp.notifyDataSetChanged();

                                        stopScroll = true;

                                        if (mPage == 0) {
                                            if (AppController.DEBUG) Log.d(TAG, "requestUserQuery: onSuccess: length == 0 && page == 0");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBottom.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        };

        // Shows both progress indicators; whichever callback runs hides them.
        mProgressBottom.setVisibility(View.VISIBLE);
        lastRequest = AppController.getInstance().getMyServicesController().getUserQuery(filter, PAGE_LIMIT, mPage * PAGE_LIMIT, responseListener);
        swipeContainer.setRefreshing(true);
    }
    // endregion
}
