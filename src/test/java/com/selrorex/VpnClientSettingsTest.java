/*
 * Checks how settings stored before launch meet the config. The VPN client type set with true
 * survives launch and selects the OpenVPN client. The protocol and split tunneling set with false
 * are replaced by the config's values (UDP and off). A later config that offers only IPSEC
 * switches the type and the client at once.
 */
package com.selrorex;

import com.android.lib_vpn.Protocol;
import com.selrorex.arch.Provider;
import com.selrorex.model.client.VpnClientType;
import com.selrorex.model.client.VpnClientUseCase;
import com.selrorex.model.config.Config;
import com.selrorex.model.config.ConfigUseCase;
import com.selrorex.model.settings.ProtocolUseCase;
import com.selrorex.model.settings.SplitTunnelingUseCase;
import com.selrorex.model.settings.VpnClientTypeUseCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.strongswan.android.StrongswanVpnClient;

import de.blinkt.openvpn.OpenVpnClient;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VpnClientSettingsTest extends Phone {

    @Test
    public void configReplacesWhatTheUserDidNotChooseOrItNoLongerOffers() {
        RuntimeEnvironment.getApplication();
        VpnClientTypeUseCase types = Provider.get(VpnClientTypeUseCase.class);
        types.setVpnClientType(VpnClientType.OPEN_VPN, true);
        Provider.get(ProtocolUseCase.class).setProtocol(Protocol.TCP, false);
        Provider.get(SplitTunnelingUseCase.class).setSplitTunneling(true, false);
        // Launch applies the config to the stored settings.
        launch();
        assertEquals(VpnClientType.OPEN_VPN, types.getVpnClientType());
        assertTrue(Provider.get(VpnClientUseCase.class).getClient() instanceof OpenVpnClient);
        assertEquals(Protocol.UDP, Provider.get(ProtocolUseCase.class).getProtocol());
        assertFalse(Provider.get(SplitTunnelingUseCase.class).isSplitTunneling());

        ConfigUseCase configUseCase = Provider.get(ConfigUseCase.class);
        Config config = configUseCase.getConfig();
        // The config now offers only IPSEC, so the kept OPEN_VPN is no longer available.
        config.getVpnClientsConfig().setVpnClientTypes(new VpnClientType[]{VpnClientType.IPSEC});
        configUseCase.setConfig(config);
        // setConfig takes effect without a relaunch: both the type and the client change here.
        assertEquals(VpnClientType.IPSEC, types.getVpnClientType());
        assertTrue(Provider.get(VpnClientUseCase.class).getClient() instanceof StrongswanVpnClient);
    }
}
