package talvonex.squashbox.core;

/**
 * Read-only view of one ranking search row. In SQPlayerImpl, values that were never supplied are
 * -1 for numbers and null for strings.
 */
public interface SQPlayer {
	
	/**
	 * The internal id of the squash player.
	 */
	public long getInternalId();
	
	/**
	 * The lastname
	 */
	public String getLastname();
	
	/**
	 * The firstname
	 */
	public String getFirstname();
	
	/**
	 * The registration id
	 */
	public String getRegistrationId();
	
	/**
	 * The name of the league
	 */
	public String getLeague();
	
	/**
	 * The id of the club this player is registered for.
	 * @return the club registration id
	 */
	public String getAssociationId();
	
	/**
	 * The category of the player, 
	 * ex. VET (veteran), SEN (senior), 19, ...
	 */
	public String getCategory();
	
	/**
	 * The ranking of the player.
	 */
	public String getRanking();
	
	/**
	 * The rank in which the player is placed.
	 */
	public long getRank();
	
	/**
	 * The rankm.
	 */
	public long getRankM();
		
	/**
	 * The current points of the player
	 */
	public double getPoints();
	
}
