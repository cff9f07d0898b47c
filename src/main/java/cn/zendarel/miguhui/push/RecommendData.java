/*
 * Holds one push recommendation as received from the server and stored locally, and passes it
 * between Android components as a Parcelable. start_time and end_time bound when the item may be
 * shown, disp_type picks notification or dialog, and a time of day found in disp_rule is turned by
 * getDispRule into a Date that the handlers use to schedule a daily push.
 */
package cn.zendarel.miguhui.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elmero.proguard.IProguard;

public class RecommendData implements Parcelable, IProguard.ProtectMembers {
    public String id;
    public String url;
    public String logo_url;
    public String bgpic_url;
    public String largebgpic_url;
    public String title;
    public String desc;
    public long start_time;
    public long end_time;
    public int disp_type;
    public String disp_rule;
    public int refresh_time;
    public int client_update_refresh_time;
    public int refreshunit;

    /**
     * create_time and visited are neither written to nor read from the parcel, so a copy rebuilt
     * from a Parcel has them at 0 and false.
     */
    public long create_time;

    public boolean visited;

    /**
     * Items of type 1 are shown as notifications by RecommendUI, while type 2 items are skipped
     * there and filtered out by RecommendHandler.
     */
    public static final int DISP_TYPE_NOTIFY = 1;
    public static final int DISP_TYPE_DIALOG = 2;

    private static final Pattern mPatternDate = Pattern.compile("([0|1]\\d|2[0-3]):([0-5]\\d):([0-5]\\d)");

    /**
     * Finds the first hh:mm:ss time anywhere in disp_rule and returns the current date with that
     * time set. The milliseconds stay from the current clock, so callers copy only hours, minutes
     * and seconds into a Calendar. For example a rule containing 09:30:00 yields today at
     * 09:30:00. Returns null when the rule is null, empty or holds no such time.
     */
    public Date getDispRule() {
        if (disp_rule == null || disp_rule.length() < 1) {
            return null; // 未设置
        }
        Matcher matcher = mPatternDate.matcher(disp_rule);
        if (!matcher.find()) {
            return null; // 未按条件设置
        }

        int hours = Integer.parseInt(matcher.group(1));
        int min = Integer.parseInt(matcher.group(2));
        int sec = Integer.parseInt(matcher.group(3));
        Date result = new Date(System.currentTimeMillis());
        result.setHours(hours);
        result.setMinutes(min);
        result.setSeconds(sec);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in CREATOR field for field, since a Parcel carries
     * no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(logo_url);
        dest.writeString(bgpic_url);
        dest.writeString(largebgpic_url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeLong(start_time);
        dest.writeLong(end_time);
        dest.writeInt(disp_type);
        dest.writeString(disp_rule);
        dest.writeInt(refresh_time);
        dest.writeInt(client_update_refresh_time);
        dest.writeInt(refreshunit);
    }

    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        @Override
        public RecommendData createFromParcel(Parcel source) {
            RecommendData obj = new RecommendData();
            obj.id = source.readString();
            obj.url = source.readString();
            obj.logo_url = source.readString();
            obj.bgpic_url = source.readString();
            obj.largebgpic_url = source.readString();
            obj.title = source.readString();
            obj.desc = source.readString();
            obj.start_time = source.readLong();
            obj.end_time = source.readLong();
            obj.disp_type = source.readInt();
            obj.disp_rule = source.readString();
            obj.refresh_time = source.readInt();
            obj.client_update_refresh_time = source.readInt();
            obj.refreshunit = source.readInt();
            return obj;
        }

        @Override
        public RecommendData[] newArray(int size) {
            return new RecommendData[size];
        }
    };

}
