/*
 * Shows one theme's detail screen with a preview gallery, name, size, a state-dependent action
 * button and sharing. onCreate takes the ThemeItem from the intent or loads it by map id behind a
 * cancellable progress dialog. Only once the item is known does it build views and register the
 * install and purchase listeners that onDestroy removes. ResourceTheme items drive primaryButton
 * through updateStoreButton, other items drive the download layout through updateDownloadButton,
 * and both are rerun on theme changes, installs and successful purchases. Taps go through
 * clickDownload to apply, buy or open a store page, and sharing goes through a Facebook login or a
 * share grid.
 */
package com.jb.zcamera.filterstore.theme;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.extra.bean.StoreItem;
import com.jb.zcamera.extra.util.ExtraManager;
import com.jb.zcamera.extra.util.ExtraPayManager;
import com.jb.zcamera.extra.util.LoadCallback;
import com.jb.zcamera.filterstore.imageloade.KPNetworkImageView;
import com.jb.zcamera.filterstore.store.ResourceProvider;
import com.jb.zcamera.filterstore.store.StoreActionHelper;
import com.jb.zcamera.image.ImageUtils;
import com.jb.zcamera.image.shareimage.ShareImageItem;
import com.jb.zcamera.image.shareimage.ShareImageTools;
import com.jb.zcamera.image.shareimage.ShareToolAdapter;
import com.jb.zcamera.purchase.PurchaseDialog;
import com.jb.zcamera.rate.RateDialogHelper;
import com.jb.zcamera.store.module.StoreNetUtil;
import com.jb.zcamera.theme.CustomThemeActivity;
import com.jb.zcamera.theme.ThemeManager;
import com.jb.zcamera.ui.coverflow.TwoWayGallery;
import com.jb.zcamera.utils.ActivityUtil;
import com.jb.zcamera.utils.AppInstallChecker;
import com.jb.zcamera.utils.DialogUtil;
import com.jb.zcamera.utils.MarketLauncher;
import com.jb.zcamera.vip.subscription.SVipDialog;
import com.seals.camera360.selfie.beauty.R;

