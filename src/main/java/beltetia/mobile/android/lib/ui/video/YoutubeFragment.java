/*
 * Lists the channel's videos in the shared radio list layout. afficher first shows what
 * Utils.datas already holds, then a worker thread updates the list and posts a second afficher
 * back to the UI thread. Touching a video opens YoutubeActivity with that video's id.
 */
package beltetia.mobile.android.lib.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.YoutubeVideo;
import beltetia.mobile.android.lib.datas.YoutubeVideoResponse;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.youtube.YoutubeActivity;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Les vidéos de la chaîne YouTube ; une vidéo touchée s'ouvre dans YoutubeActivity.
 */
public class YoutubeFragment extends LesIndesFragment {

    private ListView liste;
    private TextView vide;

    @Override
    public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
        return TrackingUtils.STREAMING_ECRAN.Autre;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("menu", "videos", null);
        View v = inflater.inflate(R.layout.radios_liste, container, false);
        ((TextView) v.findViewById(R.id.radios_liste_entete)).setText(R.string.videos_titre);
        vide = (TextView) v.findViewById(R.id.radios_liste_vide);
        vide.setText(R.string.videos_vide);
        liste = (ListView) v.findViewById(R.id.radios_liste);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YoutubeVideo video = (YoutubeVideo) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), YoutubeActivity.class);
                // The extra key is defined by the youtube package's YoutubeFragment, another class
                // with the same simple name, which is why the full name is used.
                intent.putExtra(beltetia.mobile.android.lib.ui.youtube.YoutubeFragment.KEY_ID_VIDEO_YOUTUBE, video.getId().getVideoId());
                startActivity(intent);
            }
        });
        // Shows the cached videos, or the empty message, at once instead of waiting for the
        // update.
        afficher();
        new Thread() {
            public void run() {
                Utils.datas.updateYoutubeVideoList(false);
                // liste.post brings the redraw back to the UI thread, since adapters and views
                // must not be touched from the worker.
                liste.post(new Runnable() {
                    public void run() {
                        afficher();
                    }
                });
            }
        }.start();
        return v;
    }

    private void afficher() {
        YoutubeVideoResponse reponse = Utils.datas.getYoutubeVideos();
        // A null response or a null item list counts as empty, so the empty message shows instead.
        List<YoutubeVideo> videos = reponse != null && reponse.getItems() != null ? reponse.getItems() : new ArrayList<YoutubeVideo>();
        vide.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        // Each call sets a new adapter, which replaces the old list as a whole.
        liste.setAdapter(new ArrayAdapter<YoutubeVideo>(liste.getContext(), R.layout.youtube_item, R.id.youtube_item_titre, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView writes the video's toString into the title view, and the snippet
                // title then overwrites it.
                View row = super.getView(position, convertView, parent);
                YoutubeVideo video = getItem(position);
                ((TextView) row.findViewById(R.id.youtube_item_titre)).setText(video.getSnippet().getTitle());
                Utils.imageLoader.loadUrl((ImageView) row.findViewById(R.id.youtube_item_vignette), video.getSnippet().getThumbnails().getDefaultThumbnail().getUrl());
                return row;
            }
        });
    }
}
