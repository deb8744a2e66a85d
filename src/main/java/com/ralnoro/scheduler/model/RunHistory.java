package com.ralnoro.scheduler.model;

/** A running job as the scheduling server reports it. The SASJFS client reports none yet.
 */
public class RunHistory {
}
