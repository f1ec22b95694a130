package beltetia.mobile.android.lib.player;

/**
 * Bus event posted on every player status change; receivers read the status from Utils.player.
 */
public class PlayerStatusChangedEvent {
}
