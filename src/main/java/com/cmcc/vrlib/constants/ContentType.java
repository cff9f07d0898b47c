/*
 * Numeric codes marking content as either video or bitmap.
 */
package com.cmcc.vrlib.constants;

public interface ContentType {

    int VIDEO = 1400;

    int BITMAP = 1401;

}
