/*
 * Fieldless event class; posting an instance is the whole signal.
 */
package com.torvozo.domain.events;

public class NetworkAvailableEvent {
}
