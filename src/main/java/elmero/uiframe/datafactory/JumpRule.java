package elmero.uiframe.datafactory;

public class JumpRule {
}
