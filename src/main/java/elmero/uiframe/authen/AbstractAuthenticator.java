package elmero.uiframe.authen;

public abstract class AbstractAuthenticator {
}
