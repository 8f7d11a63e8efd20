package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.ZalvovanPC;

/**
 * PC sign-in side of the bridge: the listener the game sets through N2ZalvovanSManager.
 */
public class N2ZalvovanSPC {
    public static ZalvovanPC.AuthenticateListener mZalvovanPCAuthenticateListener = null;
}
