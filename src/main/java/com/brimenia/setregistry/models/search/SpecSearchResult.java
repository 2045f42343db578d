/*
 * Holds one search hit as plain strings and presents it to the floating search view as a
 * suggestion whose body is the description and sport on two lines. The full constructor fills
 * every field. The Parcel constructor and writeToParcel carry only the description and the history
 * flag, so a copy rebuilt through CREATOR has every other field null. Getters expose the stored
 * strings unchanged.
 */
package com.brimenia.setregistry.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.io.Serializable;

public class SpecSearchResult implements Serializable, SearchSuggestion
{
	private String specno;
	private String description;
	
	private String year;
	private String category;
	private String denomination;
	private String prefix;
	private String countryname;
	private String ancestorcategoryid;
	private String imageurl;
	private String hoverimageurl;
	private String score;
	private String additionaldata;
	private String holder;
	private String sport;
	private String publisher;
	private String cardnumber;

	/**
	 * Set through setIsHistory and written to the parcel as 1 or 0. It stays false for results
	 * built by the full constructor.
	 */
	private boolean mIsHistory = false;

	/**
	 * All sixteen parameters are strings, so swapping two arguments still compiles. Each one is
	 * assigned to the field of the same name, whatever order the assignments appear in.
	 */
	public SpecSearchResult(String specno, String description, String year,
							String category, String denomination, String prefix,
							String countryname, String ancestorcategoryid,
							String imageurl, String hoverimageurl, String score,
							String additionaldata, String holder , String sport, String publisher, String cardnumber) {
		this.specno = specno;
		this.denomination = denomination;
		this.description = description;
		this.year = year;
		this.category = category;
		this.prefix = prefix;
		this.countryname = countryname;
		this.ancestorcategoryid = ancestorcategoryid;
		this.imageurl = imageurl;
		this.hoverimageurl = hoverimageurl;
		this.score = score;
		this.additionaldata = additionaldata;
		this.holder = holder;
		this.sport = sport;
		this.publisher = publisher;
		this.cardnumber = cardnumber;
	}

	/**
	 * Reads in the same order writeToParcel writes, a string and then an int. Any nonzero int
	 * counts as true, so a written 1 comes back as history.
	 */
	public SpecSearchResult(Parcel source) {
		this.description = source.readString();
		this.mIsHistory = source.readInt() != 0;
	}

	public void setIsHistory(boolean isHistory) {
		this.mIsHistory = isHistory;
	}

	@Override
	public String getBody() {
		// Joins with a newline so the description shows on the first line and the sport on the
		// second; for description Jersey and sport Baseball the body is Jersey, a line break, then
		// Baseball.
		return description + "\n"+ this.sport;
	}


	/**
	 * Lets the platform rebuild instances from a parcel by delegating to the Parcel constructor;
	 * newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<SpecSearchResult> CREATOR = new Parcelable.Creator<SpecSearchResult>() {
		@Override
		public SpecSearchResult createFromParcel(Parcel in) {
			return new SpecSearchResult(in);
		}

		@Override
		public SpecSearchResult[] newArray(int size) {
			return new SpecSearchResult[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeInt(mIsHistory ? 1 : 0);
	}


    public String getHolder() {
        return holder;
    }

    public String getAncestorcategoryid() {
        return ancestorcategoryid;
    }

    public String getCategory() {
        return category;
    }

    public String getCountryname() {
        return countryname;
    }

    public String getDenomination() {
        return denomination;
    }

    public String getDescription() {
        return description;
    }

    public String getHoverimageurl() {
        return hoverimageurl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getScore() {
        return score;
    }

    public String getSpecno() {
        return specno;
    }

    public String getYear() {
        return year;
    }

	public String getAdditionaldata() {
		return additionaldata;
	}

	public String getCardnumber() {
		return cardnumber;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getSport() {
		return sport;
	}
}
