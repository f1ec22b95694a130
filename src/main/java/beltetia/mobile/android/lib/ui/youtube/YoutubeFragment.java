package beltetia.mobile.android.lib.ui.youtube;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Lance la vidéo Youtube reçue en argument dans le lecteur de l'appareil, puis ferme l'écran.
 */
public class YoutubeFragment extends Fragment {

	/** clé de transmission de l'ID Youtube de la vidéo */
	public static final String KEY_ID_VIDEO_YOUTUBE = "idVideoYoutube";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String idVideo = getArguments() == null ? null : getArguments().getString(KEY_ID_VIDEO_YOUTUBE);
		if (idVideo != null) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(idVideo))));
		}
		getActivity().finish();
	}
}
