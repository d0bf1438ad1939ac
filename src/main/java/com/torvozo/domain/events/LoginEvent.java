/*
 * Marker event type with no fields; its type alone carries the message.
 */
package com.torvozo.domain.events;

public class LoginEvent {
}
