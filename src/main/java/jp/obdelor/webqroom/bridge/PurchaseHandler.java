/*
 * Runs an in-app purchase started from the page. The injected script navigates to the purchase
 * path with the item, the quantity and a callback id; execute then shows a progress dialog and
 * asks the server to create a transaction. A created transaction goes to the social service for
 * the user to complete and is then closed on the server. Each handled outcome ends in
 * notifyComplete, which refreshes the balance button and fires the page's onPurchaseComplete event
 * for the registered callback. Network callbacks move onto the UI thread before they touch
 * dialogs, and each new session cancels every transaction the social service reports as pending.
 */
package jp.obdelor.webqroom.bridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.Resources.Strings;
import jp.obdelor.webqroom.session.Session;
import jp.obdelor.webqroom.sdk.ApiError;
import jp.obdelor.webqroom.sdk.AuthSession;
import jp.obdelor.webqroom.sdk.PickerRequest;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.sdk.SocialService;
import jp.obdelor.webqroom.sdk.TransactionStatus;
import jp.obdelor.webqroom.sdk.UserCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHandler extends BaseBridgeHandler implements Session.SessionListener{

    private static String TAG = PurchaseHandler.class.getSimpleName();

    /**
     * These are the codes the page sees in event.error.errorCode; the injected script also
     * publishes them on ErrorCodes so page code can compare against them.
     */
    public static int ERROR_CODE_PURCHASING_CANCELED = 400;
    public static int ERROR_CODE_PURCHASING_FAILED = 500;

    private final AsyncHttpClient asyncHttpClient;

    private String createTransactionURL;

    private String closeTransactionURL;

    /**
     * The handler registers itself as a lifecycle listener so onSessionCreated can clear pending
     * transactions; the session itself is not kept.
     */
    public PurchaseHandler(AsyncHttpClient asyncHttpClient, Session session, String createTransactionURL, String closeTransactionURL) {
        this.asyncHttpClient = asyncHttpClient;
        this.createTransactionURL = createTransactionURL;
        this.closeTransactionURL = closeTransactionURL;
        session.addLifecycleListener(this);
    }

    @Override
    public String getPath() {
        return "/purchase_item";
    }

    @Override
    public String getJsInterface(){
        // The script is wrapped in an immediately invoked function. It only assigns into
        // window.sphybrid.ErrorCodes and callbackRegistry, so both must already exist on the page
        // when it runs.
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append("function(){");
        sb.append("window.").append(getWebViewBridge()).append(".ErrorCodes.PURCHASING_FAILED = ").append(ERROR_CODE_PURCHASING_FAILED).append(";");
        sb.append("window.").append(getWebViewBridge()).append(".ErrorCodes.PURCHASING_CANCELED = ").append(ERROR_CODE_PURCHASING_CANCELED).append(";");
        // A detached div serves only as an event target, so completion reaches the page callback
        // through a DOM event.
        sb.append("window.").append(getWebViewBridge()).append(".purchaseCallback = document.createElement('div');");
        sb.append("window.").append(getWebViewBridge()).append(".purchaseItem = function(itemId, qty, callback){");
        sb.append("  var callbackId = window.").append(getWebViewBridge()).append(".callbackRegistry.length;");
        sb.append("  window.").append(getWebViewBridge()).append(".callbackRegistry[callbackId] = callback;");
        sb.append("  location.href='").append(getScheme()).append("://").append(getPath()).append("#item_id=' + itemId + '&qty=' + qty + '&cbid=' + callbackId;");
        sb.append("};");
        sb.append("window.").append(getWebViewBridge()).append(".purchaseCallback.addEventListener('onPurchaseComplete', function(event) {");
        sb.append("  window.");
        // The listener looks up the callback by event.callbackId and passes it only event.error.
        sb.append(getWebViewBridge()).append(".callbackRegistry[event.callbackId].call(this, event.error);");
        sb.append("}, false);");
        sb.append("window.").append(getWebViewBridge()).append(".purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description){");
        sb.append(" var onCompleteEvent = document.createEvent('Event');");
        sb.append(" onCompleteEvent.initEvent('onPurchaseComplete', true, true);");
        sb.append(" onCompleteEvent.callbackId = callbackId;");
        // errorCode arrives as a JS literal written by notifyComplete. The literal null (success)
        // leaves error null, while a number such as 400 builds an object with errorCode and
        // description.
        sb.append(" if(errorCode){");
        sb.append("  onCompleteEvent.error = {};");
        sb.append("  onCompleteEvent.error.errorCode = errorCode;");
        sb.append("  onCompleteEvent.error.description = description;");
        sb.append(" } else {");
        sb.append("  onCompleteEvent.error = null;");
        sb.append(" }");
        sb.append("  window.").append(getWebViewBridge()).append(".purchaseCallback.dispatchEvent(onCompleteEvent);");
        sb.append("}; ");
        sb.append("})();");
        return sb.toString();
    }

    @Override
    public void execute(BaseGameActivity context, Map<String, String> parameter) {
        // The keys match the fragment the script writes; a missing key yields null here.
        PurchaseRequest request = new PurchaseRequest(context, parameter.get("cbid"), parameter.get("item_id") , parameter.get("qty"));
        // The request's own progress dialog stays up while the transaction is created.
        // continueTransaction, the alert dialogs or notifyComplete dismiss it.
        request.getDialog().setMessage(request.getString(Strings.Dialogs_10));
        request.getDialog().show();
        createTransaction(request);
    }

    public void createTransaction(final PurchaseRequest request){
        RequestParams params = new RequestParams();
        params.put("item_id", request.getItemId());
        params.put("qty", request.getQuantity());
        // item_id and qty travel as query parameters on a GET. Both handlers post back to the UI
        // thread because the next steps show dialogs and call into the WebView.
        asyncHttpClient.get(createTransactionURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String responseBody) {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCreateTransactionSuccess(request, responseBody);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable e, final String responseBody) {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCreateTransactionFailure(request, e, responseBody);
                    }
                });
            }
        });
    }

    private void onCreateTransactionSuccess(PurchaseRequest request, String responseBody) {

        try {
            JSONObject res = new JSONObject(responseBody);
            // optBoolean yields false when success is absent, so such a body counts as a refusal.
            // The opt defaults then give code 0 and an empty description, and showErrorAlertDialog
            // swaps the empty description for the generic message.
            boolean success = res.optBoolean("success");
            if(! success){
                int code = res.optInt("errorCode");
                String description = res.optString("errorMessage");
                // Code 120 gets its own alert, which offers the bank dialog, in place of the plain
                // error alert. Either way the page callback receives the server's code and
                // message.
                if(code == 120){
                    showInsufficientCoinAlertDialog(request);
                }else{
                    showErrorAlertDialog(request, description);
                }
                notifyError(request, new ApiError(code, description));
                return;
            }
            // The id is stored on the request so the service call, the close and any cancel can
            // use it.
            String transactionId = res.optString("transactionId");
            request.setTransactionId(transactionId);

            continueTransaction(request);

        } catch (JSONException e) {
            // A body that does not parse is handled like a network failure, with an empty body.
            onCreateTransactionFailure(request, e, "");
        }
    }

    private void onCreateTransactionFailure(PurchaseRequest request, Throwable e, String responseBody) {
        // Passing null makes the alert show the generic failure string.
        showErrorAlertDialog(request, null);

        // The page receives 500 for any create failure, whatever the HTTP error was.
        notifyError(request , new ApiError(ERROR_CODE_PURCHASING_FAILED, "Create transaction failure" , e));
    }

    public void continueTransaction(final PurchaseRequest request){
        // The progress dialog goes away before control passes to the social service, which
        // receives the activity as its context.
        request.getDialog().dismiss();

        SocialService socialService = SdkFactory.getSocialService();
        socialService.continueTransaction(request.getContext(), request.getTransactionId(), new SocialService.DataCallback() {
            @Override
            public void onData(TransactionStatus status, ApiError error, AuthSession result) {
                // On success the flow moves on to the server-side close. Error and cancel cancel
                // the transaction and report 500 or 400. Any other status throws from inside the
                // callback, and the page is not notified.
                switch (status){
                case success:
                    closeTransaction(request);
                    break;

                case error:
                    cancelTransaction(request.getTransactionId());

                    notifyError(request, new ApiError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
                    break;
                case cancel:
                    cancelTransaction(request.getTransactionId());
                    notifyError(request, new ApiError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));
                    break;

                default:
                    throw new IllegalArgumentException("Unknown status: "+ status);
                }
            }
        });
    }

    public void closeTransaction(final PurchaseRequest request){
        // The close phase uses a separate non-cancelable dialog, which is passed along so both
        // outcomes can dismiss it.
        final ProgressDialog dialog = new ProgressDialog(request.getContext());
        dialog.setCancelable(false);
        dialog.setMessage(request.getString(Strings.Dialogs_11));
        dialog.show();

        RequestParams params = new RequestParams();
        params.put("transactionId", request.getTransactionId());

        asyncHttpClient.get(closeTransactionURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String responseBody) {
                request.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCloseTransactionSuccess(request, dialog, responseBody);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable e, final String responseBody) {
               request.getContext().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       onCloseTransactionFailure(request, dialog, e, responseBody);
                   }
               });
            }
        });
    }

    private void onCloseTransactionSuccess(PurchaseRequest request, ProgressDialog dialog, String responseBody) {
        // The dialog is dismissed before parsing, so it closes on every path, including the JSON
        // failure branch.
        dialog.dismiss();
        try {
            JSONObject res = new JSONObject(responseBody);
            boolean success = res.optBoolean("success");
            int code = res.optInt("errorCode");
            String description = res.optString("errorMessage");

            // Code and message are read up front but used only when success is false. That path
            // cancels the transaction through showErrorAlertDialog and passes the server's code to
            // the page.
            if(! success){
                showErrorAlertDialog(request, description);
                notifyError(request, new ApiError(code, description));
            }else{
                notifySuccess(request);
            }
        } catch (JSONException e) {
           onCloseTransactionFailure(request, dialog, e, "");
        }
    }

    private void onCloseTransactionFailure(PurchaseRequest request, ProgressDialog dialog, Throwable e, String responseBody) {
        dialog.dismiss();
        showErrorAlertDialog(request, null);
        // A network or parse failure at close is reported as 500.
        notifyError(request , new ApiError(ERROR_CODE_PURCHASING_FAILED, "purchasing failed" , e));
    }

    private void showInsufficientCoinAlertDialog(final PurchaseRequest request){

        // The progress dialog closes before the alert takes its place.
        request.getDialog().dismiss();

        new AlertDialog.Builder(request.getContext())
                .setMessage(Strings.Dialogs_12)
                .setCancelable(false)
                .setPositiveButton(Strings.Dialogs_13, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The bank dialog's result is ignored. onCreateTransactionSuccess calls
                        // notifyError as soon as this alert is shown, so the page callback and the
                        // balance refresh do not wait for the user's choice.
                        SdkFactory.getActivityBridge().openBankDialog(request.getContext(), new UserCallback() {
                            @Override
                            public void onResult(PickerRequest status, ApiError error) {
                            }
                        });
                    }
                })
                .setNegativeButton(Strings.Dialogs_14, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    
    public void notifySuccess(PurchaseRequest request){
        // The string null for the code lands in the script as the JS literal null, so the page
        // callback gets a null error.
        notifyComplete(request, "null","null");
    }

    public void notifyError(PurchaseRequest request, ApiError error){
        // The numeric code is written unquoted into the script. For example, a cancel on request 2
        // becomes dispatchCompleteEvent('2',400,'purchasing canceled').
        notifyComplete(request, String.valueOf(error.getCode()), error.getMessage());
    }

    private void showErrorAlertDialog(final PurchaseRequest request, String message) {
        request.getDialog().dismiss();

        // Every error alert also cancels the transaction. Before creation succeeds the id is still
        // null, so cancelTransaction does nothing.
        cancelTransaction(request.getTransactionId());

        // Null, empty or whitespace-only messages fall back to the generic string resource.
        if(message == null || message.trim().length() == 0){
            message  = request.getContext().getString(Strings.Dialogs_15);
        }

        new AlertDialog.Builder(request.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(Strings.Dialogs_6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .show();
    }

    private void notifyComplete(PurchaseRequest request, String code, String message){
        request.getDialog().dismiss();
        // The balance button is refreshed after every completion, success or failure.
        request.getContext().getGameWebComponent().updateBalanceButton();
        // the callback id and the message are placed inside single-quoted JavaScript strings
        String escapedMessage = message == null ? null : escapeJsString(message);
        // A missing callback id is written as the literal null. Otherwise it is quoted, so 3
        // becomes '3', which still indexes the registry array in JS.
        String callbackId = request.getCallbackId() == null ? "null" : "'" + escapeJsString(request.getCallbackId()) + "'";
        // The guard makes the call a no-op on a page where the purchase script has not defined
        // purchaseCallback.
        request.getContext().getGameWebComponent().getWebView().loadUrl("javascript:if(window."+getWebViewBridge()+" && window."+ getWebViewBridge() +".purchaseCallback) " +
                " window."+getWebViewBridge()+".purchaseCallback.dispatchCompleteEvent("+callbackId+","+code+",'"+escapedMessage+"');");
    }

    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. Example: it's followed by a newline becomes it\'s\n, with
        // two-character escapes. U+2028 and U+2029 are escaped because JavaScript engines can
        // treat them as line terminators that would end the literal.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    private void cancelAllPendingTransaction() {
        SocialService socialService = SdkFactory.getSocialService();
        // On success each listed id is cancelled one at a time. On error the transactions are left
        // as they are, and any other status throws.
        socialService.getPendingTransactions(new SocialService.ListCallback() {
            @Override
            public void onList(PickerRequest status, ApiError error, List<String> result) {
                switch (status){
                case success:
                    for(String transactionId : result){
                        cancelTransaction(transactionId);
                    }
                    break;

                case error:
                    break;

                default:
                    throw new IllegalArgumentException("Unknown status: "+ status);
                }
            }
        });
    }

    private void cancelTransaction(String transactionId){
        // Null ids are skipped, which covers requests that failed before a transaction was
        // created. The result is not acted on: success and error are both ignored, and other
        // statuses throw.
        if(transactionId != null){
            SocialService socialService = SdkFactory.getSocialService();
            socialService.cancelTransaction(transactionId, new SocialService.ResultCallback() {
                @Override
                public void onResult(PickerRequest status, ApiError error, AuthSession result) {
                    switch (status){
                        case success:
                            break;

                        case error:
                            break;

                        default:
                            throw new IllegalArgumentException("Unknown status: "+ status);
                    }
                }
            });
        }
    }

    @Override
    public void onSessionCreated() {
        // Called on each session creation to cancel every transaction the social service still
        // lists as pending.
        cancelAllPendingTransaction();
    }

    /**
     * Holds the state of one purchase. A new one is built for each execute call and captured by
     * every callback in the chain; transactionId is the only mutable field and stays null until
     * the server creates the transaction.
     */
    private static class PurchaseRequest{

        private final BaseGameActivity context;
        private final ProgressDialog dialog;
        private final String callbackId;
        private final String itemId;
        private final String quantity;
        private String transactionId;

        public PurchaseRequest(BaseGameActivity context, String callbackId, String itemId, String quantity){
            this.context = context;
            // The dialog is created here as non-cancelable, so the back key does not dismiss it
            // while the create call is pending.
            this.dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            this.callbackId = callbackId;
            this.itemId = itemId;
            this.quantity = quantity;
        }

        public ProgressDialog getDialog(){
            return dialog;
        }

        public String getCallbackId(){
            return callbackId;
        }

        public String getItemId() {
            return itemId;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setTransactionId(String transactionId){ this.transactionId = transactionId; }

        public String getTransactionId(){ return transactionId; }

        public BaseGameActivity getContext() {
            return context;
        }

        public String getString(int resId){
            return context.getString(resId);
        }
    }
}
