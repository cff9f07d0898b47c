/*
 * Callback that receives an int count when a MiguBi change is handled.
 */
package cn.zendarel.miguhui.pay;

public interface IHandleMiguBiChangeListener {
    void handleMiguBiChange(int count);
}
