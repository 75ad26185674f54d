/*
 * Loads a list of lotteries and the user's score from a web service, then shows each lottery as a
 * row with a progress ring toward its ticket price and a live countdown to its end. onCreateView
 * finds the views, then initData either starts AsyncLotteryList when online or shows the warning
 * panel. That task's onPostExecute replaces the shared lotteries list and totalScore, and calls
 * initView to attach a fresh adapter. Tapping an open lottery opens a detail dialog whose apply
 * button runs AsyncGetTicket; on success it stores the new score and calls initData again to
 * reload. totalScore and utils are fields read by the adapter, the tasks and the dialogs.
 */
package com.taldetia.calendar.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.countdownview.CountdownView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.taldetia.calendar.BaseActivity;
import com.taldetia.calendar.R;
import com.taldetia.calendar.calendar.byagowi.persiancalendar.util.Utils;
import com.taldetia.calendar.common.HttpResponse;
import com.taldetia.calendar.common.LotteryObj;
import com.taldetia.calendar.common.ProjectInfo;
import com.taldetia.calendar.libs.ServiceTools;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class LotteryInfoFragment extends Fragment {

	/**
	 * Root of the inflated layout, kept so init can look up the child views.
	 */
	private View view;
	private RecyclerView list;
	/**
	 * Status panels that the tasks show in place of the list: loading while a request runs, noData
	 * for an empty result, warning when offline or when a load fails.
	 */
	private LinearLayout loading, noData, warning;
	private TextView tvLoading, tvNoData, tvMessage;
	/**
	 * Replaced by AsyncLotteryList, not appended to; an adapter keeps the list object it was built
	 * with, so a new adapter is needed after each load.
	 */
	private ArrayList<LotteryObj> lotteries = new ArrayList<>();
	/**
	 * The user's points, read from "score" when the list loads and from "total_score" after a
	 * ticket is bought; every row and dialog compares it with a lottery's price.
	 */
	private int totalScore = 0;
	/**
	 * Set in initData and used by rows and dialogs to format numbers for display.
	 */
	private Utils utils;


	/**
	 * The framework recreates fragments through this no-argument constructor; callers use
	 * newInstance.
	 */
	public LotteryInfoFragment() {
		// Required empty public constructor
	}

	/**
	 * Create new instance of lottery info fragment
	 *
	 * @return lottery info fragment
	 */
	public static final LotteryInfoFragment newInstance() {

		LotteryInfoFragment fragment = new LotteryInfoFragment();
		// An empty bundle is attached, so getArguments returns a bundle rather than null.
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Called to have the fragment instantiate its user interface view.
	 *
	 * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
	 * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
	 * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
	 * @return Return the View for the fragment's UI, or null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		view = inflater.inflate(R.layout.fragment_lottery_info, container, false);

		// Lets vector drawables referenced from resources load through AppCompat on older platform
		// versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Order matters: init finds the panels and list that initData and the task then toggle,
		// and initData sets utils before any row binds.
		init();
		initData();
		// Attaches an adapter over the still-empty list so the RecyclerView has a layout manager
		// before data arrives.
		initView();

		return view;
	}

	/**
	 * init views
	 */
	private void init() {

		list = (RecyclerView) view.findViewById(R.id.list);

		// Each status panel starts hidden, and each label gets the app font.
		loading = (LinearLayout) view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		tvLoading.setTypeface(BaseActivity.DEFAULT_FONT);
		noData = (LinearLayout) view.findViewById(R.id.noData);
		noData.setVisibility(View.GONE);
		tvNoData = (TextView) view.findViewById(R.id.tvNoData);
		tvNoData.setTypeface(BaseActivity.DEFAULT_FONT);
		warning = (LinearLayout) view.findViewById(R.id.warning);
		warning.setVisibility(View.GONE);
		tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setTypeface(BaseActivity.DEFAULT_FONT);

	}

	/**
	 * init data
	 */
	public void initData() {

		utils = Utils.getInstance(getContext());

		// When offline no request is made: the warning replaces the list.
		if (ServiceTools.isOnline(getContext())) {

			// An AsyncTask instance can run only once, so each call creates a new one.
			AsyncLotteryList asyncLotteryList = new AsyncLotteryList();
			asyncLotteryList.execute();

		} else {
			warning.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	/**
	 * init views
	 */
	public void initView() {

		// Vertical, not reversed.
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		// A new adapter each time, bound to whichever list object lotteries holds at this moment.
		list.setAdapter(new recyclerAdapter(getContext(), lotteries));

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Recycles every row, which cancels its countdown.
		list.setAdapter(null);
	}

	/**
	 * Async Task to get data from web service
	 */
	public class AsyncLotteryList extends AsyncTask<String, String, Boolean> {

		/**
		 * Written by doInBackground on a worker thread and read by onPostExecute on the main
		 * thread.
		 */
		HttpResponse httpResponse = new HttpResponse();
		ProgressDialog progress;
		String Url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request, leaving only the loading panel visible.
			loading.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			warning.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// True only means the request finished without throwing; the HTTP status is checked in
			// onPostExecute.
			boolean status = false;
			ContentValues values = new ContentValues();
			// The profile's key is sent under the authorization key with the request.
			values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
			Url = ProjectInfo.url_lottery_list;
			try {
				httpResponse = ServiceTools.getDataFromUrl(Url, values);
				status = true;
			} catch (Exception e) {
				Log.e(ProjectInfo.log_tag, e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Hidden on every outcome, before the result is examined.
			loading.setVisibility(View.GONE);
			if (result) {
				try {
					// On a status other than 200, or when parsing throws, the warning is shown.
					if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {

						// The body is a JSON object with an integer "score" and a "lotteries"
						// value that is read as text and parsed by ServiceTools.getLotteries.
						JSONObject jObj = new JSONObject(httpResponse.getResult());
						totalScore = jObj.getInt("score");
						lotteries = ServiceTools.getLotteries(jObj.getString("lotteries"));
						if (lotteries.size() > 0) {
							noData.setVisibility(View.GONE);
							list.setVisibility(View.VISIBLE);
							// initView is needed because the current adapter still refers to the
							// previous list object.
							initView();
						} else {
							noData.setVisibility(View.VISIBLE);
							list.setVisibility(View.GONE);
						}
						// Only this successful path returns early; every other path falls through
						// to the warning.
						return;
					}
				} catch (Exception e) {
					Log.e(ProjectInfo.log_tag, e.getMessage());
				}
			}
			// Reached when the request threw, when the status is not 200, or when parsing threw.
			warning.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Asks the service for a ticket in one lottery; a reply of "ok" updates the score and reloads
	 * the whole list.
	 */
	public class AsyncGetTicket extends AsyncTask<String, String, Boolean> {

		HttpResponse httpResponse = new HttpResponse();
		ProgressDialog progress;
		String Url;
		/**
		 * Set by the constructor and placed into the ticket URL.
		 */
		long lotteryId = 0;

		public AsyncGetTicket(long lotteryId) {
			this.lotteryId = lotteryId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A modal, indeterminate dialog with an empty title that stays up while the request
			// runs.
			progress = ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			boolean status = false;
			ContentValues values = new ContentValues();
			values.put(ProjectInfo.key_authorization, BaseActivity.getProfile().getKey());
			// String.format puts the id into the URL template, so lottery 42 becomes the text "42"
			// at the placeholder.
			Url = String.format(ProjectInfo.url_lottery_get_ticket, String.valueOf(lotteryId));
			try {
				httpResponse = ServiceTools.getDataFromUrl(Url, values);
				status = true;
			} catch (Exception e) {
				Log.e(ProjectInfo.log_tag, e.toString());
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Dismissed before the result is examined, so it closes on every outcome.
			if (progress != null)
				progress.dismiss();
			loading.setVisibility(View.GONE);
			if (result) {
				try {
					if (httpResponse.getStatus() == HttpURLConnection.HTTP_OK) {

						JSONObject jObj = new JSONObject(httpResponse.getResult());
						// "ok" shows a success toast and stores the new total, and "duplicate"
						// shows only a toast; any other status, a non-200 reply or a parse error
						// shows nothing.
						if (jObj.getString("status").equals("ok")) {
							Toast.makeText(getContext(), getString(R.string.msg_buy_ticket_successful), Toast.LENGTH_LONG).show();
							totalScore = jObj.getInt("total_score");
							// BaseActivity also receives the new total, so it holds the same score
							// as this fragment.
							BaseActivity.setTotalScore(totalScore);
							// Reloads the list so rows show the new score and the tried state.
							initData();
						} else if (jObj.getString("status").equals("duplicate"))
							Toast.makeText(getContext(), getString(R.string.msg_buy_ticket_duplicate), Toast.LENGTH_LONG).show();

					}
				} catch (Exception e) {
					Log.e(ProjectInfo.log_tag, e.getMessage());
				}
			}
		}


	}

	/**
	 * Recycler View Adapter
	 */
	public class recyclerAdapter extends RecyclerView.Adapter<recyclerAdapter.ViewHolder> {


		/**
		 * The adapter reads this field, not the fragment's; the constructor replaces this initial
		 * empty list with the one passed in.
		 */
		ArrayList<LotteryObj> lotteries = new ArrayList<>();
		Context mContext;

		public recyclerAdapter(Context mContext, ArrayList<LotteryObj> lotteries) {
			this.mContext = mContext;
			this.lotteries = lotteries;
		}

		// Each position gets its own view type, so onCreateViewHolder receives the position
		@Override
		public int getItemViewType(int position) {

			// A recycled holder can therefore only come back at the same position, with the layout
			// chosen for that item.
			return position;
		}

		// Create new views (invoked by the layout manager)
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

			// create a new view
			View itemView = null;
			// The view type, which is the position, chooses the layout: open lotteries get the
			// full item layout, and finished ones get the banner layout.
			if (!lotteries.get(position).isDone())
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_lottery, parent, false);
			else
				itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_lottery_banner, parent, false);


			// The position lets the holder look up only the views that exist in the chosen layout.
			ViewHolder vh = new ViewHolder(itemView, position);

			return vh;
		}

		// Replace the contents of a view (invoked by the layout manager)
		@Override
		public void onBindViewHolder(final ViewHolder vh, int position) {

			// bind reads the position from the holder itself.
			bind(vh);
		}

		// A row leaving the list, or the list being reloaded, stops its countdown.
		@Override
		public void onViewRecycled(ViewHolder vh) {
			// Banner rows never start a timer, so theirs is null.
			if (vh.timer != null)
				vh.timer.cancel();
		}

		// Return the size of your dataset (invoked by the layout manager)
		@Override
		public int getItemCount() {
			return lotteries.size();
		}


		/**
		 * ElementViewHolder which keep the children view holder
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			/**
			 * In banner rows only img is found and the rest stay null, so bind checks isDone
			 * before touching them.
			 */
			TextView tvTitle, tvDescription, tvScore, tvPointsDescription, tvTimeCounter, tvPrice;
			ImageView img;
			CircularProgressBar progress;
			RelativeLayout hasTiredPanel;
			CountDownTimer timer;

			public ViewHolder(View viewItem, int position) {
				super(viewItem);

				if (!lotteries.get(position).isDone()) {
					tvTitle = (TextView) viewItem.findViewById(R.id.tvTitle);
					tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
					tvDescription = (TextView) viewItem.findViewById(R.id.tvDescription);
					tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);
					tvPrice = (TextView) viewItem.findViewById(R.id.tvPrice);
					tvPrice.setTypeface(BaseActivity.DEFAULT_FONT);
					tvPointsDescription = (TextView) viewItem.findViewById(R.id.tvPointsDescription);
					tvPointsDescription.setTypeface(BaseActivity.DEFAULT_FONT);
					// A TextView has to be selected for marquee scrolling to run.
					tvPointsDescription.setSelected(true);
					tvScore = (TextView) viewItem.findViewById(R.id.tvScore);
					tvScore.setTypeface(BaseActivity.DEFAULT_FONT);
					tvTimeCounter = (TextView) viewItem.findViewById(R.id.tvTimeCounter);
					tvTimeCounter.setTypeface(BaseActivity.DEFAULT_FONT);
					img = (ImageView) viewItem.findViewById(R.id.img);
					progress = (CircularProgressBar) viewItem.findViewById(R.id.progress);
					hasTiredPanel = (RelativeLayout) viewItem.findViewById(R.id.hasTiredPanel);
				} else {
					img = (ImageView) viewItem.findViewById(R.id.img);
				}

			}
		}

		/**
		 * set data on view holder
		 *
		 * @param vh
		 */
		private void bind(ViewHolder vh) {

			// Final so the timer and click listeners below can capture it.
			final int position = vh.getAdapterPosition();
			if (!lotteries.get(position).isDone()) {
				vh.tvTitle.setText(lotteries.get(position).getName());
				Glide.with(mContext).load(lotteries.get(position).getImage()).into(vh.img);
				// The score as a share of the ticket price; for example, a score of 150 against a
				// price of 600 gives 25, animated over two seconds.
				float percent = totalScore * 100 / lotteries.get(position).getPrice();
				vh.progress.setProgressWithAnimation(percent, (long) 2000);
				vh.tvScore.setText(utils.formatNumber(String.valueOf(totalScore)));
				vh.tvPrice.setText(utils.formatNumber(String.valueOf(lotteries.get(position).getPrice())));

				Calendar cal = Calendar.getInstance();
				// Milliseconds from now until the lottery's end timestamp.
				long time = lotteries.get(position).getEndTimestamp() - cal.getTimeInMillis();


				// Kept on the row, so that recycling the row cancels it.
				vh.timer = new CountDownTimer(time, 1000) {

					public void onTick(long millisUntilFinished) {

						// An exception inside a tick is caught and that tick's update is skipped.
						try {
							// With a day or more left, the text shows days, plus hours if more
							// than one hour remains; 93,780,000 ms gives 1 day, with a remainder
							// of 7,380,000 ms, which gives 2 hours.
							if (millisUntilFinished >= 86400000) {

								long countDays = millisUntilFinished / 86400000;
								vh.tvTimeCounter.setText(utils.formatNumber(String.valueOf(countDays)) + " " + getString(R.string.day));
								if ((millisUntilFinished % 86400000) > 3600000) {
									vh.tvTimeCounter.setText(vh.tvTimeCounter.getText().toString() + " " + utils.formatNumber(String.valueOf((millisUntilFinished % 86400000) / 3600000)) + " " + getString(R.string.hour));
								}
							} else if (millisUntilFinished < 86400000 && millisUntilFinished >= 3600000) {
								// Under a day, hours and minutes are shown; 5,400,000 ms gives 1
								// hour 30 minutes.
								long countHours = millisUntilFinished / 3600000;
								vh.tvTimeCounter.setText(utils.formatNumber(String.valueOf(countHours)) + " " + getString(R.string.hour) + " " + utils.formatNumber(String.valueOf((millisUntilFinished % 3600000) / 60000)) + " " + getString(R.string.minute));
							} else if (millisUntilFinished < 3600000 && millisUntilFinished >= 60000) {
								// Under an hour, minutes and seconds are shown; 125,000 ms gives 2
								// minutes 5 seconds.
								long countMinutes = millisUntilFinished / 60000;
								vh.tvTimeCounter.setText(utils.formatNumber(String.valueOf(countMinutes)) + " " + getString(R.string.minute) + " " + utils.formatNumber(String.valueOf((millisUntilFinished % 60000) / 1000)) + " " + getString(R.string.second));
							} else {
								// Under a minute, only seconds are shown.
								long countSeconds = millisUntilFinished / 1000;
								vh.tvTimeCounter.setText(utils.formatNumber(String.valueOf(countSeconds)) + " " + getString(R.string.second));
							}
						} catch (Exception e) {
						}
					}

					public void onFinish() {
						// When the countdown ends, the counter shows the finished message.
						vh.tvTimeCounter.setText(getString(R.string.lottery_time_is_finished));
					}

				}.start();

				// Both branches set the panel, the text and the price visibility.
				if (lotteries.get(position).hasTried()) {
					vh.hasTiredPanel.setVisibility(View.VISIBLE);
					vh.tvPointsDescription.setText(getString(R.string.has_tired));
					vh.tvPrice.setVisibility(View.INVISIBLE);
				} else {
					vh.hasTiredPanel.setVisibility(View.INVISIBLE);
					vh.tvPointsDescription.setText(getString(R.string.needed_point));
					vh.tvPrice.setVisibility(View.VISIBLE);
				}

				vh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// isDone is checked again against the list when the row is tapped.
						if (!lotteries.get(position).isDone()) {

							// Builds a detail dialog that repeats the row's image, title, score
							// progress and price, with its own countdown.
							android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getContext());
							LayoutInflater inflater = getActivity().getLayoutInflater();
							View dialogView = inflater.inflate(R.layout.dialog_lottery_detail, null);
							dialogBuilder.setView(dialogView);
							final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();

							ImageView img = (ImageView) dialogView.findViewById(R.id.img);
							Glide.with(mContext).load(lotteries.get(position).getImage()).into(img);
							TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
							tvTitle.setTypeface(BaseActivity.DEFAULT_FONT);
							tvTitle.setText(lotteries.get(position).getName());
							TextView tvDescription = (TextView) dialogView.findViewById(R.id.tvDescription);
							tvDescription.setTypeface(BaseActivity.DEFAULT_FONT);

							CountdownView timeCounter = (CountdownView) dialogView.findViewById(R.id.timeCounter);
							Calendar cal = Calendar.getInstance();
							long time = lotteries.get(position).getEndTimestamp() - cal.getTimeInMillis();
							// CountdownView takes the milliseconds left and counts down by itself.
							timeCounter.start(time);
							CircularProgressBar progress = (CircularProgressBar) dialogView.findViewById(R.id.progress);
							float percent = totalScore * 100 / lotteries.get(position).getPrice();
							progress.setProgressWithAnimation(percent, (long) 2000);
							TextView tvScore = (TextView) dialogView.findViewById(R.id.tvScore);
							tvScore.setTypeface(BaseActivity.DEFAULT_FONT);
							tvScore.setText(utils.formatNumber(String.valueOf(totalScore)));
							TextView tvPrice = (TextView) dialogView.findViewById(R.id.tvPrice);
							tvPrice.setTypeface(BaseActivity.DEFAULT_FONT);
							tvPrice.setText(utils.formatNumber(String.valueOf(lotteries.get(position).getPrice())));
							Button btnApply = (Button) dialogView.findViewById(R.id.btnApply);
							btnApply.setTypeface(BaseActivity.DEFAULT_FONT);

							// Apply is enabled only when the lottery is not yet tried and the
							// score is at least the price: a score of 300 against a price of 250
							// enables it, and 200 disables it with the not_enough_score text.
							if (!lotteries.get(position).hasTried()) {
								if (totalScore >= lotteries.get(position).getPrice()) {
									btnApply.setEnabled(true);
									btnApply.setBackgroundColor(Color.parseColor("#FF5D2E"));
									btnApply.setText(getString(R.string.apply_in_lottery));
								} else {
									btnApply.setBackgroundColor(Color.parseColor("#BDBDBD"));
									btnApply.setEnabled(false);
									btnApply.setText(getString(R.string.not_enough_score));
								}
							} else {
								btnApply.setBackgroundColor(Color.parseColor("#BDBDBD"));
								btnApply.setEnabled(false);
								btnApply.setText(getString(R.string.msg_buy_ticket_duplicate));
							}

							btnApply.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									// Starts the ticket request for this lottery's id and closes
									// the detail dialog at once; AsyncGetTicket then shows its own
									// wait dialog.
									AsyncGetTicket asyncGetTicket = new AsyncGetTicket(lotteries.get(position).getId());
									asyncGetTicket.execute();
									alertDialog.dismiss();
								}
							});

							alertDialog.show();
						}
					}
				});

			} else {
				// Finished lotteries show only their banner image, and the listener below has an
				// empty body, so taps do nothing.
				Glide.with(mContext).load(lotteries.get(position).getBannerImage()).into(vh.img);
				vh.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}

		}


	}
}
