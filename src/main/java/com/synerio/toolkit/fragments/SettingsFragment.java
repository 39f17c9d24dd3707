/*
 * Shows and edits the user's profile, address, "how did you hear" answer and list of children, and
 * saves them through BackendRouter. Data arrive over EventBus subscriptions made in onStart;
 * populateFields copies them into the views, and updateDrawerState decides whether the host must
 * keep the drawer locked. Any touch on a field enters edit mode: edits go into a separate working
 * UserInfoModel while the static flag PaxisApplication.isSettingsPending is true, and that flag
 * drives the options menu, back handling and drawer state. Address values come from a place-search
 * activity plus a PlaceClient lookup, and child photos from camera or gallery, all returning
 * through onActivityResult.
 */
package com.synerio.toolkit.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.synerio.toolkit.MainActivity;
import com.synerio.toolkit.PaxisApplication;
import com.synerio.toolkit.R;
import com.synerio.toolkit.BackPressHandler;
import com.synerio.toolkit.ResultCallback;
import com.synerio.toolkit.PreferenceStore;
import com.synerio.toolkit.FileUtils;
import com.synerio.toolkit.customClasses.BaseFragment;
import com.synerio.toolkit.adapters.ChildAdapter;
import com.synerio.toolkit.api.AddressCallback;
import com.synerio.toolkit.api.PlaceClient;
import com.synerio.toolkit.auth.AnalyticsTracker;
import com.synerio.toolkit.auth.BackendRouter;
import com.synerio.toolkit.auth.EventBus;
import com.synerio.toolkit.dialogs.AlertDialogs;
import com.synerio.toolkit.helpers.CameraGalleryDialog;
import com.synerio.toolkit.models.ChildModel;
import com.synerio.toolkit.models.UserInfoModel;
import com.synerio.toolkit.ui.activities.PlaceAutocompleteActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The fragment listens for clicks, focus changes and spinner selections on its own views, and
 * answers back presses through BackPressHandler.
 */
