package beltetia.mobile.android.lib.ui.utils;

import java.util.Map;

/** Contenu publiable sur le mur Facebook (voir ShareUtils.fillFacebook) */
public interface FacebookFeedable {

	String getMessage();

	String getPicture();

	String getLink();

	String getName();

	String getCaption();

	String getDescription();

	String getSource();

	String getPlace();

	String getTags();

	/** url de l'action -> libellé */
	Map<String, String> getActions();
}
