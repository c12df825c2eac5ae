/*
 * Checks two behaviours of the network library as the app drives it. The first is that a request
 * built with only a URL and a listener still delivers a parsed ClientResponse of SocialCardInfo to
 * that listener. The second is that a multipart upload whose body is built twice still carries
 * each part once. Both tests use the same listener helper, which writes the outcome into a
 * one-element array that the first test polls.
 */
package com.calvatix.scorpion.social_android;

import com.calvatix.scorpion.social_android.bean.SocialCardInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.MultipartRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** The network library as the app calls it: a request with no resolver of its own, an upload sent again. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest extends AppTest {

    /**
     * The outcome goes into got[0]: the basic money on success, or "failed: " plus the message on
     * failure. A wait on got[0] != null therefore ends on either path, and a failed assertion
     * shows which path was taken.
     */
    private static HttpServiceListener<ClientResponse<SocialCardInfo>> listener(final String[] got) {
        return new HttpServiceListener<ClientResponse<SocialCardInfo>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<SocialCardInfo> response) {
                got[0] = response.getData().getBasicMoney();
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                got[0] = "failed: " + errorMsg;
            }
        };
    }

    @Test
    public void aRequestWithoutAResolverGetsItsDeclaredType() throws Exception {
        session(ZHANG);
        String[] got = new String[1];
        // No resolver or response class is passed, so the expected "38620.40" can only reach
        // got[0] if the body is parsed into the listener's declared
        // ClientResponse<SocialCardInfo>.
        HttpRequest<ClientResponse<SocialCardInfo>> request = new HttpRequest<>("https://api.example/api/user/getUserAllAccountInfo", listener(got));
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        RequestCenter.addRequest(request, this);
        waitFor(() -> got[0] != null);
        assertEquals("38620.40", got[0]);
    }

    @Test
    public void anUploadSentAgainCarriesEachPartOnce() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MultipartRequest<ClientResponse<SocialCardInfo>> upload = new MultipartRequest<>("https://upload.example:8083/api/images", listener(new String[1]));
        upload.setFile("file", photo);
        upload.setParam("file_name", photo.getName());
        upload.setPostType(HttpRequest.PostType.MULTIMART);
        // This first build stands for the original send; the build below stands for a retry. If a
        // build added parts to state that outlives the call, the second body would carry them
        // twice.
        upload.getBody();
        // Volley asks for the body again on each retry after a timeout.
        String again = new String(upload.getBody(), "UTF-8");
        // Occurrences are counted as pieces minus one; the limit -1 keeps trailing empty pieces,
        // so a match at the very end still counts. name="file" with its closing quote does not
        // match inside name="file_name", so each line counts only its own part: one match splits
        // into 2 pieces, giving 1.
        assertEquals(1, again.split("name=\"file_name\"", -1).length - 1);
        assertEquals(1, again.split("name=\"file\"", -1).length - 1);
    }
}
