/*
 * Empty marker event; a receiver learns everything from its type.
 */
package com.torvozo.domain.events;

public class LogoutEvent {
}
