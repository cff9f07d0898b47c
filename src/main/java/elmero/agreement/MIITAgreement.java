package elmero.agreement;

public class MIITAgreement {
}
