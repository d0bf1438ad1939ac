/*
 * Marker event with no state; only its type is meaningful.
 */
package com.torvozo.domain.events;

public class UserUpdateEvent {
}
