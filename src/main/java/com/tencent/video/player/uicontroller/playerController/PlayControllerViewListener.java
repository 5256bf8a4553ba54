/*
 * Declares a two-method callback for showing and hiding a view.
 */
package com.tencent.video.player.uicontroller.playerController;

public interface PlayControllerViewListener {
    void show();
    void hide();
}
