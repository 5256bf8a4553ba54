/*
 * Tracks a new-badge tip flow with a State value, starting at has_not_req_suc_yet, plus a list of
 * Badge items. Each State constant carries its own NextStep object.
 */
package com.tencent.qt.sns.activity.collector;

import com.tencent.qt.sns.activity.collector.pojo.Badge;

import java.util.ArrayList;
import java.util.List;

public class CollectorNewBadgeTipsHelper
{
	private static final String TAG = String.format("%s|CollectorNewBadgeTipsHelper", "collector");

	public interface Host
	{

	}

	private interface NextStep
	{

	}

	private static enum State
	{
		has_not_req_suc_yet(new NextStep()
		{
		}),

		req_pending,
		req_suc_but_not_pop_yet(new NextStep()
		{
		}),
		req_failed(),
		pop_done();

		private final NextStep nextStep;

		private State(NextStep nextStep)
		{
			this.nextStep = nextStep;
		}

		/**
		 * Constants declared without an argument (req_pending, req_failed, pop_done) each get
		 * their own DefaultNextStep through this constructor.
		 */
		private State()
		{
			// 默认行为
			this(new DefaultNextStep());
		}

		public NextStep getNextStep()
		{
			return nextStep;
		}

		private static class DefaultNextStep
				implements NextStep
		{

		}
	}

	private State state = State.has_not_req_suc_yet;
	private final List<Badge> badges = new ArrayList<>();
}
