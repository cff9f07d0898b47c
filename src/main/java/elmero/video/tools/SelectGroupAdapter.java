/*
 * Adapter that renders one radio group per OptionMsg and collects the chosen value of every group
 * in selectParams, keyed by group name. getView builds the buttons, checks either the earlier
 * choice or the option's default, and records the default the first time a group is shown. The two
 * onCheckedChanged callbacks then overwrite the entry when another button is picked.
 * getSelectParams hands out the map itself, so it reflects later changes.
 */
package elmero.video.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import elmero.video.R;
import elmero.video.baseorder.Option;
import elmero.video.baseorder.OptionMsg;

public class SelectGroupAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener,
    RadioGroup.OnCheckedChangeListener {

    private Context context;

    private List<OptionMsg> options;

    /**
     * Maps group name to the value of its checked option; it is filled as groups are drawn.
     */
    private HashMap<String, String> selectParams;

    public SelectGroupAdapter(Context c, List<OptionMsg> l) {
        context = c;
        options = l;
        selectParams = new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        OptionMsg group = (OptionMsg) getItem(pos);
        // A fresh row is inflated on every call and the recycled view is ignored, so buttons are
        // never added twice to one group.
        View view = LayoutInflater.from(context).inflate(R.layout.vp_orderselect_item,
                                                                 null);
        TextView tipText = (TextView) view.findViewById(R.id.ordertitle);
        tipText.setText(group.prompt);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup1);
        radioGroup.setTag(group.name);
        String chosen = selectParams.get(group.name);
        for (Option option : group.options) {
            RadioButton button = new RadioButton(context);
            radioGroup.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
            // The button id equals the option's index, and buttons are added in list order;
            // onCheckedChanged relies on this to find the child by position.
            button.setId(group.options.indexOf(option));
            button.setTag(option.value);
            button.setText(option.info);
            // A stored choice takes precedence over defaults; for a group shown the first time,
            // each option with defaultvalue true is checked and its value stored.
            button.setChecked(chosen != null ? chosen.equals(option.value) : option.defaultvalue);
            if (chosen == null && option.defaultvalue) {
                selectParams.put(group.name, option.value);
            }
            button.setTextColor(context.getResources().getColor(R.color.black));
        }
        // The listener is attached after the loop, so the initial setChecked calls do not reach
        // onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int radioButtonId) {
        // Treats the checked id as a child index: checking the third button gives id 2, and
        // getChildAt(2) returns that button, whose tag holds its value.
        String radioValue = (String) group.getChildAt(radioButtonId).getTag();
        String radioKey = (String) group.getTag();
        selectParams.put(radioKey, radioValue);
    }

    public HashMap<String, String> getSelectParams() {
        return selectParams;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored; the group name is read from the tag of the button's parent
        // RadioGroup.
        if (isChecked) {
            String radioKey = (String) ((View)buttonView.getParent()).getTag();
            String radioValue = (String) buttonView.getTag();
            selectParams.put(radioKey, radioValue);
        }
    }

}
