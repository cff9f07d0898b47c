/*
 * Mutable holder for a single URL string, built empty and filled by assignment.
 */
package cn.zendarel.miguhui.order;

public class UrlData
{
    public String url;

    public UrlData()
    {
    }
}
