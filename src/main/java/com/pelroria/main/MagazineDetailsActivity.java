/*
 * Shows one school magazine entry fetched from a portal API: title, student name and picture, a
 * text body and image attachments. onCreate reads the role id from preferences and the magazine id
 * and type from the intent, wires the listeners, then loads the first entry through
 * getDeailedMagazine. The left and right arrows request the previous or next entry, and the
 * content arrows page from the text through the attachments, sharing the imgPos and showingImage
 * state with the response callback, which resets it for each entry. The bottom menu icons reopen
 * the main screen for the user's type on a chosen fragment.
 */
package com.pelroria.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelroria.entity.Attachment;
import com.pelroria.entity.Magazine;
import com.pelroria.service.CommonService;
import com.pelroria.util.JSONUtil;
import com.pelroria.util.ParentEyeConstant;
import com.pelroria.util.ParentEyeDataInterface;
import com.pelroria.util.ParentEyeDataProvider;
import com.pelroria.util.ParentEyeImageView;

import java.util.ArrayList;

public class MagazineDetailsActivity extends ParentEyeMainActivity {
	LinearLayout textLayout;
	LinearLayout imageLayout;
	LinearLayout rightArrow;
	LinearLayout leftArrow;
	TextView titleName;
	TextView studName;
	TextView textContent;
	ParentEyeImageView imageContent;
	ParentEyeImageView profilePic;
	View nextContent;
	View previousContent;
	/**
	 * True while the image layout holds an attachment; the next-content handler uses it to tell
	 * the first step off the text from later steps between images.
	 */
	boolean showingImage;
	Intent myIntent;
	int magazineId;
	ArrayList<Attachment> attachments;
	Magazine magazine;
	/**
	 * Paging cursor: -1 means the text body is shown, 0 to size-1 is the index of the shown
	 * attachment.
	 */
	int imgPos = -1;
	String magazineType;
	FrameLayout diaryMenu;
	FrameLayout homeMenu;
	FrameLayout notificationMenu;
	FrameLayout homeWork;
	FrameLayout messageMenu;
	public TextView unreadDiary;
	public TextView unreadMessage;
	String currentUserType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.magazine_details);

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"user_preference_1", Context.MODE_PRIVATE);

		// Defaults to 0 when no role id is stored; it is final so the arrow listeners below can
		// capture it for their URLs.
		final int userRoleId = sharedPreferences.getInt("current_userrole_id_1",
				0);

		leftArrow = (LinearLayout) findViewById(R.id.magazine_details_left_arrow);
		rightArrow = (LinearLayout) findViewById(R.id.magazine_details_right_arrow);
		profilePic = (ParentEyeImageView) findViewById(R.id.magazine_student_image);
		studName = ((TextView) this
				.findViewById(R.id.magazine_student_name_class));
		titleName = ((TextView) this.findViewById(R.id.magazine_topic));
		textLayout = (LinearLayout) this
				.findViewById(R.id.magazine_details_text_layout);
		imageLayout = (LinearLayout) this
				.findViewById(R.id.magazine_details_image_layout);
		textContent = (TextView) this.findViewById(R.id.magazine_details_text);
		// Lets a long details text scroll inside its TextView rather than being cut off.
		textContent.setMovementMethod(new ScrollingMovementMethod());
		imageContent = (ParentEyeImageView) this
				.findViewById(R.id.magazine_details_image);
		nextContent = this
				.findViewById(R.id.magazine_details_next_content);
		previousContent = this
				.findViewById(R.id.magazine_details_previous_content);
		Bundle receptacle = this.getIntent().getExtras();
		// Unboxing needs the extra to be present; a missing magazineId makes this line throw.
		magazineId = (Integer) receptacle.get("magazineId");
		magazineType = (String) receptacle.get("magazineType");
		this.unreadDiary = (TextView) findViewById(R.id.unread_diary_count_circle);
		this.unreadMessage = (TextView) findViewById(R.id.unread_message_count_circle);
		//initialize actionbar
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setTitle("School Magazine");
		this.getSupportActionBar().setLogo(
				getResources().getDrawable(R.drawable.back_arrow));
		// setting click listeners for menu icons
		this.setClickListners();
		currentUserType = sharedPreferences.getString(
				ParentEyeConstant.CURRENT_USER_TYPE, "");

		leftArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the magazineId field at click time, which each response overwrites, so
				// repeated presses walk entry by entry from whatever is on screen; the type is
				// URL-encoded so spaces or slashes keep the path intact.
				String url = "https://app.school-portal.example/index.php/portalApi/magazine/userRoleId/"
						+ userRoleId + "/id/" + magazineId
						+ "/detailedView/1/navigateTo/previous/type/"
						+ Uri.encode(magazineType);
				getDeailedMagazine(url);

			}

		});

		rightArrow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = "https://app.school-portal.example/index.php/portalApi/magazine/userRoleId/"
						+ userRoleId + "/id/" + magazineId
						+ "/detailedView/1/navigateTo/next/type/"
						+ Uri.encode(magazineType);

				getDeailedMagazine(url);

			}
		});
		// The first request names the entry directly rather than a direction.
		String url = "https://app.school-portal.example/index.php/portalApi/magazine/userRoleId/"
		+ userRoleId + "/magazineId/" + magazineId
		+ "/detailedView/1";
		getDeailedMagazine(url);
		// add listener for image view

		nextContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Example with text and two attachments: the first press makes imgPos 0 and shows
				// attachment 0; the second makes it 1, shows attachment 1, and since 1 + 1 equals
				// 2, hides this arrow.
				imgPos++;
				previousContent.setVisibility(View.VISIBLE);
				// Leaving the text always opens attachment 0, whatever imgPos is.
				if (attachments.size() != 0 && !showingImage) {
					textLayout.setVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
					showingImage = true;
					imageContent.setImage(attachments.get(0).getResourceUrl(),
							ParentEyeConstant.SHAPES.SQUARE);
				} else if (showingImage && attachments.size() > imgPos) {
					textLayout.setVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
					showingImage = true;
					imageContent.setImage(attachments.get(imgPos)
							.getResourceUrl(), ParentEyeConstant.SHAPES.SQUARE);
				}

				if ((imgPos + 1) == attachments.size()) {
					nextContent.setVisibility(View.INVISIBLE);
				}
			}
		});

		previousContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stepping back always leaves a later item to return to, so the next arrow comes
				// back.
				nextContent.setVisibility(View.VISIBLE);
				imgPos--;
				if (imgPos >= 0) {
					textLayout.setVisibility(View.GONE);
					imageLayout.setVisibility(View.VISIBLE);
					showingImage = true;
					imageContent.setImage(attachments.get(imgPos)
							.getResourceUrl(), ParentEyeConstant.SHAPES.SQUARE);
				}
				// Back at the text position: with no text the previous arrow is just hidden,
				// otherwise the text is restored.
				if (imgPos == -1) {
					if (magazine.getDetails().equals("")) {
						previousContent
								.setVisibility(View.INVISIBLE);
					} else {
						textLayout.setVisibility(View.VISIBLE);
						imageLayout.setVisibility(View.GONE);
						textContent.setText(magazine.getDetails());
						showingImage = false;
						previousContent.setVisibility(View.INVISIBLE);
					}
				}
				// When the first attachment is shown and there is no text before it, nothing is
				// left to go back to. Example: empty details, three attachments, at imgPos 1; a
				// press shows attachment 0 and hides this arrow.
				if ((imgPos - 1) == -1) {
					if (magazine.getDetails().equals("")) {
						previousContent
								.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Issues a GET for the URL and, on success, replaces magazine, magazineId and attachments and
	 * resets the paging state and arrows for the new entry.
	 */
	public void getDeailedMagazine(String url) {
		
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				MagazineDetailsActivity.this, "",
				"Loading magazine ...", true);
		// The user can dismiss the loading dialog with back instead of waiting for the response.
		ringProgressDialog.setCancelable(true);
		
		ParentEyeDataInterface dataInterface = new ParentEyeDataInterface() {
			
			@Override
			public void onResponse(String result) {
				try {
					JSONUtil jsonUtil = new JSONUtil();
					Magazine loaded = jsonUtil.getMagazineDetails(result);
					ringProgressDialog.dismiss();
					// A null parse keeps the previous entry and its paging state on screen and
					// only shows a toast.
					if (loaded != null) {
						magazine = loaded;
						profilePic.setImage(magazine.getProfilePic(),
								ParentEyeConstant.SHAPES.CIRCLE);
						// Updating the id makes the next arrow press navigate relative to this
						// entry.
						magazineId = magazine.getId();
						titleName.setText(magazine.getTitle());

						studName.setText(magazine.getStudentName());
						attachments = magazine.getAttachments();
						// Each entry starts anew: from its text, with both picture arrows back
						// until the checks below hide them.
						imgPos = -1;
						previousContent.setVisibility(View.VISIBLE);
						nextContent.setVisibility(View.VISIBLE);
						// Text takes priority: an entry with details opens on its text, one with
						// only attachments opens on attachment 0, and an empty one gets a
						// placeholder.
						if (!magazine.getDetails().equals("")) {
							textLayout.setVisibility(View.VISIBLE);
							imageLayout.setVisibility(View.GONE);
							textContent.setText(magazine.getDetails());
							showingImage = false;
						} else if (attachments.size() != 0) {
							imgPos = 0;
							textLayout.setVisibility(View.GONE);
							imageLayout.setVisibility(View.VISIBLE);
							showingImage = true;
							imageContent.setImage(
									attachments.get(imgPos).getResourceUrl(),
									ParentEyeConstant.SHAPES.SQUARE);
						} else {
							textLayout.setVisibility(View.VISIBLE);
							imageLayout.setVisibility(View.GONE);
							textContent.setText("Sorry nothing to show");

						}
						// Arrow rules after loading: previous is hidden on the text or when no
						// text exists before image 0; next is hidden when there are no
						// attachments. Example: details "abc" with no attachments shows the text
						// with both arrows hidden.
						if (imgPos == -1) {
							previousContent.setVisibility(View.INVISIBLE);
						}
						if (attachments.size() == 0) {
							nextContent.setVisibility(View.INVISIBLE);
						}
						if (magazine.getDetails().equals("")) {
							previousContent.setVisibility(View.INVISIBLE);
						}
					} else {
						Toast toast = Toast.makeText(
								MagazineDetailsActivity.this,
								"Nothing to show", Toast.LENGTH_SHORT);
						toast.show();
					}

				} catch (Exception ex) {
					ringProgressDialog.dismiss();
					ex.printStackTrace();
					Toast.makeText(MagazineDetailsActivity.this,
							"Unable to load magazine", Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed first so a failed request does not leave the screen
				// blocked behind it.
				ringProgressDialog.dismiss();
				// checking network connectivity
				CommonService commonService = new CommonService();
				commonService.isNetworkAvailable(getApplicationContext());
			
			}
		};

		new ParentEyeDataProvider(dataInterface).doGetRequest(getApplicationContext(),url);
	}

	/**
	 * Each of the five menu icons runs the same routing and differs only in the fragment name it
	 * passes.
	 */
	private void setClickListners() {
		diaryMenu = (FrameLayout) findViewById(R.id.student_diary_parent);
		diaryMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guardian users go to GuardianMainActivity, "CorporateManager" to
				// CorporateManagerMainActivity, and every other value, including the empty
				// default, to EmployeeMainActivity.
				if (currentUserType.equals(getResources().getString(
						R.string.guardian_text))) {
					myIntent = new Intent(getApplicationContext(),
							GuardianMainActivity.class);
				} else if (currentUserType.equals("CorporateManager")) {
					myIntent = new Intent(getApplicationContext(),
							CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(getApplicationContext(),
							EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.DIARY_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(
						R.drawable.back_arrow);
				// CLEAR_TASK with NEW_TASK starts the main activity in a fresh task, dropping this
				// screen and everything under it from the back stack.
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			}
		});
		homeMenu = (FrameLayout) findViewById(R.id.home_menu_parent);
		homeMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUserType.equals(getResources().getString(
						R.string.guardian_text))) {
					myIntent = new Intent(getApplicationContext(),
							GuardianMainActivity.class);
				} else if (currentUserType.equals("CorporateManager")) {
					myIntent = new Intent(getApplicationContext(),
							CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(getApplicationContext(),
							EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOME_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(
						R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			}
		});
		notificationMenu = (FrameLayout) findViewById(R.id.notification_menu);
		notificationMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUserType.equals(getResources().getString(
						R.string.guardian_text))) {
					myIntent = new Intent(getApplicationContext(),
							GuardianMainActivity.class);
				} else if (currentUserType.equals("CorporateManager")) {
					myIntent = new Intent(getApplicationContext(),
							CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(getApplicationContext(),
							EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.NOTIFICATION_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(
						R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			}
		});

		homeWork = (FrameLayout) findViewById(R.id.homework_menu_parent);
		homeWork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUserType.equals(getResources().getString(
						R.string.guardian_text))) {
					myIntent = new Intent(getApplicationContext(),
							GuardianMainActivity.class);
				} else if (currentUserType.equals("CorporateManager")) {
					myIntent = new Intent(getApplicationContext(),
							CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(getApplicationContext(),
							EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.HOMEWORK_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(
						R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			}
		});

		messageMenu = (FrameLayout) findViewById(R.id.message_menu_parent);
		messageMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUserType.equals(getResources().getString(
						R.string.guardian_text))) {
					myIntent = new Intent(getApplicationContext(),
							GuardianMainActivity.class);
				} else if (currentUserType.equals("CorporateManager")) {
					myIntent = new Intent(getApplicationContext(),
							CorporateManagerMainActivity.class);
				} else {
					myIntent = new Intent(getApplicationContext(),
							EmployeeMainActivity.class);
				}
				myIntent.putExtra("fragmentName", ParentEyeConstant.MESSAGE_FRAGMENT);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(
						R.drawable.back_arrow);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);

			}
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The action-bar up button closes this screen like back does rather than navigating up a
		// parent hierarchy.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
	finish();
	}

}
