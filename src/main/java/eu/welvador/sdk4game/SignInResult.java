/*
 * Immutable sign-in outcome, created once the sign-in code request succeeds, holding the embryo
 * flag, account id and code; it is Serializable so it can travel as an Intent extra.
 */
package eu.welvador.sdk4game;

import java.io.Serializable;

public class SignInResult implements Serializable {

    private final boolean isEmbryo;
    private final long accountId;
    private final String signInCode;

    public boolean isEmbryo() {
        return isEmbryo;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getSignInCode() {
        return signInCode;
    }

    public SignInResult(boolean isEmbryo, long accountId, String signInCode) {
        this.isEmbryo = isEmbryo;
        this.accountId = accountId;
        this.signInCode = signInCode;
    }
}
