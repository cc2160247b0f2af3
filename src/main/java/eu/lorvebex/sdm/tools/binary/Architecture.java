/*
 * Lists the CPU families an asset binary can be built for.
 */
package eu.lorvebex.sdm.tools.binary;

public enum Architecture {
    MIPS, X86, ARM
}
