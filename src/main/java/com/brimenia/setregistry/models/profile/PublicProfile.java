/*
 * Carries one member's profile page as Gson builds it from the reply: flat header fields at the
 * top level, then a nested Biography object and four lists of nested records. Every nested class
 * is itself Serializable, and Gson fills List fields with ArrayList, so the whole graph can travel
 * as a Serializable extra. No type here has setters. The getters hand back the stored objects and
 * lists directly, so changes made through them alter this profile.
 */
package com.brimenia.setregistry.models.profile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A member's profile page: header figures, biography, featured sets, showcases and items, and
 * recent medals. IsEditable marks the signed-in member's own profile.
 */
public class PublicProfile implements Serializable {

    /**
     * False when the key is absent, so a profile without IsEditable is treated as someone else's.
     */
    @SerializedName("IsEditable")
    private boolean editable;
    /**
     * The field and its getter share the name isPublic; the annotation, not the field name, ties
     * it to the JSON key.
     */
    @SerializedName("IsPublic")
    private boolean isPublic;
    @SerializedName("IsShowEmail")
    private boolean showEmail;
    @SerializedName("Username")
    private String username;
    /**
     * Int fields here stay 0 when their keys are absent, which cannot be told apart from a real
     * zero.
     */
    @SerializedName("MemberId")
    private int memberId;
    @SerializedName("AchievementPoints")
    private int achievementPoints;
    /**
     * Second figure of the pair with AchievementPoints; both are 0 when absent, so dividing one by
     * the other needs a nonzero total.
     */
    @SerializedName("TotalAchievementPoints")
    private int totalAchievementPoints;
    @SerializedName("Rank")
    private int rank;
    @SerializedName("ProfileImage")
    private String profileImage;
    @SerializedName("CoverPhotoUrl")
    private String coverPhotoUrl;
    @SerializedName("MedalCount")
    private int medalCount;
    /**
     * Second figure of the pair with MedalCount, with the same zero default.
     */
    @SerializedName("TotalMedalCount")
    private int totalMedalCount;
    /**
     * Null when the reply has no Biography object or sends null, so check it before calling
     * getAboutMe.
     */
    @SerializedName("Biography")
    private Biography biography;
    /**
     * Each list is null, not empty, when its key is absent; an empty JSON array gives an empty
     * list.
     */
    @SerializedName("FeaturedSets")
    private List<FeaturedSet> featuredSets;
    @SerializedName("FeaturedShowcases")
    private List<FeaturedShowcase> featuredShowcases;
    @SerializedName("FeaturedItems")
    private List<FeaturedItem> featuredItems;
    @SerializedName("RecentAchievements")
    private List<RecentAchievement> recentAchievements;

    public boolean isEditable() {
        return editable;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public boolean isShowEmail() {
        return showEmail;
    }

    public String getUsername() {
        return username;
    }

    public int getMemberId() {
        return memberId;
    }

    public int getAchievementPoints() {
        return achievementPoints;
    }

    public int getTotalAchievementPoints() {
        return totalAchievementPoints;
    }

    public int getRank() {
        return rank;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public int getTotalMedalCount() {
        return totalMedalCount;
    }

    public Biography getBiography() {
        return biography;
    }

    public List<FeaturedSet> getFeaturedSets() {
        return featuredSets;
    }

    public List<FeaturedShowcase> getFeaturedShowcases() {
        return featuredShowcases;
    }

    public List<FeaturedItem> getFeaturedItems() {
        return featuredItems;
    }

    public List<RecentAchievement> getRecentAchievements() {
        return recentAchievements;
    }

    /**
     * The member's about text.
     */
    public static class Biography implements Serializable {

        /**
         * Null when AboutMe is absent, even if the Biography object exists.
         */
        @SerializedName("AboutMe")
        private String aboutMe;

        public String getAboutMe() {
            return aboutMe;
        }
    }

    /**
     * A featured set; the links are paths on the web site.
     */
    public static class FeaturedSet implements Serializable {

        @SerializedName("SetImage")
        private String setImage;
        @SerializedName("SetGrade")
        private String setGrade;
        /**
         * Independent flags, each false when absent; the class does not make them exclusive.
         */
        @SerializedName("IsHighestGraded")
        private boolean highestGraded;
        @SerializedName("IsHighestRated")
        private boolean highestRated;
        @SerializedName("AlbumLink")
        private String albumLink;
        /**
         * Composite fields come as a name and its link; either may be null on its own.
         */
        @SerializedName("CompositeName")
        private String compositeName;
        @SerializedName("CompositeLink")
        private String compositeLink;
        @SerializedName("SetName")
        private String setName;
        @SerializedName("SetLink")
        private String setLink;

        public String getSetImage() {
            return setImage;
        }

        public String getSetGrade() {
            return setGrade;
        }

        public boolean isHighestGraded() {
            return highestGraded;
        }

        public boolean isHighestRated() {
            return highestRated;
        }

        public String getAlbumLink() {
            return albumLink;
        }

        public String getCompositeName() {
            return compositeName;
        }

        public String getCompositeLink() {
            return compositeLink;
        }

        public String getSetName() {
            return setName;
        }

        public String getSetLink() {
            return setLink;
        }
    }

    /**
     * A featured showcase; the links are paths on the web site.
     */
    public static class FeaturedShowcase implements Serializable {

        @SerializedName("SetImage")
        private String setImage;
        @SerializedName("SetName")
        private String setName;
        @SerializedName("CategoryName")
        private String categoryName;
        /**
         * Kept as the raw string the reply sends; no date parsing happens here.
         */
        @SerializedName("LastUpdated")
        private String lastUpdated;
        @SerializedName("CategoryLink")
        private String categoryLink;
        @SerializedName("SetLink")
        private String setLink;
        @SerializedName("AlbumLink")
        private String albumLink;

        public String getSetImage() {
            return setImage;
        }

        public String getSetName() {
            return setName;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getLastUpdated() {
            return lastUpdated;
        }

        public String getCategoryLink() {
            return categoryLink;
        }

        public String getSetLink() {
            return setLink;
        }

        public String getAlbumLink() {
            return albumLink;
        }
    }

    /**
     * A featured inventory item.
     */
    public static class FeaturedItem implements Serializable {

        @SerializedName("ImageUrl")
        private String imageUrl;
        @SerializedName("Name")
        private String name;
        @SerializedName("Grade")
        private String grade;
        /**
         * The cert number is text, so any characters in it survive as sent.
         */
        @SerializedName("CertNumber")
        private String certNumber;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getGrade() {
            return grade;
        }

        public String getCertNumber() {
            return certNumber;
        }
    }

    /**
     * A recently earned medal.
     */
    public static class RecentAchievement implements Serializable {

        /**
         * The only field of a medal entry; null here means the key was absent.
         */
        @SerializedName("MedalUrl")
        private String medalUrl;

        public String getMedalUrl() {
            return medalUrl;
        }
    }
}
