/*
 * The common error response extended with the array of labels.
 */
package cn.zendarel.miguhui.customization.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class LabelData extends UniformErrorResponse
{
    public LabelItem[] items; // 上传的标签
}
