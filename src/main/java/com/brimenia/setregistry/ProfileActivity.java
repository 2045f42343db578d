/*
 * Loads one member's profile over the network, using the "memberId" intent extra, and fills in a
 * header with name, points, rank, avatar and banner. It then picks one of three layouts: the
 * viewer's own editable profile, another member's public profile, or a private one. The content
 * container stays hidden behind a progress bar until the response arrives. The stored profile then
 * decides which action-bar item onPrepareOptionsMenu reveals, and menu items and section titles
 * open WebviewActivity with a title and a URL built from string resources.
 */
package com.brimenia.setregistry;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brimenia.setregistry.adapters.ProfileInventoryAdapter;
import com.brimenia.setregistry.adapters.ProfileSetListAdapter;
import com.brimenia.setregistry.adapters.ProfileShowcaseAdapter;
import com.brimenia.setregistry.helpers.Helpers;
import com.brimenia.setregistry.models.profile.PublicProfile;
import com.brimenia.setregistry.networking.NetworkHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends BaseActivity {

	private final String TAG = "ProfileActivity";

	private TextView username, about, pointsValue, rankValue, medalCount, showcasesTitle,
			recentMedalsTitle, setsTitle, inventoryTitle;

	private ProgressBar progressBar;
	private LinearLayout container, featuredSetsContainer, featuredInventoryContainer,
			featuredShowcasesContainer, aboutContainer, medalsContainer, medalsLayout;

	private RecyclerView setRecyclerview, showcaseRecyclerview, inventoryRecyclerview;

	private ImageView banner;
	private CircleImageView profileImage;

	/**
	 * Null until the request succeeds; both menu callbacks read it.
	 */
	private PublicProfile profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);

		Toolbar mToolbar = findViewById(R.id.tabanim_toolbar);
		setSupportActionBar(mToolbar);

		// Enable back button in Toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.profile_title));

		progressBar = findViewById(R.id.profile_progress);
		container = findViewById(R.id.container);
		medalsContainer = findViewById(R.id.recent_medals_container);
		featuredSetsContainer = findViewById(R.id.featured_sets_container);
		featuredShowcasesContainer = findViewById(R.id.featured_showcases_container);
		featuredInventoryContainer = findViewById(R.id.featured_inventory_container);

		profileImage = findViewById(R.id.profile_image);

		setRecyclerview = findViewById(R.id.set_recyclerview);
		showcaseRecyclerview = findViewById(R.id.showcase_recyclerview);
		inventoryRecyclerview = findViewById(R.id.inventory_recyclerview);

		banner = findViewById(R.id.banner);
		username = findViewById(R.id.username);
		about = findViewById(R.id.about);
		pointsValue = findViewById(R.id.points_value);
		rankValue = findViewById(R.id.rank_value);

		aboutContainer = findViewById(R.id.about_container);
		medalCount = findViewById(R.id.medal_count);

		medalsLayout = findViewById(R.id.medals_layout);

		recentMedalsTitle = findViewById(R.id.recent_medals_title);
		setsTitle = findViewById(R.id.sets_title);
		showcasesTitle = findViewById(R.id.showcase_title);

		// Draws the system bar background itself and removes translucent-status mode, so the
		// theme's status bar colour is shown.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// Content stays hidden until the profile arrives. On failure the progress bar goes and the
		// network error shows.
		container.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		// The profile is stored before invalidateOptionsMenu runs, so the menu rebuild finds a
		// non-null profile and can reveal an item; swapping those steps would leave the menu
		// unchanged.
		NetworkHelper.getPublicProfile(this, TAG, getIntent().getStringExtra("memberId"),
				response -> {
					profile = response;
					setupProfile(response);
					container.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					invalidateOptionsMenu();
				},
				error -> {
					// Only the spinner is removed on failure, so the content container stays GONE
					// and the screen stays empty apart from the toast.
					progressBar.setVisibility(View.GONE);
					showNetworkErrorToast();
				});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Items are chosen by position in menu_profile, so reordering that menu changes what is
		// shown. An editable profile reveals item 0; otherwise item 1 is revealed only when the
		// profile is public and shows an email. A non-editable private profile reveals neither.
		if (profile != null && profile.isEditable()) {
			menu.getItem(0).setVisible(true);
		} else if (profile != null && profile.isPublic() && profile.isShowEmail()) {
			menu.getItem(1).setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_contact:
				Intent contactIntent = new Intent(this, WebviewActivity.class);
				// The title string is formatted with the username, while the URL is formatted with
				// the member id taken from the loaded profile.
				contactIntent.putExtra("title",
						getString(R.string.contact_user, profile.getUsername()));
				contactIntent.putExtra("url",
						getString(R.string.contact_user_url, profile.getMemberId()));
				startActivity(contactIntent);
				return true;

			// The edit page is profile_base_url formatted with the member id and opened in the
			// in-app web view.
			case R.id.action_edit:
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("title", getString(R.string.edit_profile));
				intent.putExtra("url", getString(R.string.profile_base_url,
						profile.getMemberId()));
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void setupProfile(PublicProfile profile) {

		// An empty username falls back to the anonymous label rather than showing a blank name.
		if (profile.getUsername().isEmpty()) {
			username.setText(getString(R.string.anonymous_leaderboard_user));
		} else {
			username.setText(profile.getUsername());
		}

		// int_ratio takes the earned and the total count; for example 120 earned of 500 possible
		// points fills both slots of the string in that order.
		pointsValue.setText(getString(R.string.int_ratio,
				profile.getAchievementPoints(),
				profile.getTotalAchievementPoints()));
		rankValue.setText(String.valueOf(profile.getRank()));

		if (profile.getProfileImage().startsWith("//")) {
			// Glide is only called when Helpers.isValidGlideContext accepts this activity;
			// otherwise the image view is left as it is.
			if (Helpers.isValidGlideContext(this)) {
				Glide.with(this)
						.load(profile.getProfileImage().replace("//", "https://"))
						.dontAnimate()
						.into(profileImage);
			}
		} else {
			if (Helpers.isValidGlideContext(this)) {
				Glide.with(this)
						.load(profile.getProfileImage())
						.dontAnimate()
						.into(profileImage);
			}
		}

		// The banner is skipped on a null or empty cover URL, whereas the profile image URL is
		// used without such a check.
		if (profile.getCoverPhotoUrl() != null && !profile.getCoverPhotoUrl().isEmpty()) {
			if (profile.getCoverPhotoUrl().startsWith("//")) {
				if (Helpers.isValidGlideContext(this)) {
					Glide.with(this)
							.load(profile.getCoverPhotoUrl().replace("//", "https://"))
							.into(banner);
				}
			} else {
				if (Helpers.isValidGlideContext(this)) {
					Glide.with(this)
							.load(profile.getCoverPhotoUrl())
							.into(banner);
				}
			}
		}

		// The three branches cover every combination of the two flags: editable always goes to
		// showMyProfile whatever isPublic says, and the other two split non-editable profiles by
		// visibility.
		if (!profile.isEditable() && profile.isPublic()) {
			showPublicProfile(profile);
		} else if (!profile.isEditable() && !profile.isPublic()) {
			showPrivateProfile(profile);
		} else if (profile.isEditable()) {
			showMyProfile(profile);
		}
	}

	/**
	 * Unlike the public view, this calls the three list setups directly; each one hides its own
	 * section when its list is empty, so the result matches showPublicProfile.
	 */
	private void showMyProfile(PublicProfile profile) {

		medalCount.setText(getString(R.string.int_ratio, profile.getMedalCount(),
						profile.getTotalMedalCount()));

		addRecentMedals(profile);

		// A null or empty about text hides the whole about block; otherwise tapping the text opens
		// the full text in a dialog.
		if (profile.getBiography().getAboutMe() != null
				&& !profile.getBiography().getAboutMe().isEmpty()) {

			about.setText(profile.getBiography().getAboutMe());

			about.setOnClickListener(v -> showAboutDialog(profile));
		} else {
			aboutContainer.setVisibility(View.GONE);
		}

		setupSetList(setRecyclerview, profile);
		setupShowcaseList(showcaseRecyclerview, profile);
		setupInventoryList(inventoryRecyclerview, profile);
	}

	private void showPublicProfile(PublicProfile profile) {

		medalCount.setText(getString(R.string.int_ratio, profile.getMedalCount(),
				profile.getTotalMedalCount()));

		addRecentMedals(profile);

		if (profile.getBiography().getAboutMe() != null
				&& !profile.getBiography().getAboutMe().isEmpty()) {

			about.setText(profile.getBiography().getAboutMe());

			about.setOnClickListener(v -> showAboutDialog(profile));
		} else {
			aboutContainer.setVisibility(View.GONE);
		}

		// Emptiness is checked here and again inside each setup method, so a section is hidden on
		// an empty list by either path.
		if (profile.getFeaturedSets().isEmpty()) {
			featuredSetsContainer.setVisibility(View.GONE);
		} else {
			setupSetList(setRecyclerview, profile);
		}

		if (profile.getFeaturedShowcases().isEmpty()) {
			featuredShowcasesContainer.setVisibility(View.GONE);
		} else {
			setupShowcaseList(showcaseRecyclerview, profile);
		}

		if (profile.getFeaturedItems().isEmpty()) {
			featuredInventoryContainer.setVisibility(View.GONE);
		} else {
			setupInventoryList(inventoryRecyclerview, profile);
		}
	}

	private void showAboutDialog(PublicProfile profile) {

		// A cancelable dialog with the username in the title, the full about text as the message
		// and one close button that cancels it.
		AlertDialog.Builder alertDialogBuilder =
				new AlertDialog.Builder(this);

		// Title
		alertDialogBuilder.setTitle(getString(R.string.about_user_title, profile.getUsername()));

		// Message
		alertDialogBuilder
				.setMessage(profile.getBiography().getAboutMe())
				.setCancelable(true)
				.setNegativeButton(getString(R.string.close), (dialog, id) -> dialog.cancel());

		// Display the dialog
		alertDialogBuilder.create().show();
	}

	private void addRecentMedals(PublicProfile profile) {

		// Shows at most five recent medals: with eight achievements the loop stops after index 4,
		// and with two it stops after index 1.
		for (int i = 0; i < profile.getRecentAchievements().size() && i < 5; i++) {

			ImageView medal = new ImageView(this);
			medal.setAdjustViewBounds(true);

			// Each medal is 100dp tall with its width left to content; setAdjustViewBounds lets
			// the view keep the image's aspect ratio.
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					Helpers.dipTopx(this, 100)
			);

			// A negative 50dp left margin pulls each medal back over the one before it, so they
			// overlap in a row.
			imageParams.setMargins(Helpers.dipTopx(this, -50), 0, 0, 0);

			medal.setLayoutParams(imageParams);

			if (Helpers.isValidGlideContext(this)) {
				// Loads the shadowed version of each medal image by replacing ".png" with
				// "_shadow.png" in its URL.
				Glide.with(this)
						.load(profile.getRecentAchievements()
								.get(i).getMedalUrl()
								.replace(".png", "_shadow.png"))
						.into(medal);
			}

			medalsLayout.addView(medal);
		}

		// This link uses the memberId intent extra, not the id from the loaded profile.
		recentMedalsTitle.setOnClickListener(v -> {
			Intent contactIntent = new Intent(this, WebviewActivity.class);
			contactIntent.putExtra("title",
					getString(R.string.about_user_title, profile.getUsername()));
			contactIntent.putExtra("url",
					getString(R.string.profile_about_url,
							getIntent().getStringExtra("memberId")));
			startActivity(contactIntent);
		});
	}

	/**
	 * A private profile keeps only the header and the private-profile message; medal count and
	 * lists are never filled in.
	 */
	private void showPrivateProfile(PublicProfile profile) {

		about.setText(getString(R.string.private_profile_message));
		medalsContainer.setVisibility(View.GONE);
		featuredSetsContainer.setVisibility(View.GONE);
		featuredShowcasesContainer.setVisibility(View.GONE);
		featuredInventoryContainer.setVisibility(View.GONE);
	}

	/**
	 * Builds the horizontal featured-sets strip from the whole profile and makes the section title
	 * open the member's full collection page.
	 */
	private void setupSetList(RecyclerView recyclerView, PublicProfile profile) {

		if (profile.getFeaturedSets().isEmpty()) {
			featuredSetsContainer.setVisibility(View.GONE);
		} else {
			featuredSetsContainer.setVisibility(View.VISIBLE);

			ProfileSetListAdapter adapter = new ProfileSetListAdapter(this, profile);

			// setHasFixedSize lets the RecyclerView skip a relayout of itself when adapter
			// contents change.
			recyclerView.setHasFixedSize(true);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(adapter);

			setsTitle.setOnClickListener(v -> {
				Intent contactIntent = new Intent(this, WebviewActivity.class);
				contactIntent.putExtra("title",
						getString(R.string.user_sets, profile.getUsername().trim()));
				// profile_collection_url takes the member id and an anchor; sets pass an empty
				// anchor, while the showcase link passes "#showcases" to the same page.
				contactIntent.putExtra("url", getString(R.string.profile_collection_url,
						getIntent().getStringExtra("memberId"),
						""));
				startActivity(contactIntent);
			});
		}
	}

	/**
	 * Same steps as the set list but for featured showcases, with the title linking to the
	 * showcases part of the collection page.
	 */
	private void setupShowcaseList(RecyclerView recyclerView, PublicProfile profile) {

		if (profile.getFeaturedShowcases().isEmpty()) {
			featuredShowcasesContainer.setVisibility(View.GONE);
		} else {
			featuredShowcasesContainer.setVisibility(View.VISIBLE);

			ProfileShowcaseAdapter adapter = new ProfileShowcaseAdapter(this, profile);

			recyclerView.setHasFixedSize(true);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(adapter);

			showcasesTitle.setOnClickListener(v -> {
				Intent contactIntent = new Intent(this, WebviewActivity.class);
				contactIntent.putExtra("title",
						getString(R.string.user_showcases, profile.getUsername().trim()));
				contactIntent.putExtra("url", getString(R.string.profile_collection_url,
						getIntent().getStringExtra("memberId"),
						"#showcases"));
				startActivity(contactIntent);
			});
		}
	}

	/**
	 * Same steps again for featured inventory items, but no title tap handler is attached here.
	 */
	private void setupInventoryList(RecyclerView recyclerView, PublicProfile profile) {

		if (profile.getFeaturedItems().isEmpty()) {
			featuredInventoryContainer.setVisibility(View.GONE);
		} else {
			featuredInventoryContainer.setVisibility(View.VISIBLE);

			ProfileInventoryAdapter adapter = new ProfileInventoryAdapter(this, profile);

			recyclerView.setHasFixedSize(true);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			recyclerView.setLayoutManager(mLayoutManager);
			recyclerView.setAdapter(adapter);
		}
	}
}
