/*
 * Kinds of leftover a CorpseItem can hold. The filters here set APPLIB, DALVIK and OBB, and the
 * fragment checks for APPDATA.
 */
package eu.lorvebex.sdm.corpsefinder;

enum CorpseType {
    APPDATA, DALVIK, APPAPP, ASEC, APPLIB, OBB
}
