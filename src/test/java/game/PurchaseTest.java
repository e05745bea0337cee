package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.BillingStandIn;
import org.junit.Test;

/** Job 21: the system menu's locked entry sends the order; unpaid stays locked, paid opens it. */
public class PurchaseTest {

    private static boolean unlocked() throws Exception {
        return (Boolean) Phone.call(Phone.core("save"), "isUnlocked");
    }

    /** Entry 1 of the system menu, from play; the locked message's select sends the order. */
    private static void order() throws Exception {
        // From play the right soft key opens the status menu. Five rights reach the system tab,
        // then a down and select pick entry 1.
        Phone.key(-7);
        for (int tab = 1; tab <= 5; tab++) {
            Phone.key(-4);
        }
        Phone.key(-5);
        Phone.key(-2);
        Phone.key(-5);
        assertEquals(53, Phone.core("messageLine"));
        Phone.key(-5);
        // The order is done once its result is a non-empty string.
        Phone.waitFor(() -> {
            Object result = Phone.call(Phone.core("order"), "getResult");
            return result != null && !"".equals(result);
        }, 5000);
    }

    @Test
    public void unpaidStaysLockedPaidOpens() throws Exception {
        BillingStandIn.start();
        Phone.newGame(-7);
        assertFalse(unlocked());
        order();
        // BillingStandIn counts every order since it started, so this holds only if nothing
        // ordered earlier in the same JVM.
        assertEquals(1, BillingStandIn.orders);
        assertTrue("the refusal shows", ((String) Phone.call(Phone.core("order"), "getResult")).contains("\u8ba2\u8d2d"));
        assertFalse(unlocked());
        // Closing the message and two right soft keys must bring play back to phase 0.
        Phone.key(-5);
        Phone.key(-7);
        Phone.key(-7);
        Phone.waitFor(() -> (Integer) Phone.core("phase") == 0, 2000);

        // From now on every order in this JVM gets this code.
        BillingStandIn.answer("1300");
        order();
        assertTrue(unlocked());
        Phone.key(-5);
        Phone.key(-5);
        assertEquals("the open message", 43, Phone.core("messageLine"));
    }
}
