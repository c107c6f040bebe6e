package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** A one-time action ticket that the account API hands out. */
public class TicketEntity {
    @SerializedName("ticket")
    private String ticket;

    public String getTicket() { return ticket; }

    public boolean isSuccess() { return !TextUtils.isEmpty(ticket); }
}
