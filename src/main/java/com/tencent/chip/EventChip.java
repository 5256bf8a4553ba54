/*
 * Declares event chips, with a continue-or-end result enum and an empty Event class.
 */
package com.tencent.chip;

public interface EventChip extends Chip
{
    enum EVENT_RESULT {
        EVENT_RESULT_CONTINUE,
        EVENT_RESULT_END,
    }

    class Event {
    }
}
