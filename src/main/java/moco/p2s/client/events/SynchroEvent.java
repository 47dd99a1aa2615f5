/*
 * Marker interface for synchronisation events; it only requires them to be serializable.
 */
package moco.p2s.client.events;

import java.io.Serializable;

public interface SynchroEvent extends Serializable {

}
