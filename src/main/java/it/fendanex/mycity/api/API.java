/*
 * Retrofit service interface listing every HTTP endpoint the app calls. Each method maps to one
 * request, and Retrofit.create builds the working implementation, as APITokenManager does for the
 * token calls. Most paths sit under api/v1 and are scoped by a scenario id in the path. Most
 * replies are wrapped in APIResponse<T>, with the model type as T. The oauth/token and Facebook
 * login calls return a bare APIToken, and the recycling subscription and job search calls return
 * their own types unwrapped.
 */
package it.fendanex.mycity.api;

import it.fendanex.mycity.model.APIIndeedJobResponse;
import it.fendanex.mycity.model.AgendaDateTimeSlot;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.model.CalendarYear;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.EmergencyPlan;
import it.fendanex.mycity.model.FeedMonth;
import it.fendanex.mycity.model.FormRow;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.model.MyCard;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.model.MyCardTransaction;
import it.fendanex.mycity.model.Notification;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.model.Province;
import it.fendanex.mycity.model.RecyclingType;
import it.fendanex.mycity.model.RecyclingZoneSubscription;
import it.fendanex.mycity.model.Region;
import it.fendanex.mycity.model.SurveyQuestion;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.model.Widget;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that created
 * this interface; a path without a leading slash keeps any path segments already in that base URL.
 */
public interface API {

    /**
     * Location lookup runs from regions, to the provinces of one region id, to the cities of one
     * province id.
     */
    @GET("api/v1/regions")
    Call<APIResponse<List<Region>>> regions();

    @GET("api/v1/regions/{region}/provinces")
    Call<APIResponse<List<Province>>> provinces(@Path("region") int region);

    @GET("api/v1/provinces/{province}/scenarios?filter=multicomune")
    Call<APIResponse<List<City>>> cities(@Path("province") int province);

    /**
     * One city is fetched by its scenario id, the same int that scopes most of the calls below.
     */
    @GET("api/v1/scenarios/{scenario}")
    Call<APIResponse<City>> city(@Path("scenario") int scenario);

    /**
     * The version string is a path segment, so Retrofit percent-encodes characters such as a slash
     * instead of starting a new segment.
     */
    @GET("api/v1/scenarios/{scenario}/starts/{version}")
    Call<APIResponse<Void>> registerInstallation(@Path("scenario") int scenario, @Path("version") String version);

    @GET
    Call<APIResponse<Void>> notificationCallback(@Url String url);

    /**
     * Widgets that make up the home screen of one scenario.
     */
    @GET("api/v1/scenarios/{scenario}/app/homepage")
    Call<APIResponse<List<Widget>>> homepage(@Path("scenario") int scenario);

    @GET("ads/apisearch?")
    Call<APIIndeedJobResponse> indeedJobs(
        @Query("publisher") String publisher,
        @Query("format") String format,
        @Query("v") String v,
        @Query("sort") String sort,
        @Query("userip") String userip,
        @Query("useragent") String useragent,
        @Query("q") String query,
        @Query("l") String location,
        @Query("radius") String radius,
        @Query("co") String country,
        @Query("latlong") String latlong,
        @Query("start") String start,
        @Query("limit") String limit
    );

    /**
     * Form-encoded token request whose grant type string is supplied by the caller;
     * APITokenManager takes it from Env. The reply is a bare APIToken, not wrapped in APIResponse.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("oauth/token")
    Call<APIToken> refreshToken(
        @Field("grant_type") String grantType,
        @Field("refresh_token") String refreshToken,
        @Field("client_id") String clientId,
        @Field("client_secret") String clientSecret
    );

    /**
     * Same token endpoint without a user; APITokenManager falls back to it when no refresh token
     * is stored.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("oauth/token")
    Call<APIToken> clientCredentials(@Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    /**
     * Same token endpoint with the user's credentials as form fields;
     * APIUtils.checkPasswordGrantResponse can judge the reply.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("oauth/token")
    Call<APIToken> passwordGrant(@Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String username, @Field("password") String password);

    /**
     * Creates an account from the four form fields and returns the new User inside APIResponse.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("api/v1/users")
    Call<APIResponse<User>> registerUserMyCity(@Field("name") String name, @Field("surname") String surname, @Field("email") String email, @Field("password") String password);

    /**
     * Exchanges a Facebook access token and email for an app APIToken, with no APIResponse
     * wrapper.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("api/v1/login/facebook")
    Call<APIToken> registerUserFacebook(@Field("access_token") String accessToken, @Field("email") String email);

    /**
     * No id is passed, so the user returned depends on the Authorization header the request
     * carries, such as the one APIRequestInterceptor adds.
     */
    @GET("api/v1/user")
    Call<APIResponse<User>> user();

