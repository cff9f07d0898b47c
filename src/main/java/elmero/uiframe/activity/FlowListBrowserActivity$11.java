package elmero.uiframe.activity;

import elmero.uiframe.datafactory.JumpRule;

/**
 * Keeps the activity and rule, passing both to the static helper on run.
 */
final class FlowListBrowserActivity$11 implements Runnable {
	private FlowListBrowserActivity activity;

	FlowListBrowserActivity$11(FlowListBrowserActivity activity, JumpRule rule) {
		this.activity  = activity;
		this.rule = rule;
	}
	
	private final JumpRule rule;
	@Override
	public final void run() {
		FlowListBrowserActivity.access$13300(this.activity, this.rule);
	}
}
