/*
 * CFFragment subclass that adds nothing to its parent's behaviour.
 */
package com.tencent.component.base;

public class SessionFragment extends CFFragment {
}
