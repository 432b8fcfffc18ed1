/*
 * Gson model for the patient summary report JSON, with each key named by @SerializedName. The
 * report holds dates, the most recent import and a list of per-date entries. Each entry holds
 * categories, and each category holds detail rows. Keys missing from the JSON leave their fields
 * null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contains the data model for the PatientSummary report
 */
public class PatientSummaryReport {

    @SerializedName("RegistrationDate")
    public ReportDate registrationDate;

    @SerializedName("TherapyDataStartDate")
    public ReportDate therapyDataStartDate;

    @SerializedName("MostRecentImport")
    public ImportRecord mostRecentImport;

    /**
     * One entry per reported date, each with its own category list.
     */
    @SerializedName("PatientSummary")
    public List<PatientSummaryEntry> patientSummary;

    public class PatientSummaryEntry {
        @SerializedName("Date")
        public ReportDate date;

        @SerializedName("Categories")
        public List<SummaryCategory> categories;

        public class SummaryCategory {
            @SerializedName("Title")
            public String title;

            /**
             * Value and Units arrive as separate strings; no number is parsed from them.
             */
            @SerializedName("Value")
            public String value;

            @SerializedName("Units")
            public String units;

            @SerializedName("DetailsTitle")
            public String detailsTitle;

            /**
             * The detail rows are shown under DetailsTitle.
             */
            @SerializedName("Details")
            public List<CategoryDetail> details;

            public class CategoryDetail {
                /**
                 * Unlike a category, a detail row gives its value and units already joined in one
                 * string.
                 */
                @SerializedName("ValueAndUnits")
                public String valueAndUnits;

                @SerializedName("Label")
                public String label;
            }
        }
    }

}
