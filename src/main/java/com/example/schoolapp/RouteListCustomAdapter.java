/*
 * Adapter that fills each row of a route list with one RouteListRow's route number, name and
 * vehicle number, plus a Pickup and a Drop button. A tap on either button saves the row's id, name
 * and vehicle number, and "Pick" or "Drop", through SharedPreference. It then starts
 * RouteDataDisplay. Row views are recycled: a ViewHolder in the view's tag caches the text views,
 * and each button's tag carries the position it currently stands for. That position is refreshed
 * on every getView call.
 */
package com.example.schoolapp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class RouteListCustomAdapter extends ArrayAdapter<RouteListRow> {

    /**
     * Used to get the LayoutInflater and as the Context for the preference writes; the click
     * handlers start the activity from the tapped view's own context instead.
     */
    Context context;

    /**
     * resourceId only reaches ArrayAdapter; getView always inflates R.layout.routelistrow itself,
     * so the row layout is fixed here.
     */
    public RouteListCustomAdapter(Context context, int resourceId,
                             List<RouteListRow> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * Kept in the row view's tag so a recycled view skips the findViewById calls for its three
     * text views; the buttons are not cached and are found by id each time.
     */
    private class ViewHolder {
        TextView txtrid;
        TextView txtrname;
        TextView txtrvno;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // SharedPreference has no fields, so the instance that the listeners capture on first
        // inflation behaves the same as a new one made on any later call.
        final SharedPreference sharedPreference = new SharedPreference();
        final RouteListRow rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        // Listeners are attached only when a view is first inflated and stay with it through
        // recycling, which is why they read the position from the button tag rather than capture
        // it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.routelistrow, parent,false);

            holder = new ViewHolder();
            holder.txtrid = (TextView) convertView.findViewById(R.id.textrid);
            holder.txtrname = (TextView) convertView.findViewById(R.id.textrname);
            holder.txtrvno = (TextView) convertView.findViewById(R.id.textrvno);

            Button Bpickup=(Button) convertView.findViewById(R.id.textpickup);
            Button Bdrop=(Button) convertView.findViewById(R.id.textdrop);

            Bpickup.setTag(position);
            Bpickup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // The cast relies on setTag(position) being the only write to this button's
                    // tag, giving a boxed Integer.
                    Integer itemPos = (Integer) v.getTag();
                    // The row may have been recycled, so look up the item by its current position
                    RouteListRow clickedRow = getItem(itemPos);

                    //Save ids into shared pref
                    sharedPreference.saveRouteId(RouteListCustomAdapter.this.context,clickedRow.getRId());
                    sharedPreference.saveRouteName(RouteListCustomAdapter.this.context,clickedRow.getRName());
                    // This flag is the only value that differs from the Drop handler, which stores
                    // "Drop".
                    sharedPreference.savePickupDrop(RouteListCustomAdapter.this.context,"Pick");
                    sharedPreference.saveVehicleNo(RouteListCustomAdapter.this.context,clickedRow.getRVno());

                    // The four saves above use commit(), which writes synchronously, so the values
                    // are already stored when the activity starts.
                    Intent i = new Intent(context,RouteDataDisplay.class);
                    context.startActivity(i);
                }
            });

            Bdrop.setTag(position);
            Bdrop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Integer itemPos= (Integer) v.getTag();
                    // The row may have been recycled, so look up the item by its current position
                    RouteListRow clickedRow = getItem(itemPos);

                    //Save ids into shared pref
                    sharedPreference.saveRouteId(RouteListCustomAdapter.this.context,clickedRow.getRId());
                    sharedPreference.saveRouteName(RouteListCustomAdapter.this.context,clickedRow.getRName());
                    sharedPreference.savePickupDrop(RouteListCustomAdapter.this.context,"Drop");
                    sharedPreference.saveVehicleNo(RouteListCustomAdapter.this.context,clickedRow.getRVno());

                    Intent i = new Intent(context,RouteDataDisplay.class);
                    context.startActivity(i);
                }
            });



            // The view's tag holds the holder, while each button's own tag holds the position; the
            // else branch reads the holder back.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Keep the button tags in step with the position this view now shows
        convertView.findViewById(R.id.textpickup).setTag(position);
        convertView.findViewById(R.id.textdrop).setTag(position);

        // A route id of "7" shows as "Route No: 7".
        holder.txtrid.setText("Route No: "+rowItem.getRId());
        holder.txtrname.setText(rowItem.getRName());
        holder.txtrvno.setText(rowItem.getRVno());

        return convertView;
    }
}
