/*
 * Marker type with no members, held by InstallResult's tag field.
 */
package eu.lorvebex.sdm.tools.binary;

public interface BinaryTag {
}
