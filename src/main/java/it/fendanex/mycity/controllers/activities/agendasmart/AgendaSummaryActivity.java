/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package it.fendanex.mycity.controllers.activities.agendasmart;

public class AgendaSummaryActivity {
}
