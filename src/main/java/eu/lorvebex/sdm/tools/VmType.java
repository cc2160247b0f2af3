/*
 * Lists the virtual machine kinds Dalvik and ART, plus UNKNOWN.
 */
package eu.lorvebex.sdm.tools;

public enum VmType {
   DALVIK,
   ART,
   UNKNOWN
}
