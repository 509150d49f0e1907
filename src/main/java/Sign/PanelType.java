/*
 * An empty class with no fields or methods.
 */
package Sign;

public class PanelType {
}
