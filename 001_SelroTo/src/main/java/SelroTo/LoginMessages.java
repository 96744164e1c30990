/*
 * Builds two login log texts: a connection notice with user, IP and port, and a failed-login
 * notice.
 */
package SelroTo;

class LoginMessages
{
	public static String connectedMessage(String userName, String ip, int port)
    {
		return TextFormat.format("User {0} connected from {1}:{2}.", new Object[] { userName, ip, ""+port });
    }
    
    public static String loginFailedMessage(String userName)
    {
    	return "Login failed for user '" + userName + "'.";
    }
}
