package elmero.uiframe.activity;

import elmero.uiframe.datafactory.JumpRule;

final class RecyclerBrowserActivity$8 implements Runnable {
    private RecyclerBrowserActivity activity;
    private final JumpRule val$b;
    
    /**
     * Keeps the activity and jump rule so the call can run later, whenever this runs.
     */
    RecyclerBrowserActivity$8(RecyclerBrowserActivity activity, JumpRule rule) {
        this.activity = activity;
        this.val$b = rule;
    }

    @Override
    public final void run() {
        RecyclerBrowserActivity.access$13500(this.activity, this.val$b);
    }
}
