/*
 * Builds each row of the voice prompt list in code: a name that fills the width and an on/off
 * image at its end. The image shows on only when that row's pref holds "1", and it is read again
 * from PreferencesUtil on every bind. A tap on the image goes to the listener set for that row.
 * Rows 0 to 3 have fixed keys and listeners, and any later row is chosen by its text. The adapter
 * never changes the image itself, so the owning screen must update the pref and call
 * notifyDataSetChanged to flip it.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.tv.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

/**
 * 声音提示列表：每行一个名称和一个开关（ImageView），开关的初始状态取自对应的pref，点击交给该行的监听器。
 * 行 0-3 依次为 voick_tip 的 GPS、碰撞(a)、手势(g)、手机(m)拍照提示音，之后的行按名称为停车模式或语音拍照。
 */
public class VoiceAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private View.OnClickListener voice_a_snapshot_listener;
    private View.OnClickListener voice_g_snapshot_listener;
    private View.OnClickListener voice_gps_listener;
    private View.OnClickListener voice_m_snapshot_listener;
    private View.OnClickListener voice_parking_Listener;
    private View.OnClickListener voice_voice_tkphotos_Listener;

    /**
     * The preference store is only read here, once per bound row, and never written.
     */
    private PreferencesUtil preferencesUtil;

    public VoiceAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
        this.preferencesUtil = new PreferencesUtil(context);
    }

    public void setVoice_a_snapshot_listener(View.OnClickListener voice_a_snapshot_listener) {
        this.voice_a_snapshot_listener = voice_a_snapshot_listener;
    }

    public void setVoice_g_snapshot_listener(View.OnClickListener voice_g_snapshot_listener) {
        this.voice_g_snapshot_listener = voice_g_snapshot_listener;
    }

    public void setVoice_gps_listener(View.OnClickListener voice_gps_listener) {
        this.voice_gps_listener = voice_gps_listener;
    }

    public void setVoice_m_snapshot_listener(View.OnClickListener voice_m_snapshot_listener) {
        this.voice_m_snapshot_listener = voice_m_snapshot_listener;
    }

    public void setVoice_parking_Listener(View.OnClickListener voice_parking_Listener) {
        this.voice_parking_Listener = voice_parking_Listener;
    }

    public void setVoice_voice_tkphotos_Listener(View.OnClickListener voice_voice_tkphotos_Listener) {
        this.voice_voice_tkphotos_Listener = voice_voice_tkphotos_Listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Rows are built without a layout file: a horizontal LinearLayout 52 dp high with 16
            // dp of side padding. AbsListView params are used so the list keeps that fixed height.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = dp(16);
            row.setPadding(pad, 0, pad, 0);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
            holder = new ViewHolder();
            holder.name = new TextView(context);
            holder.name.setTextColor(context.getResources().getColor(R.color.black));
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Width 0 with weight 1 lets the name take all the space the switch image leaves.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.switchIv = new ImageView(context);
            row.addView(holder.switchIv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(items[position]);
        String key;
        View.OnClickListener listener;
        // Keys follow position, not text, for rows 0 to 3. For example, items[2] gets
        // voice_g_snapshot whatever its label says, so the items array must be ordered to match.
        switch (position) {
            case 0:
                key = "voice_gps";
                listener = voice_gps_listener;
                break;
            case 1:
                key = "voice_a_snapshot";
                listener = voice_a_snapshot_listener;
                break;
            case 2:
                key = "voice_g_snapshot";
                listener = voice_g_snapshot_listener;
                break;
            case 3:
                key = "voice_m_snapshot";
                listener = voice_m_snapshot_listener;
                break;
            default:
                // Any row past 3 whose text is not exactly the parking string falls to the
                // voice-wakeup key and listener, so an extra row also lands there.
                if (items[position].equals(context.getString(R.string.parking))) {
                    key = "voice_parking";
                    listener = voice_parking_Listener;
                } else {
                    key = "voice_voicewakeup_snapshot";
                    listener = voice_voice_tkphotos_Listener;
                }
                break;
        }
        // A missing pref (null) or any value other than "1" shows off; calling equals on "1"
        // avoids a null check.
        holder.switchIv.setImageResource("1".equals(preferencesUtil.getString(key, null))
                ? R.drawable.switch_on : R.drawable.switch_off);
        // A listener that was never set is null, which also clears any listener left on a recycled
        // row.
        holder.switchIv.setOnClickListener(listener);
        return convertView;
    }

    private int dp(int dp) {
        // Rounds dp to whole pixels. At density 2.0, dp(52) = (int)(104 + 0.5) = 104. At density
        // 1.5, dp(16) = (int)(24 + 0.5) = 24.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static class ViewHolder {
        TextView name;
        ImageView switchIv;
    }
}
