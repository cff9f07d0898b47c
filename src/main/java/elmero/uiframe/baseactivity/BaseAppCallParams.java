package elmero.uiframe.baseactivity;

public class BaseAppCallParams {
}
