/*
 * Calls WebServices directly, with no screen involved, against a server started once for the whole
 * class on a free port. The payism.server property is set again before each test, because one test
 * points it at a port where nothing listens.
 */
package com.bramerel.payism;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ServerSocket;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * WebServices against the stand-in server, started in-process on a free port.
 */
public class WebServicesTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick any free port; server.port() reports the one chosen.
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("payism.server");
    }

    @Before
    public void pointAtServer() {
        // The property is reset before each test because JUnit does not fix test order and
        // nothingListeningGivesErrorReply overwrites it.
        System.setProperty("payism.server", "http://127.0.0.1:" + server.port());
    }

    @Test
    public void signInGivesKeyAndRoleAndSendsOtp() {
        WebServices webServices = new WebServices(null);

        // The reply's fields are joined by _SEP_. Part 0 is the userKey that the server's OTP
        // record is keyed by.
        String[] parts = webServices.LoginWithAppHashString("RT10001", "Retail@123", "23", "-1").split("_SEP_");
        assertEquals(4, parts.length);
        assertEquals("retailer", parts[1]);
        assertEquals("1", parts[2]);
        String otp = server.state().lastOtp(parts[0]);

        // OTPs have 5 digits from 10000 up, so 00000 is always wrong.
        assertEquals("false", webServices.CheckOTP(parts[0], "00000", "1234", ""));
        assertEquals("true", webServices.CheckOTP(parts[0], otp, "1234", ""));
    }

    @Test
    public void wrongPasswordGivesMinusOne() {
        // A wrong password makes the whole reply -1, with no separators.
        assertEquals("-1", new WebServices(null).LoginWithAppHashString("RT10001", "wrong", "23", "-1"));
    }

    @Test
    public void nothingListeningGivesErrorReply() throws Exception {
        int port;
        // Binding to port 0 and closing the socket at once yields a port with nothing listening on
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("payism.server", "http://127.0.0.1:" + port);

        String reply = new WebServices(null).GetBalance("any");
        // A failed connection comes back as a reply starting with Error, not as an exception.
        assertTrue(reply, reply.startsWith("Error"));
    }
}
