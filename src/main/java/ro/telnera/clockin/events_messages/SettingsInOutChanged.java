/*
 * Has no fields or logic: an instance carries no data beyond its type.
 */
package ro.telnera.clockin.events_messages;

public class SettingsInOutChanged {

    public SettingsInOutChanged() {}
}
