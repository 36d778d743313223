/*
 * Empty type that declares no state or behaviour.
 */
package com.cymevo.echovoice;

class PlaybackMarker {
}
