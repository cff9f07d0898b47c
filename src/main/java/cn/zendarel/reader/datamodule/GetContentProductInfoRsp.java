/*
 * Holds a content item's order state and the product, catalog and fascicle offers behind it, and
 * turns those offers into CommonOrderInfo entries for ordering. Each entry gets its action from
 * DataActionManager. chargeMode, compared with the static mode strings, picks the prompt text and
 * decides whether a per-chapter order can be built.
 */
package cn.zendarel.reader.datamodule;

import android.content.Context;

import cn.zendarel.reader.netdata.DataActionManager;

import java.util.Vector;

import elmero.proguard.IProguard;

/**
 * 用于描述可订购的信息
 * 
 */
public class GetContentProductInfoRsp implements IProguard.ProtectMembers {

    public boolean isOrdered;
    public String chargeMode;
    public String couponInfo;
    public CatalogInfo cataloginfo;
    public ProductInfo productinfo;
    public FascicleInfo fascicleinfo;

    /**
     * 让一本书/一章/一卷 支持多种订购
     * 
     * 
     * @param context
     * @param contentId
     * @param chapterId
     */
    public Vector<CommonOrderInfo> generateCommonInfos(Context context,
	    String contentId, String chapterId) {
	// The product entry comes first and the catalog entry second, so the list holds zero, one or
	// two items depending on which offers are present.
	Vector<CommonOrderInfo> infoList = new Vector<CommonOrderInfo>();

	if (productinfo != null) {
	    CommonOrderInfo info = new CommonOrderInfo();
	    info.actioninfo = DataActionManager.getInstance(context)
		    .getAcitonSubscribeContent(productinfo.productID,
			    contentId, chapterId, productinfo.price);
	    info.chargeDesc = productinfo.chargeDesc;
	    info.feeDescription = productinfo.feeDescription;

	    // 按计费模式设置订购提示语
	    if (chargeMode.equals(SVolumeMode)) {
		info.checkboxDesc = "订购本书";
	    } else if (chargeMode.equals(SChapterMode)) {
		info.checkboxDesc = "订购此章";
	    }

	    infoList.add(info);
	}

	if (cataloginfo != null) {
	    float rightprice = getCatalogPriceFromDesc(cataloginfo.feeDescription);
	    CommonOrderInfo info = new CommonOrderInfo();
	    info.actioninfo = DataActionManager.getInstance(context)
		    .getActionSubscribeCatalog(cataloginfo.catalogID,
			    rightprice);
	    info.chargeDesc = cataloginfo.chargeDesc;
	    info.feeDescription = cataloginfo.feeDescription;
	    info.checkboxDesc = "订购包月";

	    infoList.add(info);
	}

	return infoList;
    }

    /**
     * Reads the number between the fee marker and the per-month suffix and scales it by 100. For
     * "资费5元/月", index1 is 0 and index2 is 3; the gap of 3 is under 10, substring(2, 3) is "5", and
     * the result is 500. A missing marker, a gap of 10 or more, or an unparsable number gives 0.
     */
    private float getCatalogPriceFromDesc(String feeDesc) {
	float rightprice = 0;

	int index1 = 0;
	int index2 = 0;
	boolean isRight = false;
	index1 = feeDesc.indexOf("资费");
	if (index1 != -1) {
	    index2 = feeDesc.indexOf("元/月");
	    if ((index2 != -1) && (index2 - index1 > 0 && index2 - index1 < 10)) {
		isRight = true;
	    }
	}

	if (isRight) {

	    String rightValue = feeDesc.substring(index1 + 2, index2);
	    try {
		rightprice = Float.parseFloat(rightValue) * 100;
	    } catch (NumberFormatException e) {
	    }
	}

	return rightprice;
    }

    /**
     * 生成按章精确订购的数据结构
     * 
     * 
     * @param context
     * @param contentId
     * @param chapterId
     */
    public CommonOrderInfo generateChapterOrderInfo(Context context,
	    String contentId, String chapterId) {
	CommonOrderInfo info = null;

	// Returns null unless the charge mode is per-chapter and a product offer exists.
	if (chargeMode.equals(SChapterMode) && productinfo != null) {
	    info = new CommonOrderInfo();
	    info.actioninfo = DataActionManager.getInstance(context)
		    .getAcitonSubscribeContent(productinfo.productID,
			    contentId, chapterId, productinfo.price);
	    info.chargeDesc = productinfo.chargeDesc;
	    info.feeDescription = productinfo.feeDescription;
	}

	return info;
    }

    // 免费
    public static String SFreeMode = "0";
    // 按卷
    public static String SVolumeMode = "1";
    // 按章
    public static String SChapterMode = "2";
    // 按字
    public static String SFontMode = "3";

}
