/*
 * Shows a student's current fee totals and fee list, and starts an online fee payment through
 * Paytm or Razorpay. On view creation it posts the student, parent and class ids to the fee-list
 * endpoint. The reply fills the totals, a fee list of at most one entry and the breakup list, and
 * the list goes to an adapter that also receives this fragment. callPaymentApi checks that entry
 * before asking the server for gateway parameters, and the server's pg_type picks the gateway.
 * Paytm results arrive through the SDK callback or onActivityResult and are posted back
 * form-encoded; Razorpay results enter through checkRazorResponse and are posted to the callback
 * path the server named earlier.
 */
package com.lorvarex.parent.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorvarex.parent.R;
import com.lorvarex.parent.activities.FeePaymentActivity;
import com.lorvarex.parent.adapters.FeeBreakupAdapter;
import com.lorvarex.parent.adapters.FeeListAdapter;
import com.lorvarex.parent.models.Component;
import com.lorvarex.parent.models.FeeList;
import com.lorvarex.parent.utilities.ApiRequest;
import com.lorvarex.parent.utilities.CheckNetworkConnection;
import com.lorvarex.parent.utilities.DisplayAlert;
import com.lorvarex.parent.utilities.HandleVolleyError;
import com.lorvarex.parent.utilities.LoadingAnimation;
import com.lorvarex.parent.utilities.Log;
import com.lorvarex.parent.utilities.Singleton;
import com.lorvarex.parent.utilities.VolleyResponseListener;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a FeePaymentActivity, because onAttach casts its context to that type.
 */
public class FeeParticularFragment extends Fragment {

	/**
	 * Set in onAttach, which runs before onCreateView. It serves as the context for every call,
	 * and also supplies mClassId, the request queue and the refresh methods.
	 */
	protected FeePaymentActivity mActivity;
	private View mView;
	private TextView mTextViewGrandTotal,mTextViewTotalPaid,mTextViewTotalBalance,mTextViewTotalRupee,
			mTextViewPaidRupee,mTextViewBalanceRupee;
	protected ListView mListView;
	protected CheckNetworkConnection mCheck;
	private DisplayAlert mDisplay;
	private LoadingAnimation mLoading;
	private HandleVolleyError mHandle;
	private ApiRequest mApiRequest;
	private LinearLayout mTopLayout;
	/**
	 * Holds at most one FeeList, rebuilt on each fee-list response; callPaymentApi reads only
	 * index 0.
	 */
	private List<FeeList> mFeeListList;

