/*
 * Field-less event type; its class is the only information it conveys.
 */
package beltetia.mobile.android.lib.events.artistes;

public class ArtisteOnAirChangedEvent {
}
