/*
 * A list adapter that builds one row for each value in AppConstants.converterOrder, with a title,
 * a status line and a button. Pressing a row's button starts a Mp3LinkFetchTask for that row's
 * value. The TaskCallback disables the button and marks the status when the task starts, then
 * rewrites the status and may re-enable the button when it ends. A new view is inflated on each
 * getView call, so no state carries over from convertView.
 */
package com.melrerex.music;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

class ConverterListAdapter extends BaseAdapter {

    /**
     * Used for string and dimension resources and as the context of every view built in code.
     */
    private final Context mContext;

    /**
     * Used only for its layout inflater.
     */
    private final Activity mActivity;

    ConverterListAdapter(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return AppConstants.converterOrder.length;
    }

    @Override
    public Object getItem(int position) {
        // The item text is the decoded string resource, a space, then the row's value, so a value
        // of 3 gives that prefix followed by " 3".
        return CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.JNYsJqhfHVUupJ)) + " " + AppConstants.converterOrder[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's value itself, so equal values in converterOrder give equal ids.
        return AppConstants.converterOrder[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.ggyviuogb, parent, false);
        LinearLayout itemRoot=(LinearLayout)view.findViewById(R.id.ceIbWnRkUauTHVl);
        itemRoot.setOrientation(LinearLayout.HORIZONTAL);
        // The cast holds when itemRoot is the inflated root and parent is an AbsListView, whose
        // generated layout params are of this type.
        AbsListView.LayoutParams paramsRoot=(AbsListView.LayoutParams) itemRoot.getLayoutParams();
        paramsRoot.height=(int) mContext.getResources().getDimension(R.dimen.normal_height);
        LinearLayout itemTexts=new LinearLayout(mContext);
        itemTexts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout itemButton=new LinearLayout(mContext);
        // A radial red-to-transparent glow centred 91% across and halfway down the button area,
        // with a radius of 40 pixels.
        GradientDrawable gradientDrawable=new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,new int[]{Color.RED,Color.TRANSPARENT});
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientCenter(0.91f,0.5f);
        gradientDrawable.setGradientRadius(40);
        // setBackground exists only from API 16, so older devices use the older setter.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN)
            itemButton.setBackgroundDrawable(gradientDrawable);
        else
            itemButton.setBackground(gradientDrawable);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weights of 1 and 2
        // apply inside the horizontal itemRoot.
        TableLayout.LayoutParams paramsTexts=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT,1);
        paramsTexts.gravity= Gravity.CENTER_VERTICAL;
        TableLayout.LayoutParams paramsButton=new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT,2);
        itemTexts.setLayoutParams(paramsTexts);
        itemButton.setLayoutParams(paramsButton);
        TextView textViewTitle=new TextView(mContext);
        textViewTitle.setText((String)getItem(position));
        TextView textViewStatus=new TextView(mContext);
        textViewStatus.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.dVJsXzmSULkYUrM)));
        Button button=new Button(mContext);
        button.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.NBckbjjTDFy)));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback captures this row's button and status view, so each click updates
                // only its own row.
                TaskCallback listener=new TaskCallback() {
                    @Override
                    public void preExecute() {
                        // Disabling the button keeps this row from starting a second task while
                        // one is running.
                        button.setEnabled(false);
                        textViewStatus.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.dVJsXzmSULkYUrM)) +
                                CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.FHnHCGbmKfpRwjJ)));
                    }

                    @Override
                    public void postExecute(Object object) {
                        // Only a Boolean result re-enables the button
                        if (object instanceof Boolean) {
                            boolean success = (boolean) object;
                            button.setEnabled(true);
                            if (success) {
                                textViewStatus.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.dVJsXzmSULkYUrM)) +
                                        mContext.getString(android.R.string.ok));

                                return;
                            }
                        }
                        // Reached for false and for any non-Boolean result; in the non-Boolean
                        // case the button stays disabled.
                        textViewStatus.setText(CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.dVJsXzmSULkYUrM)) +
                                CryptoHelper.getInstance().decryptedstr(mContext.getString(R.string.tWowJtIZPBQBoXT)));


                    }
                };
                // Each click creates a new task and passes it this row's converterOrder value.
                Mp3LinkFetchTask testTask=new Mp3LinkFetchTask(mContext, listener);
                testTask.execute(AppConstants.converterOrder[position]);
            }
        });

        // The order of the addView calls puts the text column on the left and the button area on
        // the right.
        itemTexts.addView(textViewTitle);
        itemTexts.addView(textViewStatus);
        itemButton.addView(button);
        itemRoot.addView(itemTexts);
        itemRoot.addView(itemButton);
        return view;
    }
}
