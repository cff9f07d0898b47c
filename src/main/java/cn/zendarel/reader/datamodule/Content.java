/*
 * Records a source string with an offset and length. Its serialization hooks are empty, so
 * serialize returns null and deSerialize leaves the fields unchanged.
 */
package cn.zendarel.reader.datamodule;

import java.io.IOException;

import elmero.proguard.IProguard;

public class Content   extends ISerializable  implements IProguard.ProtectMembers{
    public String src;
    public int offset;
    public int len;

    public Content(){}
    
    @Override
    public void reset()
    {       
    }

    @Override
    public byte[] toBytes() throws IOException
    {
	return null;
    }

    @Override
    public void byteToInstance(byte[] buffer) throws IOException
    {   
    }
}
