package com.brimenia.setregistry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brimenia.setregistry.networking.NetworkHelper;

/**
 * Three-page intro shown before login. The last page's button records that onboarding is done and
 * hands off to LoginActivity.
 */
public class OnboardingActivity extends AppCompatActivity {

	/**
	 * Index of the page on screen, 0 to 2. onPageSelected keeps it in step with the pager, and the
	 * next button advances it.
	 */
	int page = 0;
	static final String TAG = "OnboardingActivity";

	/**
	 * The {@link PagerAdapter} that will provide
	 * fragments for each of the sections.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;

	ImageButton mNextBtn;
	Button mFinishBtn;
	ImageView one, two, zero;
	ImageView indicators[];
	CoordinatorLayout mCoordinator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Lays content out under the status bar and paints the bar white. This is skipped below
		// Lollipop, where setStatusBarColor does not exist.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.WHITE);
		}

		setContentView(R.layout.activity_onboarding);


		// Create the adapter that will return a fragment for each of the three
		// primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
		mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);
		zero = (ImageView) findViewById(R.id.indicator_0);
		one = (ImageView) findViewById(R.id.indicator_1);
		two = (ImageView) findViewById(R.id.indicator_2);


		mCoordinator = (CoordinatorLayout) findViewById(R.id.main_content);


		// The array order must match pager positions, because updateIndicators highlights
		// indicators[page].
		indicators = new ImageView[] {zero, one, two};

		mViewPager = (ViewPager) findViewById(R.id.container);

		mViewPager.setAdapter(mSectionsPagerAdapter);

		mViewPager.setCurrentItem(page);

		updateIndicators(page);

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				page = position;
				updateIndicators(page);
				// Position 2 is the last of the three pages, where the finish button inside the
				// page takes over from next.
				mNextBtn.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pre-increment makes page hold the target before the pager scrolls;
				// onPageSelected then writes the same value. The button is GONE on the last page,
				// so taps only arrive while page is below 2.
				mViewPager.setCurrentItem(++page, true);
			}
		});


	}

	@Override
	public void onPause() {
		super.onPause();
		// Drops network requests queued under this activity's tag, so their callbacks don't run
		// after it leaves the foreground.
		NetworkHelper.cancelRequests(TAG);
	}

	/**
	 * Marks exactly one dot as current. A page outside 0 to 2 leaves every dot in the other state.
	 */
	void updateIndicators(int page) {

		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setBackgroundResource(
					i == page ? R.drawable.current_page_dot : R.drawable.other_page_dot
			);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_onboarding, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pager positions 0 to 2 become section numbers 1 to 3, which PlaceholderFragment switches
		 * on.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class below).
			return PlaceholderFragment.newInstance(position + 1);
		}

		/**
		 * Must stay equal to indicators.length and to the last-page check in onPageSelected.
		 */
		@Override
		public int getCount() {
			// Show 3 total pages.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return "SECTION 1";
				case 1:
					return "SECTION 2";
				case 2:
					return "SECTION 3";
			}
			return null;
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
			TextView title = (TextView) rootView.findViewById(R.id.section_label);
			TextView description = (TextView) rootView.findViewById(R.id.section_description);
			ImageView graphic = (ImageView) rootView.findViewById(R.id.graphic);
			Button login = (Button) rootView.findViewById(R.id.intro_btn_finish);

			// A section number other than 1, 2 or 3 leaves the inflated layout untouched.
			switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
				case 1:
					graphic.setImageResource(R.drawable.onboard1);
					title.setText(getString(R.string.section_one_title));
					description.setText(getString(R.string.section_one_text));
					login.setVisibility(View.GONE);
					break;
				case 2:
					graphic.setImageResource(R.drawable.onboard2);
					title.setText(getString(R.string.section_two_title));
					description.setText(getString(R.string.section_two_text));
					login.setVisibility(View.GONE);
					break;
				case 3:
					graphic.setImageResource(R.drawable.onboard3);
					title.setText(getString(R.string.section_three_title));
					description.setText(getString(R.string.section_three_text));
					login.setVisibility(View.VISIBLE);
					// Only section 3 gets this handler. The first-launch flag is written as false
					// before the login screen starts.
					login.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Mark the first launch as done
							BaseApplication.getAppContext()
									.getSharedPreferences(getString(R.string.local_only_prefs_key), Context.MODE_PRIVATE)
									.edit()
									.putBoolean(getString(R.string.isFirstLaunchKey), false)
									.apply();

							// Move to LoginActivity to offer the user login
							// options
							startActivity(new Intent(getActivity(), LoginActivity.class));
							// Finishing takes onboarding off the back stack, so Back from login
							// does not return here.
							getActivity().finish();
						}
					});
					break;
			}

			return rootView;
		}
	}
}
