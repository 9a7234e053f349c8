package com.jb.zcamera.vip;

import java.util.ArrayList;

/**
 * One product to buy, for an account, with its price and the grant to run once the store
 * confirms the user owns it.
 */
public class PurchaseItem {

    /** The app's billing key; InappPurchaser checks new purchases against the same one. */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAv6IWHLGVH+w6LYSb7QlQm3awQKPk4k0ESV1t5u7TKRl18YFvWuKms0W8D0wSzStgMJoL2yv3MrypFiVApql6VKofLHGbTcYKzN0HwZlagzttfRjjaYIxGAjKi/KcHJ36Udr5g4GdjamJlscVfEC9yHdzjN3xpbpFl5b7j0NWjiDlsJuZgMM4TNUdTugFWugeNT2HMZ5iR8BYePzSrgn8rkN3x9Erio2p/rUe5zf7wWiEGximizQurkGPZc/emEAccK5U2CoyDDd6IyLOD9movaaiuIrVFZaFen31UvJdi5+3EKyMo6g2P18RW8smBfw31DBReRuZ5s2Hv199WueaCwIDAQAB";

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
            if (BillingSecurity.verifySignature(BillingSecurity.decodePublicKey(PUBLIC_KEY), data, signature)) {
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
