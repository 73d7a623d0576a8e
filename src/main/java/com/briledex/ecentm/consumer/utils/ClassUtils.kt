package com.briledex.ecentm.consumer.utils

object ClassUtils {

    /**
     * A new instance of the named class made with its no-argument constructor, or null when the
     * class is missing or cannot be made.
     */
    fun getClassByName(className: String): Any? {
        return try {
            Class.forName(className).newInstance()
        } catch (e: ClassNotFoundException) {
            null
        } catch (e: InstantiationException) {
            null
        } catch (e: IllegalAccessException) {
            null
        }
    }
}
