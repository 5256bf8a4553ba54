/*
 * Declares an interface with no methods, so implementing it adds no obligations.
 */
package com.tencent.video.player.uicontroller.api;

public interface IUIController
{
}
