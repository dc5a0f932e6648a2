/*
 * Declares an empty class with no members.
 */
package it.fendanex.mycity.view.adapters;

public class GallerySimpleAdapter {
}
