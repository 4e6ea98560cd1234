/*
 * Declares a one-method callback that receives a boolean flag to show or hide progress.
 */
package life.knowledge4.videotrimmer.interfaces;

public interface OnLoadingThumbsListener {
    void onShowProgress(boolean show);
}
