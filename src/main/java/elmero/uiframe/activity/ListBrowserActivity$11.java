package elmero.uiframe.activity;

import elmero.uiframe.datafactory.JumpRule;

/**
 * Passes the stored activity and rule to the static helper when run.
 */
final class ListBrowserActivity$11 implements Runnable {
	private ListBrowserActivity activity;

	ListBrowserActivity$11(ListBrowserActivity activity, JumpRule rule) {
		this.activity  = activity;
		this.rule = rule;
	}
	
	private final JumpRule rule;
	@Override
	public final void run() {
		ListBrowserActivity.access$13400(this.activity, this.rule);
	}
}
