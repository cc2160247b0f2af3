/*
 * Marker interface adding nothing to JobHandle; BaseJob implements it.
 */
package eu.lorvebex.sdm.tools;

public interface Job2 extends JobHandle {

}
