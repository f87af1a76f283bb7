package ch.ethz.bioopera.api;

public interface IAPISecurity {
	
	/**
	 * Signals a mismatch by throwing APIException, not by returning a result.
	 */
	void isValidToken(String token) throws APIException;
	String login(String usr) throws APIException;
	/**
	 * Returns the token that isValidToken later checks.
	 */
	String login(String usr, String pwd) throws APIException;
	String logout() throws APIException;
	
	// object management
	String getObjectInfo(String objname);	
	
	// users
	
	String createUser(String operaLogin, String operaPw, String desc, String supername);
	String deleteUser(String operaLogin);
	String changeUser(String operaLogin,String newOperaLogin,String newOperaPw,String newDesc);
	String getUserInfo(String username);
	
	// groups
	
	String createGroup(String groupName, int type, String parentName);
	String deleteGroup(String groupName);
	String getMembers(String groupName, String mode);
	String getParents(String groupName, String mode);
	String addMember(String parentName, String memberName);
	String removeMember(String parentName, String memberName);
	
	// access rights
	
	String getAccessFromSubjects(String objectName, String mode);
	String getAccessToObjects(String objectName, String mode);
	
	/**
	 * rightmask selects which rights are granted or revoked.
	 */
	String grantRights(String subjectName, String objectName, int rightmask);
	String revokeRights(String subjectName, String objectName, int rightmask);
	String getRights(String subjectName, String objectName);
	
	// configuration
	
	/**
	 * Set a UNIX login in OPERA.
	 * 
	 * @param unixLogin
	 * @param unixPw
	 * @return
	 */
	String setUNIXLogin(String unixLogin, String unixPw);
	
	/**
	 * Removes the UNIX login from OPERA.
	 * ie No UNIX login.
	 * 
	 * @return
	 */
	String clearUNIXLogin();
	
}
