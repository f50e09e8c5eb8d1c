/*
 * Plain data holder for one motivational phrase: its text, a language code, and four flags saying
 * which score bands it may be shown for. MotivationPhrasesTable fills it from the database and
 * writes it back, and a phrase can be enabled for several bands at once.
 */
package com.zennedex.therappylib.util.recommendations;

public class MotivationPhrase {

	private String phrase;
	private String language;
	private boolean forBad;
	private boolean forNotBad;
	private boolean forGood;
	private boolean forVeryGood;

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isForBad() {
		return forBad;
	}

	public void setForBad(boolean forBad) {
		this.forBad = forBad;
	}

	public boolean isForNotBad() {
		return forNotBad;
	}

	public void setForNotBad(boolean forNotBad) {
		this.forNotBad = forNotBad;
	}

	public boolean isForGood() {
		return forGood;
	}

	public void setForGood(boolean forGood) {
		this.forGood = forGood;
	}

	public boolean isForVeryGood() {
		return forVeryGood;
	}

	public void setForVeryGood(boolean forVeryGood) {
		this.forVeryGood = forVeryGood;
	}

}
