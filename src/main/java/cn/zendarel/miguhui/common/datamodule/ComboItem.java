/*
 * Describes a purchasable combo package with its prices, slogans, an order link and the items it
 * contains, and can be passed between components as a Parcelable. Prices are stored in hundredths
 * and divided by 100 when read through the getters. The write order in writeToParcel must match
 * the read order in CREATOR field for field.
 */
package cn.zendarel.miguhui.common.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import elmero.proguard.IProguard;

public class ComboItem implements Parcelable, IProguard.ProtectMembers {
    public String comboid;
    public String packageid;
    public String comboname;
    public float price;
    public float originprice;
    public String slogan;
    public String slogan2;
    public String orderurl;
    public Item[] items;
    public int billtype;

    /**
     * -1 marks a price that was never set; getPrice and getOriginPrice then return -0.01.
     */
    public ComboItem() {
        this.price = -1;
        this.originprice = -1;
    }

    public float getOriginPrice() {
        // A stored value of 1999 gives 19.99.
        return originprice / 100F;
    }

    public float getPrice() {
        return price / 100F;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The fields are written in a fixed order, and createFromParcel reads them back in that
        // same order. Adding or moving a field means changing both methods.
        parcel.writeString(comboid);
        parcel.writeString(packageid);
        parcel.writeString(comboname);
        parcel.writeFloat(price);
        parcel.writeFloat(originprice);
        parcel.writeString(slogan);
        parcel.writeString(slogan2);
        parcel.writeString(orderurl);
        // A null items array is written as a marker and reads back as null, which createFromParcel
        // checks before copying.
        parcel.writeParcelableArray(items, flags);
        parcel.writeInt(billtype);
    }

    public static final Creator<ComboItem> CREATOR = new Creator<ComboItem>() {
        @Override
        public ComboItem createFromParcel(Parcel parcel) {
            ComboItem combo = new ComboItem();
            combo.comboid = parcel.readString();
            combo.packageid = parcel.readString();
            combo.comboname = parcel.readString();
            combo.price = parcel.readFloat();
            combo.originprice = parcel.readFloat();
            combo.slogan = parcel.readString();
            combo.slogan2 = parcel.readString();
            combo.orderurl = parcel.readString();
            // readParcelableArray returns a Parcelable[], so copy into an Item[]
            Parcelable[] parcelables = parcel.readParcelableArray(Item.class
                    .getClassLoader());
            if (parcelables != null) {
                // Arrays.copyOf throws ArrayStoreException if any element that was read is not an
                // Item.
                combo.items = Arrays.copyOf(parcelables, parcelables.length, Item[].class);
            }
            combo.billtype = parcel.readInt();
            return combo;
        }

        @Override
        public ComboItem[] newArray(int size) {
            return new ComboItem[size];
        }
    };
}
