/*
 * jsInject wraps each script in its own function, which is why these scripts may use a bare
 * return. The guarded scripts set a window flag first, so running them again on the same page adds
 * no second observer or listener. The listeners use the capture phase, so a link is recorded
 * before page handlers can stop the event. HEADER_HIDER and MEDIA are unguarded and act only on
 * the elements present when they run.
 */
package nl.quadario.flash.injectors

/** Scripts the page runs: each installs itself once. */
enum class JsAssets(override val js: String) : JsContract {
    /** Tells the page (a flash-dom event) when its content changes. */
    DOCUMENT_WATCHER("if(window.flashWatcher)return;window.flashWatcher=new MutationObserver(function(){" +
            "document.dispatchEvent(new Event('flash-dom'))});" +
            "window.flashWatcher.observe(document.body,{childList:true,subtree:true});"),
    /** Hides the page's own header. */
    HEADER_HIDER("var h=document.getElementById('header');if(h)h.style.display='none';"),
    /** Keeps the last clicked link. */
    CLICK_A("if(window.flashClickA)return;window.flashClickA=1;document.addEventListener('click',function(e){" +
            "var a=e.target.closest&&e.target.closest('a');if(a)window.flashClickUrl=a.href},true);"),
    /** Keeps the last long-pressed link. */
    CONTEXT_A("if(window.flashContextA)return;window.flashContextA=1;document.addEventListener('contextmenu',function(e){" +
            "var a=e.target.closest&&e.target.closest('a');if(a)window.flashContextUrl=a.href},true);"),
    /** Stops videos from playing by themselves. */
    MEDIA("document.querySelectorAll('video').forEach(function(v){v.autoplay=false;v.pause()});");
}

/** Actions on the page. */
enum class JsActions(override val js: String) : JsContract {
    /**
     * Mutes only the media elements present at that moment; elements added later stay as they are.
     */
    AUDIO_OFF("document.querySelectorAll('video,audio').forEach(function(m){m.muted=true});");
}
