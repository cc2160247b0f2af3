/*
 * Carries the result of RootChecker.checkRoot: the root state, su binary details, the SELinux mode
 * and the command wrapper chosen for that binary. isRooted is true only for ROOTED.
 */
package eu.lorvebex.sdm.tools.root;

public final class RootInfo {
    public final RootState state;
    public final SuBinaryInfo suInfo;
    public final SelinuxState selinux;
    public final CommandWrapper commandWrapper;

    public RootInfo(final RootState state, final SuBinaryInfo suinfo, final SelinuxState selinux, final CommandWrapper commandwrapper) {
        this.state = state;
        this.suInfo = suinfo;
        this.selinux = selinux;
        this.commandWrapper = commandwrapper;
    }

    public final boolean isRooted() {
        return this.state == RootState.ROOTED;
    }
}
