/*
 * Carries list paging state as the current page, total pages and total rows, all 0 until set. It
 * crosses Parcel boundaries as three ints in that order, and getOrderedFields and toString use the
 * same order.
 */
package elmero.uiframe.proto;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

import elmero.proguard.IProguard;

public class PageInfo implements Parcelable, IProguard.ProtectMembers {

    public int curPage;
    public int totalPage;
    public int totalRows;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(curPage);
        dest.writeInt(totalPage);
        dest.writeInt(totalRows);
    }

    /**
     * Must read in the same order writeToParcel writes, since a Parcel holds no field names.
     */
    public void cloneFromParcel(Parcel src) {
        curPage = src.readInt();
        totalPage = src.readInt();
        totalRows = src.readInt();
    }

    public PageInfo() {}

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel in) {
            PageInfo result = new PageInfo();
            result.cloneFromParcel(in);
            return result;
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };

    /**
     * The array is sized by the declared fields, which also include CREATOR, so slots after the
     * three named public fields stay null. Only if a lookup throws is the declared-field array
     * returned instead.
     */
    public Field[] getOrderedFields() {
        // 按固定顺序返回字段，失败时退回到声明的字段
        Field[] fields = null;
        fields = this.getClass().getDeclaredFields();// 获取包括Private和Public，但不包括继承而来的成员变量
        Field[] newFields = new Field[fields.length];
        try {
            int index = 0;
            newFields[index++] = this.getClass().getField("curPage");
            newFields[index++] = this.getClass().getField("totalPage");
            newFields[index++] = this.getClass().getField("totalRows");
        } catch (Exception e) {
            newFields = fields;
        }
        return newFields;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{curPage=" + curPage).append(",totalPage=" + totalPage).append(",totalRows=" + totalRows).append('}');
        return builder.toString();
    }
}
