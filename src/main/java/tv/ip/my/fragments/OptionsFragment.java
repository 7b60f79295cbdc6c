/*
 * Shows a fixed list of three options, each an OptionsItem holding a label, an icon and an option
 * id, and runs the action for the tapped row. onCreateView creates a fresh optionsItems list,
 * fills it through setDefaultOptions and then attaches OptionsAdapter, which draws rows from that
 * same list. A tap maps the row position back into optionsItems, and onOptionClick switches on the
 * item's id rather than its position. The About action builds a version message and keeps the
 * dialog it shows in mAlertDialog so dismissDialogs can close it.
 */
package tv.ip.my.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import tv.ip.my.R;
import tv.ip.my.activities.MySendLog;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.OptionsItem;

public class OptionsFragment  extends Fragment {

    /**
     * Singleton fetched in onCreateView; only the About branch uses it, to read the version text
     * from the app settings.
     */
    protected AppController         mAppController;
    /**
     * Shared by the adapter and the click handler: row n in the ListView is index n here, because
     * the adapter reads this list in order.
     */
    private List<OptionsItem>       optionsItems;
    private ListView                listView;
    private OptionsAdapter          adp;
    /**
     * Last About dialog shown, or null; dismissDialogs closes it and clears the reference.
     */
    private AlertDialog             mAlertDialog;


    /**
     * Ids stored in each OptionsItem and matched in onOptionClick, so reordering rows in
     * setDefaultOptions does not change which action a row runs.
     */
    private static final int OPTION_LOG                 = 1;
    private static final int OPTION_REMOVE_DEVICE       = 2;
    private static final int OPTION_REMOVE_ALL_DEVICES  = 3;
    private static final int OPTION_REMOVE_ACCOUNT      = 4;
    private static final int OPTION_ABOUT               = 5;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        mAppController = AppController.getInstance();

        // A new list on each view creation, so a recreated view does not append the three rows a
        // second time.
        optionsItems = new ArrayList<>();

        rootView = inflater.inflate(R.layout.fragment_options, container, false);

        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onOptionClick(position);
            }
        });


        // Filled before the adapter is attached, so the first getCount already returns 3.
        setDefaultOptions();


        adp = new OptionsAdapter();
        listView.setAdapter(adp);

        return  rootView;
    }

    private void onOptionClick(int position){
        // The position is the adapter index, and getItemId also returns it unchanged.
        OptionsItem item = optionsItems.get(position);
        int optionId = item.getOptionId();
        String message;

        switch (optionId){
            case OPTION_LOG:
                startActivity(new Intent(getActivity(), MySendLog.class));
                break;

            case OPTION_REMOVE_DEVICE:
                break;

            case OPTION_ABOUT:
                // Stays 0 if the package lookup throws, so the dialog still opens and shows
                // "revision: 0".
                int versionCode = 0;

                try {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Example: with a version label "Version", app version "2.1" and versionCode 57,
                // the message reads "Version: 2.1 revision: 57".
                message = String.format("%s: %s revision: %d",
                        getResources().getString(R.string.version),
                        mAppController.getAppSettings().getAppVersion(),
                        versionCode);

                // show() returns the dialog, which is kept so it can be dismissed later from
                // dismissDialogs.
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.about)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }


    /**
     * Clearing the field after dismiss makes a second call do nothing.
     */
    private void dismissDialogs(){
        if(mAlertDialog != null){
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }




    /**
     * Rows appear in the order of these add calls: remove device first, log second, About third.
     */
    private void setDefaultOptions(){
        optionsItems.add(            new OptionsItem(
                "Desregistrar este dispositivo",
                R.drawable.ic_phonelink_erase_black_24dp,
                OPTION_REMOVE_DEVICE
        ));

        optionsItems.add(            new OptionsItem(
                "Mostrar Log",
                R.drawable.ic_error_black_24dp,
                OPTION_LOG
        ));


        optionsItems.add(            new OptionsItem(
                "Sobre",
                R.drawable.ic_info_black_24dp,
                OPTION_ABOUT
        ));

    }


    //
// LIST ADAPTER
//
    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return optionsItems.size();
        }

        @Override
        public OptionsItem getItem(int i) {
            return optionsItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            OptionsItem item = getItem(i);
            // A new row is inflated on each call; the recycled view passed in is not used.
            view = getActivity().getLayoutInflater().inflate(R.layout.generic_list_row, null);

            TextView txtName = (TextView) view.findViewById(R.id.listText);
            txtName.setText(item.getName());


            ImageView listImage = (ImageView) view.findViewById(R.id.listIcon);
            // item.getIcon() is a drawable resource id, decoded to a bitmap and then wrapped in a
            // RoundedBitmapDrawable.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), item.getIcon());
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);

            // Converts 24 dp to pixels: at density 2.0 this gives 48 px, at 1.5 it gives 36 px;
            // the int cast truncates any fraction.
            final float scale = getResources().getDisplayMetrics().density;
            int widthAndHeightInDp = 24;
            int widthAndHeightInPixels = (int) (scale * widthAndHeightInDp);
            roundedBitmapDrawable.setBounds(0, 0, widthAndHeightInPixels, widthAndHeightInPixels);
            // Alpha 130 of 255 draws the icon at about 51% opacity.
            roundedBitmapDrawable.setAlpha(130);
            listImage.setImageDrawable(roundedBitmapDrawable);

            return view;
        }
    }

}
