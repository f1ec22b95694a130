package beltetia.mobile.android.lib.events;

/**
 * Event lance à l'expiration d'un réveil
 */
public class ReveilExpireEvent {
}
