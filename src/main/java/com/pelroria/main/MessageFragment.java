/*
 * Shows the current user's message inbox as a list and opens a selected message's details. A full
 * load fetches the first page for the chosen day range, puts locally queued or failed outgoing
 * messages from the database at the top, and clears message notifications. Scrolling to the bottom
 * fetches later pages, using currentOffset and loadOffset to decide when to ask. A local broadcast
 * or the day-range button triggers a new full load. The list, its adapter and the saved scroll
 * state are static, so the paging code and any later instance of the fragment see the latest full
 * load.
 */
package com.pelroria.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.pelroria.entity.Message;
import com.pelroria.entity.Notification;
import com.pelroria.entity.Params;
import com.pelroria.entity.User;
import com.pelroria.service.CommonService;
import com.pelroria.util.DBHelper;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeProgressDialog;
import com.pelroria.util.adapters.MessageAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
* The class is used to load the message List and view the message details
*
*/

public class MessageFragment extends Fragment {

	private GuardianMainActivity activity;
	private FirebaseAnalytics firebaseAnalytics;
	private ListView listView;

	/**
	 * Replaced on every full load and appended to by each page load; the scroll handler reads this
	 * shared copy through the adapter.
	 */
	public static ArrayList<Message> messageList;
	public static MessageAdapter messageAdapter;

	View fragmentView;
	ImageView noConnectionImage;
	TextView noConnectionText, monthLimitTextView, monthLimitViewMoreButton;
	LinearLayout messageLayout, noConnectionLayout;
	RequestQueue queue;
	ParentEyeProgressDialog parentEyeProgressDialog;
	int userRoleId;
	String currentUserRole, employeeType, monthLimit, monthLimitText, monthLimitButtonText;
	LocalBroadcastManager mLocalBroadcastManager;
	BroadcastReceiver mBroadcastReceiver;
	/**
	 * Static, so the scroll position saved in onPause is restored when the fragment's view is
	 * created again and after each full load.
	 */
	static Parcelable state;
	Bundle savedStrings;
	String test;
	View footerView; //to update count on footer view
	/**
	 * A Guardian takes this from the selected student's data; other users take it from
	 * preferences, defaulting to true.
	 */
	boolean canComposeMessage;
	/**
	 * currentOffset counts server rows received so far. loadOffset is the threshold currentOffset
	 * must exceed before the next page is requested, and it grows by 19 per page.
	 */
	int currentOffset = 0,loadOffset = 19;
	/**
	 * Blocks a second page request while one is in flight. It is set back to true when the
	 * request completes.
	 */
	private boolean canload = true;
	// Set when a page request fails; the next scroll gesture allows paging again.
	private boolean pageFailed = false;

