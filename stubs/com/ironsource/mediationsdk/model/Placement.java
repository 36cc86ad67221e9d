package com.ironsource.mediationsdk.model;

/** Stand-in for the IronSource SDK's ad placement. */
public class Placement {
}
