package billing;

/**
 * Stand-in for the billing library's ad-free purchase state. No purchase can be made here, so it
 * answers "not paid"; only a test sets it, through setAdFree.
 */
public class AdFreeStatus {
    private boolean adFree;

    public boolean isAdFree() {
        return adFree;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }
}
