/*
 * Checks that RegistrationBean survives a Parcel round trip and that its toString gives the
 * one-field form sent for an applicant. Also checks that LinBean's Gson mapping reads the line
 * list that ApiHttp.getToString fetches from the stub server.
 */
package com.melmenia.xmly.bean;

import static com.melmenia.xmly.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.melmenia.xmly.Harness;
import com.melmenia.xmly.utils.http.ApiCallback;
import com.melmenia.xmly.utils.http.ApiHttp;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void registrationBeanCrossesAParcelAndIsSentAsOneUserField() {
        ArrayList<RegistrationBean> applicants = new ArrayList<>();
        applicants.add(new RegistrationBean("1", "张三", "13800000001", "11010519491231002X", "无"));
        applicants.add(new RegistrationBean("2", "李#四", "13800000002", "110105491231002", null));
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(applicants);
        // Writing leaves the position at the end, so it must go back to 0 before the read.
        parcel.setDataPosition(0);
        ArrayList<RegistrationBean> back = parcel.createTypedArrayList(RegistrationBean.CREATOR);
        parcel.recycle();

        // A null remark comes back as null, not as an empty string.
        assertNull(back.get(1).getRemark());
        // toString joins name, phone, identity and remark with '^' and leaves out the first
        // constructor argument.
        assertEquals("张三^13800000001^11010519491231002X^无", back.get(0).toString());
        // A '#' typed in a field would split one applicant in two.
        assertEquals("李 四^13800000002^110105491231002^", back.get(1).toString());
    }

    @Test
    public void linBeanReadsTheServersLineList() throws Exception {
        // startServer cancels leftover requests and points OkGo at a fresh server; the finally
        // block stops it and clears the property for later tests.
        StubServer server = Harness.startServer();
        try {
            // A one-element array lets the anonymous callback hand the reply back to the test.
            String[] body = new String[1];
            ApiHttp api = new ApiHttp(RuntimeEnvironment.getApplication());
            // Sent as the request's city_id and page parameters.
            api.putUrl("city_id", "101");
            api.putUrl("page", 1);
            api.getToString("http://api.example/index.php/api/line?", "0", new ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    body[0] = obj.toString();
                }

                @Override
                public void onError(String error) {
                    body[0] = error;
                }
            });
            // Both callbacks set body[0], so the wait also ends on an error; the error text then
            // fails the assertions below.
            waitFor(() -> body[0] != null);
            LinBean bean = new Gson().fromJson(body[0], LinBean.class);
            // The stub's line list is expected to hold two entries.
            assertEquals(2, bean.getData().size());
            LinBean.DataBean line = bean.getData().get(0);
            assertEquals("成都三日文化之旅", line.getTitle());
            assertEquals("跟团游", line.getTag().getName());
            assertEquals("成都市", line.getCity().getName());
            assertEquals(3, line.getTotal_periods());
            // The expected date comes from the stub store's shifted helper rather than a fixed
            // string, and startsWith allows a time after the date.
            assertTrue(line.getStart_at().startsWith(server.store.shifted("2027-07-14")));
        } finally {
            server.stop();
            System.clearProperty(OkGo.SERVER_PROPERTY);
        }
    }
}
