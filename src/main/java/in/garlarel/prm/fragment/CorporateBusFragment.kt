/*
 * Lets the user set a pickup point on a Google map and a destination from a list, then opens a
 * booking screen that carries both. onViewCreated creates the fused location client and starts
 * location updates, wires the click handlers and the map, and then checks the device location
 * settings. The first usable location fix, the last known location, the place picker result and
 * the camera-idle listener all write the shared mLastKnownLocation, which is the pickup. The
 * destination comes back through onActivityResult into mLastKnownDestinationLocation.
 * naviagateToShowPackages reads both fields and stops with a toast until each one is set.
 */
package `in`.garlarel.prm.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import `in`.garlarel.prm.CorporateBookingActivity
import `in`.garlarel.prm.R
import `in`.garlarel.prm.SelectDestinationActivity
import `in`.garlarel.prm.SelectRouteActivity
import `in`.garlarel.prm.app.Constant
import `in`.garlarel.prm.app.MyActivity
import `in`.garlarel.prm.app.toast
import `in`.garlarel.prm.helper.CodeSnippet
import `in`.garlarel.prm.model.common.CooperateLocation
import `in`.garlarel.prm.model.request.CorporateBookingRequest

class CorporateBusFragment : Fragment(), OnMapReadyCallback {
    private val TAG = "CorporateBusFragment"
    private val DEFAULT_ZOOM = 12f
    /**
     * Null until onMapReady; every use goes through ?., so map calls made before then do nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * The pickup point. A null value, or a point with either coordinate exactly 0.0, counts as
     * unset (see isNotValidLocation).
     */
    private var mLastKnownLocation: LatLng? = null
    /**
     * The destination. It stays null until the destination screen returns RESULT_OK with a
     * CooperateLocation.
     */
    private var mLastKnownDestinationLocation: CooperateLocation? = null
    /**
     * Written by getLocationPermission and onRequestPermissionsResult; inside this class it is
     * read only in onRequestPermissionsResult.
     */
    private var mLocationPermissionGranted = false
    /**
     * Created in initConfigurations. Every location request, removal and lastLocation read goes
     * through it with ?., so it must exist before those calls.
     */
    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    companion object {
        /**
         * Request codes of the permission request and the place picker.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 2
        private const val PLACE_PICKER_REQUEST = 3
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_corporate_bus, container, false)
    }

    /**
     * initConfigurations runs first so the location client exists before checkLocationSettings can
     * reach getDeviceLocation. initCallbacks can use view!! here because onCreateView has already
     * returned the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initConfigurations()
        initCallbacks()
        checkLocationSettings()
    }

    /**
     * Asks the settings client whether the current device settings can serve a high-accuracy
     * request. If location is usable it reads the last known location. If the status is
     * RESOLUTION_REQUIRED it starts the system resolution dialog from the activity with
     * Constant.LOCATION_SETTINGS_REQUEST.
     */
    private fun checkLocationSettings() {
        // Same priority and intervals as refreshLocations: updates every 10 000 ms, and no faster
        // than every 1 000 ms.
        val mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(10 * 1000L)
            .setFastestInterval(1 * 1000L)

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest)
            .setAlwaysShow(true)

        val result =
            LocationServices.getSettingsClient(requireActivity())
                .checkLocationSettings(builder.build())


        result.addOnCompleteListener(object :
                OnCompleteListener<LocationSettingsResponse> {
                override fun onComplete(task: Task<LocationSettingsResponse>) {
                    try {
                        // The class argument makes a failed task rethrow its ApiException, so the
                        // catch below can branch on the status code.
                        val response = task.getResult(ApiException::class.java)
                        val locationSettingsStates = response.locationSettingsStates

                        // When location is not usable but no exception is raised, nothing else
                        // happens here.
                        if (locationSettingsStates.isLocationUsable) {
                            getDeviceLocation()
                        }

                    } catch (ex: ApiException) {
                        Log.d(TAG, "ex : " + ex.statusCode)
                        when (ex.statusCode) {
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                try {
                                    val resolvableApiException = ex as ResolvableApiException
                                    resolvableApiException
                                        .startResolutionForResult(requireActivity(), Constant.LOCATION_SETTINGS_REQUEST)
                                    Log.d(TAG, "startResolutionForResult : ")
                                } catch (e: IntentSender.SendIntentException) {
                                    e.printStackTrace()
                                }
                            }
                            // The settings cannot be changed from a dialog, so this case is only
                            // logged and the pickup must come from the map or the place picker.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                Log.d(TAG, "SETTINGS_CHANGE_UNAVAILABLE : ")
                            }
                        }
                    }
                }
            })
    }

    private fun initConfigurations() {
        // The client is created before refreshLocations, which requests updates through it.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        refreshLocations()
    }

    /**
     * Starts high-accuracy updates whose callback removes itself once the pickup is valid. On API
     * 23 and later, updates are requested only when fine location is already granted; otherwise no
     * request is made here, and onRequestPermissionsResult calls this method again after a grant.
     */
    private fun refreshLocations() {
        Log.d(TAG, "refreshLocations")
        val mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(10 * 1000L)
            .setFastestInterval(1 * 1000L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                mFusedLocationProviderClient?.requestLocationUpdates(
                    mLocationRequest,
                    object : LocationCallback() {
                        override fun onLocationResult(location: LocationResult?) {
                            super.onLocationResult(location)
                            Log.d(TAG, "onLocationResult 2" + mLastKnownLocation.toString())
                            // The fix is applied only while no valid pickup is set. Once the
                            // camera-idle listener or the place picker sets mLastKnownLocation,
                            // later fixes no longer move it, and this callback stops at its next fix.
                            if (isNotValidLocation(mLastKnownLocation)) {
                                updateLocation(location, this)
                            } else {
                                mFusedLocationProviderClient?.removeLocationUpdates(this)
                            }
                        }

                        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                            super.onLocationAvailability(locationAvailability)
                        }
                    },
                    null
                );
            }
        } else {
            mFusedLocationProviderClient?.requestLocationUpdates(
                mLocationRequest,
                object : LocationCallback() {
                    override fun onLocationResult(location: LocationResult?) {
                        super.onLocationResult(location)
                        Log.d(TAG, "onLocationResult 1" + mLastKnownLocation.toString())
                        // Same rule as the callback in the branch above.
                        if (isNotValidLocation(mLastKnownLocation)) {
                            updateLocation(location, this)
                        } else {
                            mFusedLocationProviderClient?.removeLocationUpdates(this)
                        }
                    }

                    override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
                        super.onLocationAvailability(locationAvailability)
                    }
                },
                null
            );
        }
    }

    /**
     * A point exactly on the equator or the prime meridian is also treated as unset. For example,
     * LatLng(12.9, 0.0) returns true, and so does null.
     */
    private fun isNotValidLocation(latLng: LatLng?): Boolean {
        return latLng == null || latLng.latitude == .0 || latLng.longitude == .0
    }

    /**
     * Takes the newest fix from the batch, makes it the pickup and moves the camera, then removes
     * only the given callback. A null or empty result leaves the callback registered, so it waits
     * for the next fix.
     */
    private fun updateLocation(location: LocationResult?, callback: LocationCallback) {
        val locationList = location?.locations
        Log.d(TAG, "locationList : " + locationList)

        // Example: with three fixes in the list, the one at index 2 is used.
        if (locationList != null && locationList.size > 0) {

            //The last location in the list is the newest
            val lastKnownLocation = locationList[locationList.size - 1]
            Log.d(TAG, "lastKnownLocation : " + lastKnownLocation)
            setCurrentLocations(LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude))
            mFusedLocationProviderClient?.removeLocationUpdates(callback)
        }
    }

    /**
     * Must run after the view exists, because each lookup uses view!!. getMapAsync calls
     * onMapReady on this fragment once the map is ready.
     */
    private fun initCallbacks() {
        view!!.findViewById<LinearLayout>(R.id.to_city).setOnClickListener {
            // The destination screen's answer arrives in onActivityResult under
            // Constant.REQUEST_CITY_TO.
            MyActivity.launchWithResult(this, SelectDestinationActivity::class.java, Constant.REQUEST_CITY_TO)
        }

        view!!.findViewById<FloatingActionButton>(R.id.fab_done).setOnClickListener {
            naviagateToShowPackages()
        }

        view!!.findViewById<LinearLayout>(R.id.from_city).setOnClickListener {
            showPlacePicker()
        }

        view!!.findViewById<Button>(R.id.btn_select_route).setOnClickListener {
            promptWorkLocation()
        }

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * cls defaults to the booking screen; promptWorkLocation passes SelectRouteActivity instead.
     * The pickup is checked before the destination, so when both are missing only the pickup error
     * is shown.
     */
    private fun naviagateToShowPackages(cls: Class<*> = CorporateBookingActivity::class.java) {
        if (isNotValidLocation(mLastKnownLocation)) {
            getString(R.string.txt_error_choose_pickup_point).toast(requireContext())
            return
        } else if (mLastKnownDestinationLocation == null) {
            getString(R.string.txt_error_choose_drop_point).toast(requireContext())
            return
        }

        val bookingRequest = CorporateBookingRequest()
        // The destination is sent as the selected location's id.
        bookingRequest.destination =
            mLastKnownDestinationLocation!!.id
        // mLastKnownLocation is a mutable property, so the check above cannot smart-cast it, hence
        // the ?.
        bookingRequest.lat = mLastKnownLocation?.latitude
        bookingRequest.lng = mLastKnownLocation?.longitude

        var bundle = Bundle()
        // The receiving activity reads the CorporateBookingRequest under KEY_END_POINTS.
        bundle.putParcelable(Constant.BundleKey.KEY_END_POINTS, bookingRequest)
        MyActivity.launchWithBundle(this, cls, bundle)
    }

    private fun promptWorkLocation() {
        val options = arrayOf<CharSequence>("CKC", "SEZ")
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Refine your work location")
        // -1 means no item is preselected. Choosing either item dismisses the dialog and runs the
        // same checks as the done button. The chosen index is not read, so both items lead to
        // SelectRouteActivity.
        builder.setSingleChoiceItems(options, -1) { dialog, item ->
            dialog.dismiss()
            naviagateToShowPackages(SelectRouteActivity::class.java)
        }

        builder.setNegativeButton(
            "Cancel"
        ) { dialog, _ -> dialog.dismiss() }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Called from updateLocationUI when permission is missing. The fragment's own
     * requestPermissions sends the answer to this fragment's onRequestPermissionsResult with
     * PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
     */
    private fun getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true
        } else {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Cleared first, so a denial, an empty result or any other request code leaves the flag
        // false.
        mLocationPermissionGranted = false
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Restarts updates now that the permission check inside refreshLocations
                    // passes.
                    refreshLocations();
                    mLocationPermissionGranted = true
                }
                // Only after a grant: on a denial updateLocationUI would ask for it again through
                // getLocationPermission, and a denial that is not asked again would come straight back.
                if (mLocationPermissionGranted) updateLocationUI()
            }
        }
    }

    /**
     * Returns before the map exists. With permission it turns on the my-location layer and button.
     * Without permission it turns both off, clears the pickup and asks for permission.
     * SecurityException is caught because turning on the my-location layer needs the location
     * permission.
     */
    private fun updateLocationUI() {
        if (mMap == null) {
            return
        }
        try {
            if (isPermissionLocationAvailable()) {
                mMap?.isMyLocationEnabled = true
                mMap?.uiSettings?.isMyLocationButtonEnabled = true
            } else {
                mMap?.isMyLocationEnabled = false
                mMap?.uiSettings?.isMyLocationButtonEnabled = false
                // Clearing the pickup lets a later location callback, or the next camera-idle
                // event, set it again.
                mLastKnownLocation = null
                getLocationPermission()
            }
        } catch (e: SecurityException) {
            Log.e("Exception: %s", e.message)
        }
    }

    /**
     * Always true below API 23, where location permission is granted at install time.
     */
    private fun isPermissionLocationAvailable() =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

    /**
     * Shared by the location-fix paths: it stores the pickup and centres the camera on it at
     * DEFAULT_ZOOM.
     */
    private fun setCurrentLocations(latLng: LatLng) {
        mMap?.uiSettings?.isMyLocationButtonEnabled = true
        mLastKnownLocation = latLng
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM))
    }

    /**
     * Lint cannot see the runtime check made through isPermissionLocationAvailable, so the
     * missing-permission warning is suppressed. The method reads the cached last location once.
     * When the task fails or there is no cached fix, it turns the button off and leaves the pickup
     * to the update callback. It is called from the settings check and again from onMapReady.
     */
    @SuppressLint("MissingPermission")
    private fun getDeviceLocation() {
        try {
            val isEnabled = isPermissionLocationAvailable()
            Log.d(TAG, "isEnabled : " + isEnabled)

            if (isEnabled) {
                val locationResult = mFusedLocationProviderClient?.lastLocation
                locationResult?.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result != null) {
                        // Set the map's camera position to the current location of the device.
                        val location: LatLng = LatLng(task.result!!.latitude, task.result!!.longitude)
                        setCurrentLocations(location)
                    } else {
                        mMap?.uiSettings?.isMyLocationButtonEnabled = false
                    }
                }
            }
        } catch (e: SecurityException) {
            Log.e("Exception: %s", e.message)
        }
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // mMap is assigned before updateLocationUI, which returns at once while mMap is null.
        mMap = googleMap
        // Prompt the user for permission.
        updateLocationUI()

        // Turned on again after updateLocationUI, which turns it off when permission is missing.
        mMap?.uiSettings?.isMyLocationButtonEnabled = true

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Finds the view with numeric id 1 under the map fragment's view, then the view with id 2
        // inside its parent, and moves that view.
        val locationButton =
            (mapFragment.view!!.findViewById<View>(1).parent as View).findViewById<View>(
                2
            )
        val rlp = locationButton.layoutParams as RelativeLayout.LayoutParams
        // position on left bottom
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
        // setMargins takes raw pixel values.
        rlp.setMargins(16, 16, 32, 200)

        // Each time the camera stops, the map centre becomes the pickup and its address is shown,
        // so dragging the map picks the point. A valid pickup set here also makes any pending
        // update callback remove itself at its next fix.
        mMap?.setOnCameraIdleListener {
            val target = mMap?.cameraPosition?.target
            if (!isNotValidLocation(target)) {
                mLastKnownLocation = mMap?.cameraPosition?.target
                updateAddress(mLastKnownLocation!!)
            }
        }
        // Get the current location of the device and set the position of the map.
        getDeviceLocation()
    }

    /**
     * Opens a full-screen place search limited by a country filter. The chosen place comes back in
     * onActivityResult under PLACE_PICKER_REQUEST.
     */
    private fun showPlacePicker() {
        try {
            val typeFilter = AutocompleteFilter.Builder().setCountry("IN").build()
            val intentBuilder = PlaceAutocomplete.IntentBuilder(
                PlaceAutocomplete.MODE_FULLSCREEN
            ).setFilter(typeFilter).build(activity)
            startActivityForResult(
                intentBuilder,
                PLACE_PICKER_REQUEST
            )
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The destination picker launched in initCallbacks.
            // PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION has the same value, but that code is delivered
            // to onRequestPermissionsResult, so the two never meet here.
            Constant.REQUEST_CITY_TO ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // On success the destination is stored and its title is shown, and the method
                    // returns early.
                    var cooperateLocation =
                        data.getParcelableExtra<CooperateLocation>(Constant.EXTRA_CITY)
                    mLastKnownDestinationLocation = cooperateLocation
                    view!!.findViewById<TextView>(R.id.txt_to_city).text =
                        cooperateLocation.title
                    return
                }

            PLACE_PICKER_REQUEST ->
                // Move the map to the picked place and show its address.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val place: Place? = PlaceAutocomplete.getPlace(activity, data)
                    // A missing place, or one with a zero coordinate, is ignored and the previous
                    // pickup stays.
                    if (place != null && !isNotValidLocation(place.latLng)) {
                        mLastKnownLocation = place.latLng
                        mMap?.uiSettings?.isMyLocationButtonEnabled = true
                        mMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                mLastKnownLocation!!,
                                DEFAULT_ZOOM
                            )
                        )

                        updateAddress(mLastKnownLocation!!)
                    }
                }

            // The code of startResolutionForResult in checkLocationSettings. If the user
            // declines, the settings check runs again and can show the dialog again.
            Constant.LOCATION_SETTINGS_REQUEST -> {
                // Restarting updates succeeds only if the permission check in refreshLocations
                // passes.
                if (resultCode == Activity.RESULT_OK) {
                    refreshLocations()
                } else {
                    checkLocationSettings()
                }
            }
        }
    }

    /**
     * Turns the coordinates into address text through CodeSnippet and shows it in the pickup
     * field. It needs the fragment's view, because it uses view!!.
     */
    private fun updateAddress(place: LatLng) {
        val addressName = CodeSnippet.getAddressFromLocation(
            requireContext(),
            place.latitude,
            place.longitude
        )
        view!!.findViewById<TextView>(R.id.txt_from_city).text =
            addressName
    }
}
