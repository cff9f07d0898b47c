package com.zendarel.g.workshopposter.sdk.util;

/**
 * The poster workshop's resource lookup under the name the app uses (see
 * com.zendarel.g.workshopposter.ResourcesUtil, which holds it).
 */
public class ResourcesUtil extends com.zendarel.g.workshopposter.ResourcesUtil {
}
