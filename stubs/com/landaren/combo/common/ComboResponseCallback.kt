/*
 * Stand-in for the game-side framework's answer to a request: the envelope's data as the type the
 * subclass names, or the code and cause of a failure.
 */
package com.landaren.combo.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class ComboResponseCallback<T> {

    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable)

    /** The data's type: the type argument that the subclass gives. */
    internal fun dataType(): Type {
        var type: Type? = javaClass.genericSuperclass
        while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
        return type.actualTypeArguments[0]
    }
}
