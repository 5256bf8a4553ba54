package com.tencent.common.base.title;

/**
 * Sets the buttons of a title bar layout: {@link NavigationBarController} under this name.
 */
public class TitleButtonHelper extends NavigationBarController {
}
