/*
 * Checks that what the app stores survives a restart. The test fills the shared
 * ApplicationController's user, wallet settings and phone settings, and saves each through its own
 * path: updateUser, UserInfoStore.saveUserInfoVnp and UserInfoStore.saveUserInfo. It then calls
 * onCreate again so the controller reloads from storage. The second test makes the same round trip
 * around logout(false). No server is started.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.renrelin.transfer_money.ProvinceSearchModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserInfoStoreTest {

    /** The wallet user, the wallet settings and the phone settings the screens store come back on the next start. */
    @Test
    public void userAndSettingsComeBackOnTheNextStart() {
        ApplicationController app = ApplicationController.getInstance();
        User user = app.getAccount();
        user.setToken("token-7");
        user.setId(7);
        user.setPhone("0912345678");
        user.setName("Lan");
        user.setEmail("lan@example.com");
        user.setBalance(125000);
        user.setPasswordSetted(true);
        user.setBankCode("VCB");
        user.setBankAccNumber("0011001234567");
        // Each place is a name, a numeric code and a short code; only the numeric code is compared
        // after the reload.
        user.setProvince(new ProvinceSearchModel("Hà Nội", 1, "HNI"));
        // The district set here is read back below through getWorkProvince, as code 11.
        user.setDistrict(new ProvinceSearchModel("Ba Đình", 11, "BDH"));
        user.setCommune(new ProvinceSearchModel("Kim Mã", 112, "KMA"));
        user.setUserAddress("1 Kim Mã");
        user.setFullAddress("1 Kim Mã, Kim Mã, Ba Đình, Hà Nội");
        // A mutable copy, since the list from Arrays.asList alone has a fixed size.
        user.setArea(new ArrayList<>(Arrays.asList(1, 2)));
        user.setTransferMoneyStatus(1);
        app.updateUser(user);
        // The install id is never set by the test; capturing it checks that the reload keeps the
        // same value rather than producing a new one.
        String installId = user.getUuid();

        UserInfoVnp walletSettings = app.getUserInfoVnp();
        walletSettings.setShareLocation(1);
        walletSettings.setLoginAlert(1);
        walletSettings.setFingerprint(0);
        UserInfoStore.saveUserInfoVnp(app, walletSettings);

        UserInfo phoneSettings = app.getUserInfo();
        phoneSettings.setMsisdn("VIETTEL");
        phoneSettings.setPackageId(5);
        phoneSettings.setShowAfterCall(false);
        // Minutes after midnight: 8 * 60 = 480 is 08:00, the same unit the hour-picker test stores
        // as 21 * 60 + 45.
        phoneSettings.setBalanceCheckTime(8 * 60);
        UserInfoStore.saveUserInfo(app, phoneSettings);

        // Running onCreate again on the same controller rebuilds its state from what was saved, as
        // the next start would.
        app.onCreate();

        User stored = app.getAccount();
        // A different object shows that the values below were read back from storage, not left
        // over in memory.
        assertNotSame(user, stored);
        assertEquals("token-7", stored.getToken());
        assertEquals(7, stored.getId());
        assertEquals("0912345678", stored.getPhoneNumber());
        assertEquals("Lan", stored.getName());
        assertEquals("lan@example.com", stored.getEmail());
        // The balance is compared as a floating value with zero tolerance.
        assertEquals(125000, stored.getBalance(), 0);
        assertTrue(stored.isPasswordSet());
        assertEquals("VCB", stored.getBankCode());
        assertEquals("0011001234567", stored.getBankAccNumber());
        assertEquals(1, stored.getProvince().getCode());
        assertEquals(11, stored.getWorkProvince().getCode());
        assertEquals(112, stored.getCommune().getCode());
        assertEquals("1 Kim Mã", stored.getUserAddress());
        assertEquals("1 Kim Mã, Kim Mã, Ba Đình, Hà Nội", stored.getFullAddress());
        assertEquals(Arrays.asList(1, 2), stored.getArea());
        assertEquals(1, stored.getTransferMoneyStatus());
        assertEquals(installId, stored.getUuid());

        assertEquals(1, app.getUserInfoVnp().getShareLocation());
        assertEquals(1, app.getUserInfoVnp().getLoginAlert());
        assertEquals(0, app.getUserInfoVnp().getFingerprint());

        assertEquals("VIETTEL", app.getUserInfo().getMsisdn());
        assertEquals(5, app.getUserInfo().getPackageId());
        assertFalse(app.getUserInfo().isShowAfterCall());
        assertEquals(8 * 60, app.getUserInfo().getBalanceCheckTime());
    }

    /** Logging out forgets the phone number (which the login gates look at) and keeps the rest. */
    @Test
    public void logoutForgetsOnlyThePhone() {
        ApplicationController app = ApplicationController.getInstance();
        User user = app.getAccount();
        user.setPhone("0912345678");
        user.setBankCode("VCB");
        app.updateUser(user);

        // After logout, the reload shows which fields the logout cleared in storage and which it
        // kept.
        app.logout(false);
        app.onCreate();

        // The phone comes back as an empty string, not null.
        assertEquals("", app.getAccount().getPhoneNumber());
        assertEquals("VCB", app.getAccount().getBankCode());
    }
}
