package com.jb.zcamera.vip;

import java.util.ArrayList;

/**
 * One product to buy, for an account, with its price and the grant to run once the store
 * confirms the user owns it.
 */
public class PurchaseItem {

    private final String productId;
    private final String accountName;
    private String price;
    private PurchaseItemListener purchaseListener;

    public PurchaseItem(String productId) {
        this(productId, null);
    }

    public PurchaseItem(String productId, String accountName) {
        this.productId = productId;
        this.accountName = accountName;
    }

    public String getProductId() {
        return productId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public PurchaseItemListener getPurchaseListener() {
        return purchaseListener;
    }

    public void setPurchaseListener(PurchaseItemListener listener) {
        purchaseListener = listener;
    }

    /**
     * Looks for this product among the store's owned items. An owned item counts only if its data
     * is signed with the app's key; then the grant runs again and true is returned.
     */
    public boolean checkOwnedPurchases(ArrayList<String> ownedSkus, ArrayList<String> purchaseData,
            ArrayList<String> signatures) {
        for (int i = 0; i < ownedSkus.size(); i++) {
            if (!productId.equals(ownedSkus.get(i)) || purchaseData == null || signatures == null
                    || i >= purchaseData.size() || i >= signatures.size()) {
                continue;
            }
            String data = purchaseData.get(i);
            String signature = signatures.get(i);
            if (BillingSecurity.verifySignature(BillingSecurity.decodePublicKey(BillingSecurity.APP_KEY), data, signature)) {
                if (purchaseListener != null) {
                    purchaseListener.onPurchased(productId, data, signature);
                }
                return true;
            }
        }
        return false;
    }

    /** Grants what was bought. */
    public interface PurchaseItemListener {
        void onPurchased(String sku, String purchaseData, String signature);
    }
}
