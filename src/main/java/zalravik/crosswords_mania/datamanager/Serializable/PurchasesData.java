/*
 * Keeps purchase ID strings in two serializable lists, one for new purchases and one for restored
 * ones; addPurchase picks the list from its restored flag.
 */
package zalravik.crosswords_mania.datamanager.Serializable;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PurchasesData implements Serializable
{
	private List<String> purchasesMade;
	private List<String> purchasesRestored;
	private static final long serialVersionUID = 1457480924490174550L;

	public PurchasesData()
	{
		purchasesMade = new ArrayList<String>();
		purchasesRestored = new ArrayList<String>();
	}

	public PurchasesData(List<String> purchasesMade, List<String> purchasesRestored)
	{
	
		// The caller's lists are kept by reference, so a change made through either side shows in
		// both.
		this.purchasesMade = purchasesMade;
		this.purchasesRestored = purchasesRestored;
		Log.v("", " purchases  restored "+purchasesMade);
	}

	public void addPurchase(String purchaseID, Long date, boolean restored)
	{

		if (restored)
		{

			purchasesRestored.add(purchaseID);

		}
		else
		{

			purchasesMade.add(purchaseID);

		}

	}
	
	public void clearPurcheses(List<String> listedPurchases)
	{

		for (String purchase : listedPurchases)
		{
			// List.remove drops only the first match, so an ID added twice stays once.
			purchasesMade.remove(purchase);
			purchasesRestored.remove(purchase);
		}
	}


	public List<String> getPurchases()
	{
		return purchasesMade;
	}

	public List<String> getPurchasesRestored()
	{
		return purchasesRestored;
	}
}
