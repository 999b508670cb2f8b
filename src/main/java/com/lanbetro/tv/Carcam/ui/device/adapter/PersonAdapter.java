/*
 * Feeds a list of Person entries to an AdapterView. Each row is either a person cell or an "add"
 * cell, chosen by the entry's type field. The person cell shows the name and a head image. The add
 * cell reuses the same layout with the label hidden, an add icon and no background. setPersons
 * only swaps the list, so callers must notify the adapter themselves to have the new list shown.
 */
package com.lanbetro.tv.Carcam.ui.device.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.ui.device.entity.Person;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonAdapter extends BaseAdapter {
    public Context context;

    private List<Person> persons;

    /**
     * Values of Person.type that pick the row layout in getView.
     */
    final int TYPE_PERSON = 0;
    final int TYPE_ADD = 1;


    public PersonAdapter(Context context, List<Person> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public int getItemViewType(int position) {

        // The type is read straight from the Person, so position must be inside persons. Android
        // expects the result to lie from 0 to getViewTypeCount minus one.
        return persons.get(position).type;

    }

    @Override
    public int getViewTypeCount() {
        // With 3, the type values 0, 1 and 2 are all allowed for recycling.
        return 3;
    }


    public void setPersons(List<Person> persons) {
        this.persons = persons;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        int type = this.getItemViewType(position);
        // ListView hands back a convertView only for the same view type, so the casts in the else
        // branch meet the kind of view built for that type.
        if (v == null) {
            switch (type) {
                case TYPE_PERSON:
                    holder = new ViewHolder();
                    v = View.inflate(context, R.layout.device_person_item, null);
                    holder.icon = v.findViewById(R.id.icon);
                    holder.deviceRl = v.findViewById(R.id.deviceRl);
                    holder.modelName = v.findViewById(R.id.modeltv);
                    v.setTag(holder);
                    break;
                case TYPE_ADD:
                    AddHolder addHolder = new AddHolder();

                    v = View.inflate(context, R.layout.device_person_item, null);
                    addHolder.icon = v.findViewById(R.id.icon);
                    addHolder.deviceRl = v.findViewById(R.id.deviceRl);
                    addHolder.modelName = v.findViewById(R.id.modeltv);
                    // INVISIBLE keeps the hidden label's space, so the add cell stays the size of
                    // a person cell. Both setBackground (API 16, hence TargetApi) and the older
                    // setBackgroundDrawable clear the background.
                    addHolder.modelName.setVisibility(View.INVISIBLE);
                    addHolder.icon.setImageResource(R.drawable.add_family);
                    addHolder.deviceRl.setBackground(null);
                    addHolder.deviceRl.setBackgroundDrawable(null);
                    v.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_PERSON:
                    holder = (ViewHolder) v.getTag();
                    break;
                case TYPE_ADD:
                    AddHolder tag = (AddHolder) v.getTag();
                    break;
            }
        }

        // Binding runs for new and reused rows alike, so a recycled person cell always gets this
        // position's name and image.
        Person person = persons.get(position);
        switch (type) {
            case TYPE_PERSON:

                holder.modelName.setText(person.name);
                // ImageLoader fetches person.icon asynchronously into the cached ImageView, using
                // the head-image options.
                ImageLoader.getInstance().displayImage(person.icon, holder.icon, ImageOptionUtils.getHeadImageOption());
                break;
            case TYPE_ADD:
                break;
        }
        return v;
    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        RelativeLayout deviceRl;
        ImageView icon;
        TextView modelName;
    }

    public class AddHolder {
        RelativeLayout deviceRl;
        ImageView icon;
        TextView modelName;


    }

}
