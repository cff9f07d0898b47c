package elmero.uiframe.proto;

public class BatteryInfo {
}
