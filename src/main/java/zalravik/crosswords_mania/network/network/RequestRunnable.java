/*
 * Abstract Runnable base that holds an optional completion callback for request subclasses to
 * report through.
 */
package zalravik.crosswords_mania.network.network;

import zalravik.crosswords_mania.network.MainNetworkManager;

public abstract class RequestRunnable implements Runnable {
    /**
     * Stays null when the no-argument constructor is used, so subclasses must check it before
     * calling complete or error.
     */
    protected RequestCompletionBlock mCompleteBlock = null;

    public RequestRunnable() {

    }

    public RequestRunnable(RequestCompletionBlock completionBlock) {
        mCompleteBlock = completionBlock;
    }

    public RequestRunnable(MainNetworkManager manager, RequestCompletionBlock completionBlock) {
        mCompleteBlock = completionBlock;
    }
}
