/*
 * Buys a ContentInfo product through InappPurchaser. It reads the device's account names,
 * purchases at once with a single account, or shows a chooser dialog when there are several. A
 * purchasing flag blocks a second launch until the purchaser's callback returns; that callback
 * shows a toast and notifies a static listener list shared by all instances. A successful purchase
 * also uploads the receipt, marks the SKU as purchased and logs statistics. fetchPrice is a
 * separate static price query, and the host must forward onActivityResult so the purchaser can
 * finish.
 */
package com.jb.zcamera.filterstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.jb.zcamera.background.util.AccountEmailProvider;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.extra.util.PriceCallback;
import com.jb.zcamera.filterstore.ContentInfo;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.vip.AccountSpinnerAdapter;
import com.jb.zcamera.vip.InappPurchaser;
import com.jb.zcamera.vip.PurchaseItem;
import com.seals.camera360.selfie.beauty.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseHelper {
	private Activity activity;
	private Dialog dialog;
	private InappPurchaser purchaser = null;
	private String[] names = null;
	private String selectedName;
	private boolean purchasing;

	/**
	 * Shared by every instance; it is created on the first addListener, and entries stay until
	 * removeListener.
	 */
	private static ArrayList<PurchaseListener> listeners;

	PurchaseItem.PurchaseItemListener purchaseListener = new PurchaseItem.PurchaseItemListener() {
		public void onPurchaseFailed(String itemType, String sign, String sku) {
		}

		@Override
		public void onPurchased(String sku, String receipt, String sign) {
			try {
				// Reads the account from the purchaser's current item. Steps run in order, so if
				// the upload throws, addPurchased and logging are skipped and the error is only
				// printed.
				String accountName = purchaser.getPurchaseItem().getAccountName();
				StoreNetUtil.getInstance().uploadPurchase(accountName, receipt, activity);
				ExtraManager.getInstance().addPurchased(sku);
				// The receipt is parsed as JSON only to log its orderId; status 1 here pairs with
				// the 0 logged when the purchase starts.
				JSONObject jsonObject = new JSONObject(receipt);
				ProStatistics.logPurchase(sku, 1,
					12, "", accountName, jsonObject != null ? jsonObject.optString("orderId") : null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	public PurchaseHelper(Activity activity) {
		this.activity = activity;
		purchaser = new InappPurchaser(activity);
		purchasing = false;
	}

	/**
	 * The only instance entry point; the account lookup decides whether a chooser dialog is shown.
	 */
	public void purchase(ContentInfo ci) {
		queryProducts(ci);
	}

	private void queryProducts(ContentInfo ci) {
		try {
			Object[] emailInfos = AccountEmailProvider.getAccounts(activity);
			if (emailInfos != null && emailInfos.length > 0) {
				names = new String[emailInfos.length];
				if (names.length == 1) {
					// Account objects are read by reflection through a declared "name" field. A
					// missing field lands in the catch, and no purchase starts.
					names[0] = (String) emailInfos[0].getClass().getDeclaredField("name").get(emailInfos[0]);
					selectedName = names[0];
					launchPurchase(selectedName, ci);
				} else {
					for (int i = 0; i < emailInfos.length; ++i) {
						names[i] = (String) emailInfos[i].getClass().getDeclaredField("name").get(emailInfos[i]);
					}

					showChooserDialog(ci);
				}
			} else {
				// With no accounts at all, only a toast is shown and no purchase starts.
				Toast.makeText(activity, R.string.sb, Toast.LENGTH_LONG)
					.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchPurchase(final String username, final ContentInfo ci) {
		// The flag is set before launching and cleared in the callback, so calls made while a
		// purchase runs are dropped without notice.
		if (!purchasing) {

			// 统计
			ProStatistics.logPurchase(ci.getProductId(), 0,
				12, "", username, null);

			purchasing = true;
			PurchaseItem pi = new PurchaseItem(ci.getProductId(), username);
			pi.setPurchaseListener(purchaseListener);
			purchaser.setPurchaseItem(pi);
			purchaser.purchase(new InappPurchaser.PurchaseCallback() {
				@Override
				public void onResult(boolean succeed) {
					purchasing = false;
					if (succeed) {
						Toast.makeText(activity, R.string.rs, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, R.string.rq, Toast.LENGTH_SHORT).show();
					}
					if (listeners != null) {
						for (PurchaseListener listener : listeners) {
							// Every registered listener, including those added by other helpers,
							// gets the result with this ContentInfo.
							listener.onPurchaseResult(succeed, ci);
						}
					}
				}
			});
		}
	}

	private void showChooserDialog(final ContentInfo ci) {
		// The dialog is built once and reused; later calls only show it again, so the listeners
		// set up on the first build stay.
		if (dialog == null) {
			dialog = new Dialog(activity, R.style.kz);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View content = inflater.inflate(R.layout.js, null);
			dialog.setContentView(content);
			dialog.setCancelable(false);
			dialog.show();

			LinearLayout container = (LinearLayout) content.findViewById(R.id.adi);
			Spinner spinner = (Spinner) content.findViewById(R.id.adr);
			Button okButton = (Button) content.findViewById(R.id.ads);
			Button cancelButton = (Button) content.findViewById(R.id.adt);

			// Width is the screen width minus 20dp; for example a 1080px screen where dpToPx gives
			// 60 yields 1020px.
			int w = activity.getResources().getDisplayMetrics().widthPixels - ImageUtils.dpToPx(activity.getResources(), 20);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w,
				FrameLayout.LayoutParams.WRAP_CONTENT);

			container.setLayoutParams(lp);

			spinner.setAdapter(new AccountSpinnerAdapter(activity, names));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					// The chosen account name is kept in selectedName for the purchase launched
					// from the dialog.
					selectedName = names[pos];
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					launchPurchase(selectedName, ci);
				}
			});
		} else {
			dialog.show();
		}
	}

	public static void fetchPrice(final ContentInfo ci, Activity act, final PriceCallback callback) {
		// A null item returns at once without calling the callback.
		if (ci == null) {
			return;
		}
		ArrayList<String> skus = new ArrayList<String>();
		skus.add(ci.getProductId());
		// A new purchaser is made for each query and released in finally once details arrive.
		final InappPurchaser p = new InappPurchaser(act);
		p.setProductIds(skus);
		p.queryProducts(new InappPurchaser.SkuDetailsCallback() {
			@Override
			public void onSkuDetails(ArrayList<PurchaseItem> arrayList) {
				try {
					// The price is reported only when exactly one item comes back. Any exception
					// is swallowed, so the callback is then never called.
					if (arrayList != null && arrayList.size() == 1) {
						PurchaseItem pi = arrayList.get(0);
						if (pi != null) {
							String price = pi.getPrice().trim();
							if (callback != null) {
								callback.onPriceLoaded(pi.getProductId(), price);
							}
						}
					}
				} catch (Throwable e) {
				} finally {
					p.release();
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host activity must forward its results here for the purchaser to finish the purchase
		// flow.
		if (purchaser != null) {
			purchaser.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void addListener(PurchaseListener l) {
		if (listeners == null) {
			listeners = new ArrayList<PurchaseListener>();
		}
		listeners.add(l);
	}

	public static void removeListener(PurchaseListener l) {
		listeners.remove(l);
	}

	public void release() {
		// Releases the purchaser and drops the activity; the static listener list is left as it
		// is.
		if (purchaser != null) {
			purchaser.release();
		}
		activity = null;
	}

	public interface PurchaseListener {
		public void onPurchaseResult(boolean succeed, ContentInfo ci);
	}
}
