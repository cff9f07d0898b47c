/*
 * A single entry of a book's navigation tree that turns itself into bytes and back with
 * DataOutputStream and DataInputStream, using the stream fields it inherits. toBytes and
 * byteToInstance read and write the same fields in the same order, so a change to one must be
 * mirrored in the other. The child list navPoint is never written. prePoint and nextPoint are
 * written only as their id and playOrder, so after a round trip they are stub entries holding just
 * those two fields.
 */
package cn.zendarel.reader.datamodule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import elmero.proguard.IProguard;

public class NavPoint extends ISerializable implements IProguard.ProtectClassAndMembers {
    
    public String navLabel = "";
    
    public String id = "";
    
    public int playOrder;
    
    /**
     * Content spans of this entry; each span is written as its src, len and offset, in list order.
     */
    public Vector<Content> content = new Vector<Content>();
    
    /**
     * Child entries. toBytes does not write them, so an instance rebuilt by byteToInstance keeps
     * whatever list it already had.
     */
    public Vector<NavPoint> navPoint = new Vector<NavPoint>();
    
    public int offset = 0;
    
    public int end = 0;
    
    /**
     * Neighbours in reading order. OffLineChapter.saveChapterInfo sets them before it saves the
     * entry.
     */
    public NavPoint prePoint;
    
    public NavPoint nextPoint;
    
    @Override
    public byte[] toBytes() {
        try {
            m_baos = new ByteArrayOutputStream();
            m_dos = new DataOutputStream(m_baos);
            m_dos.writeUTF(navLabel);
            m_dos.writeUTF(id);
            m_dos.writeInt(playOrder);
            // A count goes first so byteToInstance knows how many span triples follow; a null list
            // is written as zero spans.
            m_dos.writeInt(content != null ? content.size() : 0);
            if (content != null) {
                for (Content c : content) {
                    m_dos.writeUTF(c.src);
                    m_dos.writeInt(c.len);
                    m_dos.writeInt(c.offset);
                }
            }
            // A boolean flag comes before each neighbour so the reader knows whether an id and an
            // order follow it.
            if (prePoint != null) {
                m_dos.writeBoolean(true);
                m_dos.writeUTF(prePoint.id);
                m_dos.writeInt(prePoint.playOrder);
            } else {
                m_dos.writeBoolean(false);
            }
            if (nextPoint != null) {
                m_dos.writeBoolean(true);
                m_dos.writeUTF(nextPoint.id);
                m_dos.writeInt(nextPoint.playOrder);
            } else {
                m_dos.writeBoolean(false);
            }
            
            // offset and end are written last, so they must also be read last.
            m_dos.writeInt(offset);
            m_dos.writeInt(end);
        } catch (IOException e) {
        }
        return m_baos.toByteArray();
    }
    
    @Override
    public void byteToInstance(byte[] data) {
        
        try {
            m_bais = new ByteArrayInputStream(data);
            m_dis = new DataInputStream(m_bais);
            navLabel = m_dis.readUTF();
            id = m_dis.readUTF();
            playOrder = m_dis.readInt();
            
            // Spans are appended to the existing content vector rather than replacing it.
            int contentCount = m_dis.readInt();
            for (int i = 0; i < contentCount; i++) {
                Content c = new Content();
                c.src = m_dis.readUTF();
                c.len = m_dis.readInt();
                c.offset = m_dis.readInt();
                content.add(c);
            }
            
            boolean hasPrePoint = m_dis.readBoolean();
            if (hasPrePoint) {
                // Only id and playOrder are restored; the stub has no content, children or
                // neighbours.
                prePoint = new NavPoint();
                prePoint.id = m_dis.readUTF();
                prePoint.playOrder = m_dis.readInt();
            }
            boolean hasNextPoint = m_dis.readBoolean();
            if (hasNextPoint) {
                this.nextPoint = new NavPoint();
                this.nextPoint.id = m_dis.readUTF();
                this.nextPoint.playOrder = m_dis.readInt();
            }
            
            offset = m_dis.readInt();
            end = m_dis.readInt();
            
        } catch (IOException e) {
            
        }
        
    }
    
    @Override
    public void reset() {
        
    }
}
