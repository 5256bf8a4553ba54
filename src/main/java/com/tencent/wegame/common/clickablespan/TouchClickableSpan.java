package com.tencent.wegame.common.clickablespan;

import android.text.style.ClickableSpan;

/**
 * A clickable span that knows while it is being pressed (isTouching), so it can draw a pressed
 * background; {@link TouchClickableMovementMethod} sets it.
 */
public abstract class TouchClickableSpan extends ClickableSpan {

    protected boolean isTouching;

    public void setTouching(boolean touching) {
        isTouching = touching;
    }
}