	/**
	 * Builds the progress dialog before any request can run, and registers the reload receiver.
	 * The receiver is unregistered in onDestroy, so it stays active while the view is paused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		parentEyeProgressDialog = new ParentEyeProgressDialog();
		parentEyeProgressDialog.CreateDialog(getContext());

		//receive broadcast to reload the message list
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("ACTION_UPDATE_MESSAGE_LIST")) {
					//get new message from server and reload the list
					loadOffset = 19;
					getMessageList(fragmentView);
					CommonService commonService = new CommonService();
					messageLayout.setVisibility(View.VISIBLE);
					noConnectionLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Uses the application context, so registration does not hold the activity itself.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UPDATE_MESSAGE_LIST");
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		// Captured before pausing so the list position survives until the view is rebuilt.
		state = listView.onSaveInstanceState();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Reads role and compose rights from preferences, wires the buttons and list listeners, and
	 * starts the first full load. The loading dialog is shown after the request starts; the
	 * response or error handler hides it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedStrings) {
		fragmentView = inflater.inflate(R.layout.message_fragment, container, false);
		messageLayout = (LinearLayout) fragmentView.findViewById(R.id.message_layout);
		noConnectionLayout = (LinearLayout) fragmentView.findViewById(R.id.message_no_connection_layout);
		noConnectionLayout.setVisibility(View.GONE);
		noConnectionText = (TextView) fragmentView.findViewById(R.id.message_no_connection_text);
		noConnectionImage = (ImageView) fragmentView.findViewById(R.id.message_no_connection_image);
		noConnectionImage.setVisibility(View.GONE);
		if(getActivity().getIntent().getExtras() != null) {
			if (getActivity().getIntent().getBooleanExtra("isSendError", false)) {
				// The flag is removed before starting the retry screen, so recreating this view
				// does not open it a second time.
				getActivity().getIntent().removeExtra("isSendError");
				Intent intent = new Intent(getActivity().getApplicationContext(), RetryDialogActivity.class);
				intent.putExtra("message", getActivity().getIntent().getSerializableExtra("message"));
				intent.putExtra("readvia", "readViaPush");
				startActivity(intent);
			}
		}
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
		employeeType = sharedPreferences.getString("employeeType", "");

		if(sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "").equals("Guardian")) {
			int studentId = sharedPreferences.getInt("selected_student_id_1", 0);
			JSONUtil jsonUtil = new JSONUtil();
			canComposeMessage = jsonUtil.getSelectedStudentFromJSON(getActivity().getApplicationContext(), studentId).isCanComposeMessage();
		}else{
			canComposeMessage = sharedPreferences.getBoolean(ParentEyeConstant.CAN_COMPOSE_MESSAGE,true);
		}
		Button composeButton = (Button) fragmentView.findViewById(R.id.message_compose);
		// The view starts at the 30-day range; these pending values are copied into the header
		// only when a full load succeeds.
		monthLimit = "1";
		monthLimitText = "Showing messages of last 30 days";
		monthLimitButtonText = "View More";
		// Supporting staff, and users without compose rights, get no compose button.
		if(employeeType.equals("SupportingStaff") || !canComposeMessage) {
			composeButton.setVisibility(View.GONE);
		}

		composeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The role is read again at click time, and it selects which analytics event name
				// is logged.
				String currentUserRole = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
				if(currentUserRole.equals("Guardian")) {
					Bundle analyticsBundle = new Bundle();
					firebaseAnalytics.logEvent("P_message_compose", analyticsBundle);
				}else if(currentUserRole.equals(ParentEyeConstant.CORPORATEMANAGER)){
					Bundle analyticsBundle = new Bundle();
					firebaseAnalytics.logEvent("M_message_compose", analyticsBundle);
				}else if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)
						|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)
						|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)
						|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
					Bundle analyticsBundle = new Bundle();
					firebaseAnalytics.logEvent("TP_message_compose", analyticsBundle);
				}else {
					Bundle analyticsBundle = new Bundle();
					firebaseAnalytics.logEvent("T_message_compose", analyticsBundle);
				}
				Intent intent = new Intent(getActivity(), ComposeMessageActivity.class);
				startActivity(intent);
			}
		});

		listView = (ListView) fragmentView.findViewById(R.id.message_list);
		monthLimitTextView = (TextView)fragmentView.findViewById(R.id.message_title_day_limit_text);
		monthLimitViewMoreButton = (TextView)fragmentView.findViewById(R.id.message_title_day_limit_view_more_btn);

		monthLimitViewMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				loadOffset = 19;
				// Advances by the button's current text: View More goes to 60 days (button becomes
				// View All), View All goes to all messages (button becomes View Less), and
				// anything else returns to 30 days.
				if(monthLimitViewMoreButton.getText().toString().equalsIgnoreCase("View More"))
				{
					monthLimit = "2";
					monthLimitText = "Showing messages of last 60 days";
					monthLimitButtonText = "View All";
				}
				else if(monthLimitViewMoreButton.getText().toString().equalsIgnoreCase("View All"))
				{
					monthLimit = "All";
					monthLimitText = "Showing all messages";
					monthLimitButtonText = "View Less";
				}
				else
				{
					monthLimit = "1";
					monthLimitText = "Showing messages of last 30 days";
					monthLimitButtonText = "View More";
				}
				parentEyeProgressDialog.DialogShow();
				getMessageList(fragmentView);
			}
		});

		// Looked up in the activity, not in this fragment's layout, so the unread count can be
		// updated in the shared footer.
		footerView = getActivity().findViewById(R.id.include);     //to update count on footer view

		userRoleId = sharedPreferences.getInt("current_userrole_id_1", 0);
		currentUserRole = sharedPreferences.getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
		employeeType = sharedPreferences.getString("employeeType", "");
		// The request is asynchronous, so restoring state right after it covers the current view;
		// the response restores it again once the new adapter is set.
		getMessageList(fragmentView);
		if (state != null) {
			listView.requestFocus();
			listView.onRestoreInstanceState(state);
		}
		// for volley request
		parentEyeProgressDialog.DialogShow();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Deleted rows ignore clicks completely, including analytics.
				final Message message = messageAdapter.getItem(i);
				if(!message.isDeleted()) {
					String currentUserRole = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE).getString(ParentEyeConstant.CURRENT_USER_TYPE, "");
					if (currentUserRole.equals("Guardian")) {
						Bundle analyticsBundle = new Bundle();
						firebaseAnalytics.logEvent("P_message_messageView", analyticsBundle);
					} else if (currentUserRole.equals(ParentEyeConstant.CORPORATEMANAGER)) {
						Bundle analyticsBundle = new Bundle();
						firebaseAnalytics.logEvent("M_message_messageview", analyticsBundle);
					} else if(employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_PRINCIPAL)
							|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_MANAGER)
							|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_COORDINATOR)
							|| employeeType.equals(ParentEyeConstant.EMPLOYEE_TYPE_SCHOOLADMINISTRATOR)){
						Bundle analyticsBundle = new Bundle();
						firebaseAnalytics.logEvent("TP_message_messageview", analyticsBundle);
					}else{
						Bundle analyticsBundle = new Bundle();
						firebaseAnalytics.logEvent("T_message_messageview", analyticsBundle);
					}

					// Only rows that are neither sending nor Failed open the details screen. A
					// sending row shows a toast, and a Failed row does nothing here.
					if (!message.isProgressDialog() && !message.getStatus().equals("Failed")) {
						Intent messageDetailsActivity = new Intent(getActivity(), MessageDetailsActivity.class);
						messageDetailsActivity.putExtra("selectedMessage", message);
						startActivity(messageDetailsActivity);
					} else {
						// if message is sending or failed to sent
						if (message.isProgressDialog()) {
							Toast toast = Toast.makeText(getActivity().getApplicationContext(),
									"Sending message... Please wait", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// After a failed page request canload stays false; the next touch-driven scroll
				// gesture re-enables paging.
				if (pageFailed && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					pageFailed = false;
					canload = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(listView != null) {
					// Paging runs only once more rows have arrived than the threshold. For
					// example, a first page of 20 rows gives 20 > 19, so paging is on; a first
					// page of 15 gives 15 ≤ 19, so no further page is requested.
					if (currentOffset > loadOffset) {
						int lastInScreen = firstVisibleItem + visibleItemCount;
						Log.i("Checking Scroll","lastOnScreen:"+lastInScreen+": totalCount:"+totalItemCount);
						// True when the last row is on screen, which also happens while the list
						// is short enough to fit the screen.
						if ((lastInScreen == totalItemCount)) {
							if(canload) {
								// Cleared before the request is sent, because onScroll fires
								// repeatedly while the bottom row stays visible.
								canload = false;
								// A placeholder row flagged as a progress row is shown at the
								// bottom while the page loads. It is removed on success or on
								// error.
								final Message progressMessage = new Message();
								progressMessage.setProgressDialog(true);
								messageList.add(progressMessage);
								messageAdapter.notifyDataSetChanged();
								ParentEyeDataInterface messageListInterface = new ParentEyeDataInterface() {
									@Override
									public void onResponse(String response) {
										parentEyeProgressDialog.DialogHide();
										try {
											JSONUtil jsonUtil = new JSONUtil();
											parentEyeProgressDialog.DialogHide();
											ArrayList<Message> messages = jsonUtil.getMessageListFromJSON(response);
											// Each page raises the threshold by 19 while the
											// offset grows by the rows received. After a second
											// page of 20 the values are 38 and 40, so paging
											// continues; a page of 10 leaves 30 ≤ 38, so it stops.
											loadOffset += 19;
											currentOffset += messages.size();
											canload = true;
											messageList.remove(progressMessage);
											messageList.addAll(messages);
											messageAdapter.notifyDataSetChanged();
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}

									@Override
									public void onErrorResponse(VolleyError error) {
										error.printStackTrace();
										// canload is left false, so no new request fires until the
										// scroll-state handler above clears this flag.
										pageFailed = true;
										messageList.remove(progressMessage);
										messageAdapter.notifyDataSetChanged();
									}
								};
								// The offset counts the rows received from the server so far.
								String messageListURL = "https://app.school-portal.example/index.php/parentEyeApi/messageInbox/userRoleId/" + userRoleId + "/offset/" + currentOffset + "/monthLimit/" + monthLimit;
								ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(messageListInterface);
								parentEyeDataProvider.doGetRequest(getContext(), messageListURL);
							}
						}
					}
				}
			}
		});

		return fragmentView;
	}

	/*
	    * Method to get the message list from server
	    */
	public void getMessageList(final View fragmentView) {
		// Loads the first page (offset 0) for the current monthLimit and rebuilds the list and
		// adapter from it. On failure it swaps in the no-connection layout. The fragmentView
		// argument is only used to find the empty-list label.
		final CommonService commonService = new CommonService();
		ParentEyeDataInterface messageListInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				parentEyeProgressDialog.DialogHide();
				try {
					// The header text changes only here, so a failed load leaves the previous
					// range label on screen even though monthLimit has already changed.
					monthLimitTextView.setText(monthLimitText);
					monthLimitViewMoreButton.setText(monthLimitButtonText);
					TextView noMessageTextView = (TextView) fragmentView.findViewById(R.id.no_message_to_display);
					JSONUtil jsonUtil = new JSONUtil();
					messageList = jsonUtil.getMessageListFromJSON(response);
					// Taken before local rows are added, so queued or failed outgoing messages do
					// not move the server offset.
					int serverCount = messageList.size();
					SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_preference_1", Context.MODE_PRIVATE);
					DBHelper dbHelper = new DBHelper(getActivity().getApplicationContext());
					// Pending outgoing messages are stored per user role, so only the current
					// role's entries are merged.
					ArrayList<Params> messageParams = dbHelper.getParamsWithType("Message", sharedPreferences.getInt("current_userrole_id_1", 0));
					//add the queued or failed message to the Message list
					if (messageParams != null && messageParams.size() > 0) {
						for (int i = 0; i < messageParams.size(); i++) {
							if (messageParams.get(i).getType().equals("Message")) {
								ArrayList<User> users = dbHelper.getUserToken(messageParams.get(i).getId());
								Message message = new Message();
								message.setToFromLabel("To: ");

								String tokenNames = "";
								// Recipient label example: four users give "A, B + 2", two give
								// "A, B", one gives "A", and none gives an empty label.
								if (users.size() > 2) {
									tokenNames = users.get(0).getName() + ", " + users.get(1).getName() + " + " + (users.size() - 2);
								} else if (users.size() <= 2) {
									for (int j = 0; j < users.size(); j++) {
										User user = users.get(j);
										if (j == 0) {
											tokenNames += user.getName();
										} else {
											tokenNames += ", " + user.getName();
										}
									}
								}

								message.setFromName(tokenNames);
								message.setContent("" + messageParams.get(i).getParamsMap().get("Message[content]"));
								message.setSubject("" + messageParams.get(i).getParamsMap().get("Message[subject]"));
								// Local rows have no server date, so they show today's date.
								message.setDate(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
								if (messageParams.get(i).getStatus().equals("Active")) {
									// The elapsed time is divided by 1000 and compared with 120.
									// Past that limit, the Active entry is stored as Failed and
									// the row gets the entry id, so it can later be told apart as
									// a failed send.
									long timeDiff = commonService.timeDiff(messageParams.get(i).getAddedOn()) / 1000;
									if (timeDiff > 120) {
										//to change the status to failed if message not sent more than 2 mins
										messageParams.get(i).setStatus("Failed");
										dbHelper.updateParams(messageParams.get(i));
										message.setStatus("Failed");
										message.setMessageId(messageParams.get(i).getId());
									} else {
										message.setProgressDialog(true);
									}
								} else if (messageParams.get(i).getStatus().equals("Failed")) {
									message.setStatus(messageParams.get(i).getStatus());
									message.setMessageId(messageParams.get(i).getId());
								}
								//add the failed or queued messages to message array
								messageList.add(0, message);
							}
						}
					}
					if (messageList.size() > 0) {
						// Paging continues from the number of rows the server returned.
						currentOffset = serverCount;
						listView.setVisibility(View.VISIBLE);
						noMessageTextView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						noMessageTextView.setVisibility(View.VISIBLE);
						// The button text already names the next step, so "View More" means the
						// 30-day range is showing.
						if(monthLimitButtonText.equalsIgnoreCase("View More"))
						{
							noMessageTextView.setText("No message to display in last 30 days");
						}
						else if(monthLimitButtonText.equalsIgnoreCase("View All"))
						{
							noMessageTextView.setText("No message to display in last 60 days");
						}
						else
						{
							noMessageTextView.setText("No message to display");
						}
					}
					// setting the message list to message adapter
					messageAdapter = new MessageAdapter(getActivity(), messageList);
					listView.setAdapter(messageAdapter);

					// to maintain the scrolled position of list view
					if (state != null) {
						listView.onRestoreInstanceState(state);
					}
					//to remove all the message notifications
					Gson gson = new Gson();
					// Only entries whose type is Message are removed and cancelled in the system
					// tray; other notification types are written back unchanged.
					ArrayList<Notification> notificationArray = gson.fromJson(sharedPreferences.getString("notificationArray", ""),
							new TypeToken<ArrayList<Notification>>() {
							}.getType());
					if (notificationArray != null && notificationArray.size() >= 1) {
						for (int i = 0; i < notificationArray.size(); i++) {
							if (notificationArray.get(i).getType().equals("Message")) {
								Notification notification = notificationArray.get(i);
								notificationArray.remove(i);
								// Steps the index back so the entry that shifted into the removed
								// slot is still checked.
								i--;
								NotificationManager notificationManagerCompat =
										(NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
								try {
									notificationManagerCompat.cancel(notification.getNotificationNo());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
						String messageArray = gson.toJson(notificationArray);
						prefsEditor.putString("notificationArray", messageArray);
						prefsEditor.commit();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				parentEyeProgressDialog.DialogHide();
				CommonService commonService = new CommonService();
				error.printStackTrace();
				// The first check shows the no-internet text and the second shows the no-network
				// text; if both checks pass, only the dialog is hidden.
				if (!commonService.isNetworkAvailableorNot(getContext())) {
					//check whether the network is available or not
					messageLayout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					noConnectionImage.setVisibility(View.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_internet_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				} else if (!commonService.isOnline(getContext())) {
					//check whether the network connection is present or not
					messageLayout.setVisibility(View.GONE);
					noConnectionLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					noConnectionImage.setVisibility(View.VISIBLE);
					noConnectionImage.setImageResource(R.drawable.no_connection);
					noConnectionText.setText(getResources().getText(R.string.no_network_connection));
					noConnectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
				}
			}
		};
		//request the message list from server
		String messageListURL = "";
		Log.i("messageurl",""+messageListURL);
		// A full load always starts at offset 0; later pages come from the scroll handler with
		// currentOffset.
		messageListURL = "https://app.school-portal.example/index.php/parentEyeApi/messageInbox/userRoleId/" + userRoleId + "/offset/" + 0 + "/monthLimit/" + monthLimit;
		ParentEyeDataProvider parentEyeDataProvider = new ParentEyeDataProvider(messageListInterface);
		parentEyeDataProvider.doGetRequest(getContext(), messageListURL);
	}

	/*
	 * Method to mark a message as read
	 * param context - context from current view
	 * param recipientId - reciepient id of the message
	 * param threadId - thread id of the message
	 */
	private void updateMessageToRead(Context context, final int recipientId, final int threadId) {
		ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
			@Override
			public void onResponse(String response) {
				CommonService commonService = new CommonService();
				commonService.updateUnreadCount(footerView);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		map.put("MessageRecipient[threadId]", "" + threadId);
		map.put("MessageRecipient[recipientId]", "" + recipientId);
		ParentEyeDataProvider provider = new ParentEyeDataProvider(dataInterface);
		String messageURL = "https://app.school-portal.example/index.php/parentEyeApi/updateMessageToRead";
		provider.doPostRequest(getContext(), messageURL, map);
	}

	public void loadMessages(View view) {
	}
}
