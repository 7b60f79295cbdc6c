/*
 * Shows one wallet season: its balance, a redeem button, and a list of its orders and account
 * movements. The season is found by the "id" extra, then read again from WalletController on every
 * resume and after every non-error reload. The season field is replaced rather than changed, and
 * the adapter always reads from the current one. Swipe-to-refresh asks the controller to reload,
 * and the result comes back through onWalletLoad. Redeeming opens OrderFormActivity when the
 * season allows it; otherwise a dialog explains why.
 */
package tv.ip.my.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.util.Locale;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.AppController;

import tv.ip.box.R;

public class SeasonDetailActivity extends BaseActivity implements WalletController.Listener {
    /**
     * Replaced by refreshData with the controller's latest copy. MovementAdapter reads operations
     * through this field, so it is non-null after onCreate passes its check.
     */
    public WalletController.Season season = null;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;
    public MovementAdapter movementAdapter;
    public TextView balanceText;
    public Button redeemButton;
    public AlertDialog canNotRedeemDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String salesId = extras.getString("id", "");
            if (!salesId.isEmpty()) {
                season = WalletController.getInstance().getSeason(salesId);
            }
        }
        // An unknown season closes the screen before any layout is set.
        if (this.season == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_season_detail);
        TextView title = (TextView)findViewById(R.id.txt_title);
        title.setText(season.getName());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload result is delivered to onWalletLoad, which is also what stops the
                // spinner.
                WalletController.getInstance().reloadData(SeasonDetailActivity.this);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.accentColor);
        swipeRefreshLayout.setEnabled(true);

        ImageButton back = (ImageButton)findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgBalance = (ImageView)findViewById(R.id.img_balance);
        // The balance icon is picked from the season's source currency.
        imgBalance.setImageResource(WalletController.getCurrencyIconRes(season.getFromCurrency()));

        balanceText = (TextView)findViewById(R.id.txt_balance);

        redeemButton = (Button)findViewById(R.id.btn_redeem);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays clickable even when refreshData greys it out. A season that
                // cannot be redeemed leads to the explanation dialog instead.
                if(season.enableRedeem()) {
                    Intent intent = new Intent(SeasonDetailActivity.this, OrderFormActivity.class);
                    intent.putExtra("id", season.getId());
                    startActivity(intent);
                }
                else {
                    canNotRedeem();
                }
            }
        });

        ImageButton search = (ImageButton)findViewById(R.id.btn_open_search);
        search.setVisibility(View.GONE);

        listView = (ListView)findViewById(R.id.listView);

        movementAdapter = new MovementAdapter();
        listView.setAdapter(movementAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code that returns RESULT_OK opens the order form for this season.
        if(resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, OrderFormActivity.class);
            intent.putExtra("id", season.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made while another screen, such as the order
        // form, was in front.
        refreshData();
    }

    /**
     * Adapter over the current season's operations. It reads them at each call, so
     * notifyDataSetChanged after refreshData shows the new list.
     */
    private class MovementAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return season.getOperrations().size();
        }

        @Override
        public WalletController.BaseOperation getItem(int position) {
            return season.getOperrations().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WalletController.BaseOperation movement = getItem(position);

            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) SeasonDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.movement_list_row, null);
            }

            View headerView = view.findViewById(R.id.header);
            TextView headerText = (TextView)view.findViewById(R.id.header_title);
            TextView listText = (TextView)view.findViewById(R.id.listText);
            TextView listSubtext = (TextView)view.findViewById(R.id.listSubText);
            TextView balance = (TextView)view.findViewById(R.id.txt_balance);

            // Rows are recycled, so header visibility and both text colors are reset to the grey
            // defaults before each row is filled in.
            headerView.setVisibility(View.GONE);
            listText.setTextColor(0xFF707070);
            balance.setTextColor(0xFF707070);

            String value = "";

            if(movement instanceof WalletController.Order) {
                headerView.setVisibility(View.VISIBLE);
                headerText.setText(R.string.order);

                int statusLabel = 0;
                WalletController.Order order = (WalletController.Order)movement;
                // Status ordinals 0, 1, 3, 4 and 6 are still processing, 2, 5 and 8 refused, 7 successful
                switch(order.getStatus().ordinal())
                {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                        statusLabel = R.string.processing;
                        break;
                    case 2:
                    case 5:
                    case 8:
                        statusLabel = R.string.refused;
                        break;
                    case 7:
                        statusLabel = R.string.success;
                        break;
                }
                listText.setText(statusLabel);

                // Colors follow the same grouping as the labels: yellow while processing, red when
                // refused, green on success.
                int textColor = 0;
                switch(order.getStatus().ordinal())
                {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 6:
                        textColor = 0xFFCCB10C;
                        break;
                    case 2:
                    case 5:
                    case 8:
                        textColor = 0xFFDA2D2D;
                        break;
                    case 7:
                        textColor = 0xFF289350;
                        break;
                }
                listText.setTextColor(textColor);

                value = movement.getValueStr(false, true);
            }
            else
            {
                // The account-statement header goes on the row whose position equals the order
                // count. That row is the first movement when all orders come before the movements;
                // with 3 orders, for example, it is row 3.
                if(position == season.getOrderCount())
                {
                    headerView.setVisibility(View.VISIBLE);
                    headerText.setText(R.string.account_statement);
                }

                WalletController.Movement mov = (WalletController.Movement)movement;
                // A zero value gets the redeemed label, while its amount keeps the grey color set
                // below.
                listText.setText(mov.getValue() > 0 ? R.string.points_credited : R.string.points_redeemed);

                if(movement.getValue() > 0) {
                    balance.setTextColor(0xFF289350);
                }
                else {
                    if (movement.getValue() < 0) {
                        balance.setTextColor(0xFFD81919);
                    } else {
                        balance.setTextColor(0xFF707070);
                    }
                }
                value = movement.getValueStr(true, true);
            }

            balance.setText(value);
            // The subtitle is the date the operation was last updated, in the locale's short
            // format.
            listSubtext.setText(DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(movement.getUpdatedAtTs()));
            listSubtext.setVisibility(View.VISIBLE);

            return view;
        }
    }

    @Override
    public void onWalletLoad(final WalletController.LoadState requestResult) {
        // A network error only stops the spinner and shows a toast. Every other result, failures
        // included, reads the season again, and that also stops the spinner.
        if (requestResult == WalletController.LoadState.NETWORK_ERROR) {
            swipeRefreshLayout.setRefreshing(false);
            try {
                Toast.makeText(this, R.string.networkError, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
        else
        {
            refreshData();
        }
    }

    public final void refreshData() {
        // If the controller no longer has this season, the spinner is stopped and the screen
        // closes.
        WalletController.Season updated = WalletController.getInstance().getSeason(season.getId());
        if (updated == null) {
            swipeRefreshLayout.setRefreshing(false);
            finish();
            return;
        }
        season = updated;
        balanceText.setText(season.getValueStr(true));
        // The tint shows whether redeeming is allowed: accent color when enableRedeem is true,
        // grey otherwise.
        ViewCompat.setBackgroundTintList(redeemButton, ColorStateList.valueOf(AppController.getColor(this, season.enableRedeem() ? R.color.accentColor : R.color.grey)));
        // The redeem button is shown only when the target currency is "R$C", compared without
        // regard to case.
        if(season.getToCurrency().equalsIgnoreCase("R$C"))
        {
            redeemButton.setVisibility(View.VISIBLE);
        }
        else
        {
            redeemButton.setVisibility(View.GONE);
        }
        movementAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    protected void canNotRedeem() {
        String msg = getString(R.string.can_not_redeem_message);
        // When the balance is below the season's minimum, the generic text is replaced by the
        // insufficient-funds text followed by the required balance from getMinFromValueStr. For
        // example, a balance of 50 with a minimum of 100 shows the formatted 100.
        if(season.getBalance() < season.getMinFromValue()) {
            msg = getString(R.string.insufficient_founds) + getString(R.string.required_balance) + season.getMinFromValueStr(true);
        }
        // Any exception while building or showing the dialog is swallowed, so the tap then has no
        // visible effect.
        try {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this, R.style.DialogTransparent);
            LayoutInflater inflater = this.getLayoutInflater();
            View view = inflater.inflate(R.layout.fragment_wallet_can_not_redeem_dialog, null);
            Button close = (Button) view.findViewById(R.id.btn_close);
            TextView message = (TextView) view.findViewById(R.id.txt_message);
            builder.setView(view);
            message.setText(msg);
            canNotRedeemDialog = builder.create();
            canNotRedeemDialog.show();
            // The close listener is attached after the dialog has been created and shown.
            close.setOnClickListener(new RedeemDialogCloseListener(this));
        } catch (Exception e) {
        }
    }

}
