/*
 * Base for types that turn themselves into bytes and back. serialize and deSerialize wrap the
 * subclass hooks toBytes and byteToInstance and print any IOException. In a finally block they
 * close and null the protected stream fields the hooks may have opened, so the next call starts
 * with no leftover streams.
 */
package cn.zendarel.reader.datamodule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import elmero.proguard.IProguard;

public  abstract class ISerializable  implements IProguard.ProtectMembers{
    
    /** 序列化/反序列需要的数据流类 */
    protected ByteArrayOutputStream m_baos = null;
    protected DataOutputStream m_dos = null;
    protected ByteArrayInputStream m_bais = null;
    protected DataInputStream m_dis = null;
    
    /**
     * 将类对象序列化成指定格式的byte数组，调用此函数返回序列化成功的byte数组后将会清空
     * 所有的缓存数据
     * 
     * @return 如果序列化失败则返回null，否则返回序列化成功的byte数组
     */
    public byte[] serialize() {
	// Stays null if toBytes throws, so callers must check the result for null.
	byte[] buffer = null;
	try {
	    buffer = toBytes();
	    
	} catch (IOException e) {
	    e.printStackTrace();
	    
	} finally {
	    /* 清空缓存数据 */
	    clearOutputStream();
	}
	
	return buffer;
    }
    
    /**
     * 将输入的byte数组反序列化成该对象数据，
     * 调用此函数返回后将会清空所有的缓存数据
     * 
     * @param buffer
     */
    public void deSerialize(byte[] buffer) {
	
	try {
	    // No exception reaches the caller; a failed read shows only through the reset state it
	    // leaves behind.
	    byteToInstance(buffer);
	    
	} catch (IOException e) {
	    e.printStackTrace();
	    reset(); //将该实例各项属性恢复默认，以免外部误用
	    
	} finally {
	    /* 清空缓存数据 */
	    clearInputStream();
	}
    }
    
    /**
     * 仅用于反序列化时，清空数据流等缓存数据
     */
    private void clearInputStream() {
	// Close failures are printed and ignored, and each field is nulled either way.
	if(m_bais != null) {
	    try {
		m_bais.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    m_bais = null;
	}
	
	if(m_dis != null) {
	    try {
		m_dis.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    m_dis = null;
	}
    }
    
    /**
     * 仅用于序列化时，清空数据流等缓存数据
     */
    private void clearOutputStream(){
	if(m_baos != null) {
	    try {
		m_baos.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    m_baos = null;
	}
	
	if(m_dos != null) {
	    try {
		m_dos.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    m_dos = null;
	}
    }
    
    /**
     * 注意 - 必须释放该实例序列化/反序列时所使用到的所有缓存数据
     */
    public abstract void reset();
    
    /**
     * 将类对象序列化成byte数组，需要在子类中实现类属性作序列化操作时的长度或类型检查等
     * 
     * @return 返回类对象序列化过的byte数组
     * @throws IOException 类对象序列化过程中发生异常
     */
    public abstract byte[] toBytes() throws IOException;
    
    /**
     * 需要子类将该byte数组中所包含的数据按指定格式先解析到本地缓存，然后再复制到类属性中
     * 
     * @param buffer 类对象序列化成功过的byte数组
     * @throws IOException 反序列化过程中发生异常
     */
    public abstract void byteToInstance(byte[] buffer) throws IOException;

}
