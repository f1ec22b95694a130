package beltetia.mobile.android.lib.ui.murduson;

import android.os.Message;

import com.daldalor.cardidroid.ui.utils.CardiHandler;

import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Traite sur le thread UI les messages des murs du son (MSG_UPDATE_* d'AbstractMurDuSonFragment).
 */
public class MdsHandler extends CardiHandler<AbstractMurDuSonFragment> {

	/**
	 * La super pochette ne s'affiche d'elle-même que si le mur n'a pas été touché depuis ce délai (ms).
	 */
	private static final long DELAI_AUTO_SUPERCOVER = 30000;

	public MdsHandler(AbstractMurDuSonFragment ref, AbstractMurDuSonFragment fragment) {
		super(ref);
	}

	@Override
	public void handleMessage(Message message, AbstractMurDuSonFragment fragment) {
		switch (message.what) {
			case AbstractMurDuSonFragment.MSG_UPDATE_MDS:
				fragment.updateMDS();
				break;
			case AbstractMurDuSonFragment.MSG_UPDATE_POCHETTE: {
				fragment.updateDrawerMargin();
				IPlayerMetadatas metas = Utils.player.getMetadatas();
				if (fragment.scu != null && metas != null && metas.getCoverId() != null
						&& (fragment.scu.isShown() || System.currentTimeMillis() - fragment.autoSuperCoverLastTouch > DELAI_AUTO_SUPERCOVER)) {
					fragment.scu.displayCover(Utils.player.isPlayingBulletin() ? "COVER_ID_BULLETIN" : metas.getCoverId(), "handler");
				}
			}
			break;
			case AbstractMurDuSonFragment.MSG_UPDATE_LIEN_ACHAT:
				new Thread() {
					@Override
					public void run() {
						Utils.datas.updateLienAchat();
					}
				}.start();
				break;
			case AbstractMurDuSonFragment.MSG_UPDATE_ARTISTE:
				Utils.datas.loadCurrentArtiste();
				break;
		}
	}
}
