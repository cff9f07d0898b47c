/*
 * Pairs an interaction item with an int operation state, delivered together as one event.
 */
package cn.zendarel.video.datamodule;

import cn.zendarel.miguhui.widget.UniversalInteractionItem;

public class CollectAndDownloadEvent {
 public UniversalInteractionItem mUniversalInteractionItem;
 public int operatorState;
}
