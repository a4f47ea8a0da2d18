package com.galronor;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * T4: the stress test's connect and disconnect loop, two rounds.
 */
public class XmppClientRunTest {

    @BeforeClass
    public static void registerAccount() throws Exception {
        JobAccounts.register("labs.example", "qabot5", JobAccounts.PASSWORD);
    }

    @Test
    public void connectThenDisconnectRepeats() {
        XmppClientTest.tryConnect();
        XmppClientTest.tryConnect();
    }
}