    /**
     * Registers a push key for this device; scenario_id travels as a form field here, not in the
     * path.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    @POST("api/v1/devices")
    Call<APIResponse<Void>> devices(@Field("push_key") String pushKey, @Field("type") String type, @Field("app_type") String appType, @Field("scenario_id") int scenarioId);

    @GET("api/v1/scenarios/{scenario}/notifications")
    Call<APIResponse<List<Notification>>> notifications(@Path("scenario") int scenario);

    /**
     * type is an optional filter, and a null value leaves the query parameter out.
     */
    @GET("api/v1/scenarios/{scenario}/news")
    Call<APIResponse<List<Info>>> news(@Path("scenario") int scenario, @Query("type") String type);

    /**
     * Feed entries come back grouped into FeedMonth objects.
     */
    @GET("api/v1/scenarios/{scenario}/feeds")
    Call<APIResponse<List<FeedMonth>>> feeds(@Path("scenario") int scenario);

    /**
     * Booking goes from agendas, to one agenda with its pois, to its services, to one service, to
     * its free slots, and finally to submitAgendaBook.
     */
    @GET("api/v1/scenarios/{scenario}/agendas")
    Call<APIResponse<List<Info>>> agendas(@Path("scenario") int scenario);

    @GET("api/v1/scenarios/{scenario}/agendas/{agenda}?include=pois")
    Call<APIResponse<Info>> agenda(@Path("scenario") int scenario, @Path("agenda") int agenda);

    @GET("api/v1/scenarios/{scenario}/agendas/{agenda}/services")
    Call<APIResponse<List<AgendaService>>> agendaServices(@Path("scenario") int scenario, @Path("agenda") int agenda);

    /**
     * include names related data to embed, in the same comma-separated style as the fixed include
     * strings in other paths; null omits it.
     */
    @GET("api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}")
    Call<APIResponse<AgendaService>> agendaService(@Path("scenario") int scenario, @Path("agenda") int agenda, @Path("service") int service, @Query("include") String include);

    /**
     * Earliest free slot of one service, as a single AgendaDateTimeSlot.
     */
    @GET("api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}/first-free")
    Call<APIResponse<AgendaDateTimeSlot>> agendaServiceFirstFreeDate(@Path("scenario") int scenario, @Path("agenda") int agenda, @Path("service") int service);

    /**
     * Free slots between start_date and end_date; both are plain strings, so their date format is
     * set by the caller.
     */
    @GET("api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}/timetables-by-range")
    Call<APIResponse<List<AgendaDateTimeSlot>>> agendaServiceFreeDateFromRange(@Path("scenario") int scenario, @Path("agenda") int agenda, @Path("service") int service, @Query("start_date") String start_date, @Query("end_date") String end_date);

    /**
     * MultipartBody is a RequestBody, so Retrofit sends it exactly as the caller built it, with
     * its own multipart content type and no Gson conversion.
     */
    @POST("api/v1/scenarios/{scenario}/agendas/book")
    Call<APIResponse<Info>> submitAgendaBook(@Path("scenario") int scenario, @Body MultipartBody multipartBody);

    @GET("api/v1/scenarios/{scenario}/forms")
    Call<APIResponse<List<Info>>> forms(@Path("scenario") int scenario);

