package com.briledex.ecentm.consumer.core.ad

/**
 * Scripts run in web pages after they load.
 */
object TagUtils {

    /**
     * A script that makes each video on the page report full-screen changes to the page's
     * "onClick" bridge (its fullscreen()), so the screen can turn. Empty for a missing url.
     */
    fun getJs(url: String?): String {
        if (url.isNullOrEmpty()) return "javascript:void(0)"
        return "javascript:(function(){var v=document.getElementsByTagName('video');" +
                "for(var i=0;i<v.length;i++){v[i].addEventListener('webkitfullscreenchange'," +
                "function(){window.onClick.fullscreen();},false);}})()"
    }
}
