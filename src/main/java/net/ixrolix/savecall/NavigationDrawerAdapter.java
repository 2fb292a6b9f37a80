/*
 * Feeds a RecyclerView navigation drawer from a list of NavDrawerItem entries, one row per item.
 * onCreateViewHolder inflates a row and wraps it in a MyViewHolder, which finds the icon, title
 * and counter views and colours the counter from the saved theme. onBindViewHolder then fills
 * those views from the item at the requested position.
 */
package net.ixrolix.savecall;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter .MyViewHolder> {

    /**
     * Starts as an empty list, so getItemCount is zero until the constructor stores the caller's
     * list. That list is kept by reference, not copied.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    public Context context;
    /**
     * Created once from the context and reused for every row.
     */
    private LayoutInflater inflater;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, counter;
        ImageView img;
        public MyViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.itemicon);
            title = (TextView) itemView.findViewById(R.id.title);
            counter = (TextView) itemView.findViewById(R.id.counter);
            
            //테마 적용 관련(Start-----------------------------------------------------------------------------------)
    		String strGetTheme = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getString("theme", "default");
    		
    		// The theme is read only when a holder is created, so rows already built keep their
    		// colour after a theme change. An unknown theme leaves the layout's own text colour.
    		if("default".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#3f51b5")); //Default Main 색상
    		} else if ("deeppurple".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#8B48F0"));
    		} else if ("indigo".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#3f51b5")); //Default Main 색상
    		} else if ("teal".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#009688"));
    		} else if ("deeporange".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#FFA300"));
    		} else if ("brown".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#795548"));
    		} else if ("blackgrey".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#607d8b"));
    		} else if ("bluegrey".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#465879"));
    		} else if ("black".equals(strGetTheme)) {
    			counter.setTextColor(Color.parseColor("#333333"));
    		}
    		//테마 적용 관련(End-------------------------------------------------------------------------------------)
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false gives the row the RecyclerView's layout params without
        // attaching it, since RecyclerView attaches rows itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // RecyclerView only asks for positions from 0 to getItemCount() minus one, so this lookup
        // stays inside the list.
        NavDrawerItem current = data.get(position);
        // The icon is applied as a background resource, not as the image source.
        holder.img.setBackgroundResource(current.getImage());
        holder.title.setText(current.getTitle());
        holder.counter.setText(current.getCounter());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
