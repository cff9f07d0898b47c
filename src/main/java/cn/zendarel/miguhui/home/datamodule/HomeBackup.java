/*
 * Empty class with no fields or methods; it carries no data.
 */
package cn.zendarel.miguhui.home.datamodule;

public class HomeBackup {
}
