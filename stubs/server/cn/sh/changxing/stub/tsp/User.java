/*
 * Part of the cloud stand-in (TspServer): a user account as the cloud keeps it.
 */
package cn.sh.changxing.stub.tsp;

public class User {

	public String userId;
	public String userName;
	public String password;
	public String mobile;
	public String nickName;
	/** "1" male, "2" female, as the app's user info sends it. */
	public String gender;
	/** File id of the head picture, or null. */
	public String headPicId;
	/** Third-party account id this user signs in with, or null. */
	public String thirdPartyId;
	/** Last uploaded position. */
	public double latitude;
	public double longitude;
}
