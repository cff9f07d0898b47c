package elmero.uiframe.datafactory;

/**
 * Where a list goes when its first page comes back empty: the layout, factory class and URL to
 * reload with.
 */
public class JumpRule {
    public String mAdvPlaceId;
    public int mLayoutId;
    public String mFactoryClassName;
    public String mRequestUrl;
}
