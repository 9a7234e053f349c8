/*
 * Shows the membership subscription screen: a four-page auto-advancing intro carousel above
 * yearly, monthly and season purchase buttons whose prices and status icons come from
 * SVipController. onFinishInflate builds the pages and finds every child view, and it must run
 * before init, which registers this view as the controller's listener and starts the carousel
 * timer. The controller delivers subscription data through onSubsChanged, which stores it and
 * posts refreshSubs to redraw prices and states. Clicks pass the chosen SKU back to the
 * controller, and dispose stops the timer and releases the controller.
 */
package com.jb.zcamera.vip.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.zcamera.log.DebugLog;
import com.jb.zcamera.background.pro.ProStatistics;
import com.jb.zcamera.charge.ChargeConfig;
import com.seals.camera360.selfie.beauty.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc: S级会员主页View
 */

public class SVipMainView extends LinearLayout implements View.OnClickListener,
        SVipController.SubsChangeListener {
    private static final String TAG = SVipMainView.class.getSimpleName();

    /**
     * Kept from the constructor and used for string lookups, toasts and reading theme resources.
     */
    private Context context;

    /**
     * Set by init and cleared by dispose; while null, clicks do nothing and activity results are
     * reported as unhandled.
     */
    private SVipController presenter;

    private ViewPager viewPager;

    /**
     * Holds exactly four pages built in onFinishInflate; the carousel's modulo 4 and the four
     * indicators depend on this count.
     */
    private List<View> pageViews;

    /**
     * Serves the fixed pageViews list directly; each page view is its own key object, which is why
     * isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    /**
     * The four subscription fields are written by onSubsChanged and any of them can be null until
     * the controller reports them.
     */
    private SubscriptionInfo trialSubs;

    private SubscriptionInfo yearlySubs;

    private SubscriptionInfo monthlySubs;

    private SubscriptionInfo seasonSubs;

    /**
     * Read from ChargeConfig in init; it selects which yearly offer is shown when none is active
     * and whether the struck-through original price appears.
     */
    private boolean hasDiscount;

    private ImageView indicator1;

    private ImageView indicator2;

    private ImageView indicator3;

    private ImageView indicator4;

    private View yearlyButton;

    private View monthlyButton;

    private View seasonButton;

    private View purchasedView;

    private TextView yearlyPriceText;

    private TextView monthlyPriceText;

    private TextView seasonPriceText;

    private TextView yearlyOriginalPriceText;       // 原价文字

    private ImageView yearlyStatus;

    private ImageView monthlyStatus;

    private ImageView seasonStatus;

    /**
     * Defaults to true, so purchases work unless setIsAgreeCheceked turns it off.
     */
    private boolean isAgreed = true;

    /**
     * DecimalFormat uses the default locale's symbols, so this output must match how the store
     * price string writes the amount for the formatters below to find it.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    // 轮播Banner
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Wraps from the last page back to page 0, e.g. current item 3 gives (3 + 1) % 4 =
                // 0.
                int index = (viewPager.getCurrentItem() + 1) % 4;
                viewPager.setCurrentItem(index, true);
                handler.sendEmptyMessageDelayed(1, 3000L);
            }
        }
    };

    private int entrance;

    public SVipMainView(Context context) {
        super(context);
        this.context = context;
    }

    public SVipMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        pageViews = new ArrayList<>(4);

        View view = inflater.inflate(R.layout.iu, null);
        bindIntroPage(view,
                R.drawable.svip_introduction_image1,
                context.getString(R.string.q2),
                context.getString(R.string.py)
        );
        pageViews.add(view);

        view = inflater.inflate(R.layout.iu, null);
        bindIntroPage(view,
                R.drawable.svip_introduction_image2,
                context.getString(R.string.q3),
                context.getString(R.string.pz)
        );
        pageViews.add(view);

        view = inflater.inflate(R.layout.iu, null);
        bindIntroPage(view,
                R.drawable.svip_introduction_image3,
                context.getString(R.string.q4),
                context.getString(R.string.q0)
        );
        pageViews.add(view);

        view = inflater.inflate(R.layout.iu, null);
        bindIntroPage(view,
                R.drawable.svip_introduction_image4,
                context.getString(R.string.q5),
                null
        );
        pageViews.add(view);

        viewPager = (ViewPager) findViewById(R.id.a_i);
        // A limit of 3 keeps all four pages attached, so destroyItem is not normally called while
        // the carousel loops.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 3000L);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        indicator1 = (ImageView) findViewById(R.id.a_j);
        indicator2 = (ImageView) findViewById(R.id.a_k);
        indicator3 = (ImageView) findViewById(R.id.a_l);
        indicator4 = (ImageView) findViewById(R.id.a_m);

        yearlyButton = findViewById(R.id.a_n);
        monthlyButton = findViewById(R.id.a_u);
        seasonButton = findViewById(R.id.a_r);
        purchasedView = findViewById(R.id.a_x);

        yearlyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        seasonButton.setOnClickListener(this);

        // Buttons stay unclickable until refreshSubs has all three offers; onClick re-checks the
        // same condition anyway.
        yearlyButton.setClickable(false);
        monthlyButton.setClickable(false);
        seasonButton.setClickable(false);

        yearlyPriceText = (TextView) findViewById(R.id.a_o);
        yearlyOriginalPriceText = (TextView) findViewById(R.id.a_p); // Vip原价
        monthlyPriceText = (TextView) findViewById(R.id.a_v);
        seasonPriceText = (TextView) findViewById(R.id.a_s);

        yearlyStatus = (ImageView) findViewById(R.id.a_q);
        monthlyStatus = (ImageView) findViewById(R.id.a_w);
        seasonStatus = (ImageView) findViewById(R.id.a_t);

        // These hard-coded prices stay visible until refreshSubs replaces them with values from
        // the store.
        yearlyPriceText.setText(context.getString(R.string.sv, "$2.99"));
        monthlyPriceText.setText(context.getString(R.string.xg, "$5.99"));
        seasonPriceText.setText(context.getString(R.string.k8, "$4.99"));

        // Marks the already purchased plan before any store data arrives; an SKU matching none of
        // the checks leaves every status icon hidden.
        String sku = SubscriptionUtil.getPurchasedSku();
        if (SkuTypes.isMonthly(sku)) {
            monthlyStatus.setImageResource(R.drawable.svip_state_activie);
            monthlyStatus.setVisibility(View.VISIBLE);
        } else if (SkuTypes.isYearlySku(sku)) {
            yearlyStatus.setImageResource(R.drawable.svip_state_activie);
            yearlyStatus.setVisibility(View.VISIBLE);
        } else if (SkuTypes.isSeason(sku)) {
            seasonStatus.setImageResource(R.drawable.svip_state_activie);
            seasonStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of the four dots gets the current drawable; a position outside 0 to 3 leaves all
     * four not current.
     */
    private void updateIndicators(int position) {
        indicator1.setImageResource(position == 0 ? R.drawable.svip_ind_current : R.drawable.svip_ind_not_current);
        indicator2.setImageResource(position == 1 ? R.drawable.svip_ind_current : R.drawable.svip_ind_not_current);
        indicator3.setImageResource(position == 2 ? R.drawable.svip_ind_current : R.drawable.svip_ind_not_current);
        indicator4.setImageResource(position == 3 ? R.drawable.svip_ind_current : R.drawable.svip_ind_not_current);
    }

    /**
     * A null content hides the description line, which the fourth intro page relies on.
     */
    private void bindIntroPage(View view, int imageId, String title, String content) {
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        imageView.setImageResource(imageId);

        TextView titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText(title);

        TextView descText = (TextView) view.findViewById(R.id.j8);
        if (content == null) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(content);
        }
    }

    /**
     * Runs on the UI thread via onSubsChanged and redraws all three offers at once; if monthly,
     * season or the chosen yearly offer is missing, it blocks purchases and hides every status
     * icon instead.
     */
    private void refreshSubs() {
        // Either the yearly or the trial subscription, picked by getActivieYearlySubsBean.
        SubscriptionInfo yearlySubsBean = getActivieYearlySubsBean();

        if (monthlySubs == null || yearlySubsBean == null || seasonSubs == null) {
            yearlyButton.setClickable(false);
            monthlyPriceText.setClickable(false);
            seasonPriceText.setClickable(false);

            yearlyStatus.setVisibility(View.GONE);
            monthlyStatus.setVisibility(View.GONE);
            seasonStatus.setVisibility(View.GONE);

        } else {
            String monthText = context.getString(R.string.k8, monthlySubs.getPrice());
            if (monthlySubs.isActive()) {
                monthlyStatus.setImageResource(R.drawable.svip_state_activie);
                monthlyStatus.setVisibility(View.VISIBLE);
            } else {
                monthlyStatus.setVisibility(View.GONE);
            }
            monthlyPriceText.setText(monthText);
            monthlyButton.setClickable(true);

            String priceText = context.getString(R.string.sv, formatYearlyPrice(yearlySubsBean));
            if (yearlySubsBean.isActive()) {
                yearlyStatus.setImageResource(R.drawable.svip_state_activie);
                yearlyOriginalPriceText.setVisibility(GONE);
                yearlyStatus.setVisibility(View.VISIBLE);
            } else {
                // For a non-active yearly offer with discount enabled, the trial subscription's
                // price is shown struck through as a per-month original; e.g. 23,990,000 micros
                // gives " 1.99/mo ".
                if (hasDiscount && trialSubs != null) {
                    yearlyOriginalPriceText.setText(" " + formatMonthlyEquivalent(trialSubs) + "/mo ");
                    yearlyOriginalPriceText.setPaintFlags(yearlyOriginalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    yearlyOriginalPriceText.setVisibility(VISIBLE);
                    yearlyStatus.setVisibility(View.GONE);
                } else {
                    // Without a discount, the tips icon takes the place of the struck-through
                    // price.
                    yearlyStatus.setImageResource(R.drawable.svip_state_tips);
                    yearlyOriginalPriceText.setVisibility(GONE);
                    yearlyStatus.setVisibility(View.VISIBLE);
                }
            }
            yearlyPriceText.setText(priceText);
            yearlyButton.setClickable(true);

            String seasonText = context.getString(R.string.xg, formatSeasonPrice(seasonSubs));
            if (seasonSubs.isActive()) {
                seasonStatus.setImageResource(R.drawable.svip_state_activie);
                seasonStatus.setVisibility(View.VISIBLE);
            } else {
                seasonStatus.setVisibility(View.GONE);
            }
            seasonPriceText.setText(seasonText);
            seasonButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!isAgreed) {
            Toast.makeText(context, getResources().getString(R.string.rr), Toast.LENGTH_LONG).show();
            return;
        }

        if (id == R.id.a_u) {
            if (monthlySubs != null && getActivieYearlySubsBean() != null && seasonSubs != null) {
                if (presenter != null) {
                    presenter.handlePurchaseOutcome(monthlySubs.getSku(), true);
                    ProStatistics.upload("svip_click", String.valueOf(entrance));
                    ProStatistics.upload("svip_click_monthly", String.valueOf(entrance));
                }
            }
        } else if (id == R.id.a_n) {
            SubscriptionInfo yearlySubsBean = getActivieYearlySubsBean();
            if (monthlySubs != null && yearlySubsBean != null && seasonSubs != null) {
                if (presenter != null) {
                    presenter.handlePurchaseOutcome(yearlySubsBean.getSku(), true);
                    ProStatistics.upload("svip_click", String.valueOf(entrance));
                    // The yearly click is counted under a separate event when the SKU is an
                    // on-sale yearly one.
                    if (SkuTypes.isOnSaleYearly(yearlySubsBean.getSku())) {
                        ProStatistics.upload("svip_click_sl_yearly", String.valueOf(entrance));
                    } else {
                        ProStatistics.upload("svip_click_yearly", String.valueOf(entrance));
                    }
                }
            }
        } else if (id == R.id.a_r) {
            SubscriptionInfo yearlySubsBean = getActivieYearlySubsBean();
            if (monthlySubs != null && yearlySubsBean != null && seasonSubs != null) {
                if (presenter != null) {
                    presenter.handlePurchaseOutcome(seasonSubs.getSku(), true);
                    ProStatistics.upload("svip_click", String.valueOf(entrance));
                    ProStatistics.upload("svip_click_season", String.valueOf(entrance));
                }
            }
        }
    }

    /**
     * Must be called after inflation; calling it twice queues a second carousel message, which
     * makes pages advance twice as often.
     */
    public void init(SVipController presenter) {
        hasDiscount = ChargeConfig.getInstance().isDiscountEnabled();
        this.presenter = presenter;
        this.presenter.setSubsListener(this);
        handler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * The carousel timer is restarted here so the intro keeps rotating after the purchase buttons
     * are hidden.
     */
    public void showPurchased() {
        yearlyButton.setVisibility(View.GONE);
        monthlyButton.setVisibility(View.GONE);
        seasonButton.setVisibility(View.GONE);

        purchasedView.setVisibility(View.VISIBLE);

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000L);
    }

    /**
     * Stops the carousel and disposes the controller once; later calls and clicks find presenter
     * null and do nothing.
     */
    public void dispose() {
        handler.removeMessages(1);
        if (presenter != null) {
            presenter.dispose();
            presenter = null;
        }
    }

    /**
     * Returns false before init or after dispose so the caller can handle the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter == null) {
            return false;
        }
        return presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSubsChanged(SubscriptionInfo monthlySubs, SubscriptionInfo trialSubs, SubscriptionInfo yearlySubs, SubscriptionInfo seasonSubs) {
        this.trialSubs = trialSubs;
        this.yearlySubs = yearlySubs;
        this.monthlySubs = monthlySubs;
        this.seasonSubs = seasonSubs;
        post(new Runnable() {
            @Override
            public void run() {
                refreshSubs();
            }
        });
    }

    /**
     * Prefers an active yearly subscription, then an active trial one; with neither active, the
     * discount flag picks yearly or trial, and the result can still be null.
     */
    private SubscriptionInfo getActivieYearlySubsBean() {
        if (yearlySubs != null && yearlySubs.isActive()) {
            return yearlySubs;
        }
        if (trialSubs != null && trialSubs.isActive()) {
            return trialSubs;
        }
        if (hasDiscount) {
            return yearlySubs;
        } else {
            return trialSubs;
        }
    }

    public void setIsAgreeCheceked(boolean isChecked) {
        this.isAgreed = isChecked;
    }

    // 年费会员按月展示价格
    private String formatYearlyPrice(SubscriptionInfo subs) {
        if (subs != null) {
            try {
                double yearlRrice = (double) subs.getPriceAmountMicros() / 1000000;
                String priceString = subs.getPrice();
                String yearlPriceText = priceFormat.format(yearlRrice);
                // Rewriting only works when the formatted amount appears in the store string;
                // otherwise, or on any exception, "$14.99" is returned.
                if (priceString.contains(yearlPriceText)) {
                    double monthlyPrice = yearlRrice / 12;
                    priceString = priceString.replaceFirst(yearlPriceText, priceFormat.format(monthlyPrice));
                    if (priceString.contains("$2.00")) {
                        return priceString.replace("$2.00", "$1.99");
                    }
                    // Similarly 11,990,000 micros gives 11.99 / 12 = 0.999, formatted "$1.00" and
                    // shown as "$0.99".
                    if (priceString.contains("$1.00")) {
                        return priceString.replace("$1.00", "$0.99");
                    }
                    return priceString;
                }
            } catch (Throwable e) {
                DebugLog.error(TAG, "", e);
            }
        }
        return "$14.99";
    }

    // 年费会员原价按月展示 /mo
    private String formatMonthlyEquivalent(SubscriptionInfo subs) {
        if (subs != null) {
            try {
                double yearlRrice = (double) subs.getPriceAmountMicros() / 1000000;
                double monthlyPrice = yearlRrice / 12;
                String priceString = priceFormat.format(monthlyPrice);
                if (priceString.endsWith("2.00")) {
                    return priceString.replace("2.00", "1.99");
                }
                if (priceString.endsWith("1.00")) {
                    return priceString.replace("1.00", "0.99");
                }
                return priceString;
            } catch (Throwable e) {
                DebugLog.error(TAG, "", e);
            }
        }
        return "14.99";
    }

    // 季度会员展示$4.99
    private String formatSeasonPrice(SubscriptionInfo subs) {
        if (subs != null) {
            try {
                double yearlRrice = (double) subs.getPriceAmountMicros() / 1000000;
                String priceString = subs.getPrice();
                String yearlPriceText = priceFormat.format(yearlRrice);
                if (priceString.contains(yearlPriceText)) {
                    double monthlyPrice = yearlRrice / 3;
                    priceString = priceString.replaceFirst(yearlPriceText, priceFormat.format(monthlyPrice));
                    if (priceString.contains("$5.00")) {
                        return priceString.replace("$5.00", "$4.99");
                    }
                    return priceString;
                }
            } catch (Throwable e) {
                DebugLog.error(TAG, "", e);
            }
        }
        return "$4.99";
    }

    /**
     * Entrance is sent as a string with every click statistic; it stays 0 unless set before the
     * click.
     */
    public void setEntrance(int entrance) {
        this.entrance = entrance;
    }

}