	/**
	 * Handed to the Paytm TransactionManager; onActivityResult acts only on results that carry
	 * this same code.
	 */
	private static final int paytmRequestCode = 123;
	private PaytmPGService mPaytmService;
	private String mMerchantId, mKey, mValue, mProductInfo, mAmount, mEmail;
	private SharedPreferences mPrefs;
	/**
	 * Both are written from the fee-list response. mYearId is sent as year_id with the payment
	 * request, so a payment should follow a successful load.
	 */
	private String mYearId = "", mClassId ="";
	private String key, salt, mSalt, mTxnId, mFurl, mSurl, mPhone, mFirstName;
	/**
	 * Set from the server's razor_callback when Razorpay is chosen, then appended to the base URL
	 * when the payment is confirmed.
	 */
	private String mRazorCallback = "";
	private static String TAG = "";
	/**
	 * Breakup entries from the latest fee-list response; the same list is given to the model and
	 * to the breakup dialog.
	 */
	protected ArrayList<Component> mBreakupList;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_fee_particulars, container, false);
		// initializeViews must run first, because it creates mCheck, mDisplay and mApiRequest,
		// which the next lines use.
		initializeViews();
		// Lets the Razorpay checkout load its resources before a payment is opened.
		Checkout.preload(mActivity.getApplicationContext());
		// Without a network only an alert is shown, and the list stays empty until the view is
		// created again.
		if (mCheck.isNetworkAvailable(mActivity)){
			callFeeParticularsApi();
		}else {
			mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your " +
					"network connection...");
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			}
		});
		return mView;
	}

	/**
	 * Depends on mActivity already being set by onAttach, since the helpers and preferences are
	 * built from it.
	 */
	private void initializeViews() {
		mTextViewGrandTotal = (TextView) mView.findViewById(R.id.fragment_fee_particulars_grand_total);
		mTextViewTotalPaid = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_paid);
		mTextViewTotalBalance = (TextView) mView.findViewById(R.id.fragment_fee_particulars_total_balance);
		mTextViewTotalRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_total_rupee);
		mTextViewPaidRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_paid_rupee);
		mTextViewBalanceRupee = (TextView) mView.findViewById(R.id.fragment_fee_particulars_textview_balance_rupee);
		// A null typeface resets these rupee labels to the default typeface.
		mTextViewTotalRupee.setTypeface(null); mTextViewPaidRupee.setTypeface(null);
		mTextViewBalanceRupee.setTypeface(null);
		mListView = (ListView) mView.findViewById(R.id.fragment_fee_particulars_listview);
		mTopLayout = (LinearLayout) mView.findViewById(R.id.fragment_fee_particulars_top_layout);
		mCheck = new CheckNetworkConnection();
		mDisplay = new DisplayAlert();
		mLoading = new LoadingAnimation(mActivity);
		mHandle = new HandleVolleyError();
		mApiRequest = new ApiRequest(mActivity);
		mFeeListList = new ArrayList<>();
		mBreakupList = new ArrayList<>();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	/**
	 * Shows the loading animation and posts ids read from preferences. The listener then parses
	 * the reply into the model, the breakup list and the three total labels before binding the
	 * list.
	 */
	private void callFeeParticularsApi() {
		mLoading.startAnim(mActivity);
		HashMap<String,String> postMap = new HashMap<>();
		Log.d("stu_id",mPrefs.getString("student_id",""));
		postMap.put("studentid",mPrefs.getString("student_id",""));
		postMap.put("parent_login_id",mPrefs.getString("user_id",""));
		// The class id comes from the host activity's field, not from this fragment's mClassId,
		// which is only written from the reply below.
		postMap.put("class_id",mActivity.mClassId);
		mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlFeeList(), new VolleyResponseListener() {
			@Override
			public void onResponse(String response) {
				mLoading.stopAnim();
				Log.d("fee_particulars",response);
				try {
					JSONObject responseObj = new JSONObject(response);
					// The list is cleared before the status check, so a failure status leaves it
					// empty when showList runs at the end.
					mFeeListList.clear();
					if (responseObj.getString("status").equals("success")){
						JSONObject feeList = responseObj.getJSONObject("currentfeelist");
						// An array here means no fee structure is set. The method returns before
						// showList, so the list keeps its previous adapter.
						if (feeList.get("schoolfee") instanceof JSONArray){
							// batch not assigned to student
							mDisplay.displayAlert(mActivity,"Your fee structure has not been fixed yet...");
							return;
						}else
						{ // batch is assigned then
							JSONObject feeInfoObj = feeList.getJSONObject("schoolfee");
							FeeList model = new FeeList();
							model.setGrandTotal(feeInfoObj.getString("grandtotal"));
							model.setFeeAmt(feeInfoObj.getString("feeamount"));
							model.setTotalBalance(feeInfoObj.getString("totalbalance"));
							model.setTotalPaid(feeInfoObj.getString("totalpaid"));
							model.setStage("");
							model.setOpted("");
							model.setCanPay(feeInfoObj.getString("can_pay"));
							model.setFeesPaid(feeInfoObj.getString("paid_fee"));
							model.setLastDate(feeInfoObj.getString("fee_msg"));
							model.setClassName(feeInfoObj.getString("class_name"));
							model.setYearName(feeInfoObj.getString("academic_year"));
							// Kept for the payment request, which reads mYearId.
							mClassId = feeInfoObj.getString("class_id");
							mYearId = feeInfoObj.getString("year_id");
							JSONArray breakupArr = feeInfoObj.getJSONArray("fee_breakup");
							// The breakup is cleared and refilled in the order of the server's
							// array.
							mBreakupList.clear();
							for (int j=0; j<breakupArr.length();j++){
								Component breakup = new Component();
								JSONObject breakupObj = breakupArr.getJSONObject(j);
								breakup.setFeeName(breakupObj.getString("fee_name"));
								breakup.setAmount(breakupObj.getString("amount"));
								mBreakupList.add(breakup);
							}
							model.setBreakupList(mBreakupList);
							mFeeListList.add(model);
							// The totals may carry decimals, as "5000.50", and are shown as sent.
							BigDecimal grandTotal = new BigDecimal(feeInfoObj.getString("grandtotal"));
							BigDecimal paid = BigDecimal.ZERO, balance = BigDecimal.ZERO;
							// org.json's getString gives the text "null" for a JSON null, and in
							// that case the value stays zero. For example, a null totalpaid with
							// totalbalance "1200.00" shows " 0" paid and " 1200.00" balance.
							if (!feeInfoObj.getString("totalpaid").equals("null"))
								paid = paid.add(new BigDecimal(feeInfoObj.getString("totalpaid")));
							if (!feeInfoObj.getString("totalbalance").equals("null"))
								balance = balance.add(new BigDecimal(feeInfoObj.getString("totalbalance")));
							mTextViewGrandTotal.setText(" "+(grandTotal));
							mTextViewTotalPaid.setText(" "+(paid));
							mTextViewTotalBalance.setText(" "+(balance));
							// The totals panel is made visible only on this path.
							mTopLayout.setVisibility(View.VISIBLE);
						}
					}else
					{
						mDisplay.displayAlert(mActivity,responseObj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mDisplay.displayAlert(mActivity,"Something went wrong!\nPlease try again...");
				}
				// Runs on both the success and the failure status; only the early return above
				// skips it.
				showList(response);
			}

			@Override
			public void onError(VolleyError error) {
				mLoading.stopAnim();
				mHandle.handleError(mActivity, error);
			}
		});
	}

	/**
	 * Lists the fee of the load. InstalmentsFragment lists the instalments of the response instead.
	 */
	protected void showList(String response) {
		FeeListAdapter adapter = new FeeListAdapter(mActivity, mFeeListList, FeeParticularFragment.this);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A context of any other type throws ClassCastException here.
		mActivity = (FeePaymentActivity)context;
	}

	/**
	 * Asks the server for gateway parameters for the current student, year and install number. The
	 * reply's pg_type then starts either a Paytm transaction or a Razorpay checkout; both hand
	 * their outcome to the confirmation methods below. The outer catch covers the JSON puts at the
	 * top.
	 */
	protected void callFeePaymentApi(final int feeAmt, String installNo) {
		mLoading.startAnim(mActivity);
		try {
			Log.d("student_id",mPrefs.getString("student_id",""));
			JSONObject params = new JSONObject();
			params.put("studentid",mPrefs.getString("student_id",""));
			params.put("year",mPrefs.getString("current_year",""));
			params.put("paytype","paytm");
			JSONArray array = new JSONArray();
			PackageInfo packageInfo = null;
			try {
				// The version name of this app's own package is sent along as version.
				packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String versionName = packageInfo.versionName;
			HashMap<String,String> postMap = new HashMap<>();
			postMap.put("studentid",mPrefs.getString("student_id",""));
			postMap.put("parent_login_id",mPrefs.getString("user_id",""));
			// mYearId comes from the last fee-list load; before any load it is still empty.
			postMap.put("year_id",mYearId);
			postMap.put("class_id",mActivity.mClassId);
			postMap.put("install_no",installNo);
			postMap.put("source","android");
			postMap.put("version",versionName); // app version
			Log.d("checkPayment params:",postMap.toString());
			mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlSchoolFeePayment(), new VolleyResponseListener() {
				@Override
				public void onResponse(String response) {
					mLoading.stopAnim();
					Log.d("payment_response",response);
					try{
						JSONObject responseObj = new JSONObject(response);
						// A non-success status shows the server's msg and opens no gateway.
						if (responseObj.getString("status").equals("success")){
							JSONObject paymentParamObj = responseObj.getJSONObject("payment_param");
							// pg_type chooses the gateway. Any value other than paytm or razorpay
							// does nothing more, and the animation has already stopped.
							if (paymentParamObj.getString("pg_type").equals("paytm")){ // paytm
								HashMap<String, String> paytmParams = new HashMap<>();
								paytmParams.put("MID", paymentParamObj.getString("paytmMID"));
								paytmParams.put("ORDER_ID", paymentParamObj.getString("orderID"));
								paytmParams.put("CUST_ID", paymentParamObj.getString("custID"));
								paytmParams.put("CHANNEL_ID", paymentParamObj.getString("paytmCHANNEL"));
								paytmParams.put("TXN_AMOUNT", paymentParamObj.getString("amount"));
								paytmParams.put("WEBSITE", paymentParamObj.getString("paytmWEBSITE"));
								paytmParams.put("INDUSTRY_TYPE_ID", paymentParamObj.getString("paytmRETAIL"));
								paytmParams.put("CALLBACK_URL", paymentParamObj.getString("paytmCallback"));
								paytmParams.put("CHECKSUMHASH",paymentParamObj.getString("checkSum"));
								Log.d("paytm post params",paymentParamObj.getString("orderID")+", "+paymentParamObj.getString("paytmMID")+", "
										+paymentParamObj.getString("amount")+", "+paymentParamObj.getString("paytmCallback"));
								// The order is built from the server's order id, MID, token,
								// amount and callback, in that argument order.
								PaytmOrder order = new PaytmOrder(paymentParamObj.getString("orderID"),paymentParamObj.getString("paytmMID"),
										paymentParamObj.getString("paytmToken"),paymentParamObj.getString("amount"),paymentParamObj.getString("paytmCallback"));
								TransactionManager transactionManager = new TransactionManager(
										order, new PaytmPaymentTransactionCallback() {
									@Override
									public void someUIErrorOccurred(String s) {
										System.out.println("UI error:"+s);
									}

									@Override
									public void onTransactionResponse(Bundle bundle) {
										if(bundle!=null){
											System.out.println("paytm: "+bundle.toString());
											// A TXN_FAILURE with this exact message is treated as
											// a user cancel and not reported to the server; every
											// other result is forwarded.
											if (bundle.getString("STATUS").equals("TXN_FAILURE") && bundle.getString("RESPMSG")
													.equals("User has not completed transaction.")){
												// means transaction was cancelled
												mDisplay.displayAlert(mActivity,"Your transaction was cancelled...");
												return;
											}
											// Each bundle value is turned into text with toString,
											// so callPaytmResponseApi can post a flat string map.
											HashMap<String, String> map = new HashMap<>();
											Set<String> keys = bundle.keySet();
											for (String key : keys) {
												map.put(key, bundle.get(key).toString());
											}
											callPaytmResponseApi(map);
										}else{
											mDisplay.displayAlert(mActivity,"No response from Paytm...");
										}
									}

									@Override
									public void networkNotAvailable() {
										System.out.println("network not available");
									}

									@Override
									public void onErrorProceed(String s) {
										System.out.println("Error: "+s);
									}

									@Override
									public void clientAuthenticationFailed(String s) {
										System.out.println("Authentication failed: "+s);
									}

									@Override
									public void onErrorLoadingWebPage(int i, String s, String s1) {
										System.out.println("Web page error: "+s+" , "+s1);
									}

									@Override
									public void onBackPressedCancelTransaction() {
										System.out.println("user cancelled transaction");
									}

									@Override
									public void onTransactionCancel(String s, Bundle bundle) {
										System.out.println("Transaction cancelled"+s+bundle.toString());
									}
								});
								// A mode of "test" sends the payment page to Paytm's staging
								// gateway; any other mode keeps the SDK default.
								if (paymentParamObj.getString("mode").equals("test")){
									transactionManager.setShowPaymentUrl("https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage");
								}
								// With app invoke off, the SDK does not hand the payment to an
								// installed Paytm app and runs its own page flow.
								transactionManager.setAppInvokeEnabled(false);
								// The outcome may come back through the callback above or through
								// onActivityResult with paytmRequestCode.
								transactionManager.startTransaction(mActivity, paytmRequestCode);
							} else if (paymentParamObj.getString("pg_type").equals("razorpay")){ // razorpay
								// Stored for callRazorPayResponseApi, which builds its URL from it
								// after the checkout completes.
								mRazorCallback = paymentParamObj.getString("razor_callback");
								TAG = FeeParticularFragment.class.getSimpleName();
								final Activity activity = mActivity;

								/**
								 * Instantiate Checkout
								 */
								Checkout checkout = new Checkout();

								/**
								 * Pass your payment options to the Razorpay Checkout as a JSONObject
								 */
								try {
									// Name, currency, amount and order id all come from the server
									// reply; the amount is passed on as the server's string.
									JSONObject options = new JSONObject();
									options.put("name", paymentParamObj.getString("name"));
									options.put("description", "School Fees");
									options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
									options.put("currency", paymentParamObj.getString("currency"));
									options.put("amount", paymentParamObj.getString("amount"));
									options.put("order_id",paymentParamObj.getString("razor_oid"));

									JSONObject preFill = new JSONObject();
									// Prefill uses the email and phone stored in preferences, with
									// empty text when none are stored.
									preFill.put("email", mPrefs.getString("user_email",""));
									preFill.put("contact", mPrefs.getString("user_phone",""));

									options.put("prefill", preFill);

									// The key id also comes from the server reply, so each payment
									// uses whatever key the server returns.
									checkout.setKeyID(paymentParamObj.getString("razor_apikey"));

									/**
									 * Finally, open razorpay checkout:
									 */
									checkout.open(activity, options);
								} catch(Exception e) {
									// Any exception while building the options or opening the
									// checkout shows its message in a short toast.
									Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
						}else{
							mDisplay.displayAlert(mActivity, responseObj.getString("msg"));
						}
					}catch (JSONException e){
						// A JSON error in the payment reply is only printed; the animation has
						// already stopped.
						e.printStackTrace();
					}
				}

				@Override
				public void onError(VolleyError error) {
					mLoading.stopAnim();
					mHandle.handleError(mActivity, error);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			mDisplay.displayAlert(mActivity,"Something went wrong!\nPlease try again...");
		}
	}

	public void callPaymentApi() {
		// A payment starts only when can_pay is "1", the balance parses above zero and a network
		// is present; otherwise nothing happens. A balance of "0.00" blocks it. A fee amount of
		// "5000.75" is passed on as 5000 after the int cast.
		if (mFeeListList.get(0).getCanPay().equals("1") && (Double.parseDouble(mFeeListList.get(0).getTotalBalance())>0) && mCheck.isNetworkAvailable(mActivity)){
			callFeePaymentApi((int) Double.parseDouble(mFeeListList.get(0).getFeeAmt()), "");
		}
	}

	protected String concatParams(String key, String value)
	{
		// For example, "a" and "1" give "a=1&", with the ampersand always at the end.
		return key + "=" + value + "&";
	}

	/**
	 * Handles the Paytm result that returns through the activity. Results with another request
	 * code, or with no data, are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == paytmRequestCode && data!=null) {
			System.out.println("paytm response: "+data.getStringExtra("nativeSdkForMerchantMessage") + data.getStringExtra("response"));
			try {
				// The response extra is expected to be a JSON object with STATUS and RESPMSG, the
				// same fields the SDK callback checks.
				JSONObject paytm = new JSONObject(data.getStringExtra("response"));
				if (paytm.getString("STATUS").equals("TXN_FAILURE") && paytm.getString("RESPMSG")
						.equals("User has not completed transaction.")){
					// means transaction was cancelled
					mDisplay.displayAlert(mActivity,"Your transaction was cancelled...");
					return;
				}
				Iterator<String> keys = paytm.keys();
				HashMap<String, String> map = new HashMap<>();
				// Every key is copied with its value as text, giving the same flat map that the
				// callback path builds.
				while (keys.hasNext()){
					String key = keys.next();
					map.put(key,paytm.get(key).toString());
				}
				callPaytmResponseApi(map);
			} catch (JSONException e) {
				e.printStackTrace();
				// If the response cannot be parsed, its raw text is shown in the alert.
				mDisplay.displayAlert(mActivity,data.getStringExtra("response"));
			}
		}
	}

	/**
	 * Opens a dialog with no title that lists mBreakupList, so it shows the breakup from the last
	 * successful fee-list load.
	 */
	public void displayFeeBreakup() {
		Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_fee_breakup);
		TextView textView = (TextView) dialog.findViewById(R.id.dialog_box_fee_breakup_title);
		textView.setText("Fee Breakup");
		ListView listView = (ListView) dialog.findViewById(R.id.dialog_box_fee_breakup_listview);
		listView.setAdapter(new FeeBreakupAdapter(mActivity,mBreakupList));
		dialog.show();
		// The layout is set after show so the dialog spans the full screen width.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Posts the Paytm result map to the confirmation endpoint as a form body and shows a dialog
	 * that cannot be cancelled. Pressing OK on either the success or the failure dialog reloads
	 * the fees through the host.
	 */
	private void callPaytmResponseApi(final HashMap<String, String> params) {
		mLoading.startAnim(mActivity);
		StringRequest request = new StringRequest(Request.Method.POST, Singleton.getInstance().getUrlPaytmResponse(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mLoading.stopAnim();
						Log.d("response",response);
						try {
							JSONObject responseObj = new JSONObject(response);
							// This endpoint reports success as "yes", not "success" as the other
							// replies do.
							if (responseObj.getString("status").equals("yes")){
								new AlertDialog.Builder(mActivity)
										.setCancelable(false)
										.setTitle("Success!!!")
										.setMessage("Your payment was completed successfully.\n" +
												"You can check your payment history in Fee History.")
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// The host reloads the fee list with an empty
												// argument, so the new totals replace the old ones
												// after payment.
												mActivity.callFeeParticularsApi("");
											}
										})
										.show();
							}else{
								//failed
								new AlertDialog.Builder(mActivity)
										.setCancelable(false)
										.setTitle("Failed...")
										.setMessage(responseObj.getString("msg"))
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												mActivity.callFeeParticularsApi("");
											}
										})
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mLoading.stopAnim();
				mHandle.handleError(mActivity,error);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The map is returned as given; Volley encodes it as the urlencoded body declared
				// below.
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

		};
		// The host screen's queue, so no call starts dispatcher threads of its own.
		RequestQueue queue = mActivity.mRequestQueue;
		// Caching is turned off so each confirmation is sent to the server.
		request.setShouldCache(false);
		// The timeout is 30 seconds with zero retries, so a confirmation that times out is not
		// sent again and goes to the error handler.
		request.setRetryPolicy(new DefaultRetryPolicy(
				30000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(request);
	}

	/**
	 * Entry point for the Razorpay outcome. A success is confirmed with the server only when a
	 * network is present; a failure just shows an alert.
	 */
	public void checkRazorResponse(PaymentData data, boolean success) {
		if (success){
			if (mCheck.isNetworkAvailable(mActivity))
				callRazorPayResponseApi(data);
			else
				mDisplay.displayAlert(mActivity,"Network connection unavailable!\nPlease check your " +
						"network connection...");
		} else {
			mDisplay.displayAlert(mActivity,"Payment failed...");
		}
	}

	/**
	 * Posts the Razorpay payment id, order id and signature with the student id. It uses the
	 * callback path stored when the checkout was opened, so it must follow a Razorpay payment
	 * request.
	 */
	private void callRazorPayResponseApi(PaymentData data) {
		mLoading.startAnim(mActivity);
		Log.d("student_id",mPrefs.getString("student_id",""));
		Log.d("payment data",data.toString());
		HashMap<String,String> postMap = new HashMap<>();
		postMap.put("paymentID",data.getPaymentId());
		postMap.put("orderID",data.getOrderId());
		postMap.put("signature",data.getSignature());
		postMap.put("student_id",mPrefs.getString("student_id",""));
		// The URL is the base URL plus "parentapi/" plus the server-supplied callback name.
		mApiRequest.getApiResponse(mActivity, postMap, Singleton.getInstance().getUrlBase()+"parentapi/"+mRazorCallback,
				new VolleyResponseListener() {
					@Override
					public void onResponse(String response) {
						mLoading.stopAnim();
						Log.d("razor response", response);
						try {
							JSONObject responseObj = new JSONObject(response);
							// As on the Paytm path, success is "yes", and any other status shows
							// the server's msg.
							if (responseObj.getString("status").equals("yes")){
								new AlertDialog.Builder(mActivity)
										.setCancelable(false)
										.setTitle("Success!!!")
										.setMessage("Your payment was completed successfully.\n" +
												"You can check your payment history in Fee History.")
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Here OK calls the host's setupViewPager instead of
												// the fee-list reload used on the Paytm path.
												mActivity.setupViewPager();
											}
										})
										.show();
							} else {
								//failed
								new AlertDialog.Builder(mActivity)
										.setCancelable(false)
										.setTitle("Failed...")
										.setMessage(responseObj.getString("msg"))
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												mActivity.setupViewPager();
											}
										})
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed may still mean money was taken, so the
							// alert points the user to support rather than a retry.
							mDisplay.displayAlert(mActivity,"Some error occurred. If your amount was " +
									"deducted, please contact our support team.");
						}
					}

					@Override
					public void onError(VolleyError error) {
						mLoading.stopAnim();
						mHandle.handleError(mActivity,error);
					}
				});
	}
}
