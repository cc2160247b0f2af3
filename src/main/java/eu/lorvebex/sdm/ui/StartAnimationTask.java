/*
 * Runnable that starts the working-layout animation; BaseListFragment posts it only below KitKat.
 */
package eu.lorvebex.sdm.ui;

final class StartAnimationTask implements Runnable {
    final BaseListFragment owner;

    StartAnimationTask(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.workingAnimation.start();
    }
}
