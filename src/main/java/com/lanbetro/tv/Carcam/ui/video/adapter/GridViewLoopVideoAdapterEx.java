/*
 * Binds a list of OnlineVideoBean items to grid cells, using one of two layouts chosen by each
 * bean's type. Type 1 shows only a cover and a time label. Type 2 adds play, report, edit and
 * delete actions. The owner must call setList before the grid draws, because getItemViewType and
 * getView read the list directly, while setType and setMultiSelectMode only store values. For type
 * 2 cells, report and edit state is read from PreferencesUtil, and the delete actions remove both
 * the file on disk and the list entry, then redraw.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.ui.traffic.AddressMapActivity;
import com.lanbetro.tv.Carcam.ui.traffic.Traffic_UpLoad_Activity;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoLocalActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class GridViewLoopVideoAdapterEx extends BaseAdapter {
    /**
     * Used to inflate cells, load covers through Picasso, read colours and start activities from
     * click handlers.
     */
    private Context ctx;

    private boolean MultiSelectMode = false;
    /**
     * The caller's own list reference is kept, not a copy, so removals done by the delete handlers
     * also change the caller's list.
     */
    private List<OnlineVideoBean> list;
    private int type;
    private PreferencesUtil preferencesUtil;

    public GridViewLoopVideoAdapterEx(Context ctx) {
        this.ctx = ctx;
        preferencesUtil = new PreferencesUtil(ctx);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        MultiSelectMode = multiSelectMode;
    }

    /**
     * No notifyDataSetChanged is made here, so the grid only shows the new list once the caller
     * triggers a redraw.
     */
    public void setList(List<OnlineVideoBean> list) {
        this.list = list;

    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so no getView call reaches the list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The bean type defaults to 1. Every value returned must be between 0 and 2 to fit
        // getViewTypeCount, and getView builds cells only for 1 and 2.
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Three slots cover type values 0, 1 and 2, so the values 1 and 2 that getView handles fit
        // inside the range.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        ViewHolderEx viewHolderEx = null;
        // This local copy of the type shadows the type field, so setType has no effect on which
        // layout is chosen.
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case 1:
                    viewHolder = new ViewHolder();
                    view = View.inflate(ctx, R.layout.item_online_loop_videoex, null);
                    viewHolder.cover = view.findViewById(R.id.cover);
                    viewHolder.tv_resolution = view.findViewById(R.id.tv_resolution);
                    viewHolder.gouzi = view.findViewById(R.id.gouzi);
                    viewHolder.tv_time = view.findViewById(R.id.tv_time);
                    // The check mark starts hidden in every new cell, and nothing in this adapter
                    // shows it again.
                    viewHolder.gouzi.setVisibility(View.INVISIBLE);
                    view.setTag(viewHolder);
                    break;
                case 2:

                    viewHolderEx = new ViewHolderEx();
                    view = View.inflate(ctx, R.layout.item_online_loop_videoexe, null);
                    viewHolderEx.cover = view.findViewById(R.id.cover);
                    viewHolderEx.tv_resolution = view.findViewById(R.id.tv_resolution);
                    viewHolderEx.gouzi = view.findViewById(R.id.gouzi);
                    viewHolderEx.tv_time = view.findViewById(R.id.tv_time);
                    viewHolderEx.gouzi.setVisibility(View.INVISIBLE);

                    viewHolderEx.del = view.findViewById(R.id.del);
                    viewHolderEx.upbtn = view.findViewById(R.id.upbtn);
                    viewHolderEx.haveupLy = view.findViewById(R.id.haveupLy);

                    viewHolderEx.upText = view.findViewById(R.id.upText);

                    view.setTag(viewHolderEx);
                    break;
            }
        } else {
            // The grid hands back a recycled view only for the same view type, so the tag cast
            // matches the holder class stored when that view was built.
            switch (type) {
                case 1:
                    viewHolder = (ViewHolder) view.getTag();
                    break;
                case 2:
                    viewHolderEx = (ViewHolderEx) view.getTag();
                    break;
            }
        }
        final OnlineVideoBean bean = list.get(position);
        switch (type) {
            case 1:
                // The first 14 characters of the filename are passed to DateUtil for the time
                // label, so a filename shorter than 14 characters throws
                // StringIndexOutOfBoundsException.
                viewHolder.tv_time.setText(DateUtil.toNewDateEx(bean.getFilename().substring(0, 14)));
                Picasso.with(ctx).load(bean.getCover_url()).resize(200, 200).into(viewHolder.cover);
                break;
            case 2:
                // A final copy lets the edit click handler read this cell's label later.
                final ViewHolderEx finalViewHolderEx = viewHolderEx;
                // The filename is the preference key for the reported state; a missing or empty
                // value means the clip has not been marked under that key.
                String haveUp = preferencesUtil.getString(bean.getFilename(), null);
                if (StringUtil.isEmpty(haveUp)) {
                    viewHolderEx.upbtn.setVisibility(View.VISIBLE);
                    viewHolderEx.haveupLy.setVisibility(View.GONE);
                    //有没有编辑过
                    String havaBackUp = preferencesUtil.getString(preferencesUtil.getPhone() + bean.getFilename(), null);
                    // Only when the phone-prefixed key is also empty does the report button stay
                    // visible.
                    if (StringUtil.isEmpty(havaBackUp)) {
                        viewHolderEx.upText.setText("\u5df2\u4e0a\u62a5");
                    } else {
                        // A value under the phone-prefixed key hides the report button and shows
                        // the edit layout with the label that the edit handler checks for.
                        viewHolderEx.upbtn.setVisibility(View.GONE);
                        viewHolderEx.haveupLy.setVisibility(View.VISIBLE);
                        viewHolderEx.upText.setText("\u5df2\u7f16\u8f91");
                    }
                } else {
                    // Once the filename key holds a value, the report button is hidden for good,
                    // and the label differs from the one the edit handler accepts, so clicks there
                    // do nothing.
                    viewHolderEx.upbtn.setVisibility(View.GONE);
                    viewHolderEx.haveupLy.setVisibility(View.VISIBLE);
                    viewHolderEx.upText.setText("\u5df2\u4e0a\u62a5");
                }
                viewHolderEx.tv_time.setText(DateUtil.toNewDateEx(bean.getFilename().substring(0, 14)));
                // Listeners are set again on every bind, so a recycled view acts on the position
                // it currently shows.
                viewHolderEx.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ctx, IjkVideoLocalActivity.class);
                        intent.putExtra("videourl", list.get(position).getSetTargetFileDirectorPath());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when ctx is not an
                        // Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        ctx.startActivity(intent);
                    }
                });
                Picasso.with(ctx).load(bean.getCover_url()).resize(200, 200).into(viewHolderEx.cover);
                //点击编辑
                viewHolderEx.haveupLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bean is re-read from the list by the position captured at bind time.
                        OnlineVideoBean bean = list.get(position);
                        // The editor opens only when the label holds exactly the text set in the
                        // phone-key branch above.
                        if (finalViewHolderEx.upText.getText().toString().toString().equals("\u5df2\u7f16\u8f91")) {
                            Intent i = new Intent(ctx, Traffic_UpLoad_Activity.class);
                            i.putExtra("filename", bean.getFilename());
                            ctx.startActivity(i);
                        }
                    }
                });

                //上报
                viewHolderEx.upbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same 14-character filename prefix is converted by DateUtil into a
                        // numeric string that is treated as milliseconds.
                        String time = list.get(position).getFilename().substring(0, 14);
                        String zhuanTime = DateUtil.getTime(time);
                        long currentTime = System.currentTimeMillis() / 1000;
                        // The gap is in seconds, and 172800 seconds is two days. For example, a
                        // clip from 50 hours ago gives 180000, which is over the limit and offers
                        // deletion, while one from 47 hours ago gives 169200 and opens the map
                        // screen.
                        if (currentTime - Long.parseLong(zhuanTime) / 1000 > 172800) {
                            final ErrorDialog errorDialog = new ErrorDialog(ctx, "\u8fdd\u7ae0\u65f6\u95f4\u4e0a\u62a5\u903e\u671f\uff0c\u4e0d\u7b26\u5408\u4ea4\u8b66\u4e0a\u62a5\u6761\u4ef6\uff0c\u662f\u5426\u76f4\u63a5\u5220\u9664\uff1f",1);
                            errorDialog.show();
                            errorDialog.getBtn_1().setText("\u53d6\u6d88");
                            errorDialog.getBtn_2().setText("\u5220\u9664");
                            errorDialog.getBtn_2().setTextColor(ctx.getResources().getColor(R.color.red));
                            errorDialog.setBtn1Listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    errorDialog.dismiss();
                                }
                            });
                            errorDialog.setBtn2Listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The file is deleted first, then the entry is removed by the
                                    // position captured at bind time, then notifyDataSetChanged
                                    // rebinds the cells so later positions get fresh listeners.
                                    FileUtils.deleteFile(new File(list.get(position).getSetTargetFileDirectorPath()));
                                    list.remove(position);
                                    notifyDataSetChanged();
                                    errorDialog.dismiss();
                                }
                            });
                        } else {
                            Intent i = new Intent(ctx, AddressMapActivity.class);
                            i.putExtra("videourl", list.get(position).getSetTargetFileDirectorPath());
                            ctx.startActivity(i);
                        }
                    }
                });
                //删除
                viewHolderEx.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unlike the overdue dialog, this one asks for confirmation regardless of
                        // the clip's age.
                        final ErrorDialog errorDialog = new ErrorDialog(ctx, "\u5220\u9664\u89c6\u9891",1);
                        errorDialog.show();
                        errorDialog.getBtn_1().setText("\u53d6\u6d88");
                        errorDialog.getBtn_2().setText("\u786e\u5b9a");
                        errorDialog.getBtn_2().setTextColor(ctx.getResources().getColor(R.color.red));
                        errorDialog.setBtn1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                errorDialog.dismiss();
                            }
                        });
                        errorDialog.setBtn2Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                errorDialog.dismiss();
                                // The deletion order matches the overdue dialog: the path is read
                                // from the list before the entry is removed, because removing it
                                // first would point the path lookup at the next item.
                                FileUtils.deleteFile(new File(list.get(position).getSetTargetFileDirectorPath()));
                                list.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                break;
        }
        return view;
    }

    /**
     * Caches view lookups for type 1 cells, so recycled views skip findViewById.
     */
    static class ViewHolder {
        TextView tv_time;
        ImageView gouzi;
        TextView tv_resolution;
        ImageView cover;
    }

    /**
     * The type 2 holder adds the label, delete and report buttons and the edit layout, all of
     * which are rebound on every getView.
     */
    static class ViewHolderEx {
        TextView tv_time;
        ImageView gouzi;
        TextView tv_resolution;
        ImageView cover;

        TextView upText;
        ImageView del, upbtn;
        LinearLayout haveupLy;

    }


}
