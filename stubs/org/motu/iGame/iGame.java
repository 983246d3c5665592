/*
 * Stand-in for the game platform (billing, login, offer wall, AppsFlyer, Facebook invite), which
 * is not served: it reaches no store or service, records each call for a run to read, and its
 * billing always answers unpaid.
 */
package org.motu.iGame;

import java.util.ArrayList;
import java.util.List;

public final class iGame {
    private static final iGame instance = new iGame();

    public static iGame getInstance() {
        return instance;
    }

    public boolean isLogin;
    /** Each call as "name(arguments)". */
    public final List<String> calls = new ArrayList<>();

    /** Returns false: no purchase is ever paid here. */
    public boolean dobilling(String productName, String ext1, String ext2, String price) {
        calls.add("dobilling(" + productName + ", " + ext1 + ", " + ext2 + ", " + price + ") -> unpaid");
        return false;
    }

    public void Login() {
        isLogin = true;
        calls.add("Login()");
    }

    public void Logout() {
        isLogin = false;
        calls.add("Logout()");
    }

    public void sendRegistration() {
        calls.add("sendRegistration()");
    }

    public void checkOrder() {
        calls.add("checkOrder()");
    }

    public void showOfferWall(String gameUserId) {
        calls.add("showOfferWall(" + gameUserId + ")");
    }

    public void inviteFB(String roleId, String serverId) {
        calls.add("inviteFB(" + roleId + ", " + serverId + ")");
    }

    public void setAppsFlyerPurchaseEvent(String price) {
        calls.add("setAppsFlyerPurchaseEvent(" + price + ")");
    }
}
