package com.zalbelio.l1formaticien.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalbelio.l1formaticien.MainApplication;
import com.zalbelio.l1formaticien.R;
import com.zalbelio.l1formaticien.configuration.SettingsService;
import com.zalbelio.l1formaticien.library.model.LibraryModel;
import com.zalbelio.l1formaticien.model.Orientation;
import com.zalbelio.l1formaticien.model.PropertyChange;
import com.zalbelio.l1formaticien.signal.Signal;
import com.zalbelio.l1formaticien.utils.AssetUtils;
import com.zalbelio.l1formaticien.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

/**************************************
 * The GridView that displays the folios cover in the library vitrine
 * 
 */
public class CoverGridView extends ListView
{
	/** Vertical spacing about each cover */
	private int _verticalSpacing = 0;

	/** Horizontal spacing about each cover */
	private int _horizontalSpacing = 0;

	/** The adapter associated to the GridView */
	private CoverAdapter _adapter;
	
	/** Context */
	private Context _context;
	
	/** Attributes */
	private AttributeSet _attrs;

	/** Application setting */
	@Inject
	SettingsService _settingsService;
	
	// View Mode for Entitlement banner
	private Boolean _bannerAutoHide;

	//Keep track using EntitlementBannerView is configured
	private boolean _bannerAvailable = false; 

	/** Entitlement Banner */
	private EntitlementBannerView _entitlementBanner;
	
	/** The library model instance */
	@Inject
	LibraryModel _libraryModel;

	/** Device utils instance */
	@Inject
	DeviceUtils _deviceUtils;

	/** Asset utils instance */
	@Inject
	AssetUtils _assetUtils;

	/** dpi multiplier */
	private float _dpiMultiplier;

