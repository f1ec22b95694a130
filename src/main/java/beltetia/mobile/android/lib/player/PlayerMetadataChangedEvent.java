package beltetia.mobile.android.lib.player;

/**
 * Bus event posted when the now-playing metadata changes; receivers read them from
 * Utils.player.getMetadatas().
 */
public class PlayerMetadataChangedEvent {
}