    /**
     * Same kind of form list from a separate v2 path, returning the same Info model.
     */
    @GET("api/v1/scenarios/{scenario}/forms/v2")
    Call<APIResponse<List<Info>>> formsV2(@Path("scenario") int scenario);

    /**
     * Row layout of one form; formUserData posts the filled-in values for the same form id.
     */
    @GET("api/v1/scenarios/{scenario}/forms/{form}/form-structure")
    Call<APIResponse<List<FormRow>>> formStructure(@Path("scenario") int scenario, @Path("form") int form);

    @POST("api/v1/scenarios/{scenario}/forms/{form}/formuserdata")
    Call<APIResponse<Info>> formUserData(@Path("scenario") int scenario, @Path("form") int form, @Body MultipartBody multipartBody);

    @GET("api/v1/scenarios/{scenario}/menus")
    Call<APIResponse<List<Info>>> menus(@Path("scenario") int scenario);

    /**
     * Contents of one menu id taken from menus.
     */
    @GET("api/v1/scenarios/{scenario}/menus/{menu}/contents")
    Call<APIResponse<List<Info>>> contents(@Path("scenario") int scenario, @Path("menu") int menu);

    /**
     * Generic detail call in which type is one path segment: scenario 3, type "news" and content 7
     * request api/v1/scenarios/3/news/7. include may be null to leave it out.
     */
    @GET("api/v1/scenarios/{scenario}/{type}/{content}")
    Call<APIResponse<Info>> content(@Path("scenario") int scenario, @Path("type") String type, @Path("content") int content, @Query("include") String include);

    /**
     * like, unlike and share_callback use the same {type}/{type_id} scheme as content, send no
     * body and each return an Info.
     */
    @POST("api/v1/scenarios/{scenario}/{type}/{type_id}/like")
    Call<APIResponse<Info>> like(@Path("scenario") int scenario, @Path("type") String type, @Path("type_id") int type_id);

    @POST("api/v1/scenarios/{scenario}/{type}/{type_id}/unlike")
    Call<APIResponse<Info>> unlike(@Path("scenario") int scenario, @Path("type") String type, @Path("type_id") int type_id);

    /**
     * Form-encoded PUT in which the boolean is sent as the text true or false.
     */
    @PUT("api/v1/user/accept_policies")
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @FormUrlEncoded
    Call<APIResponse<User>> acceptUserPolicy(@Field("scenario_id") int scenarioId, @Field("user_policy_accepted") boolean accepted);

    @POST("api/v1/scenarios/{scenario}/{type}/{type_id}/share_callback")
    Call<APIResponse<Info>> share_callback(@Path("scenario") int scenario, @Path("type") String type, @Path("type_id") int type_id);

    @GET("api/v1/scenarios/{scenario}/report_categories")
    Call<APIResponse<List<Info>>> reportCategories(@Path("scenario") int scenario);

    /**
     * The report body is sent as the caller built it, so its content type comes from that
     * RequestBody.
     */
    @POST("api/v1/scenarios/{scenario}/reports")
    Call<APIResponse<Info>> submitReport(@Path("scenario") int scenario, @Body RequestBody requestBody);

    /**
     * All reports of the scenario with pois and category embedded; reportsUser reads the
     * reports/my path with the same includes.
     */
    @GET("api/v1/scenarios/{scenario}/reports?include=pois,category")
    Call<APIResponse<List<Info>>> reports(@Path("scenario") int scenario);

    @GET("api/v1/scenarios/{scenario}/reports/my?include=pois,category")
    Call<APIResponse<List<Info>>> reportsUser(@Path("scenario") int scenario);

    /**
     * One report with category, gallery, pois and attachments embedded in a single reply.
     */
    @GET("api/v1/scenarios/{scenario}/reports/{report}?include=category,gallery,pois,attachments")
    Call<APIResponse<Info>> reportDetail(@Path("scenario") int scenario, @Path("report") int report);

