/*
 * Empty interface for the host object passed to each chip through attachHost.
 */
package com.tencent.chip;

public interface ViewChipHost
{
}
