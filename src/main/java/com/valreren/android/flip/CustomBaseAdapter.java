/*
 * Binds a list of City entries to rows of the info_list_item layout, each showing the city name,
 * zip code, a move handle and a delete button. getView fills a row from mItems, and the delete
 * button asks for confirmation in a dialog before handing the city id to the hosting
 * ForecastLocationListActivity. onRemove drops an entry by position, and updateData swaps in a new
 * list.
 */
package com.valreren.android.flip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrevex.kdfw.R;
import com.valreren.android.modules.weather.model.City;
import com.valreren.android.modules.weather.ui.ForecastLocationListActivity;

import java.util.List;

public final class CustomBaseAdapter extends ArrayAdapter<City> implements DragNDropAdapter {

    static class ViewHolder {
        TableLayout iv;
    }

    private Context mContext;
    /**
     * Only index 0 is read, as the id of the row's TableLayout, so the array needs at least one
     * element or getView throws.
     */
    private int[] mIds;

    /**
     * getCount, getItem and getView read this list, not the one the superclass was built with, so
     * after updateData they follow the new list.
     */
    List<City> mItems;


    public CustomBaseAdapter(Context context, int textViewResourceId, int[] ids, List<City> items) {
        super(context, textViewResourceId, items);
        mItems = items;
        mIds = ids;
        mContext = context;
    }

    public int getCount() {
        return mItems.size();
    }

    public City getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The id is the position, so ids shift after a removal: removing row 0 makes the old row 2
     * report id 1.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final City c = mItems.get(position);

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.info_list_item, null);
        }

        // A fresh holder is tagged on every call, even for a recycled row; this class never reads
        // the tag back.
        ViewHolder holder = new ViewHolder();
        holder.iv = (TableLayout) v.findViewById(mIds[0]);
        v.setTag(holder);

        TextView cityName = (TextView) v.findViewById(R.id.infoListItemCity);
        // The row position is appended so each row's descriptions differ, e.g. the name string
        // followed by 3 for row 3.
        cityName.setContentDescription(mContext.getString(R.string.wxc_add_city_name_x) + position);
        cityName.setText(c.cityState);

        TextView zipName = (TextView) v.findViewById(R.id.infoListItemZip);
        zipName.setContentDescription(mContext.getString(R.string.wxc_add_city_zipcode_x) + position);
        zipName.setText(c.zip);

        ImageView moveImage = (ImageView) v.findViewById(R.id.move);
        moveImage.setContentDescription(mContext.getString(R.string.wxc_add_city_handle_x) + position);

        ImageButton deleteIb = (ImageButton) v.findViewById(R.id.delete);
        deleteIb.setContentDescription(mContext.getString(R.string.wxc_add_city_delete_x) + position);
        // The listener captures this call's City, so a recycled row gets a new listener bound to
        // its current city.
        deleteIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(mContext.getString(R.string.delete_question) + " " + c.cityState + "?")
                            .setCancelable(false)
                            .setPositiveButton(mContext.getString(R.string.yes_message), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // With any other kind of context, Yes closes the dialog and
                                    // removes nothing.
                                    if (mContext instanceof ForecastLocationListActivity) {
                                        ForecastLocationListActivity a = (ForecastLocationListActivity) mContext;
                                        a.removeCity(c.id);
                                    }
                                }
                            })
                            .setNegativeButton(mContext.getString(R.string.no_message), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }


            }
        });

        return v;
    }


    public void onRemove(int which) {
        // Out-of-range positions are ignored, and no change notification is sent from here.
        if (which >= 0 && which < mItems.size()) {
            mItems.remove(which);
        }
    }


    public void onDrop(int from, int to) {

    }

    public void updateData(List<City> c) {
        // A null list keeps the current one.
        if (c != null) {
            mItems = c;
        }
    }
}