    @GET("api/v1/scenarios/{scenario}/events")
    Call<APIResponse<List<Info>>> events(@Path("scenario") int scenario, @Query("type") String type);

    @GET("api/v1/scenarios/{scenario}/associations_categories")
    Call<APIResponse<List<Info>>> associationsCategories(@Path("scenario") int scenario);

    /**
     * Associations of one category id from associationsCategories, with pois embedded; companies
     * follow the same pattern of categories first, then the items in one category.
     */
    @GET("api/v1/scenarios/{scenario}/associations_categories/{association_category}/associations?include=pois")
    Call<APIResponse<List<Info>>> associationsFromCategory(@Path("scenario") int scenario, @Path("association_category") int association_category);

    @GET("api/v1/scenarios/{scenario}/business_categories")
    Call<APIResponse<List<Info>>> companiesCategories(@Path("scenario") int scenario);

    @GET("api/v1/scenarios/{scenario}/business_categories/{company_category}/companies?include=pois")
    Call<APIResponse<List<Info>>> companiesFromCategory(@Path("scenario") int scenario, @Path("company_category") int company_category);

    @GET("api/v1/scenarios/{scenario}/albums")
    Call<APIResponse<List<Info>>> albums(@Path("scenario") int scenario);

    @GET("api/v1/scenarios/{scenario}/highlights")
    Call<APIResponse<List<Info>>> highlights(@Path("scenario") int scenario);

    /**
     * Media items of one album id.
     */
    @GET("api/v1/scenarios/{scenario}/albums/{album}/gallery")
    Call<APIResponse<List<Media>>> albumsGallery(@Path("scenario") int scenario, @Path("album") int album);

    @GET("api/v1/scenarios/{scenario}/modules")
    Call<APIResponse<List<Info>>> modules(@Path("scenario")int scenario);

    /**
     * Search within the scenario using the text q and a visibility value, both passed as strings.
     */
    @GET("api/v1/scenarios/{scenario}/search")
    Call<APIResponse<List<Info>>> search(@Path("scenario")int scenario, @Query("q") String query, @Query("visibility") String visibility);

    // MyCard
    @GET("api/v1/scenarios/{scenario}/mycard/cards/{card}/transactions")
    Call<APIResponse<List<MyCardTransaction>>> cardTransactions(@Path("scenario") int scenario, @Path("card") int card);

    /**
     * The seller pin goes in a form-encoded POST body, and the reply is the matching MyCardSeller.
     */
    @FormUrlEncoded
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @POST("api/v1/scenarios/{scenario}/mycard/sellers/verify")
    Call<APIResponse<MyCardSeller>> verifyPin(@Path("scenario") int scenario, @Field("pin") String pin);

    @GET("api/v1/scenarios/{scenario}/mycard/sellers/{seller}/transactions")
    Call<APIResponse<List<MyCardTransaction>>> sellerTransactions(@Path("scenario") int scenario, @Path("seller") int seller);

    /**
     * Declared with the raw APIResponse type, so Gson has no model type for its payload; the body
     * is sent exactly as the caller built it.
     */
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @POST("api/v1/scenarios/{scenario}/mycard/categories/{category}/transactions/create")
    Call<APIResponse> createTransaction(@Path("scenario") int scenario, @Path("category") int category, @Body RequestBody body);

    /**
     * fiscal_code goes in the form body rather than the URL, and the reply lists all cards found
     * for it in the scenario.
     */
    @FormUrlEncoded
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @POST("api/v1/scenarios/{scenario}/mycard/cards")
    Call<APIResponse<List<MyCard>>> userCards(@Path("scenario") int scenario, @Field("fiscal_code") String fiscal_code);

    /**
     * Same lookup narrowed to one category id; it still returns a list.
     */
    @FormUrlEncoded
    @Headers({ "Accept: application/json", "User-Agent: MyCity Android" })
    @POST("api/v1/scenarios/{scenario}/mycard/categories/{category}/cards")
    Call<APIResponse<List<MyCard>>> userCard(@Path("scenario") int scenario, @Path("category") int category, @Field("fiscal_code") String fiscal_code);

