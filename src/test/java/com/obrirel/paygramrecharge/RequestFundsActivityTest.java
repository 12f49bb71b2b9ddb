/*
 * Robolectric tests drive RequestFundsActivity against a local Python stub server that is started
 * once for the whole class. Each test stores a user record and a user type under "AppPrefs",
 * builds the activity, and then polls the main looper until views, dialogs, snackbars or toasts
 * show the expected text. The tests cover balance display, input validation, a successful request,
 * a refused request, and failures caused by a wrong password or no network.
 */
package com.obrirel.paygramrecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.TextView;
import com.obrirel.paygramrecharge.activities_fundtransfers.RequestFundsActivity;
import java.io.*;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RequestFundsActivityTest {
    static Process server;
    RequestFundsActivity a;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ProcessBuilder("python3", "stubs/server.py").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The read blocks until the server writes its first byte, so no test runs before the
        // server is listening.
        server.getInputStream().read(); // it prints once it listens
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    void open(String id, String pass, String type) {
        // The id and type are inserted without quotes, so "R100" and "retailer" give
        // {cus_id:R100,...,cus_type:retailer}.
        String user = "{cus_id:" + id + ",cus_pin:'1234',cus_pass:'" + pass + "',cus_mobile:'9',cus_type:" + type + "}";
        // commit writes synchronously, so the preferences exist before the activity is created and
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0).edit()
                .putString("userModel", user).putString("user_type", type).commit();
        a = Robolectric.buildActivity(RequestFundsActivity.class).setup().get();
    }

    String text(int id) {
        TextView v = a.findViewById(id);
        // Returns null when the view is absent, so waitFor keeps polling, for example until a
        // snackbar appears.
        return v == null ? null : v.getText() + "";
    }

    static void waitFor(Supplier<String> actual, String expected) throws InterruptedException {
        // Tries up to 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper so
        // callbacks posted from the network thread can run.
        for (int i = 0; i < 250 && !expected.equals(actual.get()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expected, actual.get());
    }

    void request(String ref, String amount) {
        a.<TextView>findViewById(R.id.etRefNumber).setText(ref);
        a.<TextView>findViewById(R.id.etRequestAmount).setText(amount);
        a.findViewById(R.id.btnRequestMoney).performClick();
    }

    void answerIs(String message) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().<TextView>findViewById(android.R.id.message).getText() + "", message);
        // Presses the dialog's positive button, and both input fields are then expected to be
        // empty.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // An empty field yields "" but a missing view yields "null", so only two cleared fields
        // make the concatenation equal "".
        assertEquals("", text(R.id.etRefNumber) + text(R.id.etRequestAmount));
    }

    @Test
    public void opensWithBalanceAndUpline() throws Exception {
        open("R100", "ret@pass", "retailer");
        assertEquals("Request Funds to - DISTRIBUTOR", text(R.id.tvRequestMoneyTo));
        waitFor(() -> text(R.id.tvHomeWalletBalance), "\u20B91500.00");
    }

    @Test
    public void requestsFunds() throws Exception {
        open("R100", "ret@pass", "retailer");
        request("", "");
        assertEquals("Invalid Reference Number", a.<TextView>findViewById(R.id.etRefNumber).getError() + "");
        request("UTR1", "");
        assertEquals("Invalid Amount", a.<TextView>findViewById(R.id.etRequestAmount).getError() + "");
        request("UTR1", "500");
        answerIs("Fund Requested Successfully");
        assertTrue(a.isFinishing());
    }

    @Test
    public void backImageClosesScreen() {
        open("R100", "ret@pass", "retailer");
        a.findViewById(R.id.ivBackBtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedRequestFails() throws Exception {
        open("D200", "dist@pass", "distributor");
        assertEquals("Request Funds to - MASTER", text(R.id.tvRequestMoneyTo));
        request("UTR2", "0");
        answerIs("Fund Requested Failed");
        assertFalse(a.isFinishing());
    }

    @Test
    public void failuresAreTold() throws Exception {
        open("R100", "wrong", "retailer");
        // With a wrong password the balance call fails, and a snackbar is expected to report it.
        waitFor(() -> text(R.id.snackbar_text), "Unable to get Wallet Balance");
        // Clearing the active network makes the connectivity check return false for the activity
        // opened next.
        shadowOf((ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("R100", "ret@pass", "retailer");
        waitFor(() -> text(R.id.snackbar_text), "No Internet Connection");
        request("UTR3", "100");
        assertEquals("Internet Error", ShadowToast.getTextOfLatestToast());
    }
}
