/*
 * Adapts a concert list to the framework two-line list item, with the date as dd/MM/yyyy above the
 * place, reusing any recycled row. The list is kept by reference, so changes made by its owner
 * appear once the view is refreshed.
 */
package beltetia.mobile.android.lib.ui.artistes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import beltetia.mobile.android.lib.datas.artiste.Concert;

/**
 * Liste des concerts à venir d'un artiste : date, puis lieu.
 */
public class ArtisteListeConcertsAdapter extends BaseAdapter {

	private final List<Concert> concerts;
	private final LayoutInflater inflater;
	/**
	 * One formatter is reused for every row; getView runs on the UI thread, so it is never used
	 * concurrently.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public ArtisteListeConcertsAdapter(List<Concert> concerts, ListView listView) {
		this.concerts = concerts;
		this.inflater = LayoutInflater.from(listView.getContext());
	}

	@Override
	public int getCount() {
		return concerts.size();
	}

	@Override
	public Object getItem(int position) {
		return concerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Concert concert = concerts.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(sdf.format(concert.getDateDebut()));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(concert.getLieu());
		return convertView;
	}
}
