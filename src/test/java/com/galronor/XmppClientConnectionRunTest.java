package com.galronor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * T3: the load test's connect step, a few times, against the local ejabberd.
 */
public class XmppClientConnectionRunTest {

    @BeforeClass
    public static void registerAccount() throws Exception {
        JobAccounts.register("labs.example", "qabot5", JobAccounts.PASSWORD);
    }

    @Test
    public void severalSessionsOfOneAccountStayOpen() {
        for (int i = 0; i < 3; i++) {
            XmppClientConnectionTest.tryConnect();
        }
    }
}
