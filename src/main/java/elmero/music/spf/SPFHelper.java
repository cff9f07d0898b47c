/*
 * Keeps music-player preferences as strings in the mm_music_spf file through AppSharedPreferences:
 * two first-run tip flags, the current track as JSON, and the last playback timing. Each flag
 * reads as true until its save method writes false. The JSON and numeric values are parsed back on
 * read, with an empty string standing for an absent value.
 */
package elmero.music.spf;

import android.content.Context;
import android.text.TextUtils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;
import com.android.json.stream.JsonReader;

import java.io.StringReader;

import elmero.music.bean.MusicBean;

public class SPFHelper {

    private static final String SPF_NAME = "mm_music_spf";
    private static SPFHelper instance = null;
    private Context context = null;
    
    public static SPFHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SPFHelper(context);
            // Only the first context is kept; later calls do not replace it.
            instance.context = context;
        }
        return instance;
    }
    private SPFHelper(Context context){
        this.context = context;
    }
    
    public boolean saveFirstTips() {
        return AppSharedPreferences.getInstance(context,SPF_NAME ).save("show_start_tips", Boolean.FALSE.toString());
    }
    
    /**
     * Clears the entire file, so the tip flags and the last timing are reset along with the
     * current track.
     */
    public boolean clearCurMusic() {
        return AppSharedPreferences.getInstance(context,SPF_NAME ).clear();
    }
    
    public boolean isShowFirstTips() {
        String isShowFirstTips = AppSharedPreferences.getInstance(context,SPF_NAME ).get("show_start_tips");
        // An absent value counts as not yet dismissed and shows the tip; otherwise Boolean.valueOf
        // parses the text, so anything but "true" reads as false.
        return TextUtils.isEmpty(isShowFirstTips) ? true : Boolean.valueOf(isShowFirstTips);
    }

    public boolean saveFloatTips() {
        return AppSharedPreferences.getInstance(context,SPF_NAME ).save("show_float_tips", Boolean.FALSE.toString());
    }
    
    public boolean isShowFloatTips() {
        String isShowFirstTips = AppSharedPreferences.getInstance(context,SPF_NAME ).get("show_float_tips");
        return TextUtils.isEmpty(isShowFirstTips) ? true : Boolean.valueOf(isShowFirstTips);
    }

    public boolean saveCurMusic(MusicBean curMusic) {
        String curMusicStr = "";
        try {
            // If serialization throws, the empty string is stored, and getCurMusic then returns a
            // newly built bean, as it does whenever parsing throws.
            curMusicStr = JsonObjectWriter.writeObjectAsString(curMusic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AppSharedPreferences.getInstance(context,SPF_NAME ).save("current_music", curMusicStr);
    }

    public MusicBean getCurMusic() {

        String curMusic = AppSharedPreferences.getInstance(context,SPF_NAME ).get("current_music");
        // Parses into a newly constructed bean and swallows parse errors, so callers get a
        // non-null MusicBean, possibly with default or partly filled fields.
        MusicBean curMusicVo = new MusicBean();
        JsonReader reader = new JsonReader(new StringReader(curMusic));
        JsonObjectReader objectReader = new JsonObjectReader(reader);
        try {
            objectReader.readObject(curMusicVo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return curMusicVo;
    }
    
    public boolean saveLastMusicTiming(int timing){
        return AppSharedPreferences.getInstance(context,SPF_NAME ).save("last_musicTiming", String.valueOf(timing));
    }
    
    public int getLastMusicTiming(){
        String timing = AppSharedPreferences.getInstance(context,SPF_NAME ).get("last_musicTiming");
        // A missing value gives 0; non-numeric text makes Integer.valueOf throw
        // NumberFormatException.
        return TextUtils.isEmpty(timing) ? 0 : Integer.valueOf(timing);
    }
}
