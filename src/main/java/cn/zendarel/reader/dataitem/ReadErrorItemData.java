/*
 * Builds the list row shown when reading fails. getView inflates a fresh error-page layout and
 * hands it to updateView, which fills in an icon, the error code, the message and a retry button
 * from the ReaderErrorInfo given at construction.
 */
package cn.zendarel.reader.dataitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.reader.R;
import cn.zendarel.reader.datamodule.ReaderErrorInfo;

import elmero.uiframe.baseactivity.FrameActivity;
import elmero.uiframe.item.AbstractListItemData;

public class ReadErrorItemData extends AbstractListItemData {

    private Context context;
    private ReaderErrorInfo errorInfo;

    public ReadErrorItemData(Context context, ReaderErrorInfo info) {
        this.context = context;
        errorInfo = info;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_errorpage, null);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {

        ImageView image = (ImageView) view.findViewById(R.id.imageView1);
        image.setImageResource(R.drawable.reader_plugin);

        TextView errmsgText = (TextView)view.findViewById(R.id.errmsg);
        TextView errcodeText = (TextView)view.findViewById(R.id.errcode);
        // A code of -1 means there is no code to show, so the code line is removed from the
        // layout. Any other value, including 0, is shown after the label; for example, 404 gives
        // the label followed by 404.
        if(errorInfo.code == -1){
            errcodeText.setVisibility(View.GONE);
        }
        else{
            errcodeText.setText("错误码："+errorInfo.code);
        }
        // A null message and an empty message both fall back to the fixed text below.
        if(TextUtils.isEmpty(errorInfo.errmsg)){
            errmsgText.setText("抱歉，网络不给力");
        }
        else{
            errmsgText.setText(errorInfo.errmsg);
        }

        Button retryButton = (Button)view.findViewById(R.id.refresh);
        retryButton.setText(errorInfo.btnstr);

        // Without a caller-supplied listener, the retry button asks the hosting FrameActivity to
        // refresh. If the context is any other kind, the click does nothing.
        if(errorInfo.mListener == null){
            retryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(context instanceof FrameActivity){
                        ((FrameActivity)context).doRefresh();
                    }
                }
            });
        }else{
            retryButton.setOnClickListener(errorInfo.mListener);
        }

    }

}
