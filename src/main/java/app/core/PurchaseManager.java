/*
 * Runs in-app purchases through the Play Billing client. init builds the client, connects, fetches
 * a comma-separated list of product ids from the server, caches each product's details, and
 * reports prices or failure to the item listener. Every billing call goes through
 * runWhenConnected, which either runs it at once or parks it in pendingTask until the setup
 * callback in startBillingConnection fires. startPay picks a pay channel from the app info and
 * then opens the channel picker view, hands the order to PayProcessor, or reports an error.
 * Purchase results come back through purchasesListener or restorePurchases, and each purchased
 * item is handed to PurchaseHandler.
 */
package app.core;

import api.ConfigFetcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hjq.toast.Toaster;
import com.renvidor.sdk.R;
import com.renvidor.sdk.StarwaveEvents;
import com.renvidor.sdk.StarwaveListener;
import com.renvidor.sdk.data.model.AppInfo;
import com.renvidor.sdk.data.model.OrderInfo;
import com.renvidor.sdk.view.StarwaveOpView;

import api.PayErrorReporter;
import api.PayProcessor;
import api.PurchaseHandler;

import util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseManager {

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes sure other threads
     * see a fully built instance.
     */
    private static volatile PurchaseManager instance;

    /**
     * Replaced by both init and startPay, so billing flows, views and events use whichever
     * activity was passed most recently.
     */
    private Activity activity;

    private StarwaveListener.IPayitemListener itemListener;

    private StarwaveListener.IPayListener payListener;

    private BillingClient billingClient;

    /**
     * Cache of product details keyed by product id. queryProducts fills it and never clears it, so
     * a later query overwrites entries with the same id and keeps the rest. getProductPrices, pay
     * and launchBillingFlow read it.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();

    /**
     * Shared between startBillingConnection and runWhenConnected: it holds the task to run once
     * setup succeeds. Only one task is held, so a task parked while connecting replaces the one
     * stored before it.
     */
    private Runnable pendingTask;

    /**
     * The current order, set by pay and startPay and read by startGooglePay and reportPayError.
     */
    private OrderInfo orderInfo;

    /**
     * Does nothing unless an order is set and it carries a non-empty goods id. Otherwise it hands
     * the order, activity and pay listener to PayProcessor, so no billing call is made here.
     */
    private void startGooglePay() {
        if(orderInfo == null) {
            return;
        }

        String productId = orderInfo.getGoogleGoodsId();
        if(StringUtils.isEmpty(productId)) {
            return;
        }

        PayProcessor payProcessor = new PayProcessor(activity, orderInfo, payListener);
        payProcessor.execute();
    }

    private void openPayView() {
        Intent intent = new Intent(activity, StarwaveOpView.class);
        activity.startActivity(intent);
    }

    /**
     * Stores the task first so that the setup callback runs whatever pendingTask holds when setup
     * finishes; a task parked by runWhenConnected during connecting therefore runs in place of
     * this one. Nothing happens when the client is null.
     */
    private void startBillingConnection(Runnable task) {
        if(billingClient != null) {
            this.pendingTask = task;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int code = billingResult.getResponseCode();
                    if(code == BillingClient.BillingResponseCode.OK) {
                        // On a failed setup the task is not run and is not cleared; only the
                        // response code is tracked as an event.
                        if(pendingTask != null) {
                            pendingTask.run();
                        }
                    }else {
                        StarwaveEvents.trackEvent(activity, "bsf_res_code_" + code, new HashMap<>());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect drops the waiting task, so it is lost unless a later call
                    // starts a new connection with a new task.
                    pendingTask = null;
                }
            });
        }
    }

    public static PurchaseManager getInstance() {
        if(instance == null) {
            synchronized (PurchaseManager.class) {
                if(instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The server returns the product ids as one comma-separated string, for example "a,b" becomes
     * the list [a, b]. The item listener receives either the price map or a failure message, from
     * the fetch step or from the details query.
     */
    private void loadProductConfig() {
        ConfigFetcher fetcher = new ConfigFetcher(activity, new StarwaveListener.IBaseListener() {
            @Override
            public void success(String res) {
                String[] goodsIds = res.split(",");
                List<String> goodsIdList = new ArrayList<>(Arrays.asList(goodsIds));
                queryProducts(goodsIdList, new ProductCallback() {
                    @Override
                    public void onSuccess() {
                        if(itemListener != null) {
                            itemListener.configSuccess(getProductPrices());
                        }
                    }

                    @Override
                    public void onFailure(String res) {
                        if(itemListener != null) {
                            itemListener.configFail(res);
                        }
                    }
                });
            }

            @Override
            public void fail(String msg) {
                if(itemListener != null) {
                    itemListener.configFail(msg);
                }
            }
        });
        fetcher.execute();
    }

    /**
     * Builds a map from product id to the store's formatted price. Products without one-time
     * purchase offer details are left out, so the map can be smaller than the cache.
     */
    public Map<String, String> getProductPrices() {
        Map<String, String> result = new HashMap<>();
        for(String productId : productDetailsMap.keySet()) {
            ProductDetails productDetails = productDetailsMap.get(productId);
            if(productDetails != null) {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                if(offerDetails != null) {
                    String price = offerDetails.getFormattedPrice();
                    result.put(productDetails.getProductId(), price);
                }
            }
        }
        return result;
    }

    /**
     * Queries the in-app purchases the account owns and sends each one through handlePurchase,
     * which delivers only those in the PURCHASED state. ITEM_ALREADY_OWNED is treated like OK; any
     * other code is only tracked as an event.
     */
    public void restorePurchases() {
        runWhenConnected(new Runnable() {
            public void run() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(
                        params,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                                int code = result.getResponseCode();
                                if(code == BillingClient.BillingResponseCode.OK ||
                                        code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    if(purchases.size() > 0) {
                                        for(Purchase purchase : purchases) {
                                            handlePurchase(purchase);
                                        }
                                    }
                                }else {
                                    StarwaveEvents.trackEvent(activity, "qpr_res_code_" + code, new HashMap<>());
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Consumes the purchase by its token once connected. Only a failed consume is reported, as a
     * tracked event plus payFail with the debug message; success produces no callback.
     */
    public void consumePurchase(Purchase purchase) {
        runWhenConnected(new Runnable() {
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult result, String msg) {
                        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            StarwaveEvents.trackEvent(activity, "cr_res_code_" + result.getResponseCode(), new HashMap<>());
                            notifyResult(0, result.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * The context must be an Activity, because the cast fails otherwise. The new client sends
     * purchase results to purchasesListener, and the product config is loaded only after the
     * connection is set up.
     */
    public void init(Context context, StarwaveListener.IPayitemListener listener) {
        this.activity = (Activity) context;
        this.itemListener = listener;

        this.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(purchasesListener)
                .build();

        startBillingConnection(new Runnable() {
            public void run() {
                loadProductConfig();
            }
        });
    }

    /**
     * An empty product id returns without calling the callback, so a caller waiting on it gets
     * neither success nor failure.
     */
    private void queryProduct(String productId, ProductCallback callback) {
        if(!StringUtils.isEmpty(productId)) {
            List<String> productIdList = new ArrayList<>();
            productIdList.add(productId);
            queryProducts(productIdList, callback);
        }
    }

    /**
     * Queries every id as an INAPP product in one request once connected. An OK response with an
     * empty list counts as failure with the debug message. A non-OK code is tracked as
     * "pdr_res_code_" plus the code and then reported as failure.
     */
    private void queryProducts(List<String> productIds, ProductCallback callback) {
        runWhenConnected(new Runnable() {
            public void run() {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for(String productId : productIds) {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .setProductId(productId)
                                    .build()
                    );
                }

                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList) {
                                int code = result.getResponseCode();
                                if(code == BillingClient.BillingResponseCode.OK) {
                                    if(productDetailsList.size() > 0) {
                                        for(ProductDetails productDetails : productDetailsList) {
                                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                                        }
                                        callback.onSuccess();
                                    }else {
                                        String msg = result.getDebugMessage();
                                        callback.onFailure(msg);
                                    }
                                }else {
                                    StarwaveEvents.trackEvent(activity, "pdr_res_code_" + code, new HashMap<>());
                                    callback.onFailure(result.getDebugMessage());
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Works only from cached details; when the product id is not in the cache it returns without
     * any callback. The current user id goes in as the account id and the order id as the profile
     * id, which handlePurchase later checks on the returned purchase. The outcome arrives in
     * purchasesListener.
     */
    private void launchBillingFlow(OrderInfo orderInfo) {
        String productId = orderInfo.getGoogleGoodsId();
        final ProductDetails productDetails = productDetailsMap.get(productId);
        if(productDetails != null) {
            runWhenConnected(new Runnable() {
                public void run() {
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build();
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(productDetailsParams);
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setObfuscatedAccountId(UserStore.getInstance().getCurrentUserId())
                            .setObfuscatedProfileId(orderInfo.getOrderId())
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    billingClient.launchBillingFlow(activity, billingFlowParams);
                }
            });
        }
    }

    public StarwaveListener.IPayListener getPayListener() {
        return payListener;
    }

    /**
     * Passes the channel id as a string, for example 5 becomes "5", together with the current
     * order and pay listener.
     */
    private void reportPayError(int channelId) {
        PayErrorReporter errorReporter = new PayErrorReporter(activity, orderInfo, payListener);
        errorReporter.report(channelId + "");
    }

    /**
     * Stores the order, then launches the billing flow at once if the product's details are
     * cached. Otherwise it first queries that single product; a failed query ends in payFail with
     * the message.
     */
    public void pay(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        String productId = orderInfo.getGoogleGoodsId();
        if(!productDetailsMap.containsKey(productId)) {
            queryProduct(productId, new ProductCallback() {
                @Override
                public void onSuccess() {
                    launchBillingFlow(orderInfo);
                }

                @Override
                public void onFailure(String msg) {
                    notifyResult(0, msg);
                }
            });
        }else {
            launchBillingFlow(orderInfo);
        }
    }

    // Runs the task at once when connected, otherwise once the billing connection is set up.
    private void runWhenConnected(Runnable task) {
        // A null client, for example after release, drops the task without running it.
        if(billingClient != null) {
            int state = billingClient.getConnectionState();
            if(state == BillingClient.ConnectionState.CONNECTED) {
                task.run();
            }else if(state == BillingClient.ConnectionState.CLOSED ||
                    state == BillingClient.ConnectionState.DISCONNECTED) {
                startBillingConnection(task);
            }else if(state == BillingClient.ConnectionState.CONNECTING) {
                // While connecting, the task replaces any waiting one. For example, if
                // restorePurchases and then queryProducts are called before setup finishes, only
                // the query runs.
                this.pendingTask = task;
            }
        }
    }

    /**
     * Releases only a ready client; a client that is not ready stays set. After release,
     * runWhenConnected drops every task until init builds a new client.
     */
    public void release() {
        if(billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            pendingTask = null;
        }
    }

    /**
     * Chooses the pay route from the app's channel list. With channels {18, 5} and both tpOpen
     * flags off, channel 18 goes to startGooglePay. With either flag at 1, the picker view opens
     * instead. With {18} and a flag at 1, the single channel still goes to startGooglePay. Any
     * other first channel is reported through PayErrorReporter. A null or empty list only shows a
     * toast.
     */
    public void startPay(Context context, OrderInfo orderInfo, StarwaveListener.IPayListener payListener) {
        this.activity = (Activity) context;
        this.orderInfo = orderInfo;
        this.payListener = payListener;

        AppInfo info = SdkManager.getInstance().getAppInfo();
        int[] channels = info.getCzmethods();
        if(channels != null && channels.length != 0) {
            if(info.getTpOpen() == 1 ||
                    UserStore.getInstance().getCurrentUser().getTpOpen() == 1) {
                if (channels.length > 1) {
                    openPayView();
                    return;
                }
            }

            int channelId = channels[0];
            if(channelId == 18) {
                startGooglePay();
            }else {
                reportPayError(channelId);
            }
        }else {
            Toaster.show(R.string.sw_txt_product_id_is_empty);
        }
    }

    /**
     * Receives the results of billing flows started by launchBillingFlow. OK hands each purchase
     * to handlePurchase, but nothing is done after release has nulled the client or when the list
     * is null. USER_CANCELED becomes payClose, ITEM_ALREADY_OWNED triggers restorePurchases so the
     * owned item is delivered, and any other code is only tracked.
     */
    private final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if(billingClient != null && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyResult(-1, "user cancelled the purchase flow");
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                restorePurchases();
            }else {
                StarwaveEvents.trackEvent(activity, "pu_res_code_" + billingResult.getResponseCode(), new HashMap<>());
            }
        }
    };

    /**
     * Only purchases in the PURCHASED state are passed on. A purchase without the profile id set
     * in launchBillingFlow is tracked to Firebase with its order and first product id, but it is
     * still handed to PurchaseHandler with the current pay listener.
     */
    private void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            if(identifiers == null || StringUtils.isEmpty(identifiers.getObfuscatedProfileId())) {
                Map<String, String> props = new HashMap<>();
                props.put("p_order_id", purchase.getOrderId());
                props.put("p_product_id", purchase.getProducts().get(0));
                StarwaveEvents.trackEvent(activity, "purchase_no_orderid", props,
                        StarwaveEvents.TrackEventChannel.FIREBASE);
            }
            PurchaseHandler purchaseHandler = new PurchaseHandler(activity, purchase, getPayListener());
            purchaseHandler.execute();
        }
    }

    /**
     * Maps the code to a callback: -1 calls payClose, 1 paySuccess and 0 payFail; other codes, or
     * no listener, produce nothing.
     */
    private void notifyResult(int code, String msg) {
        if(payListener != null) {
            if(code == -1) {
                payListener.payClose(msg);
            }else if(code == 1) {
                payListener.paySuccess(msg);
            }else if(code == 0) {
                payListener.payFail(msg);
            }
        }
    }

    /**
     * Same routing as the end of startPay for a channel chosen in the picker view: 18 starts
     * startGooglePay, and any other value is reported as a pay error.
     */
    public void payByChannel(int channelId) {
        if(channelId == 18) {
            startGooglePay();
        }else {
            reportPayError(channelId);
        }
    }

    /**
     * Called once per query: onSuccess after the found details are cached, onFailure with the
     * store's debug message otherwise.
     */
    public interface ProductCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

}
