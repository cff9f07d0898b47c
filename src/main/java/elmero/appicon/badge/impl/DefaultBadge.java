package elmero.appicon.badge.impl;

public class DefaultBadge {
}
