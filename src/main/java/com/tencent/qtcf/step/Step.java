/*
 * Base for a timed unit of work. execute stores the arguments, records wall-clock times around
 * doWork, then builds a description from the name and elapsed milliseconds. getDescription stays
 * null until an execute completes, and a doWork that throws leaves the previous description.
 */
package com.tencent.qtcf.step;

/**
 * 业务流程中的某一步，具有耗时,性能评估，Description等特征。
 */
public abstract class Step<PARAM> {
    private String description;
    private long startTime;
    private long endTime;

    private PARAM[] params;

    public void execute(PARAM... params) {
        this.params = params;
        recordStart();
        doWork();
        recordEnd();
    }

    protected PARAM[] getParams() {
        return params;
    }

    public String getDescription() {
        return description;
    }

    private void buildDescription() {
        description = "step(name=" + getName() + ", duration=" + (endTime - startTime) + ")";
    }

    protected void recordStart() {
        startTime = System.currentTimeMillis();
    }

    protected void recordEnd() {
        endTime = System.currentTimeMillis();
        buildDescription();
    }

    protected abstract void doWork();

    protected abstract String getName();

}