public class ThemeDetailActivity extends CustomThemeActivity
		implements View.OnClickListener {
	/**
	 * The theme on screen. It stays null while a map-id load is pending, and the button updaters
	 * write its installed and bought flags back in place, so later checks read the refreshed
	 * values.
	 */
	private ThemeItem themeInfo;
	/**
	 * Created on the first buy tap with payListener attached, reused on later taps and released in
	 * onDestroy.
	 */
	private PurchaseDialog purchaseHelper;
    private StoreActionHelper storeHelper;
	/**
	 * Created only when the purchase dialog reports option 0; onActivityResult offers it every
	 * result first.
	 */
	private SVipDialog subscriptionManager;
	/**
	 * Created only when the purchase dialog reports option 1; it receives results for request code
	 * 1009.
	 */
	private ExtraPayManager themeLoader;
	/**
	 * Set to -1 when the intent has no map id, which onCreate uses to decide between finishing and
	 * loading.
	 */
	private int mapId;
    private ProgressDialog loadingDialog;

	private ImageView previewImage;
	private TwoWayGallery previewGallery;
	private LinearLayout infoLayout;
	private TextView sizeText;
	private TextView titleText;
	private ImageView shareButton;
	private LinearLayout downloadLayout;
	private ImageView downloadIcon;
	private TextView downloadText;
	private RelativeLayout actionPanel;
	private TextView openButton;
	private TextView primaryButton;
	private View openDivider;
	protected ThemePreviewAdapter previewAdapter;

	// share
	private View overlay;
	/**
	 * Resolved lazily on the first showShareOverlay call, so it stays null until sharing is
	 * opened; onKeyUp relies on that null check.
	 */
	private View sharePanel;
	private GridView shareGrid;
	private ShareToolAdapter shareAdapter;
	/**
	 * Built on the first Facebook share and kept, so later shares only re-show it and refresh its
	 * image.
	 */
	private AlertDialog facebookDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view must be set before initViews, because every findViewById there depends
		// on it.
		setContentView(R.layout.iw);

		Intent intent = getIntent();
        themeInfo = (ThemeItem) intent.getSerializableExtra("extra_data");
        mapId = intent.getIntExtra("extra_map_id", -1);

		// With neither an item nor a map id there is nothing to show, so the screen closes without
		// registering any listener.
		if (themeInfo == null && mapId == -1) {
			finish();
        } else if (themeInfo == null) {
            // Cancelling the progress dialog closes the screen, so the user is never left on an
            // empty layout while the load runs.
            loadingDialog = DialogUtil.showProgressDialog(this, true, false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            // The load is asynchronous; views, listeners and storeHelper are set up inside the
            // callback and not here.
            StoreNetUtil.getInstance().loadThemeByMapId(this, mapId, new LoadCallback<ThemeItem>() {

                @Override
                public void onLoaded(int flag, ThemeItem result) {
                    try {
                        // The progress dialog is dismissed before the result is checked, so it
                        // closes on success and on failure alike.
                        loadingDialog.dismiss();
                        // Only flag 1 fills in the theme; any other flag shows a short toast and
                        // closes the screen.
                        if (flag == 1) {
                            themeInfo = result;
                            // Views are bound before the listeners are added, because the
                            // listeners call the button updaters, which touch those views.
                            initViews();
                            ExtraPayManager.addInstallListener(installListener);
                            PurchaseDialog.addResultListener(resultListener);
                            storeHelper = new StoreActionHelper(ThemeDetailActivity.this);
                        } else {
                            Toast.makeText(ThemeDetailActivity.this, R.string.sc, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Throwable e) {
                    }
                }
            });
		} else {
			// An item passed directly takes the same setup steps as a loaded one, just without
			// waiting.
			initViews();
			ExtraPayManager.addInstallListener(installListener);
			PurchaseDialog.addResultListener(resultListener);
            storeHelper = new StoreActionHelper(ThemeDetailActivity.this);
		}
	}

	/**
	 * Requires themeInfo to be non-null. It binds the views, fills the labels, picks the button
	 * layout for the theme kind and fills the preview gallery.
	 */
	private void initViews() {
		previewImage = (ImageView) findViewById(R.id.aap);
		previewGallery = (TwoWayGallery) findViewById(R.id.aak);
		infoLayout = (LinearLayout) findViewById(R.id.a92);
		sizeText = (TextView) findViewById(R.id.aaj);
		titleText = (TextView) findViewById(R.id.a4p);
		shareButton = (ImageView) findViewById(R.id.a93);
		downloadLayout = (LinearLayout) findViewById(R.id.rq);
		downloadIcon = (ImageView) findViewById(R.id.a8z);
		downloadText = (TextView) findViewById(R.id.qu);
		actionPanel = (RelativeLayout) findViewById(R.id.aal);
		openButton = (TextView) findViewById(R.id.aam);
		openDivider = findViewById(R.id.aao);
		primaryButton = (TextView) findViewById(R.id.aan);
		overlay = findViewById(R.id.tw);

		previewImage.setOnClickListener(this);
		// Any touch on the overlay hides both the share panel and the overlay and consumes the
		// event, so touches never reach the views beneath.
		overlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sharePanel.setVisibility(View.GONE);
				overlay.setVisibility(View.GONE);
				return true;
			}
		});

		titleText.setText(themeInfo.getName());
        // An empty size shows the w8 text. Otherwise the size is followed by a space and the w9
        // text; for example, size "2.5" gives "2.5 " plus that text.
        if (TextUtils.isEmpty(themeInfo.getSize())) {
            sizeText.setText(R.string.w8);
        } else {
            sizeText.setText(themeInfo.getSize() + " " + getResources().getString(R.string.w9));
        }

		// Resource themes use the action panel with primaryButton and hide the download layout;
		// other themes keep the download layout.
		if (themeInfo instanceof ResourceTheme) {
		    // Type 2 resource themes hide share, open and the divider, and get no click listeners
		    // for them, so only primaryButton reacts.
		    if (themeInfo.isType(2)) {
		        shareButton.setVisibility(View.GONE);
		        openButton.setVisibility(View.GONE);
		        openDivider.setVisibility(View.GONE);
		    } else {
		        shareButton.setOnClickListener(this);
		        openButton.setOnClickListener(this);
		    }
		    primaryButton.setOnClickListener(this);
			actionPanel.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.GONE);
			updateStoreButton();
		} else {
			updateDownloadButton();
			shareButton.setOnClickListener(this);
			downloadLayout.setOnClickListener(this);
		}
		
		previewAdapter = new ThemePreviewAdapter(themeInfo, this);
		previewGallery.setAdapter(previewAdapter);
		// Selecting index 1 only when at least three previews exist leaves a neighbouring preview
		// on each side of the selection.
		if (previewAdapter.getCount() >= 3) {
	        previewGallery.setSelection(1);
		}
	}

	/**
	 * Derives primaryButton's label and enabled state. For type 2 only the selected package
	 * matters: the current theme gets p7 and is disabled, any other gets p8 and is enabled.
	 */
	private void updateStoreButton() {
	    if (themeInfo.isType(2)) {
	        if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
                primaryButton.setText(R.string.p7);
                primaryButton.setEnabled(false);
            } else {
                primaryButton.setText(R.string.p8);
                primaryButton.setEnabled(true);
            }
            return;
	    } else {
	    	// The install check runs on every refresh and is stored on themeInfo, so clickDownload
	    	// and the listeners see the same state.
	    	boolean installed = ShareImageTools.getAppIsInstalled(this, themeInfo.getPackageName());
	    	themeInfo.setInstalled(installed);
	    	
	    	// Type 1 themes also depend on purchase state. A local bought flag wins; otherwise
	    	// ExtraManager's purchase record is consulted, and if it says purchased the flag is
	    	// set so the next refresh skips the lookup.
	    	if (themeInfo.isType(1)) {
	        	if (installed) {
	        		if (themeInfo.isBought()) {
	                    if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
	                        primaryButton.setText(R.string.p7);
	                        primaryButton.setEnabled(false);
	                    } else {
	                    	primaryButton.setText(R.string.p8);
	                        primaryButton.setEnabled(true);
	                    }
	        		} else {
	        		    if (ExtraManager.getInstance().isPurchased(themeInfo.getPackageName())) {
	        		        themeInfo.setBought(true);
                            if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
                                primaryButton.setText(R.string.p7);
                                primaryButton.setEnabled(false);
                            } else {
                                primaryButton.setText(R.string.p8);
                                primaryButton.setEnabled(true);
                            }
	        		    } else {
	        		        // Installed but not purchased anywhere shows the pd label, so a tap
	        		        // opens the purchase flow in clickDownload.
	        		        setDownloadingText(primaryButton);
	        		    }
	        		}
	        	} else {
	        		// Not installed but bought shows pb, and clickDownload then sends the user to
	        		// the store instead of buying again.
	        		if (themeInfo.isBought()) {
	        			primaryButton.setText(R.string.pb);
	        		} else {
	        		    if (ExtraManager.getInstance().isPurchased(themeInfo.getPackageName())) {
	        		        themeInfo.setBought(true);
	        		        primaryButton.setText(R.string.pb);
	        		    } else {
	        		        setDownloadingText(primaryButton);
	        		    }
	        		}
	        	}
	        } else {
	        	// Themes of any other type skip purchase checks entirely: installed ones get the
	        	// selected-package check, missing ones get pb.
	        	if (installed) {
	        	    if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
	        	        primaryButton.setText(R.string.p7);
	        	        primaryButton.setEnabled(false);
	        	    } else {
	        	        primaryButton.setText(R.string.p8);
	        	        primaryButton.setEnabled(true);
	        	    }
	        	} else {
	        		primaryButton.setText(R.string.pb);
	        	}
	        }	
	    }
	}

	/**
	 * Applies the same decision table as updateStoreButton to downloadText, and also sets
	 * downloadIcon and the layout background. The background is the begin drawable when installed
	 * and the finish drawable when not, and the icon is visible only for type 1 themes not yet
	 * purchased.
	 */
	private void updateDownloadButton() {
		boolean installed = ShareImageTools.getAppIsInstalled(this, themeInfo.getPackageName());
		themeInfo.setInstalled(installed);
		
		if (themeInfo.isType(1)) {
			if (installed) {
				if (themeInfo.isBought()) {
					downloadIcon.setVisibility(View.GONE);
					if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
	                    downloadText.setText(R.string.p7);
	                    downloadText.setEnabled(false);
	                } else {
	                    downloadText.setText(R.string.p8);
	                    downloadText.setEnabled(true);
	                }
				} else {
				    if (ExtraManager.getInstance().isPurchased(themeInfo.getPackageName())) {
				        downloadIcon.setVisibility(View.GONE);
				        themeInfo.setBought(true);
				        if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
                            downloadText.setText(R.string.p7);
                            downloadText.setEnabled(false);
                        } else {
                            downloadText.setText(R.string.p8);
                            downloadText.setEnabled(true);
                        }
				    } else {
				        downloadIcon.setVisibility(View.VISIBLE);
				        setDownloadingText(downloadText);
				    }
				}
				downloadLayout.setBackgroundResource(R.drawable.filter_store_download_begin);
			} else {
				if (themeInfo.isBought()) {
					downloadIcon.setVisibility(View.GONE);
					downloadText.setText(R.string.pb);
				} else {
				    if (ExtraManager.getInstance().isPurchased(themeInfo.getPackageName())) {
				        downloadIcon.setVisibility(View.GONE);
				        themeInfo.setBought(true);
                        downloadText.setText(R.string.pb);
				    } else {
				        downloadIcon.setVisibility(View.VISIBLE);
				        setDownloadingText(downloadText);
				    }
				}
				downloadLayout.setBackgroundResource(R.drawable.filter_store_download_finish);
			}
        } else {
        	// Themes that are not type 1 never show the icon, whatever their install state.
        	downloadIcon.setVisibility(View.GONE);
        	if (installed) {
        	    if (ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
                    downloadText.setText(R.string.p7);
                    downloadText.setEnabled(false);
                } else {
                    downloadText.setText(R.string.p8);
                    downloadText.setEnabled(true);
                }
				downloadLayout.setBackgroundResource(R.drawable.filter_store_download_begin);
        	} else {
        		downloadText.setText(R.string.pb);
				downloadLayout.setBackgroundResource(R.drawable.filter_store_download_finish);
        	}
        }
	}
	
	/**
	 * Used for type 1 themes that are neither bought locally nor recorded as purchased, whether
	 * installed or not.
	 */
	private void setDownloadingText(TextView downloadText) {
		downloadText.setText(R.string.pd);
	}

	@Override
	public void onClick(View v) {
		// Routes taps by view id: preview closes the screen, share opens sharing, the download
		// layout and primaryButton both go to clickDownload with different link choices, and aam
		// uninstalls the theme package.
		final int id = v.getId();
		if (id == R.id.aap) {
			finish();
		} else if (id == R.id.a93) {
			onShareClicked();
			ProStatistics.logEvent("custom_cli_s_theme");
		} else if (id == R.id.rq) {
			clickDownload(false);
		} else if (id == R.id.aan) {
			clickDownload(true);
		} else if (id == R.id.aam) {
			AppInstallChecker.uninstallApp(this, themeInfo.getPackageName());
			ProStatistics.logEvent("custom_cli_d_theme");
		}
	}

	/**
	 * isClickOpen is true from primaryButton and false from the download layout; it only matters
	 * when a store link is opened. True builds a store details link from the package name, false
	 * uses the item's download URL.
	 */
	public void clickDownload(boolean isClickOpen) {
	    if (themeInfo.isType(2)) {
            // A type 2 theme is applied only while it is not already the current theme;
            // otherwise the tap does nothing.
            if (!ThemeManager.getInstance().getSelectedPackage().equals(themeInfo.getPackageName())) {
                ThemeManager.getInstance().setSelectedPackage(themeInfo.getPackageName());
                ActivityUtil.backToMain(this);
                ProStatistics.logEvent("custom_d_cli_a_theme");
            }
            return;
	    } else {
	    	// Install state is checked again at tap time instead of trusting the flag from the
	    	// last refresh.
	    	boolean installed = ShareImageTools.getAppIsInstalled(this, themeInfo.getPackageName());
	    	themeInfo.setInstalled(installed);
			
			if (themeInfo.isType(1)) {
				// A bought type 1 theme is applied if installed, which stores it as the selected
				// package and returns to the main screen; otherwise the store is opened.
				if (themeInfo.isBought()) {
					if (installed) {
						ThemeManager.getInstance().setSelectedPackage(themeInfo.getPackageName());
						ActivityUtil.backToMain(this);
						ProStatistics.logEvent("custom_d_cli_a_theme");
					} else {
					    // The market visit is recorded before the store link is launched.
					    RateDialogHelper.markMarketVisit();
					    if (isClickOpen) {
	                        MarketLauncher.openLink(this, "https://play.google.com/store/apps/details?id=" + themeInfo.getPackageName());	
					    } else {
					        MarketLauncher.openLink(this, themeInfo.getDownloadUrl());
					    }
						
						ProStatistics.logEvent("custom_d_cli_d_theme");
						ProStatistics.logEventWithPackage("custom_cli_down_theme", themeInfo.getPackageName());
						ProStatistics.logEventWithEntrance("custom_detail_down_theme", getEntranceSource());
					}
				} else {
					// Unbought type 1 themes open the purchase dialog; its option choice comes
					// back through payListener.
					if (purchaseHelper == null) {
						purchaseHelper = new PurchaseDialog(this);
						purchaseHelper.setSelectListener(payListener);
					}
					purchaseHelper.show3(themeInfo);
					ProStatistics.logEvent("custom_d_cli_b_theme");
				}
			} else {
				// Themes of any other type need no purchase: installed ones are applied, missing
				// ones open the store.
				if (installed) {
					ThemeManager.getInstance().setSelectedPackage(themeInfo.getPackageName());
					ActivityUtil.backToMain(this);
					ProStatistics.logEvent("custom_d_cli_a_theme");
				} else {
				    RateDialogHelper.markMarketVisit();
				    if (isClickOpen) {
				        MarketLauncher.openLink(this, "https://play.google.com/store/apps/details?id=" + themeInfo.getPackageName());
				    } else {
				        MarketLauncher.openLink(this, themeInfo.getDownloadUrl());
				    }
					ProStatistics.logEvent("custom_d_cli_d_theme");
					ProStatistics.logEventWithPackage("custom_cli_down_theme", themeInfo.getPackageName());
					ProStatistics.logEventWithEntrance("custom_detail_down_theme", getEntranceSource());
				}
			}
	    }
	}

	/**
	 * Results are offered in order. The subscription dialog goes first and stops further handling
	 * if it consumes the result; code 1009 then goes to the pay manager; every other code goes to
	 * storeHelper.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (subscriptionManager != null) {
			if (subscriptionManager.handleActivityResult(requestCode, resultCode, data)) {
				return;
			}
		}
		
		if (requestCode == 1009) {
		    if (themeLoader != null) {
		        themeLoader.handleActivityResult(requestCode, resultCode, data);
		    }
		} else {
		    // Login failure falls back to the share grid, success opens the Facebook share dialog,
		    // and a cancelled login does nothing.
		    storeHelper.handleActivityResult(requestCode, resultCode, data, new StoreActionHelper.ActionListener() {
                
                @Override
                public void onLoginCanceled() {
                }
                
                @Override
                public void onLoginFailed() {
                    showShareDialog();
                }
                
                @Override
                public void onLoginSuccess() {
                    showFacebookShareDialog();
                }
            });
		}
	}

	@Override
	public void onColorChanged() {
		super.onColorChanged();
	}
	
	/**
	 * A theme change can change the selected package, so the matching button updater is rerun to
	 * swap the p7 and p8 states.
	 */
	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
		if (themeInfo instanceof ResourceTheme) {
			updateStoreButton();
		} else {
			updateDownloadButton();
		}
	}
	
	/**
	 * With Facebook installed the login result arrives later through onActivityResult; without it
	 * the share grid opens at once.
	 */
	private void onShareClicked() {
	    if (ShareImageTools.isFacebookInstalled(this)) {
	        storeHelper.loginFacebook(this);
	    } else {
	        showShareDialog();
	    }
    }

    /**
     * Opens the panel with the larger bottom padding and the short top-three tool list.
     */
    private void showShareDialog() {
        showShareOverlay(true);
        updateShareTools(true);
    }

    /**
     * On the first call it builds the dialog, shows it and sizes the preview square at screen
     * width minus the padding on both sides; for example, width 1080 and padding 48 give 984 by
     * 984. The image is the first gallery child's drawable when there is one, otherwise the first
     * preview image. That image is loaded by drawable name from the theme package's resources for
     * ResourceTheme, or by URL for other themes. If the gallery has no children the image is left
     * unset. Later calls reuse the dialog and only refresh the image.
     */
    private void showFacebookShareDialog() {
        try {
            if (facebookDialog == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                LayoutInflater dialogInflater = getLayoutInflater();
                View dialogLayout = dialogInflater.inflate(R.layout.ib, null, false);
                ((TextView) dialogLayout.findViewById(R.id.a9q)).setText(R.string.fo);
                dialogBuilder.setView(dialogLayout);
                dialogBuilder.setPositiveButton(R.string.ed, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareFBMessage();
                        // The dialog is dismissed through the field, which is assigned before
                        // show, so the button callbacks always see it.
                        facebookDialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        facebookDialog.dismiss();
                    }
                });
                facebookDialog = dialogBuilder.create();
                facebookDialog.setCancelable(true);
                facebookDialog.setCanceledOnTouchOutside(false);
                facebookDialog.show();
                
                KPNetworkImageView imageView = (KPNetworkImageView) dialogLayout.findViewById(R.id.a9r);
                TextView textView = (TextView) dialogLayout.findViewById(R.id.a9s);
                int padding = (int) getResources().getDimension(R.dimen.e3);
                int length = ImageUtils.screenWidth - padding * 2;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(length, length));
                textView.setText(getResources().getString(R.string.pv));
                if (previewGallery.getChildCount() > 0) {
                    View imageItem = previewGallery.getChildAt(0);
                    if (imageItem instanceof ImageView) {
                        Drawable drawable = ((ImageView) imageItem).getDrawable();
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            if (themeInfo instanceof ResourceTheme) {
                                Resources res = ResourceProvider.getInstance().getPackageResources(themeInfo.getPackageName());
                                if (res != null) {
                                    imageView.setImageDrawable(res.getDrawable(res.getIdentifier(themeInfo.getPreviewImages()[0],
                                                    "drawable", themeInfo.getPackageName())));
                                }
                            } else {
                                imageView.setImageUrl(themeInfo.getPreviewImages()[0]);
                            }
                        }
                    } else {
                        if (themeInfo instanceof ResourceTheme) {
                            Resources res = ResourceProvider.getInstance().getPackageResources(themeInfo.getPackageName());
                            if (res != null) {
                                imageView.setImageDrawable(res.getDrawable(res.getIdentifier(themeInfo.getPreviewImages()[0],
                                                "drawable", themeInfo.getPackageName())));
                            }
                        } else {
                            imageView.setImageUrl(themeInfo.getPreviewImages()[0]);
                        }
                    }
                }
            } else {
                facebookDialog.show();
                KPNetworkImageView imageView = (KPNetworkImageView) facebookDialog.getWindow().findViewById(
                        R.id.a9r);
                if (previewGallery.getChildCount() > 0) {
                    View imageItem = previewGallery.getChildAt(0);
                    if (imageItem instanceof ImageView) {
                        Drawable drawable = ((ImageView) imageItem).getDrawable();
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        } else {
                            if (themeInfo instanceof ResourceTheme) {
                                Resources res = ResourceProvider.getInstance().getPackageResources(themeInfo.getPackageName());
                                if (res != null) {
                                    imageView.setImageDrawable(res.getDrawable(res.getIdentifier(themeInfo.getPreviewImages()[0],
                                                    "drawable", themeInfo.getPackageName())));
                                }
                            } else {
                                imageView.setImageUrl(themeInfo.getPreviewImages()[0]);
                            }
                        }
                    } else {
                        if (themeInfo instanceof ResourceTheme) {
                            Resources res = ResourceProvider.getInstance().getPackageResources(themeInfo.getPackageName());
                            if (res != null) {
                                imageView.setImageDrawable(res.getDrawable(res.getIdentifier(themeInfo.getPreviewImages()[0],
                                                "drawable", themeInfo.getPackageName())));
                            }
                        } else {
                            imageView.setImageUrl(themeInfo.getPreviewImages()[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * rich = true: generic share intro followed by the link<br>
     * rich = false: intro naming the theme followed by the link
     * 
     */
    public String getShareMessage(boolean rich) {
        // When the download URL is empty, a store details link built from the package name is used
        // in its place, the same fallback getUrl applies.
        String url = themeInfo.getDownloadUrl();
        String sr = "";
        if (!TextUtils.isEmpty(url)) {
            if (rich) {
                sr = getResources().getString(R.string.pv) + url;
            } else {
                sr = getResources().getString(R.string.pw, themeInfo.getName()) + url;
            }
        } else {
            if (rich) {
                sr = getResources().getString(R.string.pv) + "https://play.google.com/store/apps/details?id=" 
                                + themeInfo.getPackageName();
            } else {
                sr = getResources().getString(R.string.pw, themeInfo.getName()) + "https://play.google.com/store/apps/details?id=" 
                        + themeInfo.getPackageName();
            }
        }
        return sr;
    }
    
    /**
     * Returns the item's download URL, or a store details link built from the package name when
     * that URL is empty.
     */
    public String getUrl() {
        String sr = themeInfo.getDownloadUrl();
        if (TextUtils.isEmpty(sr)) {
            sr = "https://play.google.com/store/apps/details?id=" + themeInfo.getPackageName();
        }
        return sr;
    }
    
    /**
     * The title is formatted from the camera app name and the theme name; the message uses the
     * rich form without the theme name.
     */
    public void shareFBMessage() {
        String cameraName = getResources().getString(R.string.camera_app_name);
        String title = getResources().getString(R.string.op, cameraName, themeInfo.getName());
        storeHelper.shareToFacebook(title, getShareMessage(true), getUrl(), null);
        ProStatistics.logEvent("custom_cli_s_fb_theme");
    }

	/**
	 * The first call finds the panel, inflating the ViewStub if it is still in the layout and
	 * otherwise looking up the view that replaced it by id, and wires the grid and overlay
	 * listeners once. Every call then sets the grid's bottom padding to 18dp for the large size or
	 * 10dp otherwise, and shows the panel and overlay.
	 */
	private void showShareOverlay(boolean isLargeSize) {
		if (sharePanel == null) {
			ViewStub viewStub = (ViewStub) findViewById(R.id.la);
			if (viewStub == null) {
				sharePanel = findViewById(R.id.lb);
			} else {
				sharePanel = viewStub.inflate();
			}
			shareGrid = (GridView)sharePanel.findViewById(R.id.o1);
			shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view instanceof ShareImageItem) {
						ShareImageItem.ItemData data = ((ShareImageItem) view).getItemData();
						// An entry with no package name switches the grid to the full tool list
						// instead of sharing.
						if (data.getPackageName() == null) {
							updateShareTools(false);
						} else if (ShareImageTools.getAppIsInstalled(ThemeDetailActivity.this, data.getPackageName())){
							// A share to an installed app uses the message that names the theme;
							// the panel closes whether or not the start succeeds, and a failure
							// only adds a toast.
							boolean isStartSuccess = ShareImageTools.startCommonShareTextActivity(
							        ThemeDetailActivity.this, data.getPackageName(),
									data.getActivityName(), getShareMessage(false));
							sharePanel.setVisibility(View.GONE);
							overlay.setVisibility(View.GONE);
							if (!isStartSuccess) {
								Toast.makeText(ThemeDetailActivity.this, R.string.lc, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ThemeDetailActivity.this, R.string.lc,
									Toast.LENGTH_SHORT).show();					
						}
					}
				}
			});
			overlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sharePanel.setVisibility(View.GONE);
					overlay.setVisibility(View.GONE);
					return true;
				}
			});
		}
		if (isLargeSize) {
			shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
					shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 18));
		} else {
			shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(),
					shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 10));
		}
		sharePanel.setVisibility(View.VISIBLE);
		overlay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The first call always creates the adapter with the top-three list, whatever isSimpleUI is.
	 * Later calls either restore a wrap-content height with the top-three list, or grow the grid
	 * for the full list.
	 */
	private void updateShareTools(boolean isSimpleUI) {
        if (shareAdapter == null) {
            shareAdapter = new ShareToolAdapter(this, ShareImageTools.getTop3ShareTools(this, 1, false, false));
            shareGrid.setAdapter(shareAdapter);
        } else if (isSimpleUI) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            shareGrid.setLayoutParams(params);
            shareAdapter.setData(ShareImageTools.getTop3ShareTools(this, 1, false, false));
            shareAdapter.notifyDataSetChanged();
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
            // The height is two thirds of the screen height minus a dimension resource, with
            // multiplication first so integer division loses less; for example, height 1920 gives
            // 1280 before the subtraction.
            params.height = (ImageUtils.screenHeight * 2 / 3) - getResources().getDimensionPixelSize(R.dimen.j1);
            shareGrid.setLayoutParams(params);
            shareAdapter.setData(ShareImageTools.getAllShareTools(this, true));
            shareAdapter.notifyDataSetChanged();
        }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes a visible share panel and consumes the key; otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
			sharePanel.setVisibility(View.GONE);
			overlay.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The listeners are registered through static methods, so they are removed here to stop
		// callbacks reaching a destroyed screen.
		ExtraPayManager.removeInstallListener(installListener);
        PurchaseDialog.removeResultListener(resultListener);
		
		if (themeLoader != null) {
			themeLoader.release();
		}
		
		if (purchaseHelper != null) {
			purchaseHelper.release();
		}
		
		if (previewAdapter != null) {
			previewAdapter.release();
		}
		
        if (subscriptionManager != null) {
            subscriptionManager.dismiss();
        }
	}
	
	@Override
	public void onThemeUninstalled(String packageName, boolean isCurrent) {
		super.onThemeUninstalled(packageName, isCurrent);
		// Events for other packages are ignored, and the null check covers uninstalls that arrive
		// while a map-id load is still pending.
		if (themeInfo != null && packageName.equals(themeInfo.getPackageName())) {
			themeInfo.setInstalled(false);
			ExtraManager.getInstance().onUninstalled(themeInfo.getPackageName());
			// A resource theme whose package was removed closes the screen; other themes only
			// refresh the download button.
			if (themeInfo instanceof ResourceTheme) {
				finish();
			} else {
				updateDownloadButton();
			}
		}
	}
	
	@Override
	public void onThemeInstalled(String packageName, boolean isCurrent) {
		super.onThemeInstalled(packageName, isCurrent);
		// The installed flag is set before refreshing, and ExtraManager is told about the install
		// afterwards with the item itself.
		if (themeInfo != null && packageName.equals(themeInfo.getPackageName())) {
			themeInfo.setInstalled(true);
			if (themeInfo instanceof ResourceTheme) {
				updateStoreButton();
			} else {
				updateDownloadButton();
			}
			ExtraManager.getInstance().onInstalled(themeInfo);
		}
	}
	
	private ExtraPayManager.InstallListener installListener = new ExtraPayManager.InstallListener() {

        @Override
        public void onPurchaseResult(boolean success, StoreItem item) {
            // Only a successful purchase of this same package marks the theme bought and refreshes
            // the matching button.
            if (success && item != null && item.getPackageName().equals(themeInfo.getPackageName())) {
                themeInfo.setBought(true);
                if (themeInfo instanceof ResourceTheme) {
                    updateStoreButton();
                } else {
                    updateDownloadButton();
                }
            }
		}
	};
	
	private PurchaseDialog.ResultListener resultListener = new PurchaseDialog.ResultListener() {
        
        @Override
        public void onFailure(Object item) {
        }
        
        @Override
        public void onSuccess(final Object result) {
            // The refresh is posted to the UI thread because it changes views.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only StoreItem results for this theme's package count; failures are ignored.
                    if (result != null && result instanceof StoreItem) {
                        StoreItem item = (StoreItem) result;
                        if (item.getPackageName().equals(themeInfo.getPackageName())) {
                            themeInfo.setBought(true);
                            if (themeInfo instanceof ResourceTheme) {
                                updateStoreButton();
                            } else {
                                updateDownloadButton();
                            }
                        }
                    }
                }
            });
        }
    };
    
    private PurchaseDialog.OptionListener payListener = new PurchaseDialog.OptionListener() {

        @Override
        public void onOptionSelected(int payId, Object item) {
            // Option 0 opens the subscription dialog with argument 12. Option 1 buys themeInfo
            // itself; the passed item is only checked to be a StoreItem.
            if (payId == 0) {
                if (subscriptionManager == null) {
                    subscriptionManager = new SVipDialog(ThemeDetailActivity.this);
                }
                subscriptionManager.showSubscription(12);
            } else if (payId == 1) {
                if (item instanceof StoreItem) {
                    if (themeLoader == null) {
                        themeLoader = new ExtraPayManager(ThemeDetailActivity.this);
                    }
                    themeLoader.purchase(themeInfo);
                }
            }
        }
    };

    /**
     * Returns the entrance extra as a string, "0" when the extra is absent, and "0" when there is
     * no intent.
     */
    private String getEntranceSource() {
        Intent intent = getIntent();
        if (intent != null) {
            return "" + intent.getIntExtra("extra_entrance", 0);
        }
        return "0";
    }
    
}
