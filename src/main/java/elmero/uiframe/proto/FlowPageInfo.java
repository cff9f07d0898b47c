/*
 * Carries one flow-paging request as a mode (pull down or pull up) and a start and end position,
 * with -1 meaning unset. It is passed across Parcel boundaries as three ints, in the order mode,
 * start, end. That same order is what getOrderedFields and toString use.
 */
package elmero.uiframe.proto;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import elmero.proguard.IProguard;

public class FlowPageInfo implements Parcelable, IProguard.ProtectMembers {

    public static final int DATAMODE_PULLDOWN = 1;
    public static final int DATAMODE_PULLUP   = 2;
    /**
     * MIN and MAX bound the valid modes, 1 through 2; the -1 set by the constructor and clear
     * falls outside that range.
     */
    public static final int DATAMODE_MIN      = 1;
    public static final int DATAMODE_MAX      = 2;

    public int              mode;
    public int              start;
    public int              end;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(start);
        dest.writeInt(end);
    }

    public FlowPageInfo() {
        mode = -1;
        start = -1;
        end = -1;
    }

    public void clear() {
        mode = -1;
        start = -1;
        end = -1;
    }

    /**
     * Reads values in the same order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    public void cloneFromParcel(Parcel src) {
        mode = src.readInt();
        start = src.readInt();
        end = src.readInt();
    }

    public static final Parcelable.Creator<FlowPageInfo> CREATOR = new Parcelable.Creator<FlowPageInfo>() {
        @Override
        public FlowPageInfo createFromParcel(Parcel in) {
            FlowPageInfo result = new FlowPageInfo();
            result.cloneFromParcel(in);
            return result;
        }

        @Override
        public FlowPageInfo[] newArray(int size) {
            return new FlowPageInfo[size];
        }
    };

    /**
     * getField finds only public fields, and all three named ones are public. The array has one
     * slot per declared field, which here also counts the static constants and CREATOR, so slots
     * after the third stay null. Only if a lookup throws is the declared-field array returned
     * instead.
     */
    public Field[] getOrderedFields() {
        // 按固定顺序返回字段，失败时退回到声明的字段
        Field[] fields = null;
        fields = this.getClass().getDeclaredFields();// 获取包括Private和Public，但不包括继承而来的成员变量
        Field[] newFields = new Field[fields.length];
        try {
            int index = 0;
            newFields[index++] = this.getClass().getField("mode");
            newFields[index++] = this.getClass().getField("start");
            newFields[index++] = this.getClass().getField("end");
        } catch (Exception e) {
            newFields = fields;
        }
        return newFields;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{mode=" + mode).append(",start=" + start).append(",end=" + end).append('}');
        return builder.toString();
    }


}
