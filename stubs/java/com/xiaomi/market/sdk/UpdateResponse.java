package com.xiaomi.market.sdk;

/** Stand-in for the Xiaomi market update SDK's update details; carries nothing here. */
public class UpdateResponse {
}
