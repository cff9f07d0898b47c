/*
 * Wraps an array of UmmarkItem entries, each giving a type and ids.
 */
package cn.zendarel.miguhui.collect.datamodule;

import elmero.proguard.IProguard;

public class Items implements IProguard.ProtectMembers{
    public UmmarkItem[] items;
}
