package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The camera's voice prompt rows, one per item. The listeners are kept for the rows' switches,
 * whose views belong to a later issue; for now each row shows its name.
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

    public VoiceAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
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
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setText(items[position]);
        return tv;
    }
}
