/*
 * Error display data: a code, a message, a button label and a click listener.
 */
package cn.zendarel.reader.datamodule;

import android.view.View;

import elmero.proguard.IProguard;

public class ReaderErrorInfo implements IProguard.ProtectMembers
{
    public int code;
    
    public String errmsg;
    
    public View.OnClickListener mListener;
    
    public String btnstr;
}
