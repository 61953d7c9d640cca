/*
 * Passes each app request straight to the matching Retrofit service method and adds no caching,
 * retries or error handling. Every method is suspend, so callers must run it in a coroutine. Any
 * HTTP or network failure that Retrofit throws reaches the caller unchanged.
 */
package `in`.gov.mivivik.ashadhara.webservice

class Repository {


    /**
     * Defaults to the shared service, which is built lazily, so creating a Repository triggers
     * that build. Because it is a var, another RetrofitService implementation can be assigned.
     */
    var webService: RetrofitService = RetrofitBuilder.retrofitService

    suspend fun login(loginRequestDTO: LoginRequestDTO): LoginResponse {
        return   webService.login(
                loginRequestDTO = loginRequestDTO
            )

    }

    /**
     * Posts to the same v1/login endpoint as login, with the same body type and result type.
     */
    suspend fun patientLogin(loginRequestDTO: LoginRequestDTO): LoginResponse {
        return    webService.patientLogin(
                loginRequestDTO = loginRequestDTO
            )
    }

    suspend fun getAuthData(authRequestDTO: AuthRequestDTO): BaseResponse {
        return webService.getAuthData(
            authRequestDTO = authRequestDTO
        )
    }

    suspend fun getPatientDetail(patientDetailRequest: PatientRequestDTO): BaseResponse {
        return webService.getPatientDetails(
            patientDetailRequest = patientDetailRequest
        )
    }

    suspend fun saveMedicine(patientMedicineDetailRequest: PatientMedicineDetailsDTO): MedicineBaseResponse {
        return webService.saveMedicine(
            patientMedicineDetailRequest = patientMedicineDetailRequest
        )
    }

    suspend fun getPatientMedicalRecord(patientMedicineDetails: PatientMedicineRequestDTO): MedicineDetailsResponse {
        return webService.getPatientMedicalRecord(
            patientMedicineDetails = patientMedicineDetails
        )
    }

    /**
     * Takes the same request type as getPatientMedicalRecord, but asks v1/send-otp-add for an OTP
     * and reads the reply as a LoginResponse.
     */
    suspend fun getPatientOtp(patientMedicineDetails: PatientMedicineRequestDTO): LoginResponse {
        return webService.getPatientOtp(
            patientMedicineDetails = patientMedicineDetails
        )
    }

    suspend fun verifyPatientOtp(patientOtpVerification: PatientOtpVerificationDTO): LoginResponse {
        return webService.verifyPatientOtp(
            patientOtpVerification = patientOtpVerification
        )
    }



    /**
     * Calls v1/verify-otp, the same endpoint and body type as getAuthData.
     */
    suspend fun verifyPatientOtpForLogin(otpAuth: AuthRequestDTO):BaseResponse{
        return webService.verifyPatientOtpForLogin(otpAuth = otpAuth)
    }

    suspend fun getSavedMedicineDetails(savedMedicineRequestDTO: SaveMedicineRequestDTO):SavedMedicineResponse{
       return  webService.getSavedMedicineDetails(savedMedicineRequestDTO = savedMedicineRequestDTO)
    }
    suspend fun saveFeedBack(feedback:FeedbackRequestDTO):FeedbackResponse{
        return webService.saveFeedBack(feedback=feedback)
    }


    /**
     * Posts to v1/change-password and returns the same FeedbackResponse type as saveFeedBack.
     */
    suspend fun changePassword(requestDTO: PasswordChangeRequestDTO)
            : FeedbackResponse=
        webService.changePassword(requestDTO)


}
