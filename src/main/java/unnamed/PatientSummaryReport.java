package unnamed;

import java.util.List;

/**
 * Contains the data model for the PatientSummary report
 */
public class PatientSummaryReport {

    /**
     * Each field is filled from the JSON key named in its JsonKey annotation.
     */
    @JsonKey("RegistrationDate")
    public ReportDate registrationDate;

    @JsonKey("TherapyDataStartDate")
    public ReportDate therapyDataStartDate;

    @JsonKey("MostRecentImport")
    public ImportRecord mostRecentImport;

    /**
     * The nesting is report, then dated entries, then categories, then details.
     */
    @JsonKey("PatientSummary")
    public List<PatientSummaryEntry> patientSummary;

    /**
     * These are inner, not static, classes, so every instance needs an enclosing instance of the
     * outer class.
     */
    public class PatientSummaryEntry {
        @JsonKey("Date")
        public ReportDate date;

        @JsonKey("Categories")
        public List<SummaryCategory> categories;

        public class SummaryCategory {
            @JsonKey("Title")
            public String title;

            @JsonKey("Value")
            public String value;

            @JsonKey("Units")
            public String units;

            @JsonKey("DetailsTitle")
            public String detailsTitle;

            @JsonKey("Details")
            public List<CategoryDetail> details;

            public class CategoryDetail {
                @JsonKey("ValueAndUnits")
                public String valueAndUnits;

                @JsonKey("Label")
                public String label;
            }
        }
    }

}
