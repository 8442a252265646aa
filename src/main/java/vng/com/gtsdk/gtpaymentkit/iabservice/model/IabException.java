/*
 * Checked exception carrying an IabResult. Every constructor funnels into the (IabResult,
 * Exception) one, which uses r.getMessage() as the exception message and keeps r for getResult().
 */
package vng.com.gtsdk.gtpaymentkit.iabservice.model;

public class IabException extends Exception {
    private static final long serialVersionUID = 1L;

    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * Builds the IabResult from a response code and message, with no cause.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Returns the IAB result (error) that this exception signals.
     */
    public IabResult getResult() {
        return mResult;
    }
}
