/*
 * Runs the library screen: onCreate injects the fields from the application graph, fills the cover
 * grid through a CoverAdapter over the view model's displayable folios, and subscribes to library
 * model changes. Each resume refilters the adapter and asks the model to update. An isSignedIn
 * change invalidates the options menu, whose sign-in item is relabelled from the model and either
 * signs out or opens a credentials dialog. The change handler is added in onCreate and removed in
 * onDestroy, so the two calls must stay paired.
 */
package com.zalbelio.l1formaticien;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalbelio.l1formaticien.library.CoverAdapter;
import com.zalbelio.l1formaticien.library.CoverGridView;
import com.zalbelio.l1formaticien.library.PreviewCachingStrategyFactory;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.library.model.LibraryViewModel;
import com.zalbelio.l1formaticien.library.preview.FolioPreviewProvider;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.signal.Signal;

import java.util.List;

import javax.inject.Inject;

/**
 * The library screen and launcher: the folio covers, kept up to date from the library feed, and
 * sign-in / sign-out.
 */
public class LibraryActivity extends Activity {

	@Inject
	LibraryModel _libraryModel;

	@Inject
	LibraryViewModel _libraryViewModel;

	@Inject
	FolioPreviewProvider _previewProvider;

	@Inject
	PreviewCachingStrategyFactory _cachingStrategyFactory;

	private CoverAdapter _adapter;

	/** Sign-in changes relabel the menu item */
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
			for (PropertyChange<LibraryModel> change : changes) {
				if (change.getPropertyName().equals("isSignedIn")) {
					// Going through runOnUiThread lets the signal dispatch from any thread.
					// invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, which
					// reads the new sign-in state for the label.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							invalidateOptionsMenu();
						}
					});
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		setContentView(R.layout.library);

		CoverGridView grid = (CoverGridView) findViewById(R.id.cover_grid);
		_adapter = new CoverAdapter(this, _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
		grid.setAdapter(_adapter);
		_cachingStrategyFactory.create(grid);

		// Paired with the removal in onDestroy; without it the model's signal would keep this
		// activity reachable through the handler after it is destroyed.
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show what the model has now, then ask the server for news
		_adapter.getFilter().filter(null);
		_libraryModel.update();
	}

	@Override
	protected void onDestroy() {
		_libraryModel.getChangedSignal().remove(_changeHandler);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.library, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, including after an invalidateOptionsMenu from the
		// change handler, so the label always follows isSignedIn.
		menu.findItem(R.id.action_sign_in).setTitle(_libraryModel.isSignedIn() ? R.string.sign_out : R.string.sign_in);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Other items fall through to the default handling; returning true at the end marks the
		// sign-in item as consumed.
		if (item.getItemId() != R.id.action_sign_in) {
			return super.onOptionsItemSelected(item);
		}
		if (_libraryModel.isSignedIn()) {
			_libraryModel.signOut();
		} else {
			showAuthentication();
		}
		return true;
	}

	/** The sign-in dialog; OK signs in with the entered user name and password when both are given */
	public void showAuthentication() {
		final EditText user = new EditText(this);
		user.setHint(R.string.user_name);
		user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText password = new EditText(this);
		password.setHint(R.string.password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		fields.addView(user);
		fields.addView(password);

		new AlertDialog.Builder(this)
				.setTitle(R.string.sign_in)
				.setView(fields)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The user name is trimmed but the password is kept as typed, so "  bob "
						// becomes "bob". If either value ends up empty, OK just closes the dialog
						// without signing in, and Cancel does nothing.
						String userName = user.getText().toString().trim();
						String pass = password.getText().toString();
						if (!userName.isEmpty() && !pass.isEmpty()) {
							_libraryModel.signIn(userName, pass);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
