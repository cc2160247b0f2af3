/*
 * Runnable that starts the fragment's working animation, which createContentView must have
 * assigned before run is called.
 */
package eu.lorvebex.sdm.overview;

final class AnimationStarter implements Runnable{
    final OverviewFragment fragment;

    AnimationStarter(OverviewFragment f){
        this.fragment = f;
    }

    @Override
    public void run() {
        fragment.workingAnimation.start();
    }
}
