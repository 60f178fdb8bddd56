/*
 * Callback with a boolean result on completion and a separate, argument-free error path.
 */
package zalravik.crosswords_mania.network.network;

public interface RequestCompletionBlock {
    void complete(boolean resultIsCorrect);
    void   error();
}
