/*
 * Shows the user's month cards in a pull-to-refresh list and drives renewal from it.
 * getParkingCards fetches the whole list with the stored user id and password, refills monthCards
 * and toggles the empty-state layout. For each card whose lot id is 0 it then calls
 * getParkingCardsSpaces, which fills in that card's lot name and space codes. Tapping a card opens
 * its details. The adapter's renew callback either opens the renewal screen, first checks the
 * lot's remaining card count through getParkingCardRemainNum, or shows a prompt dialog. A
 * successful return from renewal (request code 0) reloads the list.
 */
package com.quabezo.park.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.quabezo.park.R;
import com.quabezo.park.adapter.MonthCardAdapter;
import com.quabezo.park.dialog.MonthCardRenewalPromptDialog;
import com.quabezo.park.model.MonthCardModel;
import com.quabezo.park.net.HttpClient;
import com.quabezo.park.net.NetworkFunction;
import com.quabezo.park.utils.Utils;
import com.yy.lib.pulltorefresh.PullToRefreshBase;
import com.yy.lib.pulltorefresh.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMonthCardActivity extends BaseActivity {

	/**
	 * Empty-state layout; it is hidden at start and shown only after a successful load returns
	 * zero cards.
	 */
	private LinearLayout layoutNoMonthCard;
	private PullToRefreshListView lvMonthCard;
	private MonthCardAdapter adapter;
	/**
	 * Backing list for the adapter and all click handlers. Each load clears and refills it in
	 * place and then calls notifyDataSetChanged, and the spaces lookup edits its entries in place.
	 */
	private final List<MonthCardModel> monthCards = new ArrayList<MonthCardModel>();

	/**
	 * Created in initDatas and shared by all three requests, so the progress bar shown before the
	 * first load is the same one the list callbacks cancel.
	 */
	private HttpClient httpClient;

	@Override
	protected int setLayoutId() {

		return R.layout.activity_my_month_card;
	}

	@Override
	protected void initViews() {

		layoutNoMonthCard = (LinearLayout) findViewById(R.id.layoutNoMonthCard);
		lvMonthCard = (PullToRefreshListView) findViewById(R.id.lvMonthCard);
	}

	@Override
	protected void initDatas() {

		tvTitle.setText("我的月卡");
		tvOther.setText("月卡办理须知");
		tvOther.setVisibility(View.VISIBLE);
		layoutNoMonthCard.setVisibility(View.GONE);

		httpClient = new HttpClient(this);

		adapter = new MonthCardAdapter(this);
		adapter.setItems(monthCards);
		lvMonthCard.setAdapter(adapter);

		// Only this first load shows the progress bar; pull-down refreshes rely on the list's own
		// refresh indicator, and the callbacks stop both either way.
		httpClient.showProgressBar();
		// 获取月卡列表
		getParkingCards();
	}

	@Override
	protected void initListeners() {

		// 月卡办理须知
		tvOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyMonthCardActivity.this, WebViewActivity.class);
				intent.putExtra("TITLE", "月卡办理须知");
				intent.putExtra("URL", Utils.getHost() + "cardTips.html");
				startActivity(intent);
			}
		});

		// Only pulling down reloads; pull-up does nothing because the card list is fetched whole,
		// not in pages.
		lvMonthCard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 获取月卡列表
				getParkingCards();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		lvMonthCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 of the pull-to-refresh list is not a card, so list positions run one
				// ahead of monthCards indices; position 3, for example, opens monthCards.get(2).
				if (position != 0) {
					MonthCardModel monthCard = monthCards.get(position - 1);

					Intent intent = new Intent(MyMonthCardActivity.this, MonthCardDetailActivity.class);
					intent.putExtra("LOT_ID", monthCard.getLotId());
					intent.putExtra("LOT_NAME", monthCard.getLotName());
					intent.putExtra("CAR_NUMBER", monthCard.getCarNumber());
					intent.putExtra("TIME_FROM", monthCard.getTimeFrom());
					intent.putExtra("TIME_TO", monthCard.getTimeTo());
					intent.putExtra("SPACES", monthCard.getSpaces());
					startActivity(intent);
				}
			}
		});

		// Uses the adapter built in initDatas, so it must run after that. The position here
		// indexes monthCards directly, without the list's offset. If renewal is enabled and there
		// is no prompt title, it goes straight to the renewal screen. If renewal is enabled with a
		// prompt title, it first asks the server how many cards the lot can still take. If renewal
		// is disabled, it shows the title and details in a dialog with no renew action.
		adapter.setMonthCardRenewListener(new MonthCardAdapter.MonthCardRenewListener() {

			@Override
			public void onRenew(final int position) {

				if (monthCards.get(position).isRenewalButtonEnable()) {
					if (TextUtils.isEmpty(monthCards.get(position).getPromptTitle())) {
						Intent intent = new Intent(MyMonthCardActivity.this, MonthCardRenewActivity.class);
						intent.putExtra("monthCard", (Serializable) monthCards.get(position));
						// Request code 0 is what onActivityResult matches to reload the list after
						// a successful renewal.
						startActivityForResult(intent, 0);
					} else {
						getParkingCardRemainNum(position);
					}
				} else {
					MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
					dialog.builder(MyMonthCardActivity.this);
					dialog.show(false, monthCards.get(position).getPromptTitle(), monthCards.get(position)
							.getPromptDetails());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as the user backing out of renewal, leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 获取月卡列表
				getParkingCards();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fetches every card for the stored user in one request and rebuilds monthCards from the
	 * reply.
	 */
	private void getParkingCards() {

		NetworkFunction.getParkingCards(httpClient, sp.getData("USER_ID", 0),
				sp.getData("USER_PASSWORD", ""), new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Both indicators stop before parsing, so they end even when the reply is
						// malformed or reports failure.
						httpClient.cannelProgressBar();
						lvMonthCard.onRefreshComplete();

						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								// The list is cleared only after "data" has been read, so a reply
								// missing "success" or "data" throws into the catch and keeps the
								// previous cards on screen.
								monthCards.clear();
								for (int i = 0; i < data.length(); i++) {

									JSONObject dataItem = data.getJSONObject(i);

									MonthCardModel monthCard = new MonthCardModel();
									monthCard.setId(dataItem.optInt("id"));
									monthCard.setCarNumber(dataItem.optString("carNumber"));
									monthCard.setTimeFrom(dataItem.optString("timeFrom"));
									monthCard.setTimeTo(dataItem.optString("timeTo"));
									// A lot id of 0, which is also optInt's default when the key
									// is absent, marks a card whose lot name and spaces
									// getParkingCardsSpaces fills in later.
									monthCard.setLotId(dataItem.optInt("lotIdid"));
									monthCard.setLotName(dataItem.optString("lotIdname"));
									monthCard.setYearPrice(dataItem.optDouble("yearPrice"));
									monthCard.setMonthPrice(dataItem.optDouble("monthPrice"));
									monthCard.setIsRenewal(dataItem.optInt("isRenewal"));

									monthCards.add(monthCard);
								}
								adapter.notifyDataSetChanged();

								if (monthCards.size() == 0) {
									layoutNoMonthCard.setVisibility(View.VISIBLE);
								} else {
									layoutNoMonthCard.setVisibility(View.GONE);
								}

								// Runs after notifyDataSetChanged, so the cards appear first and
								// those with lot id 0 are completed as each lookup returns. One
								// request is sent per such card, in no guaranteed order.
								for (MonthCardModel monthCard : monthCards) {
									if (monthCard.getLotId() == 0) {
										getParkingCardsSpaces(monthCard.getId());
									}
								}
							} else {
								Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						httpClient.cannelProgressBar();
						lvMonthCard.onRefreshComplete();

						Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Looks up the spaces bound to card cardsId and writes their lot name and comma-joined codes
	 * into the matching card in monthCards. It leaves the progress bar and refresh state alone.
	 */
	private void getParkingCardsSpaces(final int cardsId) {

		NetworkFunction.getParkingCardsSpaces(httpClient, sp.getData("USER_ID", 0),
				sp.getData("USER_PASSWORD", ""), cardsId, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");

								String spaceLotName = "";
								String spacesName = "";
								// Each item overwrites spaceLotName, so the last item's lot name
								// wins, while codes accumulate with a trailing comma.
								for (int i = 0; i < data.length(); i++) {

									JSONObject dataItem = data.getJSONObject(i);

									spaceLotName = dataItem.optString("spacesIdlotIdname");
									spacesName += dataItem.optString("spacesIdcodeText") + ",";
								}

								// Matches by card id rather than position, so the reply lands on
								// the right card even if monthCards was reloaded meanwhile. If
								// that card is gone, nothing changes.
								for (MonthCardModel monthCard : monthCards) {
									if (monthCard.getId() == cardsId) {
										// With an empty data array the lot name becomes "" and the
										// spaces stay as they were.
										monthCard.setLotName(spaceLotName);

										if (spacesName.length() > 0) {
											// Drops the trailing comma: codes A1 and A2 build
											// "A1,A2," and become "A1,A2".
											spacesName = spacesName.substring(0, spacesName.length() - 1);
											monthCard.setSpaces(spacesName);
										}
										adapter.notifyDataSetChanged();
										break;
									}
								}
							} else {
								Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Asks how many month cards the card's lot can still issue before allowing renewal; position
	 * indexes monthCards as it does in onRenew.
	 */
	private void getParkingCardRemainNum(final int position) {

		NetworkFunction.getParkingCardRemainNum(httpClient, monthCards.get(position).getLotId(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						// Unlike the list load, this request shows its own progress bar from
						// onStart and cancels it in both outcomes.
						httpClient.showProgressBar();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						httpClient.cannelProgressBar();

						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							if (jo.getString("success").equals("true")) {
								JSONArray data = jo.getJSONArray("data");
								// Only the first entry of data is read; an empty array throws
								// JSONException and ends in the error toast.
								int remainNum = data.getJSONObject(0).optInt("remainNum");

								// Zero or fewer remaining cards brings up a limit-reached dialog
								// with no renew action. Otherwise the card's own prompt is shown
								// with renewal enabled, and confirming it opens the renewal screen
								// with request code 0, as onRenew does.
								if (remainNum < 1) {
									MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
									dialog.builder(MyMonthCardActivity.this);
									dialog.show(false, "月卡数量已达上限", "停车场月卡数量已达上限，无法完成续费，如有疑问请联系停车场管理员。");
								} else {
									MonthCardRenewalPromptDialog dialog = new MonthCardRenewalPromptDialog();
									dialog.builder(MyMonthCardActivity.this);
									dialog.setRenewalListener(new MonthCardRenewalPromptDialog.RenewalListener() {

										@Override
										public void onRenewal() {

											Intent intent = new Intent(MyMonthCardActivity.this,
													MonthCardRenewActivity.class);
											intent.putExtra("monthCard", (Serializable) monthCards.get(position));
											startActivityForResult(intent, 0);
										}
									});
									dialog.show(true, monthCards.get(position).getPromptTitle(), monthCards
											.get(position).getPromptDetails());
								}

							} else {
								Toast.makeText(MyMonthCardActivity.this, jo.getString("exception"), Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							Toast.makeText(MyMonthCardActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						httpClient.cannelProgressBar();

						Toast.makeText(MyMonthCardActivity.this, "当前网络异常,请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
