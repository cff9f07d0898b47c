package app.auth;

/**
 * Answer of a Migu-coin balance query (BalanceQuery): the balances, or a failure.
 */
public interface ChargeCallback {
    void onBalance(Long total, Long usable, Long expiring, String expireTotal);

    void onFailure();
}
