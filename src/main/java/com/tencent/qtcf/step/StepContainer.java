package com.tencent.qtcf.step;

import com.tencent.common.log.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of steps one after another, each with the same arguments, and logs each step's
 * description once it has run.
 */
public class StepContainer<PARAM> {
    private final List<Step<PARAM>> steps = new ArrayList<>();
    private PARAM[] args;

    @SafeVarargs
    public final void setArgs(PARAM... args) {
        this.args = args;
    }

    public void addSteps(List<? extends Step<PARAM>> steps) {
        this.steps.addAll(steps);
    }

    public void start() {
        long begin = System.currentTimeMillis();
        for (Step<PARAM> step : steps) {
            step.execute(args);
            TLog.i("StepContainer", step.getDescription());
        }
        TLog.i("StepContainer", "all steps done, duration=" + (System.currentTimeMillis() - begin));
    }
}
