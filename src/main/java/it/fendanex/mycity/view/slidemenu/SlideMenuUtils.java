/*
 * Declares an empty class with no fields or methods.
 */
package it.fendanex.mycity.view.slidemenu;

public class SlideMenuUtils {
}
