/*
 * Stand-in for the app's REST backend, which can't be had here: a small working replacement that
 * answers each POST of RetrofitService on 127.0.0.1, with the JSON names of the DTOs in webservice/
 * and the messages that the view models compare. Its state is kept in memory, seeded from
 * stubs/seed.json. The SMS gateway is a device: each text message is printed and kept in outbox.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class BackendStub(private val seedFile: File) {

    class Sms(val to: String, val text: String)

    /** A logged-in user (userType "1") or patient (userType "2"). */
    class Session(val person: JsonObject, val userType: String)

    private val gson = Gson()
    private val random = SecureRandom()
    val outbox = mutableListOf<Sms>()
    lateinit var users: List<JsonObject>
    lateinit var patients: List<JsonObject>
    private lateinit var medicines: List<String>
    /** Dose records, in the fields of PatientMedicineResponseDTO, with their feedback once given. */
    val records = mutableListOf<MutableMap<String, Any?>>()
    private val pendingLogins = HashMap<String, Session>()
    private val consentOtps = HashMap<String, String>()
    private val sessions = HashMap<String, Session>()

    init {
        reset()
    }

    /** Back to the seeded state: no sessions, OTPs, messages or records. */
    @Synchronized
    fun reset() {
        val seed = JsonParser.parseString(seedFile.readText()).asJsonObject
        users = seed.getAsJsonArray("users").map { it.asJsonObject }
        patients = seed.getAsJsonArray("patients").map { it.asJsonObject }
        medicines = seed.getAsJsonArray("medicines").map { it.asString }
        listOf(outbox, records).forEach { it.clear() }
        listOf(pendingLogins, consentOtps, sessions).forEach { it.clear() }
    }

    /** Serves on a free port of 127.0.0.1 and returns the base URL. */
    fun start(): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/") { exchange ->
            val body = runCatching {
                JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
            }.getOrNull()
            val answer = if (exchange.requestMethod != "POST" || body == null) fail("Bad request")
            else synchronized(this) { answer(exchange.requestURI.path.removePrefix("/api/"), body) }
            val bytes = gson.toJson(answer).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return "http://127.0.0.1:${server.address.port}/api/"
    }

    private fun answer(path: String, body: JsonObject): Map<String, Any?> {
        if (path == "v1/login") return login(body)
        if (path == "v1/verify-otp") return verifyOtp(body)
        val session = sessions[body.str("key")] ?: return fail("Invalid key")
        if (path == "v1/patient-medical-record") {
            val patient = patient(body.str("patientReferNo"))
            if (patient == null || (session.userType == "2" && session.person != patient)) {
                return fail("Patient not found")
            }
            return ok("success", "data" to records.filter { it["patientinfo_id"] == patient.id })
        }
        if (session.userType != "1") return fail("Not allowed")
        val user = session.person
        return when (path) {
            "v1/patient-details" -> {
                val patient = patient(body.str("patientId")) ?: return fail("Patient not found")
                ok("success", "data" to person(patient, ""), "menu" to 0)
            }
            "v1/send-otp-add" -> {
                val patient = patient(body.str("patientReferNo")) ?: return fail("Patient not found")
                consentOtps[body.str("key")] = newOtp().also { sendOtp(patient, it) }
                ok("OTP sent successfully")
            }
            "v1/otp-verification-add" ->
                if (consentOtps[body.str("key")] != body.str("otp")) fail("Invalid OTP")
                else ok("otp verification success").also { consentOtps.remove(body.str("key")) }
            "v1/save-medicine" -> saveMedicine(user, body)
            "v1/saved-medicine-details" -> {
                val page = body.str("page").toIntOrNull()?.takeIf { it > 0 } ?: return fail("Bad page")
                val mine = records.filter { it["created_by"] == user.id }
                val rows = mine.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map {
                    mapOf(
                        "id" to it["id"],
                        "patient_name" to patients.first { p -> p.id == it["patientinfo_id"] }.str("name"),
                        "med_name" to medicines[it["med_name"] as Int - 1],
                        "created_at" to it["created_at"]
                    )
                }
                ok("success", "data" to rows, "currentPage" to page, "totalRecords" to mine.size)
            }
            "v1/save-feedback" -> {
                val record = records.find {
                    it["id"].toString() == body.str("medDetailsId") && it["created_by"] == user.id
                } ?: return fail("Record not found")
                if (body.str("date").isEmpty() || body.str("feedback").isEmpty()) return fail("Bad feedback")
                record["feedback"] = body.keySet().minus("key").associateWith { body.str(it) }
                ok("success", "data" to true)
            }
            "v1/change-password" -> when {
                user.str("password") != body.str("oldPassword") -> fail("Old password does not match")
                body.str("password").isEmpty() || body.str("password") != body.str("password_confirmation") ->
                    fail("Passwords do not match")
                else -> ok("Password changed").also { user.addProperty("password", body.str("password")) }
            }
            else -> fail("Unknown call")
        }
    }

    private fun login(body: JsonObject): Map<String, Any?> {
        val userType = body.str("userType")
        val person = when (userType) {
            "1" -> users.find { it.str("userName") == body.str("userName") && it.str("password") == body.str("password") }
            "2" -> patient(body.str("patientReferNo"))
            else -> null
        } ?: return fail("Invalid credentials")
        var otp: String
        do otp = newOtp() while (pendingLogins.containsKey("$userType:$otp"))
        sendOtp(person, otp)
        pendingLogins["$userType:$otp"] = Session(person, userType)
        return ok("OTP sent successfully", "data" to emptyList<Any>())
    }

    private fun verifyOtp(body: JsonObject): Map<String, Any?> {
        val session = pendingLogins.remove(body.str("userType") + ":" + body.str("otp"))
            ?: return fail("Invalid OTP")
        val key = UUID.randomUUID().toString()
        sessions[key] = session
        val menu = session.person.get("menu")?.asInt ?: 0
        return ok("otp verification success", "data" to person(session.person, key), "menu" to menu)
    }

    private fun saveMedicine(user: JsonObject, body: JsonObject): Map<String, Any?> {
        val patient = patients.find { it.str("id") == body.str("patientId") } ?: return fail("Patient not found")
        val medicine = body.str("medName").toDoubleOrNull()?.toInt() ?: 0
        val vials = body.str("noOfVials").toDoubleOrNull()?.toInt() ?: 0
        val bleedType = body.str("typeOfBleed").toDoubleOrNull()?.toInt() ?: 0
        if (medicine !in 1..medicines.size || vials < 1 || bleedType < 1 || body.str("locOfBleed").isBlank()) {
            return fail("Invalid details")
        }
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        records.add(
            mutableMapOf(
                "id" to records.size + 1L, "med_name" to medicine,
                "patient_weight" to (body.str("patientWeight").toDoubleOrNull() ?: 0.0),
                "conception_type" to body.str("conceptionType"), "no_of_vials" to vials,
                "patientinfo_id" to patient.id, "loc_of_bleed" to body.str("locOfBleed"),
                "type_of_bleed" to bleedType, "remarks" to body.str("remarks"), "created_by" to user.id,
                "created_at" to now, "updated_at" to now, "patient_referno" to patient.get("referNo").asLong
            )
        )
        return ok("success", "data" to true)
    }

    private fun newOtp() = "%06d".format(random.nextInt(1_000_000))

    /** Sends the OTP by SMS to the person's phone. */
    private fun sendOtp(person: JsonObject, otp: String) {
        val sms = Sms(person.str("phone"), "Your Ashadhara OTP is $otp")
        println("SMS to ${sms.to}: ${sms.text}")
        outbox.add(sms)
    }

    private fun patient(referNo: String) = patients.find { it.str("referNo") == referNo }

    private fun person(person: JsonObject, key: String) =
        mapOf("name" to person.str("name"), "id" to person.id, "key" to key, "referNo" to person.str("referNo"))

    private fun ok(message: String, vararg fields: Pair<String, Any?>) =
        mapOf("status" to 200, "message" to message) + fields

    private fun fail(message: String) = mapOf("status" to 400, "message" to message)

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private val JsonObject.id get() = get("id").asLong

    companion object {
        const val PAGE_SIZE = 10
    }
}
