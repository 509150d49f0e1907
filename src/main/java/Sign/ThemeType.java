/*
 * Holds string constants that name the glossy, gradient and standard themes.
 */
package Sign;

public class ThemeType 
{
	public static final String GLOSSY_THEME = "GLOSSY";
	public static final String GRADIENT_THEME = "GRADIENT";
	public static final String STANDARD_THEME = "STANDARD";
}
