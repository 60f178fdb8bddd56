package zalravik.crosswords_mania.inappbilling;

import java.util.List;

/**
 * Answers of the store wrapper (InAppActivity) about purchases, prices and restores.
 */
public interface InAppListener
{
    void purchaseOwned();

    void purchaseComplete( String productId, String purchaseKey );

    void purchaseCanceled( String productId );

    void purchasesRestored( List<String> productIds );

    void initComplete();
}
