/*
 * Top radios page: a plain list of names from R.array.radios_listes, where touching row N opens a
 * new instance of the class at index N of LISTES.
 */
package beltetia.mobile.android.lib.ui.radios;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;

/**
 * Page des radios : les différentes listes, dans l'ordre de R.array.radios_listes.
 */
public class RadiosFragment extends LesIndesFragment {

    /**
     * The index order must match R.array.radios_listes row for row; a row beyond the last class
     * here would throw on click.
     */
    private static final Class<?>[] LISTES = {RadiosParNomFragment.class, RadiosParRegionFragment.class,
            RadiosAutourDeMoiFragment.class, WebRadiosParNomFragment.class, RadiosFavoritesFragment.class,
            RadiosDernieresFragment.class};

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return TrackingUtils.STREAMING_ECRAN.Autre;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("recherche", "radios", null);
        ListView liste = (ListView) inflater.inflate(R.layout.radios, container, false);
        liste.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.radios_item, getResources().getStringArray(R.array.radios_listes)));
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Instantiation goes by class name, so each entry needs a public no-argument
                // constructor and must be a LesIndesFragment for the cast to succeed.
                openNewFragment((LesIndesFragment) Fragment.instantiate(getActivity(), LISTES[position].getName()));
            }
        });
        return liste;
    }
}
