/*
 * Empty marker interface that BaseChip and EventChip build on.
 */
package com.tencent.chip;

public interface Chip {
}
