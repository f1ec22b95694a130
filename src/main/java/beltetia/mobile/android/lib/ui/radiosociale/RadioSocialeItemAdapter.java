/*
 * Adapter over the fragment's messages list, read live on each call rather than copied, so the
 * list view sees changes after notifyDataSetChanged. Each row shows the author with the network,
 * the date and the text, and one shared click listener finds the message through the row's tag.
 */
package beltetia.mobile.android.lib.ui.radiosociale;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.ISocialMessage;

/**
 * Les messages de la radio sociale (ceux de RadioSocialeFragment.messages) ; chaque ligne porte son
 * message en tag pour le listener.
 */
public class RadioSocialeItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final OnClickListener listener;
    private final RadioSocialeFragment fragment;

    public RadioSocialeItemAdapter(LayoutInflater inflater, OnClickListener listener, RadioSocialeFragment fragment) {
        this.inflater = inflater;
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView, which read the list directly,
        // are reached only once it exists.
        return fragment.messages == null ? 0 : fragment.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and every field is rewritten below.
        View v = convertView != null ? convertView : inflater.inflate(R.layout.radio_sociale_item, parent, false);
        ISocialMessage message = fragment.messages.get(position);
        ((TextView) v.findViewById(R.id.radio_sociale_item_auteur)).setText(message.getAuthorName() + " (" + message.getSocialNetwork() + ")");
        ((TextView) v.findViewById(R.id.radio_sociale_item_date)).setText(message.getDateTime());
        ((TextView) v.findViewById(R.id.radio_sociale_item_texte)).setText(message.getText());
        // The tag and listener are reset for each row, so a recycled view points at its current
        // message.
        v.setTag(message);
        v.setOnClickListener(listener);
        return v;
    }
}