    // ProCiv widget
    @GET("api/v1/scenarios/{scenario}/prociv_pages")
    Call<APIResponse<List<Info>>> procivPages(@Path("scenario") int scenario);

    /**
     * The emergency plan comes back as a single object, while pages and pois come back as lists.
     */
    @GET("api/v1/scenarios/{scenario}/prociv_emergencyplan")
    Call<APIResponse<EmergencyPlan>> procivEmergencyPlan(@Path("scenario") int scenario);

    @GET("api/v1/scenarios/{scenario}/prociv_pois")
    Call<APIResponse<List<Poi>>> procivPois(@Path("scenario") int scenario);

    // PA
    @GET("api/v1/scenarios/{scenario}/surveys")
    Call<APIResponse<List<Info>>> surveys(@Path("scenario") int scenario);

    /**
     * One survey with gallery, pois, attachments and questions embedded; surveyQuestions fetches
     * the questions alone.
     */
    @GET("api/v1/scenarios/{scenario}/surveys/{survey}?include=gallery,pois,attachments,questions")
    Call<APIResponse<Info>> survey(@Path("scenario") int scenario, @Path("survey") int survey);

    @GET("api/v1/scenarios/{scenario}/surveys/{survey}/questions")
    Call<APIResponse<List<SurveyQuestion>>> surveyQuestions(@Path("scenario") int scenario, @Path("survey") int survey);

    /**
     * Answers are sent as a raw body built by the caller.
     */
    @POST("api/v1/scenarios/{scenario}/surveys/{survey}/answers")
    Call<APIResponse<Info>> surveySendAnswers(@Path("scenario") int scenario, @Path("survey") int survey, @Body RequestBody requestBody);

    // Recycling
    @POST("api/v1/scenarios/{scenario}/waste_zones/{zone}/subscribe")
    Call<RecyclingZoneSubscription> subscribeRecyclingZone(@Path("scenario") int scenario, @Path("zone") int zone, @Body RequestBody requestBody);

    /**
     * The subscription calls return RecyclingZoneSubscription directly, without APIResponse. This
     * one is a PUT while subscribe and unsubscribe are POSTs, and all three send a body built by
     * the caller.
     */
    @PUT("api/v1/scenarios/{scenario}/waste_zones/{zone}/verify_subscription")
    Call<RecyclingZoneSubscription> verifySubscriptionRecyclingZone(@Path("scenario") int scenario, @Path("zone") int zone, @Body RequestBody requestBody);

    @POST("api/v1/scenarios/{scenario}/waste_zones/{zone}/unsubscribe")
    Call<RecyclingZoneSubscription> unsubscribeRecyclingZone(@Path("scenario") int scenario, @Path("zone") int zone, @Body RequestBody requestBody);

    @GET("api/v1/scenarios/{scenario}/waste_zones")
    Call<APIResponse<List<Info>>> recyclingZones(@Path("scenario") int scenario);

    /**
     * Calendar of one zone, grouped into CalendarYear objects.
     */
    @GET("api/v1/scenarios/{scenario}/waste_zones/{zone}/calendar")
    Call<APIResponse<List<CalendarYear>>> recyclingCalendar(@Path("scenario") int scenario, @Path("zone") int zone);

    @GET("api/v1/scenarios/{scenario}/waste_stations")
    Call<APIResponse<List<Info>>> recyclingStations(@Path("scenario") int scenario);

    /**
     * Waste types come back as RecyclingType objects rather than Info.
     */
    @GET("api/v1/scenarios/{scenario}/waste_types")
    Call<APIResponse<List<RecyclingType>>> recyclingTypes(@Path("scenario") int scenario);

    /**
     * Job ads of the scenario; type and include are optional and each is left out when null.
     */
    @GET("api/v1/scenarios/{scenario}/job_ads")
    Call<APIResponse<List<Info>>> jobAds(@Path("scenario") int scenario, @Query("type") String type, @Query("include") String include);
}
