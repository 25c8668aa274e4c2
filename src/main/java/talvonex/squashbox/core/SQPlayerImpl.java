/*
 * A mutable value holder behind the SQPlayer interface, filled field by field through its setters,
 * as loadRanking does from one JSON row. Fields that are never set keep their starting values: -1
 * for the numeric fields and null for the strings. For example, a row whose points cell is null
 * yields getPoints() == -1.
 */
package talvonex.squashbox.core;

public class SQPlayerImpl implements SQPlayer {

	/**
	 * Stays -1 only if setInternalId is never called; loadRanking always sets it from the row id.
	 */
	private long internalId = -1; 
	private String lastname = null;
	private String firstname = null;
	private String registrationId = null;
	private String league = null;
	private String associationId = null;
	private String category = null;
	private String ranking = null;
	/**
	 * rank, rankm and points start at -1, the value read back when the matching cell was null or
	 * absent from the row.
	 */
	private long rank = -1;
	private long rankm = -1;
	private double points = -1;
	
	public SQPlayerImpl() {
		// EMPTY
	}

	@Override
	public long getInternalId() {
		return internalId;
	}

	public void setInternalId(long internalId) {
		this.internalId = internalId;
	}

	@Override
	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	@Override
	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	@Override
	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	@Override
	public String getLeague() {
		return league;
	}

	public void setLeague(String league) {
		this.league = league;
	}

	@Override
	public String getAssociationId() {
		return associationId;
	}

	public void setAssociationId(String associationId) {
		this.associationId = associationId;
	}

	@Override
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	@Override
	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	@Override
	public long getRankM() {
		return rankm;
	}

	public void setRankM(long rankm) {
		this.rankm = rankm;
	}

	@Override
	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

}
