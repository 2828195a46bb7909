/*
 * Binds each train in a search result list to an expandable row. The header shows the train's
 * name, number and running days, and a collapsible section shows fares per class, speed, distance,
 * time and pantry. The map at a position in the train list and the fare list at the same position
 * in the fare data describe one train. Because list rows are recycled, every bind first resets
 * visibility and then turns on only what that row's data asks for. Buttons in the row open the
 * live status or route screens, or write the row's details to a shared preference file and show a
 * seat query dialog.
 */
package com.fensabex.railways.pnr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltevik.livetrainstatus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class FindTrainResultListData extends BaseAdapter {
    LayoutInflater layoutInflater;
    Context context;
    FragmentManager fragmentManager;
    SharedPreferences prefs;
    /**
     * One map per train, keyed by fixed strings; getView calls equals on the values of several
     * keys, so those keys must be present with non-null values.
     */
    List<HashMap<String,String>>trainList;
    /**
     * Fare strings per train, indexed in step with trainList; it needs at least as many entries as
     * trainList, because getCount uses only trainList's size.
     */
    ArrayList<ArrayList<String>>fareData;
    /**
     * Keeps the given list references without copying them, so later changes to those lists appear
     * on the next bind.
     */
    public FindTrainResultListData(Context context,List<HashMap<String,String>>trainList,ArrayList<ArrayList<String>>fareData,FragmentManager fragmentManager) {
        try {
            this.trainList=trainList;
            this.context=context;
            this.fareData = fareData;
            this.fragmentManager=fragmentManager;
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This preference file name is the same one Lang_Theme opens, so both read and write
            // one store.
            prefs = this.context.getSharedPreferences("com.weltevik.livetrainstatus", Context.MODE_PRIVATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public int getCount() {
        return trainList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder caches only the header, expandable section, arrow and pantry icon; every
        // other view is looked up again further down on each bind.
        ViewHolder holder = null;
        if (convertView == null) {
            try {
                convertView = layoutInflater.inflate(R.layout.flight_recycler_view, null);
                holder = new ViewHolder();

                holder.pantryIcon = (ImageView)convertView.findViewById(R.id.pantry);
                holder.header_ll = (LinearLayout) convertView.findViewById(R.id.header_ll);
                holder.expandable_ll = (LinearLayout) convertView.findViewById(R.id.expandable_ll);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                // The tag lets a recycled view hand back its holder in the else branch.
                convertView.setTag(holder);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else
                holder = (ViewHolder) convertView.getTag();


        // Every bind starts collapsed with the down arrow, so a recycled row that was expanded for
        // another train does not stay open.
        holder.expandable_ll.setVisibility(View.GONE);
        holder.arrow.setImageResource(R.drawable.down);

        // A final copy lets the anonymous listener capture the holder; the listener is replaced on
        // each bind.
        final ViewHolder main = holder;
        holder.header_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the two states, and the arrow image always follows the section's
                // visibility.
                if (main.expandable_ll.getVisibility() == View.GONE) {
                    main.expandable_ll.setVisibility(View.VISIBLE);
                    main.arrow.setImageResource(R.drawable.up);
                }else  if (main.expandable_ll.getVisibility() == View.VISIBLE) {
                    main.expandable_ll.setVisibility(View.GONE);
                    main.arrow.setImageResource(R.drawable.down);
                }
            }
        });
        final LinearLayout dts_ll = (LinearLayout)convertView.findViewById(R.id.dts_ll);
        final LinearLayout fare_ll = (LinearLayout)convertView.findViewById(R.id.fare_ll);
        final TextView train_name = (TextView)convertView.findViewById(R.id.trainname);
        final TextView mon = (TextView)convertView.findViewById(R.id.mon);
        final TextView tue = (TextView)convertView.findViewById(R.id.tue);
        final TextView wed = (TextView)convertView.findViewById(R.id.wed);
        final TextView thu = (TextView)convertView.findViewById(R.id.thu);
        final TextView fri = (TextView)convertView.findViewById(R.id.fri);
        final TextView sat = (TextView)convertView.findViewById(R.id.sat);
        final TextView sun = (TextView)convertView.findViewById(R.id.sun);
        final TextView dep = (TextView)convertView.findViewById(R.id.dep);
        final TextView arr = (TextView)convertView.findViewById(R.id.arr);
        final TextView arr_code = (TextView)convertView.findViewById(R.id.arr_code);
        final TextView dep_code = (TextView)convertView.findViewById(R.id.dep_code);
        final TextView live_status = (TextView)convertView.findViewById(R.id.Live_Status);
        final TextView route = (TextView)convertView.findViewById(R.id.route);
        final TextView seat_avability = (TextView)convertView.findViewById(R.id.seat_availablity);
        final TextView currentAvability = (TextView)convertView.findViewById(R.id.current_availablity);
        final TextView fare_1A = (TextView)convertView.findViewById(R.id.fare_1A);
        final TextView fare_2A = (TextView)convertView.findViewById(R.id.fare_2A);
        final TextView fare_3A = (TextView)convertView.findViewById(R.id.fare_3a);
        final TextView fare_3E = (TextView)convertView.findViewById(R.id.fare_3e);
        final TextView fare_cc = (TextView)convertView.findViewById(R.id.fare_cc);
        final TextView fare_fc = (TextView)convertView.findViewById(R.id.fare_fc);
        final TextView fare_sl = (TextView)convertView.findViewById(R.id.fare_sl);
        final TextView fare_2s = (TextView)convertView.findViewById(R.id.fare_2s);
        final TextView speed = (TextView)convertView.findViewById(R.id.speed);
        final TextView distance = (TextView)convertView.findViewById(R.id.distance);
        final TextView time = (TextView)convertView.findViewById(R.id.time);
        final LinearLayout fare_1A_ll = (LinearLayout)convertView.findViewById(R.id.fare_1A_ll);
        final LinearLayout fare_2A_ll = (LinearLayout)convertView.findViewById(R.id.fare_2A_ll);
        final LinearLayout fare_3A_ll = (LinearLayout)convertView.findViewById(R.id.fare_3A_ll);
        final LinearLayout fare_3e_ll = (LinearLayout)convertView.findViewById(R.id.fare_3e_ll);
        final LinearLayout fare_cc_ll = (LinearLayout)convertView.findViewById(R.id.fare_cc_ll);
        final LinearLayout fare_fc_ll = (LinearLayout)convertView.findViewById(R.id.fare_fc_ll);
        final LinearLayout fare_sl_ll = (LinearLayout)convertView.findViewById(R.id.fare_sl_ll);
        final LinearLayout fare_2s_ll = (LinearLayout)convertView.findViewById(R.id.fare_2s_ll);

        // All fare class rows are hidden first, and the colour checks further down show only those
        // marked green; without this reset, a recycled row would keep classes from its previous
        // train.
        fare_1A_ll.setVisibility(View.GONE);
        fare_2A_ll.setVisibility(View.GONE);
        fare_3A_ll.setVisibility(View.GONE);
        fare_3e_ll.setVisibility(View.GONE);
        fare_cc_ll.setVisibility(View.GONE);
        fare_fc_ll.setVisibility(View.GONE);
        fare_sl_ll.setVisibility(View.GONE);
        fare_2s_ll.setVisibility(View.GONE);
        live_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,LiveStatusResult.class);
                // Passes the train number to the live status screen under the extra key src.
                intent.putExtra("src",trainList.get(position).get("traincode"));
                context.startActivity(intent);
            }
        });
        route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context,RouteResult.class);
                // The route screen gets no extras. The name and number, joined by a hyphen, go
                // into the traincode preference, which the seat and current handlers overwrite
                // with the bare number.
                prefs.edit().putString("traincode",trainList.get(position).get("stationname")+"-"+trainList.get(position).get("traincode")).commit();
                context.startActivity(intent);
            }
        });
        seat_avability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception is printed, and the click then does nothing more.
                try {
                    // Each put is committed separately and synchronously, so all eight values are
                    // stored before the dialog is created; the dialog itself is given only the
                    // context.
                    prefs.edit().putString("srccode",trainList.get(position).get("srccode")).commit();
                    prefs.edit().putString("dstcode",trainList.get(position).get("dstcode")).commit();
                    prefs.edit().putString("traincode",trainList.get(position).get("traincode")).commit();
                    // trainname takes the stationname value, the same value the header text shows.
                    prefs.edit().putString("trainname",trainList.get(position).get("stationname")).commit();
                    prefs.edit().putString("day",trainList.get(position).get("date")).commit();
                    prefs.edit().putString("month",trainList.get(position).get("month")).commit();
                    prefs.edit().putString("withclass","no").commit();
                    prefs.edit().putString("tag","seat").commit();
                    DialogFragmentSeatQueryWithClass dialogFragmentSeatQueryWithClass = DialogFragmentSeatQueryWithClass.newInstance(context);
                    dialogFragmentSeatQueryWithClass.show(fragmentManager,"Sample Fragment");

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        currentAvability.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    prefs.edit().putString("srccode",trainList.get(position).get("srccode")).commit();
                    prefs.edit().putString("dstcode",trainList.get(position).get("dstcode")).commit();
                    prefs.edit().putString("traincode",trainList.get(position).get("traincode")).commit();
                    prefs.edit().putString("trainname",trainList.get(position).get("stationname")).commit();
                    prefs.edit().putString("day",trainList.get(position).get("date")).commit();
                    prefs.edit().putString("month",trainList.get(position).get("month")).commit();
                    prefs.edit().putString("withclass","no").commit();
                    // Identical to the seat handler except that tag is current instead of seat.
                    prefs.edit().putString("tag","current").commit();
                    DialogFragmentSeatQueryWithClass dialogFragmentSeatQueryWithClass = DialogFragmentSeatQueryWithClass.newInstance(context);
                    dialogFragmentSeatQueryWithClass.show(fragmentManager,"Sample Fragment");

                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // The header reads as the stationname value, then " - ", then the train number.
        train_name.setText(trainList.get(position).get("stationname")
                +" - "
                +trainList.get(position).get("traincode"));
        // A day is green only when its value is exactly green; any other string gives red.
        if( trainList.get(position).get("Mon").equals("green"))
            mon.setBackgroundResource(R.drawable.ovel_green);
        else
            mon.setBackgroundResource(R.drawable.ovel_red);

        if( trainList.get(position).get("Tue").equals("green"))
            tue.setBackgroundResource(R.drawable.ovel_green);
        else
            tue.setBackgroundResource(R.drawable.ovel_red);

        if( trainList.get(position).get("Wed").equals("green"))
            wed.setBackgroundResource(R.drawable.ovel_green);
        else
            wed.setBackgroundResource(R.drawable.ovel_red);
        if( trainList.get(position).get("Thu").equals("green"))
            thu.setBackgroundResource(R.drawable.ovel_green);
        else
            thu.setBackgroundResource(R.drawable.ovel_red);
        if( trainList.get(position).get("Fri").equals("green"))
            fri.setBackgroundResource(R.drawable.ovel_green);
        else
            fri.setBackgroundResource(R.drawable.ovel_red);
        if( trainList.get(position).get("Sat").equals("green"))
            sat.setBackgroundResource(R.drawable.ovel_green);
        else
            sat.setBackgroundResource(R.drawable.ovel_red);
        if( trainList.get(position).get("Sun").equals("green"))
            sun.setBackgroundResource(R.drawable.ovel_green);
        else
            sun.setBackgroundResource(R.drawable.ovel_red);


        // Shows a fare class row only for the exact value green; any other value leaves the row
        // hidden by the reset above.
        if(trainList.get(position).get("color_1a").equals("green"))
            fare_1A_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_2a").equals("green"))
            fare_2A_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_3a").equals("green"))
            fare_3A_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_3e").equals("green"))
            fare_3e_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_cc").equals("green"))
            fare_cc_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_fc").equals("green"))
            fare_fc_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_sl").equals("green"))
            fare_sl_ll.setVisibility(View.VISIBLE);
        if(trainList.get(position).get("color_2s").equals("green"))
            fare_2s_ll.setVisibility(View.VISIBLE);

        // A recycled view may still hide both sections from the row it last showed.
        fare_ll.setVisibility(View.VISIBLE);
        dts_ll.setVisibility(View.VISIBLE);
        // Because && binds tighter than ||, this reads size()==0, or null, or isEmpty() together
        // with empty speed, distance, time and pantry. A size of 0 alone already makes it true, so
        // in effect both sections are hidden exactly when this train's fare list is empty.
        if(fareData.get(position).size()==0||fareData.get(position)==null||fareData.get(position).isEmpty()&&trainList.get(position).get("speed").equals("")&&trainList.get(position).get("distance").equals("")&&trainList.get(position).get("time").equals("")&&trainList.get(position).get("pantry").equals(""))
        {
            fare_ll.setVisibility(View.GONE);
            dts_ll.setVisibility(View.GONE);
        }

        // Fare indices are fixed: 0 1A, 1 2A, 2 3A, 3 CC, 4 FC, 5 SL, 6 2S, 7 3E. A fare list that
        // is not empty needs at least eight entries; an empty one sets no fare.
        if (!fareData.get(position).isEmpty()) {
            String fare_2A_data = fareData.get(position).get(1);
            String fare_3A_data = fareData.get(position).get(2);
            String fare_3e_data = fareData.get(position).get(7);
            String fare_cc_data = fareData.get(position).get(3);
            String fare_fc_data = fareData.get(position).get(4);
            String fare_sl_data = fareData.get(position).get(5);
            String fare_2s_data = fareData.get(position).get(6);

            fare_1A.setText(fareData.get(position).get(0));
            fare_2A.setText(fare_2A_data);
            fare_3A.setText(fare_3A_data);
            fare_3E.setText(fare_3e_data);
            fare_cc.setText(fare_cc_data);
            fare_fc.setText(fare_fc_data);
            fare_sl.setText(fare_sl_data);
            fare_2s.setText(fare_2s_data);
        }

        // Appends the unit and then trims, so 65 gives "65 Km/hr" and an empty value gives just
        // "Km/hr".
        speed.setText(trainList.get(position).get("speed").concat(" Km/hr").trim());
        distance.setText(trainList.get(position).get("distance").concat(" Km").trim());
        // Every dot becomes a colon before the unit is added, so 12.30 gives "12:30 Hrs".
        time.setText(trainList.get(position).get("time").replace(".",":").concat(" Hrs").trim());


        // Only the exact value 1 shows the pantry icon; the icon is set on every bind so it never
        // carries over from a recycled row.
        if(trainList.get(position).get("pantry").equals("1"))
        {
            holder.pantryIcon.setImageResource(R.drawable.pantry);
        }else
            holder.pantryIcon.setImageResource(R.drawable.no_pantry);

        // Times and station codes are copied straight from the row map; the arrival key is spelled
        // arrivel.
        dep.setText(trainList.get(position).get("departure"));
        arr.setText(trainList.get(position).get("arrivel"));
        dep_code.setText(trainList.get(position).get("srccode"));
        arr_code.setText(trainList.get(position).get("dstcode"));
        return convertView;
    }

    /**
     * Holds the views found once at inflation and stored as the row's tag; pantryIcon is
     * package-private while the other fields are public.
     */
    public static class ViewHolder {
        public LinearLayout header_ll;
        public LinearLayout expandable_ll;
        public ImageView arrow;
        ImageView pantryIcon;
    }
}
