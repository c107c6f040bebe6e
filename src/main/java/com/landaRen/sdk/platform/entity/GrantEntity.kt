/*
 * Holds the login ticket and game token that Gson maps from the keys login_ticket and game_token;
 * equality, hash and toString use both fields.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class GrantEntity(
    @SerializedName("login_ticket")
            val ticket:String,
    @SerializedName("game_token")
            val gameToken:String)
{

    override fun equals(other: Any?): Boolean = (
        this === other ||
            (other is GrantEntity &&
            ticket == other.ticket &&
            gameToken == other.gameToken)
        )

    override fun hashCode(): Int {
        // Combines the two as 31 times the ticket hash plus the gameToken hash, so equal entities
        // always hash alike.
        return (31 * run {
            ticket.hashCode()
        }) + gameToken.hashCode()
    }

    override fun toString(): String {
        return "GrantEntity(ticket=$ticket, gameToken=$gameToken)"
    }

}
