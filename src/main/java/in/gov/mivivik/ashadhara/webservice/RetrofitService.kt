/*
 * Declares the backend calls for Retrofit to implement. Each method POSTs its argument as a
 * Gson-encoded JSON body to a path under the base URL and decodes the reply into the stated type.
 * Because each call is suspend, it returns the parsed body directly and throws on a non-2xx status
 * or a network error.
 */
package `in`.gov.mivivik.ashadhara.webservice

import retrofit2.http.Body
import retrofit2.http.POST

interface RetrofitService {

    @POST("v1/login")
    suspend fun login(
        @Body loginRequestDTO: LoginRequestDTO
    ): LoginResponse

    /**
     * Same endpoint and body type as login, so the server cannot tell the two calls apart from the
     * request alone.
     */
    @POST("v1/login")
    suspend fun patientLogin(
        @Body loginRequestDTO: LoginRequestDTO
    ): LoginResponse

    @POST("v1/verify-otp")
    suspend fun getAuthData(
        @Body authRequestDTO: AuthRequestDTO
    ): BaseResponse



    /**
     * Repeats getAuthData: same path, body type and response type.
     */
    @POST("v1/verify-otp")
    suspend fun verifyPatientOtpForLogin(
        @Body otpAuth: AuthRequestDTO
    ): BaseResponse

    @POST("v1/patient-details")
    suspend fun getPatientDetails(
        @Body patientDetailRequest: PatientRequestDTO
    ): BaseResponse

    @POST("v1/send-otp-add")
    suspend fun getPatientOtp(
        @Body patientMedicineDetails: PatientMedicineRequestDTO
    ): LoginResponse

    @POST("v1/otp-verification-add")
    suspend fun verifyPatientOtp(
        @Body patientOtpVerification: PatientOtpVerificationDTO
    ): LoginResponse

    @POST("v1/saved-medicine-details")
    suspend fun getSavedMedicineDetails(
        @Body savedMedicineRequestDTO: SaveMedicineRequestDTO
    ): SavedMedicineResponse


    @POST("v1/save-medicine")
    suspend fun saveMedicine(
       @Body patientMedicineDetailRequest:PatientMedicineDetailsDTO
    ):MedicineBaseResponse


    /**
     * Shares its request type with getPatientOtp, so one request object can be passed to both
     * calls.
     */
    @POST("v1/patient-medical-record")
    suspend fun getPatientMedicalRecord(
        @Body patientMedicineDetails: PatientMedicineRequestDTO
    ): MedicineDetailsResponse

    @POST("v1/save-feedback")
    suspend fun saveFeedBack(
        @Body feedback:FeedbackRequestDTO
    ):  FeedbackResponse


    @POST("v1/change-password")
    suspend fun changePassword(
        @Body requestDTO: PasswordChangeRequestDTO
    ):FeedbackResponse



}
