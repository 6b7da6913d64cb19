/*
 * Declares the server's endpoints for Retrofit, covering account actions, profile updates, city
 * and location lists, bus search and seat layout, domestic and corporate bookings, and payment
 * reporting. Each method returns a Call that the caller enqueues. Paths are relative to the base
 * URL that ApiClient sets, and ApiClient's Gson converter turns request bodies into JSON and
 * answers into the declared types.
 */
package `in`.garlarel.prm.api

import `in`.garlarel.prm.model.Activate
import `in`.garlarel.prm.model.ChangePass
import `in`.garlarel.prm.model.City
import `in`.garlarel.prm.model.ForgotPass
import `in`.garlarel.prm.model.ForgotPassResponse
import `in`.garlarel.prm.model.Login
import `in`.garlarel.prm.model.LoginResponse
import `in`.garlarel.prm.model.ProfileRequest
import `in`.garlarel.prm.model.Register
import `in`.garlarel.prm.model.SetPass
import `in`.garlarel.prm.model.User
import `in`.garlarel.prm.model.common.CooperateLocation
import `in`.garlarel.prm.model.common.PackageInfo
import `in`.garlarel.prm.model.request.CorporateBookingRequest
import `in`.garlarel.prm.model.request.DomesticBookingRequest
import `in`.garlarel.prm.model.request.PaymentRequest
import `in`.garlarel.prm.model.request.SocialAuthRequest
import `in`.garlarel.prm.model.request.UpdateContactInfoRequest
import `in`.garlarel.prm.model.response.BusSearchResponse
import `in`.garlarel.prm.model.response.CheckCorporateResponse
import `in`.garlarel.prm.model.response.CorporateBookingHistoryResponse
import `in`.garlarel.prm.model.response.CorporatePaymentResponse
import `in`.garlarel.prm.model.response.CreateBookingResponse
import `in`.garlarel.prm.model.response.DeckType
import `in`.garlarel.prm.model.response.DomesticHistoryResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The server's calls. Authenticated calls take MyPreference.userToken ("Token ...") as Authorization.
 */
interface ApiService {

    /**
     * The account calls from here through loginWithGoogle take no Authorization header, since they
     * run before a token exists.
     */
    @POST("api/register/")
    fun register(@Body register: Register): Call<User>

    /**
     * Answers with the same LoginResponse type as login.
     */
    @POST("api/verify-otp/")
    fun verifyOtp(@Body activate: Activate): Call<LoginResponse>

    @POST("api/forgot-password/")
    fun forgotPass(@Body forgotPass: ForgotPass): Call<ForgotPassResponse>

    @POST("api/set-password/")
    fun setPass(@Body setPass: SetPass): Call<LoginResponse>

    @POST("api/login/")
    fun login(@Body login: Login): Call<LoginResponse>

    @POST("api/login/facebook/")
    fun loginWithFacebook(@Body request: SocialAuthRequest): Call<LoginResponse>

    @POST("api/login/google/")
    fun loginWithGoogle(@Body request: SocialAuthRequest): Call<LoginResponse>

    /**
     * Call<Void>: only the status matters, and there is no body to convert.
     */
    @POST("api/change-password/")
    fun changePass(@Header("Authorization") token: String, @Body changePass: ChangePass): Call<Void>

    @POST("api/logout/")
    fun logout(@Header("Authorization") token: String): Call<Void>

    /**
     * Both PUTs answer with LoginResponse. This one takes an UpdateContactInfoRequest, while
     * updateUserProfile, used by ProfileActivity, takes a ProfileRequest.
     */
    @PUT("api/contact-info/")
    fun updateProfile(@Header("Authorization") token: String, @Body request: UpdateContactInfoRequest): Call<LoginResponse>

    @PUT("api/profile/")
    fun updateUserProfile(@Header("Authorization") token: String, @Body request: ProfileRequest): Call<LoginResponse>

    /**
     * Unauthenticated, like the other list lookups.
     */
    @GET("api/cities/")
    fun getCities(): Call<List<City>>

    @GET("api/corporate-locations/")
    fun getAllAvailableCooperateLocations(): Call<List<CooperateLocation>>

    /**
     * source and destination are Int ids, journey_date is sent as the given string, and
     * is_corporate is sent as "true" or "false".
     */
    @GET("api/journeys/")
    fun searchBuses(@Query("source") source: Int, @Query("destination") destination: Int,
                    @Query("journey_date") journeyDate: String, @Query("is_corporate") isCorporate: Boolean): Call<BusSearchResponse>

    @GET("api/journeys/{id}/seats/")
    fun getBusStructure(@Header("Authorization") token: String, @Path("id") journeyId: Int, @Query("source") source: Int?,
                        @Query("destination") destination: Int?, @Query("journey_date") journeyDate: String?): Call<List<DeckType>>

    @POST("api/bookings/domestic/")
    fun createDomesticBooking(@Header("Authorization") token: String, @Body request: DomesticBookingRequest): Call<CreateBookingResponse>

    /**
     * Used by DomesticBookingHistoryFragment; is_completed chooses between the completed and the
     * not-completed bookings.
     */
    @GET("api/bookings/domestic/")
    fun getDomesticBookings(@Header("Authorization") token: String, @Query("is_completed") isCompleted: Boolean): Call<DomesticHistoryResponse>

    @POST("api/corporate/check/")
    fun checkCorporate(@Header("Authorization") token: String, @Body request: CorporateBookingRequest): Call<CheckCorporateResponse>

    /**
     * The element type is declared nullable, so callers must handle a null list.
     */
    @GET("api/packages/")
    fun getPackages(): Call<List<PackageInfo>?>

    /**
     * Posts the same CorporateBookingRequest type as checkCorporate, but to the corporate bookings
     * path.
     */
    @POST("api/bookings/corporate/")
    fun createBooking(@Header("Authorization") token: String, @Body request: CorporateBookingRequest): Call<CreateBookingResponse>

    /**
     * Used by CorporateBookingHistoryFragment, with the same is_completed switch as the domestic
     * list.
     */
    @GET("api/bookings/corporate/")
    fun getCorporateBookings(@Header("Authorization") token: String, @Query("is_completed") isCompleted: Boolean): Call<CorporateBookingHistoryResponse>

    /**
     * Authenticated, and answers with a CorporatePaymentResponse.
     */
    @POST("api/payments/")
    fun postPaymentResponse(@Header("Authorization") token: String, @Body request: PaymentRequest): Call<CorporatePaymentResponse>
}
