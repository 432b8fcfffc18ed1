/*
 * Stand-in for the app's REST server, for tests and the start command: one patient account, its
 * sign-in and the data the endpoints answer from, and what the app sent to it. The server reads
 * and changes it under its own lock; a caller doing so while the app runs uses synchronized (server).
 */
package standin;

import com.google.gson.annotations.SerializedName;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Account {

    public final String email;
    public String password;

    /** The user's GUID: ContactPreferenceUserGuid, the patientGuid of GET_LINKED_INFO. */
    public final String userGuid = UUID.randomUUID().toString().toUpperCase();

    /** Account creation: RegistrationDate of PULL, AccountCreationDate of the password expiry. */
    public LocalDate registrationDate = LocalDate.now(ZoneOffset.UTC);

    /** The ISO code GET/SET_PATIENT_COUNTRY read and write; null when none was chosen. */
    public String country;

    /** The therapy devices INFO reports; null answers an empty device. */
    public Device primary;
    public Device secondary;

    /** Per device serial number: the newest log session the server holds (MaxSessionId); -1 when absent. */
    public final Map<String, Integer> maxSessionIds = new LinkedHashMap<>();

    /** The mask GET_MASK reports and UPDATE_MASK stores; null when the patient has none. */
    public Mask mask;

    /** GET_CONTACT_PREFERENCES. */
    public boolean contactByEmail;
    public boolean contactByText;
    public String contactEmail;
    public String contactMobileNumber;
    public String contactCarrierGuid;

    /** How many clinicians are linked to the patient (GET_LINKED_INFO; none answers 404). */
    public int linkedClinicians;

    /** Consent type ("Privacy", "EULA", "CookiesAnalytics", "DMToEADataSharing", ...) to whether given. */
    public final Map<String, Boolean> consents = new LinkedHashMap<>();

    /** The feed GET_MESSAGES answers; DEL_MESSAGE removes from it and notes the id. */
    public final List<Message> messages = new ArrayList<>();
    public final List<String> deletedMessageIds = new ArrayList<>();

    /** The nights PULL reports, in any order. */
    public final List<TherapyDay> therapyDays = new ArrayList<>();

    /** Time of the last PUSH (MostRecentImport); null when nothing was ever imported. */
    public LocalDateTime mostRecentImport;

    /** PUSH uploads, oldest first. */
    public final List<Upload> uploads = new ArrayList<>();

    /** The settings packets DEVICE_SETTINGS hands out; a packet reported applied leaves the list. */
    public final List<Packet> prescriptionPackets = new ArrayList<>();

    /** DEVICE_SETTINGS_STATUS reports, oldest first. */
    public final List<SettingsReport> settingsReports = new ArrayList<>();

    /** Push tokens subscribed now, and every REGISTRATION_ID_IN_PCMSS call, oldest first. */
    public final Set<String> pushTokens = new LinkedHashSet<>();
    public final List<PushRegistration> pushRegistrations = new ArrayList<>();

    /** The language tag the app last sent (SET_LANGUAGE). */
    public String language;

    /** Password expiry in days (0: never); last password change, null when never changed. */
    public int passwordExpirationDuration;
    public LocalDate passwordUpdateDate;

    public Account(String email, String password) {
        this.email = email;
        this.password = password;
        this.contactEmail = email;
    }

    /** One feed message, with the names of MessagesResponse.Message. */
    public static class Message {
        @SerializedName("Id") public String id;
        @SerializedName("Title") public String title;
        @SerializedName("Text") public String text;
        @SerializedName("FeedType") public String feedType = "";
        /** A MessageType id such as "MASKSCREEN", or "EXTERNAL..." for an external message. */
        @SerializedName("MessageKey") public String messageKey = "";
        @SerializedName("MessageScreen") public String messageScreen = "";
        /** "100" marks an external message. */
        @SerializedName("MessageType") public String messageType = "";

        public Message(String id, String messageKey, String title, String text) {
            this.id = id;
            this.messageKey = messageKey;
            this.title = title;
            this.text = text;
        }
    }

    /** One night of therapy: usage "h:mm", AHI in events per hour, mask fit in percent, and the
     *  detail rows (label to value and units) of each. */
    public static class TherapyDay {
        public final LocalDate date;
        public String usage;
        public String ahi;
        public String maskFit;
        public final Map<String, String> usageDetails = new LinkedHashMap<>();
        public final Map<String, String> ahiDetails = new LinkedHashMap<>();
        public final Map<String, String> maskFitDetails = new LinkedHashMap<>();

        public TherapyDay(LocalDate date, String usage, String ahi, String maskFit) {
            this.date = date;
            this.usage = usage;
            this.ahi = ahi;
            this.maskFit = maskFit;
        }
    }

    /** A device settings packet: id, bytes, whether it reads (IsGet) rather than writes, status. */
    public static class Packet {
        public final String id;
        public final byte[] data;
        public final boolean get;
        public String status = "Pending";

        public Packet(String id, byte[] data, boolean get) {
            this.id = id;
            this.data = data;
            this.get = get;
        }
    }

    /** One PUSH: the device that sent it and its log data. */
    public static class Upload {
        public final String serialNumber;
        public final String modelNumber;
        public final String firmwareVersion;
        public final byte[] logData;

        public Upload(String serialNumber, String modelNumber, String firmwareVersion, byte[] logData) {
            this.serialNumber = serialNumber;
            this.modelNumber = modelNumber;
            this.firmwareVersion = firmwareVersion;
            this.logData = logData;
        }
    }

    /** One DEVICE_SETTINGS_STATUS: the device, and per packet id its result bytes (applied) or
     *  null (failed), in the order sent. */
    public static class SettingsReport {
        public final String serialNumber;
        public final String modelNumber;
        public final String firmwareVersion;
        public final Map<String, byte[]> results = new LinkedHashMap<>();

        public SettingsReport(String serialNumber, String modelNumber, String firmwareVersion) {
            this.serialNumber = serialNumber;
            this.modelNumber = modelNumber;
            this.firmwareVersion = firmwareVersion;
        }
    }

    /** One REGISTRATION_ID_IN_PCMSS call. */
    public static class PushRegistration {
        public final String applicationName;
        public final boolean subscribe;
        public final String registrationCode;

        public PushRegistration(String applicationName, boolean subscribe, String registrationCode) {
            this.applicationName = applicationName;
            this.subscribe = subscribe;
            this.registrationCode = registrationCode;
        }
    }
}
