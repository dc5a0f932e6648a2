/*
 * An Info with one extra Media field for the emergency plan file.
 */
package it.fendanex.mycity.model;

import java.io.Serializable;

public class EmergencyPlan extends Info implements Serializable {

    public Media emergency_plan_media;
}
