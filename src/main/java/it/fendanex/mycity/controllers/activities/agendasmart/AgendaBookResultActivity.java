/*
 * Declares an empty class with no fields or methods that extends nothing explicitly.
 */
package it.fendanex.mycity.controllers.activities.agendasmart;

public class AgendaBookResultActivity {
}
