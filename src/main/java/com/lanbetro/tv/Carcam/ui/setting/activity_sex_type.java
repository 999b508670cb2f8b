/*
 * Lets the user pick a sex type from a two-row list and hands the choice back to the calling
 * activity. initData reads the current "sexType" string from the launching intent. It then builds
 * a female entry with typeId "2" and a male entry with typeId "1", in that order, and flags
 * whichever id matches the incoming value. TypeAdapter draws each TypenEntity of the shared
 * typeStrings list as a label plus a checkbox icon chosen by its isSel flag. A tap returns the
 * row's typeId and name as a RESULT_OK result and finishes the activity.
 */
package com.lanbetro.tv.Carcam.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;

import java.util.ArrayList;
import java.util.List;

public class activity_sex_type extends BaseActivity {

    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.listview)
    ListView listView;

    /**
     * Shared with TypeAdapter by reference, so position 0 is the female row and position 1 the
     * male row, matching the position passed to onItemClick.
     */
    public List<TypenEntity> typeStrings = new ArrayList<TypenEntity>();
    public TypeAdapter adapter;
    public PreferencesUtil preferencesUtil;
    /**
     * Stays null when the intent has no extras or no "sexType" key; equals on a literal against
     * null is false, so then no row starts selected.
     */
    public String sexType = null;

    @Override
    public void setRootView() {
        setContentView(R.layout.sex_type_activity);
    }

    @Override
    public void initData() {
        super.initData();

        preferencesUtil = new PreferencesUtil(this);
        if (getIntent().getExtras() != null) {
            sexType = getIntent().getExtras().getString("sexType");
        }
        Log.d("zwh", "sexType=" + sexType);


        titleTv.setText("性别");
        TypenEntity femaleEntity = new TypenEntity();
        femaleEntity.name = "女";
        femaleEntity.typeId = "2";
        // The comparison runs on the literal id, so a null sexType is harmless; for example,
        // sexType "2" selects this row and not the male one.
        if (femaleEntity.typeId.equals(sexType)) {
            femaleEntity.isSel = true;
        }
        typeStrings.add(femaleEntity);


        TypenEntity maleEntity = new TypenEntity();
        maleEntity.name = "男";
        maleEntity.typeId = "1";
        if (maleEntity.typeId.equals(sexType)) {
            maleEntity.isSel = true;
        }
        typeStrings.add(maleEntity);


        adapter = new TypeAdapter(this, typeStrings);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeStrings.get(position).isSel = true;
                adapter.notifyDataSetChanged();
                Intent it = new Intent();
                // For position 1 the result extras are sexType "1" and sexTypeString set to the
                // male label; the caller reads both from the intent it receives in
                // onActivityResult.
                it.putExtra("sexType", typeStrings.get(position).typeId);
                it.putExtra("sexTypeString", typeStrings.get(position).name);
                activity_sex_type.this.setResult(RESULT_OK, it);
                activity_sex_type.this.finish();
            }
        });


    }


    /**
     * Finishes without calling setResult, so the caller gets RESULT_CANCELED and no extras.
     */
    public void back(View view) {
        finish();
    }

    public class TypeAdapter extends BaseAdapter {

        private final String TAG = "TypeAdapter";
        public List<TypenEntity> filterEntities;
        private Context context;

        /**
         * Replaces the list reference without calling notifyDataSetChanged, so a caller must
         * notify before the ListView redraws.
         */
        public void setSquareEntities(List<TypenEntity> traffics) {
            this.filterEntities = traffics;
        }

        public TypeAdapter(Context context, List<TypenEntity> filterEntities) {
            this.filterEntities = filterEntities;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of a NullPointerException.
            return filterEntities == null ? 0 : filterEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Child views are inflated and looked up only for a fresh row; a recycled convertView
            // reuses the ViewHolder stored in its tag, which avoids repeated findViewById calls.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.traffic_type, null);
                viewHolder.name = view.findViewById(R.id.text);
                viewHolder.icon = view.findViewById(R.id.icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            TypenEntity datasEntity = filterEntities.get(position);

            viewHolder.name.setText(datasEntity.name);

            // The icon image is set on every bind because a recycled row may still show the
            // previous row's image.
            if (datasEntity.isSel == true) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(R.drawable.illegal_singlebox_selected);
            } else {
                viewHolder.icon.setImageResource(R.drawable.illegal_singlebox_unselected);
            }


            return view;
        }

        public class ViewHolder {

            TextView name;
            ImageView icon;
        }

    }

    public class TypenEntity {

        public String name;
        public String typeId;
        /**
         * Defaults to false; only a matching incoming id or a tap sets it to true.
         */
        public boolean isSel = false;
    }


}
