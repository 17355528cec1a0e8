/*
 * Checks the helpers that sign-in and the portal pages rest on. The paramify test decodes its
 * token to confirm the fields survive. The SystemUtil test installs a package and grows the app's
 * files to read back its label and size text. The HttpClient test posts JSON to the TestPortal
 * server, whose rule starts it per test, and then to a closed port.
 */
package com.seldabex.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannableString;

import com.seldabex.uniportal.TestPortal;

import java.io.File;
import java.nio.file.Files;

import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that sign-in and the portal pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The rule is needed only for the HTTP test, but it runs around every test.
     */
    @Rule
    public final TestPortal portal = new TestPortal();

    /**
     * The inputs hold characters that need escaping, such as "&", "=", space, "+", "/", "?" and
     * Hangul, to show they come back unchanged.
     */
    @Test
    public void paramifyGivesAUrlSafeTokenThatReadsBackIntact() throws Exception {
        String token = StringUtil.paramify("kim&co", "p=w d+/?", "/ep/mobile/main.jsp?a=1&b=2", "한국어");
        // The token may hold only URL-safe Base64 characters, which means no padding and nothing
        // that needs escaping in a query.
        assertTrue(token.matches("[A-Za-z0-9_-]+"));

        Map<String, String> back = new HashMap<>();
        for (String pair : new String(java.util.Base64.getUrlDecoder().decode(token), UTF_8).split("&")) {
            // A limit of 2 splits each pair only at its first "=". Values are then URL-decoded as
            // UTF-8.
            String[] kv = pair.split("=", 2);
            back.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals("kim&co", back.get("user_id"));
        assertEquals("p=w d+/?", back.get("passwd"));
        assertEquals("/ep/mobile/main.jsp?a=1&b=2", back.get("redirect_url"));
        assertEquals("한국어", back.get("lang"));
    }

    @Test
    public void appLabelAndInstalledSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = new SpannableString("Mail");
        shadowOf(context.getPackageManager()).installPackage(mail);
        assertEquals("Mail", SystemUtil.getAppLabel(context, "com.example.mail"));

        // The size is text ending in "M". Writing 3,000,000 bytes into the files directory should
        // raise the number by 3.0, within 0.11.
        String before = SystemUtil.getPackageInstallMemory(context, context.getPackageName());
        Files.write(new File(context.getFilesDir(), "mail.db").toPath(), new byte[3_000_000]);
        assertEquals(Double.parseDouble(before.replace("M", "")) + 3.0,
                Double.parseDouble(SystemUtil.getPackageInstallMemory(context, context.getPackageName()).replace("M", "")), 0.11);
    }

    @Test
    public void sendHttpPostSendsJsonAndReturnsTheAnswerOrNull() throws Exception {
        // The server records the posted body parsed as UTF-8, so the Hangul value must arrive
        // intact both ways.
        portal.answers.put("rest/x.do", "{\"RESULT\":\"0\",\"NAME\":\"김\"}");
        JSONObject answer = HttpClient.sendHttpPost(portal.url() + "rest/x.do", new JSONObject().put("USER_ID", "이순신"));
        assertEquals("이순신", portal.requests.get("rest/x.do").getString("USER_ID"));
        assertEquals("김", answer.getString("NAME"));

        // The port comes from a socket that is closed at once, so nothing listens there and the
        // post is expected to give null rather than throw.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertNull(HttpClient.sendHttpPost("http://127.0.0.1:" + port + "/", new JSONObject()));
    }
}
