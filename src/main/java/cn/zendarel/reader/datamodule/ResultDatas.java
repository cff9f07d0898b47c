/*
 * Wraps an array of ResultData replies; the array is null until assigned.
 */
package cn.zendarel.reader.datamodule;

import elmero.uiframe.proto.UniformErrorResponse;

public class ResultDatas extends UniformErrorResponse {
    
    public ResultData results[];
    
}
