/*
 * Holds the payment platforms the server reports, each with a name, an Event of three strings and
 * a list of PayType names. Gson fills it from JSON, and it travels between Android components as a
 * Parcelable. Each class writes its fields to a Parcel, and its Parcel constructor reads them back
 * in the same order. The getters scan the list for the first entry named "alipay". Each overridden
 * method and getter first asks its class's companion m__m whether its index is redirected; if so,
 * the result comes from invocationDispatch, cast to the expected type.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CheckPayWayEntity() : Parcelable {
    /**
     * Gson fills this from the JSON key "pay_plats". It starts as an empty list, so the getters
     * have something to scan on an instance built with the no-arg constructor.
     */
    @Expose
    @SerializedName("pay_plats")
    var payPlats: List<PayPlat> = emptyList()

    /**
     * Rebuilds an instance from a parcel that writeToParcel produced. createTypedArrayList returns
     * null when the stored list was null, so that case falls back to an empty list and the
     * non-null property stays valid.
     */
    constructor(parcel: Parcel) : this() {
        var list: List<PayPlat>? = parcel.createTypedArrayList(PayPlat)
        if (list == null) {
            list = emptyList()
        }
        payPlats = list!!
    }


    /**
     * When m__m reports index 2 as redirected, the dispatch replaces the body entirely. Otherwise
     * the list's count is written, followed by each PayPlat's own fields, which the Parcel
     * constructor reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, parcel, flags)
        } else {
            parcel.writeTypedList(payPlats)
        }
    }


    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        val runtimeDirector = m__m
        return if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
        } else 0
    }


    /**
     * Returns the event key of the first PayPlat whose name is exactly "alipay", or an empty
     * string when none matches. For example, entries named "wechat" and then "alipay" with key
     * "k1" give "k1"; a later duplicate "alipay" entry is never reached.
     */
    fun getAliPayMarketingKey(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(4) == true) {
            return runtimeDirector.invocationDispatch(
                4,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }
        for (payPlat in payPlats) {
            if (payPlat.name == "alipay") {
                return payPlat.event.key
            }
        }
        return ""
    }


    /**
     * Uses the same first-match scan as getAliPayMarketingKey but reads the Event's content. An
     * empty list or no "alipay" entry yields an empty string.
     */
    fun getAliPayMarketingContent(): String {
        val runtimeDirector = m__m
        if (runtimeDirector?.isRedirect(5) == true) {
            return runtimeDirector.invocationDispatch(
                5,
                this,
                *ArrayHelper.EMPTY
            ) as String
        }
        for (payPlat in payPlats) {
            if (payPlat.name == "alipay") {
                return payPlat.event.content
            }
        }
        return ""
    }


    /**
     * The flag is stored as a string, so only an exact, case-sensitive "true" gives true. "TRUE",
     * "1" or an empty string give false, as does a list with no "alipay" entry.
     */
    fun getAliPayChecked(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector?.isRedirect(6) == true) {
            runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            for (payPlat in payPlats) {
                if (payPlat.name == "alipay") {
                    return payPlat.event.checked == "true"
                }
            }
            false
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's Parcel
     * machinery looks up to rebuild the class. It also holds the m__m shared by the outer class's
     * methods and by this creator.
     */
    companion object CREATOR : Parcelable.Creator<CheckPayWayEntity> {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null


        /**
         * Builds the instance through the Parcel constructor unless index 0 is redirected, so any
         * change to the field order belongs in that constructor and in writeToParcel together.
         */
        override fun createFromParcel(parcel: Parcel): CheckPayWayEntity {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(0) == true) {
                return runtimeDirector.invocationDispatch(
                    0,
                    this,
                    parcel
                ) as CheckPayWayEntity
            } else {
                CheckPayWayEntity(parcel)
            }

        }


        /**
         * Supplies the typed array that parcelled arrays are read into; every slot stays null
         * until it is filled.
         */
        override fun newArray(size: Int): Array<CheckPayWayEntity?> {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(1) == true) {
                runtimeDirector.invocationDispatch(
                    1,
                    this,
                    size
                ) as Array<CheckPayWayEntity?>

            } else {
                arrayOfNulls(size)
            }

        }
    }

    /**
     * Its three fields default to empty strings, so a parcel holding null strings still yields
     * non-null values.
     */
    class Event() : Parcelable {
        var checked: String = ""
        var content: String = ""
        var key: String = ""

        /**
         * Reads checked, content and key in the same order that writeToParcel writes them.
         * Reordering either side shifts each value into the wrong field.
         */
        constructor(parcel: Parcel) : this() {
            val s: String? = parcel.readString()
            checked = s ?: ""
            val s2: String? = parcel.readString()
            content = s2 ?: ""
            val s3: String? = parcel.readString()
            key = s3 ?: ""
        }

        /**
         * Here m__m resolves to Event's own companion, so redirects for this class are controlled
         * separately from CheckPayWayEntity's.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(6) == true) {
                runtimeDirector.invocationDispatch(6, this, parcel, flags)
            } else {
                parcel.writeString(checked)
                parcel.writeString(content)
                parcel.writeString(key)
            }

        }


        override fun describeContents(): Int {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(7) == true) {
                runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY) as Int
            } else 0


        }

        /**
         * Acts as Event's Parcelable creator and holds the m__m that Event's methods consult.
         */
        companion object CREATOR : Parcelable.Creator<Event> {
            // Set by the hotfix runtime to redirect calls to a patch
            @JvmField
            var m__m: RuntimeDirector? = null


            override fun createFromParcel(parcel: Parcel): Event {
                val runtimeDirector = m__m
                if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(
                        0,
                        this,
                        parcel
                    ) as Event
                } else {
                    return Event(parcel)

                }
            }


            override fun newArray(size: Int): Array<Event?> {
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect(1) == true) {
                    runtimeDirector.invocationDispatch(
                        1,
                        this,
                        size
                    ) as Array<Event?>

                } else {
                    arrayOfNulls(size)
                }

            }
        }
    }

    /**
     * One payment platform: a name, its marketing Event and the payment types it offers.
     */
    class PayPlat() : Parcelable {
        var name: String = ""
        var event: Event = Event()

        /**
         * Filled from the JSON key "pay_type". In the parcel it is the last of the three values.
         */
        @Expose
        @SerializedName("pay_type")
        var payTypes: List<PayType> = emptyList()

        /**
         * Mirrors writeToParcel: first the name, then the Event stored by writeParcelable, then
         * the PayType list. A null Event or list is replaced by a fresh default so the properties
         * stay non-null.
         */
        constructor(parcel: Parcel) : this() {
            val s: String? = parcel.readString()
            name = s ?: ""
            // Event.javaClass is the class of Event's companion object. Its class loader lets
            // readParcelable resolve the class name that writeParcelable stored ahead of the
            // Event's fields.
            val event: Event? = parcel.readParcelable(Event.javaClass.classLoader)
            this.event = event ?: Event()
            var list: List<PayType>? = parcel.createTypedArrayList(PayType)
            if (list == null) {
                list = emptyList()
            }
            payTypes = list!!
        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(6) == true) {
                runtimeDirector.invocationDispatch(6, this, parcel, flags)
            } else {
                parcel.writeString(name)
                // writeParcelable records the Event's class name before its fields, which is why
                // the reading side needs a class loader.
                parcel.writeParcelable(event, flags)
                parcel.writeTypedList(payTypes)
            }

        }


        override fun describeContents(): Int {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(7) == true) {
                runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY) as Int
            } else 0

        }

        /**
         * Acts as PayPlat's Parcelable creator; createTypedArrayList in the outer constructor uses
         * it to build each list element.
         */
        companion object CREATOR : Parcelable.Creator<PayPlat> {
            // Set by the hotfix runtime to redirect calls to a patch
            @JvmField
            var m__m: RuntimeDirector? = null


            override fun createFromParcel(parcel: Parcel): PayPlat {
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(
                        0,
                        this,
                        parcel
                    ) as PayPlat
                } else {
                    PayPlat(parcel)
                }


            }

            override fun newArray(size: Int): Array<PayPlat?> {
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect(1) == true) {
                    return runtimeDirector.invocationDispatch(
                        1,
                        this,
                        size
                    ) as Array<PayPlat?>

                } else {
                    arrayOfNulls(size)
                }

            }
        }
    }

    /**
     * Holds one payment type name; its parcel form is that single string.
     */
    class PayType() : Parcelable {
        var name: String = ""

        /**
         * A null string in the parcel becomes an empty name.
         */
        constructor(parcel: Parcel) : this() {
            val s: String? = parcel.readString()
            name = s ?: ""
        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect(2) == true) {
                runtimeDirector.invocationDispatch(2, this, parcel, flags)
            } else {
                parcel.writeString(name)
            }

        }


        override fun describeContents(): Int {
            val runtimeDirector = m__m
            return if (runtimeDirector?.isRedirect(3) == true) {
                runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Int
            } else 0

        }

        /**
         * Acts as PayType's creator; PayPlat's constructor uses it to rebuild its payTypes list.
         */
        companion object CREATOR : Parcelable.Creator<PayType> {
            // Set by the hotfix runtime to redirect calls to a patch
            @JvmField
            var m__m: RuntimeDirector? = null


            override fun createFromParcel(parcel: Parcel): PayType {
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect(0) == true) {
                    return runtimeDirector.invocationDispatch(
                        0,
                        this,
                        parcel
                    ) as PayType
                } else {
                    PayType(parcel)
                }


            }

            override fun newArray(size: Int): Array<PayType?> {
                val runtimeDirector = m__m
                return if (runtimeDirector?.isRedirect(1) == true) {
                    return runtimeDirector.invocationDispatch(
                        1,
                        this,
                        size
                    ) as Array<PayType?>

                } else {
                    arrayOfNulls(size)
                }

            }
        }
    }
}
