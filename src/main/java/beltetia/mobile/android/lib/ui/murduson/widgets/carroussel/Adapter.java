/*
 * Feeds a Gallery with radio logos from a list of radio ids, looking each id up in Utils.datas and
 * passing the logo to Utils.imageLoader. When the list holds more than three ids, the count is
 * inflated and each position is mapped back with a modulo, so the gallery seems to loop.
 * setSelectedId moves the gallery to the chosen radio inside the middle copy of that virtual
 * range. updateIds swaps the list and then reapplies the stored selection, since the target
 * position depends on the list size.
 */
package beltetia.mobile.android.lib.ui.murduson.widgets.carroussel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Adaptateur des ids de radios
 */
public class Adapter extends BaseAdapter {

    private static final boolean infinite = true;

    /**
     * Copies of the list placed on each side of the starting selection; with 5 ids the gallery
     * reports 2 * 100000 * 5 = 1000000 positions.
     */
    public final static int SIZE_OFFSET = 100000;

    public static interface OnCarrousselClickListener {
        public void onRadioClick(String radioId);
    }

    // conserve la vue du logo d'un élément de la galerie
    private static class GALERY_ITEM {
        ImageView iv;
    }

    private List<String> radiosIds;
    private int forceTypeId;
    private Gallery gallery;
    private String selectedId = null;
    private final int logoWidth;
    private Object tag;
    private int item_layout_res_id;

    public Adapter(Gallery g, List<String> radiosIds, int forceTypeId) {
        this(g, radiosIds, forceTypeId, R.layout.carroussel_item);
    }

    public Adapter(Gallery g, List<String> radiosIds, int forceTypeId, int item_layout_res_id) {
        this.radiosIds = radiosIds;
        this.forceTypeId = forceTypeId;
        gallery = g;
        this.item_layout_res_id = item_layout_res_id;
        // Registers itself as the gallery's adapter, so callers don't call g.setAdapter
        // themselves.
        g.setAdapter(this);
        logoWidth = g.getContext().getResources().getDimensionPixelSize(R.dimen.carroussel_logo);
    }

    /**
     * Sans galerie : l'appelant pose lui-même l'adaptateur (logos des radios associées d'une fiche).
     */
    public Adapter(Activity activity, List<String> radiosIds, int logoWidth, int logoHeight, int defaultLogoId) {
        this.radiosIds = radiosIds;
        this.forceTypeId = defaultLogoId;
        this.item_layout_res_id = R.layout.ficheradio_carroussel_item;
        this.logoWidth = logoWidth;
    }

    @Override
    public int getCount() { // on multiplie la quantité pour donner l'impression d'une liste circulaire
        // Lists of three or fewer ids are shown as they are, without looping.
        if (infinite && radiosIds.size() > 3) {
            return SIZE_OFFSET * 2 * radiosIds.size();
        } else {
            return radiosIds.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-empty list: the modulo folds any virtual position back into it, e.g.
        // position 500002 with 5 ids gives index 2.
        return radiosIds.get(position % radiosIds.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getRadioId(int position) {
        return radiosIds.get(position % radiosIds.size());
    }

    public Object getTag() {
        return tag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        GALERY_ITEM holder;
        // A new row is inflated and its logo ImageView cached in a holder kept as the view's tag;
        // a recycled convertView carries that holder, so findViewById runs once per row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(item_layout_res_id, null);
            holder = new GALERY_ITEM();
            holder.iv = (ImageView) v.findViewById(R.id.carroussel_logo);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (GALERY_ITEM) v.getTag();
        }
        // A null or empty list yields -1, and the logo is then cleared so a recycled row does not
        // keep its previous image.
        int index = (radiosIds == null || radiosIds.size() == 0 ? -1 : (position % radiosIds.size()));
        String radioId = (index == -1 ? null : radiosIds.get(index));
        Radio radio = (radioId == null ? null : Utils.datas.getRadioOrWebRadio(radioId));
        if (radio != null) {
            Utils.imageLoader.loadRadioLogo(holder.iv, radio.getId(), radio.getLogoId(), logoWidth);
        } else {
            holder.iv.setImageDrawable(null);
        }
        return v;
    }

    private void setImage(ImageView iv, int resId) {
        iv.setImageResource(resId);
    }

    public void setSelectedId(String id) {
        int pos;
        selectedId = id;
        // An id absent from the list, such as a webradio, falls back to its parent radio's
        // position, and then to 0 if neither is found.
        pos = radiosIds.indexOf(id);
        if (pos == -1) {
            Radio radio = Utils.datas.getRadioOrWebRadio(id);
            if (radio != null && radio.getParentRadioId() != null) {
                pos = radiosIds.indexOf(radio.getParentRadioId());
            }
        }
        if (pos < 0) {
            pos = 0;
        }
        if (infinite && radiosIds.size() > 3) {
            // Selects the middle copy: with 5 ids and pos 2, position 2 + 100000 * 5 = 500002,
            // which maps back to index 2.
            gallery.setSelection(pos + SIZE_OFFSET * radiosIds.size());
        } else {
            gallery.setSelection(pos);
        }
        notifyDataSetChanged();
        gallery.invalidate();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Replaces the list only; unlike updateIds, it neither notifies observers nor reapplies the
     * selection.
     */
    public void setaRadiosAssociees(List<String> radiosIds) {
        this.radiosIds = radiosIds;
    }

    public void updateIds(List<String> newListOfIds) {
        radiosIds = newListOfIds;
        notifyDataSetChanged();
        // Reselecting after the swap recomputes the middle-copy position for the new list size.
        setSelectedId(selectedId);
    }
}
