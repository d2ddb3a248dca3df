/*
 * Shows a dialog where the user drag-reorders the shared AppConstants.converterOrder array and can
 * check for an app update. A ReorderListView backed by ConverterListAdapter lists the entries. Its
 * drop callback rotates the array in place, keeps any 0 entry at the tail, saves the array to
 * default shared preferences as a comma-separated string and refreshes the list. A button under
 * the list runs UpdateCheckTask; once an update is reported, the same button opens a link and
 * closes the dialog.
 */
package com.melrerex.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

class ConverterOrderDialog extends AlertDialog {
    ConverterOrderDialog(final Context c) {
        super(c);
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        final View v = getLayoutInflater().inflate(R.layout.converter_order_dialog, null);
        final LinearLayout root = v.findViewById(R.id.converter_order_root);

        final TextView textView = new TextView(c);
        final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One LayoutParams object, full width with 10-pixel margins, is reused for the hint text,
        // the list and the button.
        llp.setMargins(10, 10, 10, 10);
        textView.setLayoutParams(llp);
        textView.setText(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_converter_order_hint)));

        final ReorderListView listView = new ReorderListView(c, null);
        ReorderListView.DropListener mDropListener = new ReorderListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves the entry at from to slot to by shifting every entry in between one step
                // back toward from; e.g. [3,1,2,0] with from 0 and to 2 becomes [1,2,3,0].
                int direction = from < to ? 1 : -1;
                int temp = AppConstants.converterOrder[from];

                for (int i = from; i != to; i += direction) {
                    AppConstants.converterOrder[i] = AppConstants.converterOrder[i + direction];
                }

                AppConstants.converterOrder[to] = temp;
                // a 0 entry must stay last: shift the entries after it forward
                if (AppConstants.converterOrder[AppConstants.converterOrder.length - 1] != 0) {
                    // Each 0 found has every later entry moved one slot left and the last slot set
                    // to 0; e.g. [1,0,2,3] becomes [1,2,3,0].
                    for (int x = 0; x < AppConstants.converterOrder.length; x++) {
                        if (AppConstants.converterOrder[x] == 0) {
                            for (int j = x; j < AppConstants.converterOrder.length; j++) {
                                if (j < AppConstants.converterOrder.length - 1) {
                                    AppConstants.converterOrder[j] = AppConstants.converterOrder[j + 1];
                                } else {
                                    AppConstants.converterOrder[j] = 0;
                                }
                            }
                        }
                    }
                    // The toast appears only when the drop left the last slot non-zero and the
                    // order was corrected.
                    Toast.makeText(c, CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_converter_order_toast)), Toast.LENGTH_SHORT).show();
                }
                // Arrays.toString gives "[1, 2, 3, 0]", and removing the first and last characters
                // stores "1, 2, 3, 0".
                String orderString = Arrays.toString(AppConstants.converterOrder);
                orderString = orderString.substring(1, orderString.length() - 1);
                // apply() writes in the background, so the new order is already in the shared
                // array before it reaches storage.
                PreferenceManager.getDefaultSharedPreferences(c).edit().putString(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.WBQitLncyBXV)), orderString).apply();
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        };
        listView.setDropListener(mDropListener);
        // The context is cast to Activity, so the dialog must be opened from an Activity or this
        // line throws ClassCastException.
        listView.setAdapter(new ConverterListAdapter(c, (Activity) c));

        listView.setLayoutParams(llp);

        final Button button = new Button(c);
        button.setLayoutParams(llp);
        button.setText(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_check_update_button)));

        // setAllCaps exists only from API 14, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            button.setAllCaps(false);
        }

        root.addView(textView);
        root.addView(listView);
        root.addView(button);
        builder.setView(v);
        // A null listener means the OK button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        // The dialog shown is the one the builder creates; alertDialog is kept so the update-link
        // handler can dismiss it.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callbacks disable the button and show a progress text while the check runs,
                // then re-enable it with the outcome.
                final UpdateCheckTask.UpdaterClassListener updaterClassListener = new UpdateCheckTask.UpdaterClassListener() {

                    @Override
                    public void checkStarted() {
                        button.setText(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_checking_update)));
                        button.setEnabled(false);
                    }

                    @Override
                    public void checkFinished(boolean updateExists) {
                        button.setEnabled(true);
                        if (updateExists) {
                            button.setText(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_update_available)));
                            // Swapping the click listener means a later tap opens the update link
                            // instead of starting another check.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_update_link))));
                                    c.startActivity(i);
                                    alertDialog.dismiss();
                                }
                            });
                        } else {
                            button.setText(CryptoHelper.getInstance().decryptedstr(c.getString(R.string.enc_no_update)));
                        }
                    }
                };
                UpdateCheckTask updaterClass = new UpdateCheckTask(c, updaterClassListener);
                updaterClass.execute();
            }
        });
    }
}
