package beltetia.mobile.android.lib.ui.reveil;

/**
 * Event d'update du reveil
 *
 */
public class ReveilUpdateEvent {

	/**
	 * Carries no data. ReveilService posts it right after starting alarm playback.
	 */
	public ReveilUpdateEvent() {
		super();
	}

}