	/** The library change handler */
	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
		// Only "isSignedIn" changes are handled, since they can change whether the entitlement
		// banner may be shown.
		@Override
		public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
			for (PropertyChange<LibraryModel> pc : changes) {
				if (pc.getPropertyName().equals("isSignedIn")) {
					// Toggle banner visibility
					if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
						// Visibility is toggled only when the desired and current states differ,
						// and it is posted so the view change happens on the UI thread.
						post(new Runnable() {
							@Override
							public void run() {
								if (isShowingEntitlementBanner()) {
									_entitlementBanner.setVisibility(View.GONE);
								} else {
									_entitlementBanner.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		}
	};

	/**************************************
	 * Constructs a new CoverGridView
	 * 
	 * @param context
	 *            Use to inflate the layout
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public CoverGridView(Context context, AttributeSet attrs) {
		// Injection must happen before processAttributes, which reads _settingsService and
		// _assetUtils.
		super(context, attrs);
		MainApplication application = (MainApplication) context.getApplicationContext();
		application.getApplicationGraph().inject(this);
		
		_context = context;
		_attrs = attrs;
		processAttributes();

		// Converts pixels to dp with 160 dpi as the 1x baseline, e.g. an xdpi of 320 gives 2.0, so
		// 1080 px are 540 dp.
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160;

		
		
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	/**************************************
	 * Constructs a new CoverGridView
	 * 
	 * @param context
	 *            Use to inflate the layout
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
	 */
	public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
		// Same set-up order as the two-argument constructor: inject, then read attributes, then
		// subscribe to library changes.
		super(context, attrs, defStyle);
		MainApplication application = (MainApplication) context.getApplicationContext();
		application.getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;
		processAttributes();

		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160;

		
		_libraryModel.getChangedSignal().add(_changeHandler);
	}
	

	private void processAttributes(){
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
		_bannerAvailable = _assetUtils.evaluateBannerAvailability();
		
		// Spacing must be read before addHeaders, because the padding header's height uses
		// _verticalSpacing.
		TypedArray styles = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
		_horizontalSpacing = styles.getDimensionPixelOffset(R.styleable.CoverGridView_horizontalSpacing, 0);
		_verticalSpacing = styles.getDimensionPixelOffset(R.styleable.CoverGridView_verticalSpacing, 0);

		addHeaders();

		// The TypedArray is recycled after its last use.
		styles.recycle();
	}
	

	/**************************************
	 * Put the adapter in the grid view
	 * 
	 * @param adapter
	 *            the adapter to put in the grid view
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adapters that are not a CoverAdapter are ignored and never reach the ListView.
		if (adapter instanceof CoverAdapter) {
			((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
			super.setAdapter(adapter);
			_adapter = (CoverAdapter) adapter;
		}
	}

	/**************************************
	 * Customize the measurement of the list
	 * 
	 * @param widthMeasureSpec
	 *            the width of the view
	 * @param heightMeasureSpec
	 *            the height of the view
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Column count depends on the measured width, so it is set after super.onMeasure.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Get the viewport width
		int width = getMeasuredWidth();

		// Compute the width in DPI
		float widthInDp = width / _dpiMultiplier;

		// Update the number of column
		if (null != _adapter) {
			// Example: 540 dp wide in portrait gives 3 columns; the same width in landscape gives
			// 5.
			if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
				if (widthInDp < 300) {
					_adapter.setNumColumns(1);
				} else if (widthInDp < 512) {
					_adapter.setNumColumns(2);
				} else if (widthInDp < 1024) {
					_adapter.setNumColumns(3);
				} else {
					_adapter.setNumColumns(4);
				}
			} else {
				if (widthInDp < 400) {
					_adapter.setNumColumns(2);
				} else if (widthInDp < 500) {
					_adapter.setNumColumns(3);
				} else if (widthInDp < 700) {
					_adapter.setNumColumns(4);
				} else if (widthInDp < 1024) {
					_adapter.setNumColumns(5);
				} else {
					_adapter.setNumColumns(6);
				}
			}
		}
	}


	/**
	 * Headers appear in the order they are added, so the entitlement banner sits above the padding
	 * header.
	 */
	private void addHeaders() {
		//////////////////////////////////////////////////
		// Set Entitlement Banner
		addEntitlementBanner();
		//////////////////////////////////////////////////

		// This view should not have a background. The parent's will be used.
		View paddingHeader = new View(getContext());
		// Blank header that adds vertical spacing above the first row.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing);
		paddingHeader.setLayoutParams(layoutParams);
		addHeaderView(paddingHeader);
	}

	/**
	 * Add entitlement banner to the header view
	 */
	private void addEntitlementBanner()
	{
		// The banner is inflated only when it is configured, so _entitlementBanner stays null
		// otherwise.
		if (entitlementBannerConfigured()) {			
			// Instantiate Entitlement banner
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View container = inflater.inflate(R.layout.entitlement_banner, null);
			// The banner starts GONE and is shown only if the current sign-in and auto-hide state
			// allow it.
			_entitlementBanner = (EntitlementBannerView)container.findViewById(R.id.entitlement_banner);
			
			//Set Banner visibility to Gone by default
			_entitlementBanner.setVisibility(View.GONE);
			
			// This view should not have a background. The parent's will be used.					
			addHeaderView(container);
			
			if(canShowEntitlementBanner()){
				_entitlementBanner.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Shown when configured and the user is signed out, or auto-hide is unset or false; a
	 * signed-in user hides it only when AutoHideEntitlementBanner is true.
	 */
	private boolean canShowEntitlementBanner(){			
		return (entitlementBannerConfigured() &&
				(!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide.booleanValue()));
	}
	
	
	private boolean entitlementBannerConfigured(){
		// Shows only when the banner is available and the app is not the content viewer.
		return (_bannerAvailable && !_settingsService.isAdobeContentViewer());
	}
	
	private boolean isShowingEntitlementBanner(){	
		// The configured check runs first, so _entitlementBanner is not read when it was never
		// inflated.
		return (entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE);		
	}
}
