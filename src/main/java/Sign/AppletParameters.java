/*
 * Mutable holder with public fields for a signing type, two URLs, four function-name strings and
 * time-stamp server settings, with no logic of its own.
 */
package Sign;

public class AppletParameters 
{
	public ESignType SignType;
	public String Fileurl;
	public String Posturl;
	public String SucceedFunction;
	public String ErrorFunction;
	public String FileReturnsFunction;
	public String SignBeginFunction;
	
	
	public String TimeStampUrl;
	public String TimeStampUsername;
	public String TimeStampPassword;
	
}
