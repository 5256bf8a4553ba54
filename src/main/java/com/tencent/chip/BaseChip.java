/*
 * Base chip storing an id, annotated as module input "id" and set through setId.
 */
package com.tencent.chip;

import com.tencent.chip.annotation.ModuleInputDef;

public class BaseChip implements Chip
{
    @ModuleInputDef(name = "id")
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
