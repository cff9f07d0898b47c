/*
 * Serializable wrapper around an array of chapters; items starts null.
 */
package cn.zendarel.cartoon.datamodule;

import java.io.Serializable;

import elmero.proguard.IProguard;

public class CharpterDataSet  implements Serializable,IProguard.ProtectMembers{

    public CharpterData[] items;
}
