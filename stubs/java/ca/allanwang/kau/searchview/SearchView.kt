// Stand-in for KAU's searchview module (the view): a search card with a result list laid over the activity's content.
package ca.allanwang.kau.searchview

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import ca.allanwang.kau.utils.setIcon
import ca.allanwang.kau.utils.toDrawable
import ca.allanwang.kau.utils.withAlpha
import com.mikepenz.google_material_typeface_library.GoogleMaterial
import com.mikepenz.iconics.typeface.IIcon
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Search card (back button, query field, clear button, result rows) shown over [activity]'s
 * content by [open] and closed by [e]. Typed text reaches config.textCallback off the main thread.
 */
class SearchView(private val activity: Activity, val config: SearchConfig = SearchConfig()) : FrameLayout(activity) {
    private val dp = resources.displayMetrics.density
    private val main = Handler(Looper.getMainLooper())
    private val worker = ScheduledThreadPoolExecutor(1) { Thread(it, "kau-search").apply { isDaemon = true } }
        .apply { setKeepAliveTime(1, TimeUnit.SECONDS); allowCoreThreadTimeOut(true) }
    private var pending: Future<*>? = null
    private val imm get() = activity.getSystemService(InputMethodManager::class.java)

    /** The query field; submitting it (IME action or enter) reaches config.searchCallback. */
    val editText = EditText(activity)
    /** The result rows: one TextView per item, or the noResultsFound text. */
    val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /** True while shown over the content. */
    val isOpen get() = parent != null

    init {
        isClickable = true
        setOnClickListener { close() }
        val fg = config.foregroundColor
        editText.apply {
            hint = config.hintText
            setTextColor(fg)
            setHintTextColor(fg.withAlpha(150))
            background = null
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, _, event ->
                if (event == null || event.action == KeyEvent.ACTION_DOWN) submit()
                true
            }
            setOnKeyListener { _, code, event ->
                if (code == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) close()
                code == KeyEvent.KEYCODE_BACK
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) = onText(s.toString())
            })
        }
        val bar = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(button(GoogleMaterial.Icon.gmd_arrow_back) { close() })
            addView(editText, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(button(GoogleMaterial.Icon.gmd_clear) { editText.setText("") })
        }
        val card = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(config.backgroundColor)
            elevation = 4 * dp
            isClickable = true
            addView(bar)
            addView(ScrollView(activity).apply { addView(list) })
        }
        val margin = (8 * dp).toInt()
        addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { setMargins(margin, margin, margin, margin) })
    }

    private fun button(icon: IIcon, onClick: () -> Unit) = ImageView(activity).apply {
        setIcon(icon, 24, config.foregroundColor)
        val p = (12 * dp).toInt()
        setPadding(p, p, p, p)
        setOnClickListener { onClick() }
    }

    private fun onText(text: String) {
        if (!isOpen) return
        pending?.cancel(false)
        if (config.skipBlank && text.isBlank()) return show(emptyList(), false)
        pending = worker.schedule({ config.textCallback(text, this) }, config.textDebounceInterval, TimeUnit.MILLISECONDS)
    }

    private fun submit() {
        if (config.searchCallback(editText.text.toString(), this) && config.closeOnSearch) close()
    }

    /** Shows [items] as rows (or the noResultsFound text when empty); callable from any thread. */
    fun setResults(items: List<SearchItem>) {
        val copy = items.toList()
        if (Looper.myLooper() == Looper.getMainLooper()) show(copy, true) else main.post { show(copy, true) }
    }

    private fun show(items: List<SearchItem>, noResultsText: Boolean) {
        list.removeAllViews()
        if (items.isEmpty() && noResultsText && config.noResultsFound != 0) list.addView(row(context.getString(config.noResultsFound), null))
        items.forEachIndexed { i, item ->
            list.addView(row(item.content, item.iicon).apply {
                setOnClickListener { config.onItemClick(i, item.key, item.content, it) }
                setOnLongClickListener { config.onItemLongClick(i, item.key, item.content, it); true }
            })
        }
    }

    private fun row(text: String, icon: IIcon?) = TextView(activity).apply {
        this.text = text
        setTextColor(config.foregroundColor)
        gravity = Gravity.CENTER_VERTICAL
        val p = (12 * dp).toInt()
        setPadding(p, p, p, p)
        compoundDrawablePadding = p
        setCompoundDrawablesWithIntrinsicBounds(icon?.toDrawable(activity, 18, config.foregroundColor), null, null, null)
    }

    /** Shows the view over the activity's content (android.R.id.content) and focuses the query field. */
    fun open() {
        if (isOpen) return
        // The stub adds the search card at once, with no reveal animation, unlike KAU, whose
        // SearchView reveals the card with an animation when it opens.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        editText.requestFocus()
        imm?.showSoftInput(editText, 0)
    }

    /** Closes the view (clearing it when clearOnClose is set) and runs config.onClose. */
    fun close() {
        pending?.cancel(false)
        imm?.hideSoftInputFromWindow(windowToken, 0)
        (parent as? ViewGroup)?.removeView(this)
        if (config.clearOnClose) {
            editText.setText("")
            list.removeAllViews()
        }
        config.onClose()
    }
}