public class SettingsFragment extends BaseFragment
		implements View.OnClickListener, View.OnFocusChangeListener,
		           BackPressHandler, AdapterView.OnItemSelectedListener {

	private static final String TAG = SettingsFragment.class.getSimpleName();

	private TextView otherOptionView;
	/**
	 * Host activity set in onAttach and cleared in onDetach; it receives every DrawerState this
	 * screen asks for.
	 */
	private ResultCallback callback;
	private TextView firstNameView;
	private TextView lastNameView;
	private TextView countryView;
	private TextView stateView;
	private TextView zipCodeView;
	private TextView countyView;
	private TextView cityView;
	private TextView birthDateView;
	private TextView genderView;
	private TextInputLayout firstNameLayout;
	private TextInputLayout lastNameLayout;
	private TextInputLayout birthDateLayout;
	private TextInputLayout countryLayout;
	private View progressIndicator;
	/**
	 * Code of the child whose photo is being picked, kept between starting the camera or gallery
	 * and onActivityResult, and saved across recreation.
	 */
	private String studentImageCode;
	/**
	 * Temporary file the camera writes into; onActivityResult copies it to the child's image path.
	 */
	private File photoFile;
	private RecyclerView studentsList;
	private ChildAdapter studentAdapter;
	/**
	 * Working copy edited while isSettingsPending is true; it may be null before the first edit,
	 * and populateFields reads currentUser instead in that case.
	 */
	private UserInfoModel userInfo;
	/**
	 * Birth date chosen for the user; showBirthDatePicker opens on it, and saveSettings writes it
	 * into userInfo.
	 */
	private Date birthDate;
	private Spinner howDidYouHearSpinner;
	private boolean spinnerReady = false; // Spinner fires initial event. We use this flag to ignore it.
	/**
	 * True while a PlaceClient lookup is running, so onUserInfoLoaded leaves the progress
	 * indicator visible for the lookup callback to hide.
	 */
	private boolean isSearchingPlaces = false;
	/**
	 * Form validity measured at the latest setEditMode call; onCreateOptionsMenu offers Cancel
	 * only when it is true.
	 */
	private boolean isFormValid = true;


	/**
	 * Rebuilds the grid so the new children appear, then rechecks the drawer lock, because the
	 * lock also needs at least one child.
	 */
	private void onChildrenLoaded() {
		setupStudentsList();
		updateDrawerState();
	}

	/**
	 * Called when the children or the user's info arrive, in either order, so the last of the two
	 * decides. While editing, the drawer state is left to setEditMode; otherwise at least one child
	 * and a valid form are required to unlock it, and the result is persisted.
	 */
	private void updateDrawerState() {
		if (!PaxisApplication.isSettingsPending) {
			// The local variable shadows the field of the same name, so the field that the menu
			// reads is not changed here. Validation runs without showing errors; for example, a
			// filled form with zero children still yields SettingsMandatory.
			boolean isFormValid = validateForm(false) && PaxisApplication.children.size() > 0;
			callback.onResult(isFormValid ?
					  MainActivity.DrawerState.None
					: MainActivity.DrawerState.SettingsMandatory);
			// Stored as the opposite of validity, so SETTINGS_MANDATORY is true while the user
			// still has required data to enter.
			PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY",
			                                                !isFormValid);
			progressIndicator.setVisibility(View.GONE);
		}
	}

	private void showNoConnectionError() {
		Toast.makeText(getActivity(),
		               R.string.service_noConnection,
		               Toast.LENGTH_LONG).show();
	}


	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * Returns true once the save request is sent, not once it succeeds. It validates with errors
	 * shown, requires at least one child, copies the views into userInfo and sends it. The Save
	 * action exists only in edit mode, so userInfo has already been set by setEditMode or restored
	 * in onCreate.
	 */
	private boolean saveSettings() {
		if (validateForm(true)) {
			boolean missingChildren = PaxisApplication.children.size() < 1;
			if (!missingChildren) {
				// Nothing in this method hides the indicator again; a later handler such as
				// onSetUserInfoResult does.
				progressIndicator.setVisibility(View.VISIBLE);
				userInfo.setFirstName(firstNameView.getText().toString());
				userInfo.setLastName(lastNameView.getText().toString());
				userInfo.setGender(genderCode());
				userInfo.setBirthDate(birthDate);
				userInfo.setTOUAccepted(true);
				// The answer is stored either as typed text for the last option or as a 1-based
				// position: the third option is saved as "3". populateFields subtracts one again
				// when reading it back.
				String howDidYouHear = isOtherSelected(howDidYouHearSpinner) ?
						                       otherOptionView.getText().toString()
						: String.valueOf(howDidYouHearSpinner.getSelectedItemPosition() + 1);
				userInfo.setHowDidYouHear(howDidYouHear);
				userInfo.setLocale(Locale.getDefault().getLanguage());
				BackendRouter.saveUserInfo(userInfo);
				return true;
			} else {
				Toast.makeText(getActivity(),
				               R.string.settings_errorChildCount,
				               Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	private void showBirthDatePicker() {
		Calendar cal = Calendar.getInstance();
		// Opens on the stored date, or on today when none is set. The same Calendar is handed to
		// the callback, so fields the picker does not set keep the values loaded here.
		cal.setTime(birthDate == null ? new Date() : birthDate);
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
		                                               android.app.AlertDialog.THEME_HOLO_LIGHT,
		                                               (view, year, month, dayOfMonth) -> setBirthDateFromPicker(cal, view, year, month, dayOfMonth),
		                                               cal.get(Calendar.YEAR),
		                                               cal.get(Calendar.MONTH),
		                                               cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(R.string.addChild_BirthDate);
		dialog.show();
	}

	/**
	 * Rejects a future date and keeps the old one. Because cal starts at the current time, picking
	 * today gives a moment already in the past when the callback runs, so today is accepted while
	 * tomorrow shows the age alert. This is reached from onClick after setEditMode(true), so
	 * userInfo is not null.
	 */
	private void setBirthDateFromPicker(Calendar cal, DatePicker view, int year, int month, int dayOfMonth) {
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, dayOfMonth);
		if (cal.getTime().after(new Date())) {
			AlertDialogs.showAlertRes(getActivity(), R.string.settings_ageAlert);
		} else {
			birthDate = cal.getTime();
			userInfo.setBirthDate(birthDate);
			birthDateView.setText(userInfo.getBirthDateAsString(getActivity()));
		}
	}

	private void setEditMode(boolean editMode) {
		// Measured before the flag changes, so the menu built next reflects the data as they were
		// when this call was made.
		isFormValid = validateForm(false);
		// Only the switch from viewing to editing creates a new working copy from currentUser;
		// further calls while already editing keep the user's unsaved changes.
		if (!PaxisApplication.isSettingsPending && editMode) {
			userInfo = new UserInfoModel();
			userInfo.copyValuesForSettings(PaxisApplication.currentUser);
			birthDate = userInfo.getBirthDate();
		}
		PaxisApplication.isSettingsPending = editMode;
		// Rebuilds the options menu, which depends on isSettingsPending and isFormValid.
		getActivity().invalidateOptionsMenu();
		// Only entering edit mode locks the drawer here; callers that leave edit mode send the
		// following drawer state themselves.
		if (PaxisApplication.isSettingsPending) {
			callback.onResult(MainActivity.DrawerState.SettingsEdit);
		}
	}

	private void populateFields() {
		// While editing, the working copy is shown so unsaved changes survive a refresh; otherwise
		// the stored user is shown.
		UserInfoModel info = PaxisApplication.isSettingsPending ?
				                     userInfo : PaxisApplication.currentUser;
		firstNameView.setText(info.getFirstName());
		lastNameView.setText(info.getLastName());
		birthDateView.setText(info.getBirthDateAsString(getActivity()));

		countryView.setText(info.getCountry());
		stateView.setText(info.getState());
		zipCodeView.setText(info.getZip_code());
		countyView.setText(info.getCounty());
		cityView.setText(info.getCity());
		genderView.setText(info.getGender());
		// The stored codes "M" and "F" are shown as localized labels; genderCode turns those
		// labels back into codes on save.
		if (info.getGender().equals("M")) {
			genderView.setText(R.string.gender_male);
		} else if (info.getGender().equals("F")) {
			genderView.setText(R.string.gender_female);
		}
		// Cleared so the selection event caused by setSelection below is not taken as a user edit
		// that would enter edit mode.
		spinnerReady = false;
		// Defaults to the last, free-text option. A numeric answer such as "4" selects index 3;
		// text that does not parse as a number throws NumberFormatException and leaves the
		// default.
		int position = howDidYouHearSpinner.getCount() - 1;
		try {
			position = Integer.parseInt(info.getHowDidYouHear()) - 1;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		howDidYouHearSpinner.setSelection(position);
	}

	/**
	 * Shows the children in a two-column grid, with a placeholder tile added at the end of a copy
	 * of PaxisApplication.children for adding a new child. A tile click maps the tapped view back
	 * to its adapter position to find the child.
	 */
	private void setupStudentsList() {
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		studentsList.setLayoutManager(layoutManager);
		List<ChildModel> students = new ArrayList<>(PaxisApplication.children);
		students.add(ChildModel.getPlaceholderForNewStudent(getActivity()));
		studentAdapter = new ChildAdapter(getActivity(), students,
		                                  (v) -> {
			                                  ChildModel s = studentAdapter.getChild(studentsList.getChildAdapterPosition(v));
			                                  if (s.isPlaceholderForNewStudent()) {
				                                  Log.d(TAG, "onClick: NEW_STUDENT");
				                                  showAddChildDialog(null);
				                                  AnalyticsTracker.getInstance().logEvent("Child", "Add");
			                                  } else {
				                                  showAddChildDialog(s);
				                                  AnalyticsTracker.getInstance().logEvent("Child", "Edit");
			                                  }
		                                  },
		                                  new ChildAdapter.ChildActionListener() {
			                                  @Override
			                                  public void onDeleteStudent(String childCode) {
				                                  Log.d(TAG, "OnDeleteStudent: ");
				                                  showDeleteChildDialog(childCode);
				                                  AnalyticsTracker.getInstance().logEvent("Child", "Delete");
			                                  }

			                                  @Override
			                                  public void onSelectPhoto(String childCode) {
				                                  Log.d(TAG, "OnSelectPhoto: code " + childCode);
				                                  // Stored before the chooser opens, because the photo
				                                  // result comes back later in onActivityResult
				                                  // without the child code.
				                                  studentImageCode = childCode;
				                                  CameraGalleryDialog.showCameraGalleryDialog(getActivity(),
				                                                                              new CameraGalleryDialog.CameraGalleryListener() {
					                                                                              @Override
					                                                                              public void onCameraSelected() {
						                                                                              Log.d(TAG, "onClick: onTakePhoto");
						                                                                              Intent takePictureIntent =
								                                                                              new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						                                                                              // Ensure that there's a camera activity to handle the intent
						                                                                              if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
							                                                                              // Create the File where the photo should go
							                                                                              photoFile = null;
							                                                                              try {
								                                                                              photoFile = FileUtils.createImageFile(getActivity().getApplicationContext());
							                                                                              } catch (IOException ex) {
								                                                                              // Error occurred while creating the File
																													  ex.printStackTrace();
							                                                                              }
							                                                                              // Continue only if the File was successfully created
							                                                                              if (photoFile != null) {
								                                                                              // The camera app writes through a content URI from
								                                                                              // FileProvider rather than the raw file path; the
								                                                                              // authority string must match the provider the app
								                                                                              // declares.
								                                                                              Uri photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
								                                                                                                                        "com.synerio.toolkit",
								                                                                                                                        photoFile);
								                                                                              takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
								                                                                              // Request code 4582 marks a camera result in
								                                                                              // onActivityResult; the gallery uses 4584.
								                                                                              startActivityForResult(takePictureIntent, 4582);
							                                                                              }
						                                                                              }
					                                                                              }

					                                                                              @Override
					                                                                              public void onGallerySelected() {
						                                                                              Log.d(TAG, "onClick: onOpenGallery");
						                                                                              startActivityForResult(FileUtils.createImagePickerIntent(),
						                                                                                                     4584);
					                                                                              }
				                                                                              }
				                                  );
				                                  AnalyticsTracker.getInstance().logEvent("Child", "AddPicture");
			                                  }
		                                  }
		);
		studentsList.setAdapter(studentAdapter);
	}

	/**
	 * Check if it is the first visit to the fragment and show the help overlay.
	 */
	private void showHelpOnFirstVisit() {
		if (PreferenceStore.getInstance().getDefaultBoolean("HELP_SETTINGS_FIRST_VISIT", true)) {
			showHelpOverlay();
			PreferenceStore.getInstance().putDefaultBoolean("HELP_SETTINGS_FIRST_VISIT", false);
		}
	}

	/**
	 * Shows the help layer and its text on top of the form; tapping the layer hides both again.
	 */
	private void showHelpOverlay() {
		AnalyticsTracker.getInstance().logEvent("Help", "Settings");
		View fragmentLayout = getView();
		View helpLayer = fragmentLayout.findViewById(R.id.helpLayer);
		View helpText = fragmentLayout.findViewById(R.id.help_text);
		helpLayer.setVisibility(View.VISIBLE);
		helpText.setVisibility(View.VISIBLE);
		helpLayer.setOnClickListener((v) -> {
			helpLayer.setVisibility(View.GONE);
			helpText.setVisibility(View.GONE);
		});
	}

	/**
	 * Fields are refreshed only when not editing, so arriving data never overwrites the user's
	 * unsaved input.
	 */
	private void onUserInfoLoaded() {
		if (!PaxisApplication.isSettingsPending) {
			populateFields();
		}
		updateDrawerState();
		if (!isSearchingPlaces) {
			progressIndicator.setVisibility(View.GONE);
		}
	}

	private void onSetUserInfoResult(boolean success, String message) {
		// isAdded guards the dialog, since the result may arrive after the fragment has left its
		// activity.
		if (!success && isAdded()) {
			AlertDialogs.showAlert(getActivity(), message);
		}
		progressIndicator.setVisibility(View.GONE);
	}

	private void onUpdateProfileResult(boolean success, String message) {
		if (!success && isAdded()) {
			AlertDialogs.showAlert(getActivity(), message);
		}
		progressIndicator.setVisibility(View.GONE);
	}

	/**
	 * Returns whether all required data are present, and shows or clears the matching error on
	 * each input layout. The birth date counts as missing only when userInfo exists and has none.
	 * The address fails only if all five parts are empty, so a form with just the city filled
	 * passes. Passing false clears any errors shown earlier.
	 */
	private boolean validateForm(boolean displayErrors) {
		boolean errorOnFirstName = firstNameView.getText().length() == 0;
		boolean errorOnLastName = lastNameView.getText().length() == 0;
		boolean errorOnBirthDate = userInfo != null && userInfo.getBirthDate() == null;
		boolean errorOnAddress = countryView.getText().length() == 0 &&
				                         stateView.getText().length() == 0 &&
				                         zipCodeView.getText().length() == 0 &&
				                         countyView.getText().length() == 0 &&
				                         cityView.getText().length() == 0;
		firstNameLayout.setError(errorOnFirstName && displayErrors ?
				                         getString(R.string.settings_errorFirstName) : null);
		lastNameLayout.setError(errorOnLastName && displayErrors ?
				                        getString(R.string.settings_errorLastName) : null);
		birthDateLayout.setError(errorOnBirthDate && displayErrors ?
				                         getString(R.string.settings_errorBirthDate) : null);
		countryLayout.setError(errorOnAddress && displayErrors ?
				                       getString(R.string.settings_errorAddress) : null);
		return !(errorOnFirstName || errorOnLastName ||
				                        errorOnBirthDate || errorOnAddress);
	}

	/**
	 * Edits an existing child, or a new ChildModel when aChild is null, in a dialog. The names are
	 * written into the child only when OK passes saveChild; the birth date is written by the
	 * picker at once.
	 */
	private void showAddChildDialog(ChildModel aChild) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_addstudent, null);
		EditText tvFirstName = view.findViewById(R.id.tvFirstName);
		EditText tvLastName = view.findViewById(R.id.tvLastName);
		EditText tvBirthDate = view.findViewById(R.id.tvBirthDate);

		ChildModel child = aChild == null ? new ChildModel() : aChild;
		tvFirstName.setText(child.getChildName());
		tvLastName.setText(child.getChildLastName());
		tvBirthDate.setText(child.getBirthDateAsString(getActivity()));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.addChild_title);
		builder.setView(view);
		// No listener is given here because AlertDialog would dismiss on any click; the real
		// listener is set after show so an empty name keeps the dialog open.
		builder.setPositiveButton(R.string.dialog_OK, null);
		// The date picker writes into the child at once, so a cancelled edit puts its date back.
		Date keptBirthDate = child.getBirthDate();
		builder.setNegativeButton(R.string.dialog_Cancel, (d, w) -> child.setBirthDate(keptBirthDate));
		builder.setOnCancelListener(d -> child.setBirthDate(keptBirthDate));
		AlertDialog alertDialog = builder.create();
		Objects.requireNonNull(alertDialog.getWindow()).
				setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		alertDialog.show();
		// getButton returns the button only after show has run, so this step must follow it.
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
		           .setOnClickListener((v) -> saveChild(tvFirstName, tvLastName, child, alertDialog, v));
		// Tapping the date field opens the child date picker, which writes into the same child
		// object.
		tvBirthDate.setOnClickListener((v) -> showChildBirthDatePicker(child, tvBirthDate, v));
	}

	private void showDeleteChildDialog(String childCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.deleteChild_title);
		builder.setMessage(getString(R.string.deleteChild_message));
		// Deletion is sent only on OK; the child list is refreshed through the ON_CHILDREN event,
		// not here.
		builder.setPositiveButton(R.string.dialog_OK, (x, y) -> BackendRouter.deleteChild(childCode));
		builder.setNegativeButton(R.string.dialog_Cancel, null);
		// Back presses and outside taps do not close this dialog, so only the two buttons can.
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Looks up the address parts for a place ID and writes them into the working copy, then
	 * refreshes the views. The progress indicator and isSearchingPlaces are set after the request
	 * starts and cleared by either callback.
	 */
	private void fetchPlaceDetails(String placeID) {
		PlaceClient.getInstance().getDetails(placeID, new AddressCallback() {
			@Override
			public void onSuccess(@NonNull String country,
			                      @Nullable String state,
			                      @Nullable String zipCode,
			                      @Nullable String county,
			                      @Nullable String city) {
				Log.d(TAG, "onGetDetailsSuccess: \n" +
						"country: " + country + "\n" +
						"state: " + state + "\n" +
						"zipCode: " + zipCode + "\n" +
						"county: " + county + "\n" +
						"city: " + city);
				// Writes into userInfo, which onClick placed in edit mode before opening the
				// search, so populateFields below shows these values.
				userInfo.setCountry(country);
				userInfo.setState(state);
				userInfo.setZip_code(zipCode);
				userInfo.setCounty(county);
				userInfo.setCity(city);
				userInfo.setPlaceID(placeID);
				populateFields();
				progressIndicator.setVisibility(View.GONE);
				isSearchingPlaces = false;
			}

			@Override
			public void onFailure() {
				progressIndicator.setVisibility(View.GONE);
				isSearchingPlaces = false;
				Toast.makeText(getActivity(), R.string.places_search_error,
				               Toast.LENGTH_LONG).show();
			}
		});
		progressIndicator.setVisibility(View.VISIBLE);
		isSearchingPlaces = true;
	}

	private void openPlaceSearch() {
		launchPlaceAutocomplete();
	}

	private void launchPlaceAutocomplete() {
		startActivityForResult(PlaceAutocompleteActivity.createIntent(getActivity()), 2);
	}


	/**
	 * The gender to store for the text shown: the labels populateFields shows for "M" and "F" give
	 * those codes back; any other text is kept as typed.
	 */
	private String genderCode() {
		String gender = genderView.getText().toString();
		// Compares against the same localized labels that populateFields writes, so the result
		// depends on the current locale's strings.
		if (gender.equals(getString(R.string.gender_male))) return UserInfoModel.GENDER_MALE;
		if (gender.equals(getString(R.string.gender_female))) return UserInfoModel.GENDER_FEMALE;
		return gender;
	}

	private boolean isOtherSelected(Spinner howDidYouHear) {
		// The last spinner entry is the free-text option; with six options, index 5 is "other".
		return howDidYouHear.getSelectedItemPosition() >= howDidYouHear.getCount() - 1;
	}

	/**
	 * An empty first name shows a toast and keeps the dialog open; the last name may be empty. On
	 * success the child goes to BackendRouter.updateChild, and the dialog closes without waiting
	 * for the result.
	 */
	private void saveChild(EditText tvFirstName, EditText tvLastName, ChildModel aChild,
	                       AlertDialog alertDialog, View v) {
		String firstName = tvFirstName.getText().toString();
		String lastName = tvLastName.getText().toString();
		if (firstName.length() == 0) {
			Toast.makeText(getActivity(),
			               R.string.addChild_invalidName,
			               Toast.LENGTH_LONG).show();
		} else {
			aChild.setChildName(firstName);
			aChild.setChildLastName(lastName);
			BackendRouter.updateChild(aChild);
			alertDialog.dismiss();
		}
	}

	/**
	 * Works like showBirthDatePicker but for a child and with the day column hidden, so only month
	 * and year are chosen. The day is kept from the start date: the child's stored day, or
	 * today's.
	 */
	private void showChildBirthDatePicker(ChildModel aChild, EditText tvBirthDate, View v) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(aChild.getBirthDate() == null ? new Date() : aChild.getBirthDate());
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
		                                               android.app.AlertDialog.THEME_HOLO_LIGHT,
		                                               (view, year, month, dayOfMonth) -> setChildBirthDateFromPicker(cal, aChild, tvBirthDate, view, year, month, dayOfMonth),
		                                               cal.get(Calendar.YEAR),
		                                               cal.get(Calendar.MONTH),
		                                               cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(R.string.addChild_BirthDate);
		try {
			// Looks up the platform's internal id of the day column. A missing id or view makes
			// findViewById or setVisibility fail, which the catch logs, and the picker then still
			// shows all columns.
			int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
			DatePicker datePicker = dialog.getDatePicker();
			View v1 = datePicker.findViewById(dayId);
			v1.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.w(TAG, "DatePickerDialog: ", e);
		}
		dialog.show();
	}

	/**
	 * The same rule applies as for the user: a date after now raises the age alert and the child
	 * keeps its old date.
	 */
	private void setChildBirthDateFromPicker(Calendar cal, ChildModel aChild, EditText tvBirthDate,
	                                         DatePicker view, int year, int month, int dayOfMonth) {
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, dayOfMonth);
		if (cal.getTime().after(new Date())) {
			AlertDialogs.showAlertRes(getActivity(), R.string.settings_ageAlert);
		} else {
			aChild.setBirthDate(cal.getTime());
			tvBirthDate.setText(aChild.getBirthDateAsString(getActivity()));
		}
	}


	//// Activity overrides

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement ResultCallback; any other host makes attaching fail at once
		// rather than later on a drawer update.
		if (context instanceof ResultCallback) {
			callback = (ResultCallback) context;
		} else {
			throw new RuntimeException(context.toString()
					                           + " must implement ResultCallback");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().setScreen(getActivity(), "Settings");
		// Coming back while still editing locks the drawer again, because isSettingsPending lives
		// in PaxisApplication and outlives this screen.
		if (PaxisApplication.isSettingsPending) {
			callback.onResult(MainActivity.DrawerState.SettingsEdit);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			studentImageCode = savedInstanceState.getString("STUDENT_IMAGE_CODE");
			// An empty saved path gives a File with an empty path; it is only used once a camera
			// result arrives.
			photoFile = new File(savedInstanceState.getString("PHOTO_FILE"));
			PaxisApplication.isSettingsPending = savedInstanceState.getBoolean("IS_EDITING");
			// Gson writes a null userInfo as "null" and reads it back as null, so a screen that
			// was not editing restores no working copy.
			userInfo = new Gson().fromJson(savedInstanceState.getString("EDITING_USER_INFO"),
			                               UserInfoModel.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_settings, container, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Save and Cancel appear only in edit mode, and Cancel only when the form was valid. A
		// first-time user with an empty name therefore sees only Save and cannot back out of
		// required settings.
		if (PaxisApplication.isSettingsPending) {
			if (isFormValid) {
				inflater.inflate(R.menu.menu_cancel_save, menu);
			} else {
				inflater.inflate(R.menu.menu_save, menu);
			}
		}
		inflater.inflate(R.menu.menu_help, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_save:
				// Edit mode ends only when the request was sent; a failed validation leaves the
				// user editing with errors shown.
				if (saveSettings()) {
					AnalyticsTracker.getInstance().logEvent("Settings", "Save");
					setEditMode(false);
					FileUtils.hideKeyboard(getActivity());
					// Read before being cleared below. SETTINGS_MANDATORY defaults to true, so the
					// first save ever, or one after a mandatory state, opens the side menu and
					// later saves just unlock the drawer.
					if (PreferenceStore.getInstance().getDefaultBoolean("SETTINGS_MANDATORY", true)) {
						callback.onResult(MainActivity.DrawerState.OpenSideMenuOnFirstSettings);
					} else {
						callback.onResult(MainActivity.DrawerState.None);
					}
					PreferenceStore.getInstance().putDefaultBoolean("SETTINGS_MANDATORY",
					                                                false);
				}
				return true;
			case R.id.action_cancel:
				// Leaving edit mode first makes populateFields show currentUser again, which
				// throws away the visible unsaved changes.
				setEditMode(false);
				callback.onResult(MainActivity.DrawerState.None);
				populateFields();
				FileUtils.hideKeyboard(getActivity());
				return true;
			case R.id.action_help:
				showHelpOverlay();
				Log.d(TAG, "onOptionsItemSelected: Help");
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick " + getResources().getResourceEntryName(v.getId()));
		// Every click on a registered view enters edit mode; only the address fields and the birth
		// date do more.
		setEditMode(true);
		switch (v.getId()) {
			case R.id.country:
			case R.id.state:
			case R.id.zipCode:
			case R.id.county:
			case R.id.city:
				openPlaceSearch();
				// The typed names and gender are copied into the working copy before the place
				// lookup ends, because its populateFields call rewrites those views from userInfo.
				userInfo.setFirstName(firstNameView.getText().toString());
				userInfo.setLastName(lastNameView.getText().toString());
				userInfo.setGender(genderCode());
				break;
			case R.id.tvBirthDate:
				showBirthDatePicker();
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.d(TAG, "onFocusChange: " + getResources().getResourceEntryName(v.getId()));
		// Only gaining focus enters edit mode; losing it changes nothing.
		if (hasFocus) {
			setEditMode(true);
		}
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d(TAG, "onItemSelected: pos " + position + " - id " + id);
		// The first selection event after setup comes from the spinner itself and is skipped;
		// later ones are user choices and enter edit mode.
		if (spinnerReady) {
			setEditMode(true);
		}
		spinnerReady = true;
		// The free-text field is shown only when the last option is selected.
		otherOptionView.setVisibility(isOtherSelected(howDidYouHearSpinner) ?
				                              View.VISIBLE : View.GONE);
		String howDidYouHear = (PaxisApplication.isSettingsPending ? userInfo : PaxisApplication.currentUser).getHowDidYouHear();
		// A stored number is the code of another entry, not typed text, so it is not shown here.
		otherOptionView.setText(isOtherSelected(howDidYouHearSpinner) && !howDidYouHear.matches("\\d+") ?
				                        howDidYouHear : "");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressIndicator = view.findViewById(R.id.progress_indicator);
		firstNameView = view.findViewById(R.id.firstName);
		lastNameView = view.findViewById(R.id.lastName);
		genderView = view.findViewById(R.id.tvGender);
		firstNameView.setOnFocusChangeListener(this);
		lastNameView.setOnFocusChangeListener(this);
		genderView.setOnFocusChangeListener(this);
		firstNameView.setOnClickListener(this);
		lastNameView.setOnClickListener(this);
		genderView.setOnClickListener(this);
		countryView = view.findViewById(R.id.country);
		stateView = view.findViewById(R.id.state);
		zipCodeView = view.findViewById(R.id.zipCode);
		countyView = view.findViewById(R.id.county);
		cityView = view.findViewById(R.id.city);
		birthDateView = view.findViewById(R.id.tvBirthDate);
		countryView.setOnClickListener(this);
		stateView.setOnClickListener(this);
		zipCodeView.setOnClickListener(this);
		countyView.setOnClickListener(this);
		cityView.setOnClickListener(this);
		birthDateView.setOnClickListener(this);
		howDidYouHearSpinner = view.findViewById(R.id.how_did_you_hear);
		otherOptionView = view.findViewById(R.id.tvOther);
		// The order of these six options fixes the stored codes: position plus one is saved, and
		// the last entry is the free-text choice.
		String[] hearOpts = new String[] {
				getString(R.string.how_did_you_hear_option_1),
				getString(R.string.how_did_you_hear_option_2),
				getString(R.string.how_did_you_hear_option_3),
				getString(R.string.how_did_you_hear_option_4),
				getString(R.string.how_did_you_hear_option_5),
				getString(R.string.how_did_you_hear_option_6)
		};
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
				getActivity(),
				android.R.layout.simple_spinner_item,
				hearOpts
		);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Reset before the adapter is set, because attaching it produces the initial selection
		// event that onItemSelected must ignore.
		spinnerReady = false;
		howDidYouHearSpinner.setAdapter(spinnerArrayAdapter);
		howDidYouHearSpinner.setOnItemSelectedListener(this);
		otherOptionView.setOnFocusChangeListener(this);
		firstNameLayout = view.findViewById(R.id.tilFirstName);
		lastNameLayout = view.findViewById(R.id.tilLastName);
		birthDateLayout = view.findViewById(R.id.tilBirthDate);
		countryLayout = view.findViewById(R.id.tilCountry);
		studentsList = view.findViewById(R.id.rvStudents);
		// Runs after every view above is found, since populateFields and the spinner listener
		// touch all of them.
		populateFields();
		showHelpOnFirstVisit();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilt on every start so the grid reflects the current children, including changes made
		// while stopped.
		setupStudentsList();
		// Each subscription is added to subscriptions, which the fragment uses to hold them.
		subscriptions.add(EventBus.getInstance().subscribeResult("FIREBASE_SET_USER_INFO",
		                                                          (success, message) -> onSetUserInfoResult(success, message)));
		subscriptions.add(EventBus.getInstance().subscribeResult("FIREBASE_UPDATE_USER_PROFILE",
		                                                          (success, message) -> onUpdateProfileResult(success, message)));
		subscriptions.add(EventBus.getInstance().subscribeEvent("ON_USER_INFO",
		                                                         () -> onUserInfoLoaded()));
		subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CHILDREN",
		                                                         () -> onChildrenLoaded()));
		subscriptions.add(EventBus.getInstance().subscribeEvent("ON_CONNECTION_FAILURE",
		                                                           () -> showNoConnectionError()));
	}

	@Override
	public boolean canPopBack() {
		if (PaxisApplication.isSettingsPending) {
			Toast.makeText(getActivity(),
			               R.string.mainActivity_DrawerLocked_SettingsEdit,
			               Toast.LENGTH_LONG).show();
		}
		return !PaxisApplication.isSettingsPending;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("STUDENT_IMAGE_CODE", studentImageCode);
		// An empty string stands for no photo file, because onCreate always builds a File from the
		// stored path.
		outState.putString("PHOTO_FILE", photoFile != null ? photoFile.getAbsolutePath() : "");
		outState.putBoolean("IS_EDITING", PaxisApplication.isSettingsPending);
		Gson gson = new Gson();
		String json = gson.toJson(userInfo);
		outState.putString("EDITING_USER_INFO", json);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Place place;
		Uri uri;
		String filePath;
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Request code 1 reads the place from the PlaceAutocomplete result intent and
					// looks up its details.
					place = PlaceAutocomplete.getPlace(getActivity(), data);
					Log.i(TAG, "Place: " + place.getName());
					fetchPlaceDetails(place.getId());
					break;
				case 4582:
					// The captured picture is copied from the temporary file to the image path of
					// the child stored in studentImageCode, then the grid redraws to show it.
					filePath = FileUtils.getStudentImagePath(getActivity(), studentImageCode);
					FileUtils.copyFile(photoFile, new File(filePath));
					studentAdapter.notifyDataSetChanged();
					break;
				case 4584:
					// A gallery result without data is skipped, since there is then no URI to
					// copy.
					if (data != null) {
						uri = data.getData();
						filePath = FileUtils.getStudentImagePath(getActivity(), studentImageCode);
						FileUtils.copyUriToFile(getActivity(), uri, new File(filePath));
						studentAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					// Request code 2 is the one launchPlaceAutocomplete uses; the chosen place ID
					// comes back in the PLACE_ID extra.
					String placeID =  data.getExtras().getString("PLACE_ID");
					Log.i(TAG, "PlaceId: " + placeID);
					fetchPlaceDetails(placeID);
					break;
			}
		}
	}
}
