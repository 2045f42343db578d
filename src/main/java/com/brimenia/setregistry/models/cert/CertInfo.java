/*
 * A flat record of one certificate's catalogue, grade, holder, variety and currency-note details,
 * which Gson fills from the CertInfo object of CertDetailsPCGS. All 45 fields are private, each
 * has exactly one getter, and none has a setter, so after construction the values change only
 * through reflective writes such as Gson's. No field declares an initializer, so any field the
 * JSON omits keeps the Java default: null for strings, 0 for ints and false for booleans.
 */
package com.brimenia.setregistry.models.cert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CertInfo implements Serializable {
    /**
     * The field shares its name with the hasValue() getter, which Java allows because fields and
     * methods have separate namespaces. It is the section-level flag that the other PCGS info
     * classes also carry.
     */
    @SerializedName("HasValue")
    private boolean hasValue;

    /**
     * CertID is an int while CertNo just below is kept as a String, so leading zeros or non-digit
     * characters in the certificate number are preserved.
     */
    @SerializedName("CertID")
    private int certID;

    @SerializedName("CertNo")
    private String certNo;

    /**
     * SpecID and SpecNo follow the same split: an int id and a String number.
     */
    @SerializedName("SpecID")
    private int specID;

    @SerializedName("SpecNo")
    private String specNo;

    @SerializedName("PCGSDisplayNo")
    private String pcgsDisplayNo;

    @SerializedName("DisplayNoteNo")
    private String displayNoteNo;

    @SerializedName("HolderType")
    private String holderType;

    @SerializedName("Holder2")
    private String holder2;

    @SerializedName("Pedigree")
    private String pedigree;

    @SerializedName("MinorVariety")
    private String minorVariety;

    @SerializedName("MintErrorDesc")
    private String mintErrorDesc;

    @SerializedName("DateMintmark")
    private String dateMintmark;

    @SerializedName("CurrencyDate")
    private String currencyDate;

    @SerializedName("Denomination")
    private String denomination;

    @SerializedName("Variety")
    private String variety;

    @SerializedName("DisplayVariety")
    private String displayVariety;

    /**
     * Mintage is a String rather than a number, so any formatting in the JSON, such as separators,
     * is kept, and arithmetic needs parsing first.
     */
    @SerializedName("Mintage")
    private String mintage;

    @SerializedName("Country")
    private String country;

    /**
     * This JSON key ends in a lower-case Id while CertID and SpecID end in ID. Gson matches names
     * case-sensitively, so each annotation must match the payload spelling exactly.
     */
    @SerializedName("CountryCodeId")
    private int countryCodeID;

    /**
     * Grade is an int. The display strings GradeDesc, GradeLongDesc and DisplayGrade are stored
     * separately, and nothing here derives one from another.
     */
    @SerializedName("Grade")
    private int grade;

    @SerializedName("GradeDesc")
    private String gradeDesc;

    @SerializedName("GradeLongDesc")
    private String gradeLongDesc;

    @SerializedName("DisplayGrade")
    private String displayGrade;

    @SerializedName("Suffix")
    private String suffix;

    @SerializedName("Prefix")
    private String prefix;

    /**
     * ValidFlag and the other booleans read false when their key is missing, the same as an
     * explicit false.
     */
    @SerializedName("ValidFlag")
    private boolean validFlag;

    @SerializedName("IsMESuffOff")
    private boolean isMESuffOff;

    @SerializedName("DetailGradeID")
    private int detailGradeID;

    /**
     * GradeType and DetailGradeID are stored and returned as received, with no lookup or range
     * check.
     */
    @SerializedName("GradeType")
    private int gradeType;

    @SerializedName("IsPlusGrade")
    private boolean isPlusGrade;

    @SerializedName("HasFakeShopAtHomeGrade")
    private boolean hasFakeShopAtHomeGrade;

    /**
     * OverrideCountryID is an int separate from the String field below. That field's JSON key
     * OverRide has a capital R, while the Java name override does not.
     */
    @SerializedName("OverrideCountryID")
    private int overrideCountryID;

    @SerializedName("OverRide")
    private String override;

    @SerializedName("DoubleVerifyFlag")
    private boolean doubleVerifyFlag;

    @SerializedName("Description")
    private String description;

    /**
     * Kept as the URL string from the JSON; nothing here checks its form.
     */
    @SerializedName("ValueViewURL")
    private String valueViewUrl;

    /**
     * IsCurrency groups with the CurrencySerialNumber, BankName, Notetype, Printer and
     * Curr_Variety fields after it. All are plain values, with no check that they are filled only
     * when this flag is true.
     */
    @SerializedName("IsCurrency")
    private boolean isCurrency;

    @SerializedName("CurrencySerialNumber")
    private String currencySerialNumber;

    @SerializedName("BankName")
    private String bankName;

    /**
     * The JSON key Notetype has a lower-case t, unlike the camel-case Java name noteType.
     */
    @SerializedName("Notetype")
    private String noteType;

    @SerializedName("Printer")
    private String printer;

    /**
     * The JSON key contains an underscore, which Gson matches literally.
     */
    @SerializedName("Curr_Variety")
    private String currVariety;

    @SerializedName("OPQ")
    private boolean opq;

    /**
     * This key is spelled CategoryId here, while ImagesInfoChild binds CategoryID, so the two
     * classes expect different spellings in their payloads.
     */
    @SerializedName("CategoryId")
    private int categoryID;

    /**
     * The constructor takes all 45 values in field declaration order. With long runs of adjacent
     * String, int and boolean parameters, a shifted argument compiles silently, so a new field
     * must go in at the matching position in both the field list and the parameter list.
     */
    public CertInfo(boolean hasValue, int certID, String certNo, int specID, String specNo, String pcgsDisplayNo,
                    String displayNoteNo, String holderType, String holder2, String pedigree, String minorVariety,
                    String mintErrorDesc, String dateMintmark, String currencyDate, String denomination, String variety,
                    String displayVariety, String mintage, String country, int countryCodeID, int grade, String gradeDesc,
                    String gradeLongDesc, String displayGrade, String suffix, String prefix, boolean validFlag,
                    boolean isMESuffOff, int detailGradeID, int gradeType, boolean isPlusGrade,
                    boolean hasFakeShopAtHomeGrade, int overrideCountryID, String override, boolean doubleVerifyFlag,
                    String description, String valueViewUrl, boolean isCurrency, String currencySerialNumber,
                    String bankName, String noteType, String printer, String currVariety, boolean opq,
                    int categoryID){
        this.hasValue = hasValue;
        this.certID = certID;
        this.certNo = certNo;
        this.specID = specID;
        this.specNo = specNo;
        this.pcgsDisplayNo = pcgsDisplayNo;
        this.displayNoteNo = displayNoteNo;
        this.holderType = holderType;
        this.holder2 = holder2;
        this.pedigree = pedigree;
        this.minorVariety = minorVariety;
        this.mintErrorDesc = mintErrorDesc;
        this.dateMintmark = dateMintmark;
        this.currencyDate = currencyDate;
        this.denomination = denomination;
        this.variety = variety;
        this.displayVariety = displayVariety;
        this.mintage = mintage;
        this.country = country;
        this.countryCodeID = countryCodeID;
        this.grade = grade;
        this.gradeDesc = gradeDesc;
        this.gradeLongDesc = gradeLongDesc;
        this.displayGrade = displayGrade;
        this.suffix = suffix;
        this.prefix = prefix;
        this.validFlag = validFlag;
        this.isMESuffOff = isMESuffOff;
        this.detailGradeID = detailGradeID;
        this.gradeType = gradeType;
        this.isPlusGrade = isPlusGrade;
        this.hasFakeShopAtHomeGrade = hasFakeShopAtHomeGrade;
        this.overrideCountryID = overrideCountryID;
        this.override = override;
        this.doubleVerifyFlag = doubleVerifyFlag;
        this.description = description;
        this.valueViewUrl = valueViewUrl;
        this.isCurrency = isCurrency;
        this.currencySerialNumber = currencySerialNumber;
        this.bankName = bankName;
        this.noteType = noteType;
        this.printer = printer;
        this.currVariety = currVariety;
        this.opq = opq;
        this.categoryID = categoryID;
    }

    public String getMintage() {
        return mintage;
    }

    public String getCertNo() {
        return certNo;
    }

    public String getVariety() {
        return variety;
    }

    public String getDescription() {
        return description;
    }

    public boolean isCurrency() {
        return isCurrency;
    }

    public boolean isDoubleVerifyFlag() {
        return doubleVerifyFlag;
    }

    public boolean hasFakeShopAtHomeGrade() {
        return hasFakeShopAtHomeGrade;
    }

    /**
     * Returns the section-level HasValue flag. On the sibling info classes the same flag is read
     * through doesHaveValue(), but here the getter is named hasValue().
     */
    public boolean hasValue() {
        return hasValue;
    }

    public boolean isMESuffOff() {
        return isMESuffOff;
    }

    public boolean isPlusGrade() {
        return isPlusGrade;
    }

    public boolean isValidFlag() {
        return validFlag;
    }

    public int getCertID() {
        return certID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public int getCountryCodeID() {
        return countryCodeID;
    }

    public int getDetailGradeID() {
        return detailGradeID;
    }

    public int getGrade() {
        return grade;
    }

    public int getGradeType() {
        return gradeType;
    }

    public int getOverrideCountryID() {
        return overrideCountryID;
    }

    public int getSpecID() {
        return specID;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrencyDate() {
        return currencyDate;
    }

    public String getCurrencySerialNumber() {
        return currencySerialNumber;
    }

    public String getCurrVariety() {
        return currVariety;
    }

    public String getDateMintmark() {
        return dateMintmark;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getDisplayGrade() {
        return displayGrade;
    }

    public String getDisplayNoteNo() {
        return displayNoteNo;
    }

    public String getDisplayVariety() {
        return displayVariety;
    }

    public String getGradeDesc() {
        return gradeDesc;
    }

    public String getGradeLongDesc() {
        return gradeLongDesc;
    }

    public String getHolder2() {
        return holder2;
    }

    public String getHolderType() {
        return holderType;
    }

    public String getMinorVariety() {
        return minorVariety;
    }

    public String getMintErrorDesc() {
        return mintErrorDesc;
    }

    public String getNoteType() {
        return noteType;
    }

    public boolean isOpq() {
        return opq;
    }

    public String getOverride() {
        return override;
    }

    public String getPcgsDisplayNo() {
        return pcgsDisplayNo;
    }

    public String getPedigree() {
        return pedigree;
    }

    public String getSpecNo() {
        return specNo;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPrinter() {
        return printer;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getValueViewUrl() {
        return valueViewUrl;
    }
}
