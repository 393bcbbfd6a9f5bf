/*
 * Runnable that waits delaySeconds, logs a check event and calls refreshPurchasesStatus on
 * manager; any exception, including an interrupted sleep, is only printed.
 */
package app.monetization;

public class PurchaseStatusRefreshTask implements Runnable {

    public final BillingManager owner;
    public final int delaySeconds;
    public final BillingManager manager;
    public PurchaseStatusRefreshTask(BillingManager owner, int delaySeconds, BillingManager manager) {
        this.owner = owner;
        this.delaySeconds = delaySeconds;
        this.manager = manager;
    }
    @Override
    public void run() {
        try{
            // Milliseconds are computed in int, e.g. delaySeconds 5 gives 5000; a negative result
            // makes sleep throw, and the catch prints it.
            java.lang.Thread.sleep(this.delaySeconds * 1000);
            this.owner.app.logEvent("ACTION/Payments/maybeRefreshPurchasesStatus/checkNow");
            this.manager.refreshPurchasesStatus();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

}
