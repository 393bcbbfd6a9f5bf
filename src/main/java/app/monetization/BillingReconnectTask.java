package app.monetization;

public class BillingReconnectTask implements Runnable {
    public final BillingManager manager;
    public final BillingManager target;
    public BillingReconnectTask(BillingManager manager, BillingManager target) {
        this.manager = manager;
        this.target = target;
    }
    @Override
    public void run() {
        try{
            // Waits 1 s before the first try.
            java.lang.Thread.sleep(1000);
            int i = 1;
            // Try 10 times to reconnect
            while (i <= 10) {
                this.manager.app.logEvent("ACTION/Payments/BillingServiceReconnectTry/" + i);
                this.target.startConnection();
                // Each try waits 3 s before reading connected, and the loop ends at the first try
                // that reads true.
                java.lang.Thread.sleep(3000);
                this.manager.app.logEvent("ACTION/Payments/BillingServiceReconnectTryDisconnected/" + this.target.connected);
                if (this.target.connected) {
                    break;
                }
                // The extra wait grows by 3 s per try: 0 s after try 1, 3 s after try 2, 27 s
                // after try 10.
                java.lang.Thread.sleep((i - 1) * 3000);
                i += 1;
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
