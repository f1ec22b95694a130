/*
 * Payload-free event type; nothing is stored, so it carries only its type.
 */
package beltetia.mobile.android.lib.events;

public class MdsPersoUpdatedEvent {
}
