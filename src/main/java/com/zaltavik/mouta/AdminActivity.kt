/*
 * Builds an admin screen whose five tabs (summary, users, payments, referral, settings) are drawn
 * in code from one JSON object held in config. onCreate wires each tab view to a render method by
 * list index, and selectTab clears the shared container and calls the matching method, but only
 * once config is non-null. loadOverview shows the progress bar and requests the overview with the
 * session token, handing the reply to ReplyHandler2 together with this activity. The render
 * methods share a small set of helpers that append text, cards, badges, inputs and buttons, sized
 * with density so that the measures are in dp.
 */
package com.zaltavik.mouta

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.AdminScreenTask
import app.ui.ClickListener
import app.ui.Api
import app.ui.PressScaleTouchListener
import app.ui.ReferralActionListener
import app.ui.ReplyHandler2
import app.ui.ReplyHandler3
import app.ui.SessionStore
import app.ui.SettingsPanel
import app.ui.SettingsUtils
import app.ui.UserUpdateListener
import java.text.DateFormat
import java.text.NumberFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

class AdminActivity : Activity() {
    /**
     * Created first in onCreate, because the settings panel and every request take its session
     * token.
     */
    lateinit var store: SessionStore
    lateinit var panel: SettingsPanel
    lateinit var container: LinearLayout
    lateinit var progress: ProgressBar
    /**
     * Each pair holds a tab view and its render method; a tab's position in this list is the index
     * that selectTab receives.
     */
    lateinit var tabs: List<Pair<View, () -> Unit>>

    /**
     * Starts null; while it is null, selectTab clears the content area and draws nothing.
     */
    var config: JSONObject? = null
    /**
     * Assigned by selectTab only; until selectTab is first called it keeps INITIAL_TAB, and no tab
     * view is marked selected.
     */
    var selectedTab = INITIAL_TAB

    /** Only the collaborator role is not treated as an admin; a missing role counts as admin. */
    val isAdmin: Boolean
        get() = config?.optString("role", "admin") != "collaborator"

    /**
     * Caps the layout at an 800dp smallest width by raising densityDpi and shrinking the dp sizes
     * by the same factor, so large screens get bigger content. Example: smallest width 1200 gives
     * scale 1.5; densityDpi 320 becomes 480, and a 1920 x 1200 dp screen is reported as 1280 x
     * 800. At 800dp or less the context passes through unchanged.
     */
    public override fun attachBaseContext(newBase: Context) {
        val configuration = newBase.resources.configuration
        val smallestWidthDp = configuration.smallestScreenWidthDp
        var adjustedContext = newBase
        if (smallestWidthDp > 800) {
            val scale = smallestWidthDp / 800f
            val adjustedConfiguration = Configuration(configuration)
            adjustedConfiguration.densityDpi =
                (adjustedConfiguration.densityDpi * scale).toInt()
            adjustedConfiguration.smallestScreenWidthDp = 800
            adjustedConfiguration.screenWidthDp = (adjustedConfiguration.screenWidthDp / scale).toInt()
            adjustedConfiguration.screenHeightDp = (adjustedConfiguration.screenHeightDp / scale).toInt()
            adjustedContext = newBase.createConfigurationContext(adjustedConfiguration)
        }
        super.attachBaseContext(adjustedContext)
    }

    /**
     * Order matters: the store must exist before SettingsPanel takes it, and setContentView must
     * run before any findViewById.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        store = SessionStore(this)
        setContentView(R.layout.activity_admin)
        panel = SettingsPanel(this, store, true, false, null, null, 56)
        container = findViewById<LinearLayout>(R.id.admin_content)!!
        progress = findViewById<ProgressBar>(R.id.admin_progress)!!
        tabs = listOf(
            Pair(findViewById<View>(R.id.admin_tab_summary)!!, AdminScreenTask(0, this, AdminActivity::class.java, "showSummary", "showSummary()V", 0)),
            Pair(findViewById<View>(R.id.admin_tab_users)!!, AdminScreenTask(0, this, AdminActivity::class.java, "showUsers", "showUsers()V", 1)),
            Pair(findViewById<View>(R.id.admin_tab_payments)!!, AdminScreenTask(0, this, AdminActivity::class.java, "showPayments", "showPayments()V", 2)),
            Pair(findViewById<View>(R.id.admin_tab_referral)!!, ::showReferral),
            Pair(findViewById<View>(R.id.admin_tab_settings)!!, ::showSettings)
        )
        // The click handler captures the index, so reordering the list also changes which index
        // each view sends to selectTab.
        tabs.forEachIndexed { index, (view, _) ->
            view.setOnClickListener { selectTab(index) }
        }
        findViewById<View>(R.id.admin_refresh)!!.setOnClickListener { loadOverview() }
        loadOverview()
    }

    /**
     * The back press is consumed when hidePanelIfOpen returns true; otherwise the activity's
     * default back handling runs.
     */
    override fun onBackPressed() {
        if (!panel.hidePanelIfOpen()) super.onBackPressed()
    }

    /**
     * Marks exactly one tab view as selected, then redraws from scratch, because every render
     * method only appends to container.
     */
    fun selectTab(index: Int) {
        selectedTab = index
        tabs.forEachIndexed { i, (view, _) -> view.isSelected = i == index }
        container.removeAllViews()
        if (config != null) tabs[index].second.invoke()
    }

    fun loadOverview() {
        progress.visibility = View.VISIBLE
        // The progress bar is shown before the request is sent; this method never hides it.
        Api.get("/admin/overview", store.getSessionToken(), ReplyHandler2(1, this))
    }

    // region Resumé

    private fun showSummary() {
        val json = config ?: return
        val statistics = json.optJSONObject("statistics") ?: return
        val usersSection = newCardContainer(this)

        val userTitle = getString(R.string.admin_stats_users)
        addTextView(userTitle, 15f, true, usersSection)
        val totalUsers = getString(R.string.admin_stats_total, statistics.optInt("totalUsers"))
        addTextView(totalUsers, parent = usersSection)
        val paid = getString(R.string.admin_stats_paid, statistics.optInt("paidUsers"))
        addTextView(paid, parent = usersSection)
        val free = getString(R.string.admin_stats_free, statistics.optInt("freeUsers"))
        addTextView(free, parent = usersSection)

        val trafficSection = newCardContainer(this)

        val trafficTitle = getString(R.string.admin_stats_traffic)
        addTextView(trafficTitle, 15f, true, trafficSection)
        val audioUploaded = getString(R.string.admin_stats_audio_up, SettingsUtils.formatDuration(statistics.optInt("audioUploadedSeconds")))
        addTextView(audioUploaded, parent = trafficSection)
        val audioDownloaded = getString(R.string.admin_stats_audio_down, SettingsUtils.formatDuration(statistics.optInt("audioDownloadedSeconds")))
        addTextView(audioDownloaded, parent = trafficSection)

        val tierSection = newCardContainer(this)

        val tierTitle = getString(R.string.admin_stats_tiers)
        addTextView(tierTitle, 15f, true, tierSection)
        // A missing tiers object becomes an empty one, so the tier card keeps its title and has no
        // rows. Rows follow the key order of the JSONObject.
        val tiers: JSONObject = statistics.optJSONObject("tiers") ?: JSONObject()
        val tierKeys = tiers.keys()
        while (tierKeys.hasNext()) {
            val key: String = tierKeys.next()
            addTextView("$key · ${tiers.optInt(key)}", parent = tierSection)
        }
    }

    // endregion

    // region Utilisateurs

    private fun showUsers() {
        val searchInput = addInputRow(R.string.admin_search, "", R.string.admin_search, InputType.TYPE_CLASS_TEXT)
        val list = LinearLayout(this)
        list.orientation = LinearLayout.VERTICAL
        container.addView(list, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        fun render() {
            val users: JSONArray = config?.optJSONArray("users") ?: JSONArray()
            renderUsers(list, users, false, searchInput.text.toString())
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = render()
        })
        // The first render runs with an empty query, so every user is listed at first.
        render()
    }

    /**
     * Rebuilds list from scratch for each call. A user is dropped when onlyPresent is set and the
     * user has no true "present" flag. Missing fields fall back to optString and optBoolean
     * defaults, and status defaults to "active".
     */
    fun renderUsers(list: LinearLayout, users: JSONArray, onlyPresent: Boolean, query: String) {
        list.removeAllViews()
        for (index in 0 until users.length()) {
            val user: JSONObject = users.getJSONObject(index)
            val email = user.optString("email")
            val publicId = user.optString("publicId")
            // For a non-blank query, the trimmed text is looked for, ignoring case, in the email
            // and then the publicId; the user is kept only if one of them contains it.
            if (!query.isBlank()
                && !email.contains(query.trim(), true)
                && !publicId.contains(query.trim(), true)) continue
            if (onlyPresent && !user.optBoolean("present")) continue
            val violations = user.optInt("violations")
            val status: String = user.optString("status", "active")
            // Example: 3 violations with status "active" is dangerous and drawn in red; 2
            // violations with status "suspended" is not, but gets a suspended badge.
            val dangerous = (violations >= 3) || (status == "blocked")

            val card = addBadge(list,
                if (dangerous) 0xFFFFEBEE.toInt() else Color.WHITE,
                if (dangerous) 0xFFE57373.toInt() else 0xFFE6DCFB.toInt())

            // Ligne « visuelle » : avatar à initiale + email
            val header = LinearLayout(this@AdminActivity)
            header.orientation = LinearLayout.HORIZONTAL
            header.gravity = Gravity.CENTER_VERTICAL

            val emailSafe: String = user.optString("email")
            // The avatar shows the email's first character in upper case, or "?" when the email is
            // empty.
            val initial = if (emailSafe.isEmpty()) "?" else emailSafe[0].toString().uppercase()
            val avatar = TextView(this@AdminActivity).apply {
                text = initial
                textSize = 17f
                gravity = Gravity.CENTER
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(if (dangerous) 0xFFC62828.toInt() else 0xFF7C3AED.toInt())
                val ov = GradientDrawable()
                ov.shape = GradientDrawable.OVAL
                ov.setColor(if (dangerous) 0xFFFFCDD2.toInt() else 0xFFEDE4FF.toInt())
                background = ov
            }
            // The avatar is fixed at 40 x 40 dp; the info column below takes width 0 with weight
            // 1, so it fills the space between the avatar and the chevron.
            header.addView(avatar, LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))

            val info = LinearLayout(this@AdminActivity)
            info.orientation = LinearLayout.VERTICAL
            val isDown: Boolean = user.optBoolean("online")
            // "online" takes precedence over "present" for the prefix; with neither flag the email
            // shows alone.
            val onlineLabel = (if (isDown) "🎙️ " else if (user.optBoolean("present")) "🟢 " else "") + emailSafe
            addTextView(onlineLabel, 15f, true, info, if (dangerous) 0xFFB71C1C.toInt() else 0xFF1E1338.toInt())
            // Type d'accès + activité en direct
            val activity = if (user.optBoolean("present")) getString(R.string.admin_user_online_now) else null
            // The role line always holds describeKind's text; " · " and the online-now label are
            // added only for present users, and that case also turns the line green.
            val roleLine = listOfNotNull(describeKind(user), activity).joinToString(" · ")
            addTextView(roleLine, 13f, false, info, if (activity != null) 0xFF047857.toInt() else 0xFF5B5470.toInt())
            header.addView(info, LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f
            ).also { it.marginStart = (12 * density).toInt() })

            // Chevron "ouvrir la fiche"
            val openBtn = TextView(this@AdminActivity).apply {
                text = "›"
                textSize = 24f
                setTextColor(0xFF7C3AED.toInt())
            }
            header.addView(openBtn)
            card.addView(header)

            // Ligne de badges
            val badgeLine = LinearLayout(this@AdminActivity)
            badgeLine.orientation = LinearLayout.HORIZONTAL

            // Rejects both an empty id and the literal text "null", which optString can yield for
            // a JSON null, so no badge shows for either.
            val shortId: String? = user.optString("publicId").takeIf { it.isNotEmpty() && it != "null" }
            if (shortId != null) {
                addButton(badgeLine, shortId, 0xFF7C3AED.toInt(), 0xFFEDE4FF.toInt())
            }
            if (status == "blocked") {
                addButton(badgeLine, getString(R.string.admin_status_blocked), Color.WHITE, 0xFFC62828.toInt())
            } else if (status == "suspended") {
                // A missing "until" reads as 0, which is formatted as the epoch date rather than
                // skipped.
                val suspUntil: String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(user.optLong("until")))
                addButton(badgeLine,
                    getString(R.string.admin_status_suspended, suspUntil),
                    0xFF7C2D12.toInt(), 0xFFFFEDD5.toInt()
                )
            }
            if (violations > 0) {
                val violationLabel = getString(R.string.admin_violations, violations)
                val bg = if (dangerous) 0xFFE53935.toInt() else 0xFFFEF3C7.toInt()
                val fg = if (dangerous) Color.WHITE else 0xFF92400E.toInt()
                addButton(badgeLine, violationLabel, fg, bg)
            }
            if (!user.optBoolean("verified")) {
                addButton(badgeLine, getString(R.string.admin_not_verified), 0xFF475569.toInt(), 0xFFF1F5F9.toInt())
            }
            // The scroll wrapper is added only when at least one badge exists, so cards with no
            // badges have no empty row.
            if (badgeLine.childCount > 0) {
                val badgeScroll = HorizontalScrollView(this@AdminActivity)
                badgeScroll.isHorizontalScrollBarEnabled = false
                badgeScroll.addView(badgeLine)
                card.addView(badgeScroll)
            }

            // Each card hands its own user object to UserUpdateListener with mode 2; the touch
            // listener is set separately from the click listener.
            card.setOnClickListener(ClickListener(this, user, 2))
            card.setOnTouchListener(PressScaleTouchListener())
        }
    }

    /**
     * Appends one rounded, bold 12sp label to the receiving row, with 8 x 3 dp padding, a 6dp gap
     * after it and 4dp above it.
     */
    fun addButton(row: LinearLayout, text: String, textColor: Int, bgColor: Int) {
        val tv = TextView(this@AdminActivity)
        tv.text = text
        tv.textSize = 12f
        tv.setTextColor(textColor)
        tv.setTypeface(tv.typeface, Typeface.BOLD)
        val bg = GradientDrawable()
        bg.cornerRadius = 10 * density
        bg.setColor(bgColor)
        tv.background = bg
        tv.setPadding((8 * density).toInt(), (3 * density).toInt(), (8 * density).toInt(), (3 * density).toInt())
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.marginEnd = (6 * density).toInt()
        lp.topMargin = (4 * density).toInt()
        row.addView(tv, lp)
    }

    /**
     * Disables the button before posting, so it cannot be pressed twice while the request is
     * pending; the button and the action go to ReplyHandler3 with the reply.
     */
    fun updateCollaborator(action: String, email: String, button: TextView) {
        button.isEnabled = false
        val body = JSONObject().put("action", action).put("email", email)
        Api.postJson("/admin/collaborators", body, store.getSessionToken(), false, ReplyHandler3(button, action, this, 0))
    }

    // endregion

    // region Paiements

    private fun showPayments() {
        val payments: JSONArray = config?.optJSONArray("recentPayments") ?: JSONArray()
        // With no payments only the empty message is shown; the retention note at the end is added
        // only when at least one payment exists.
        if (payments.length() == 0) {
            addTextView(getString(R.string.admin_no_payments))
            return
        }
        for (index in 0 until payments.length()) {
            val payment: JSONObject = payments.getJSONObject(index)
            val card = newCardContainer(this)
            addTextView(payment.optString("email"), 15f, true, card)
            val kind = getString(
                if (payment.optString("kind") == "lifetime") R.string.admin_pay_lifetime else R.string.admin_pay_subscription,
                payment.optString("plan")
            )
            addLine(card, "$kind · ${formatPrice(payment.optLong("amount"))}", 0xFF5B5470.toInt())
            addLine(card, "${formatDateTime(payment.optLong("at"))} · #${payment.optString("reference")}", 0xFF5B5470.toInt(), 13f)
            val previous = payment.optLong("previousExpiration")
            if (previous > 0) {
                val previousDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(previous))
                val revoked = getString(R.string.admin_pay_revoked, previousDate)
                addLine(card, revoked, 0xFF047857.toInt(), 13f)
            }
        }
        addTextView(getString(R.string.admin_payments_retention), 13f)
    }

    // endregion

    // region Parrainage

    private fun showReferral() {
        if (!isAdmin) {
            addTextView(getString(R.string.admin_denied))
            return
        }
        AdminScreenTask(0, this, AdminActivity::class.java, "showReferral", "showReferral()V", 3).invoke()
    }

    // endregion

    // region Paramètres

    private fun showSettings() {
        if (!isAdmin) {
            addTextView(getString(R.string.admin_denied))
            return
        }
        AdminScreenTask(0, this, AdminActivity::class.java, "showSettings", "showSettings()V", 4).invoke()
    }

    // endregion

    // region Composants

    fun addTextView(text: String, size: Float = 15f, bold: Boolean = false, parent: ViewGroup = container, color: Int = 0xFF1E1338.toInt()): TextView {
        val view = TextView(this)
        view.text = text
        view.textSize = size
        view.setTextColor(color)
        if (bold) view.setTypeface(view.typeface, Typeface.BOLD)
        view.setPadding(0, (4 * density).toInt(), 0, (4 * density).toInt())
        parent.addView(view)
        return view
    }

    /**
     * Same as addTextView with the arguments reordered; it defaults to 14sp instead of 15sp.
     */
    fun addLine(parent: LinearLayout, text: String, color: Int = 0xFF1E1338.toInt(), size: Float = 14f, bold: Boolean = false) {
        addTextView(text, size, bold, parent, color)
    }

    /** Returns " · value" for a non-null, non-empty field, otherwise an empty string. */
    fun optionalSuffix(key: String, item: JSONObject): String {
        // isNull is checked separately because optString can turn a JSON null into text; an empty
        // string also yields no suffix.
        val value = item.optString(key).takeIf { !item.isNull(key) && it.isNotEmpty() }
        return value?.let { " · $it" } ?: ""
    }

    /**
     * Yields -1 whenever the text is not a whole number that fits in an Int, for example "", "12a"
     * or "99999999999".
     */
    fun EditText.readIntField(): Int = text.toString().toIntOrNull() ?: -1

    /**
     * Builds the input but does not attach it; the caller chooses its parent and layout
     * parameters.
     */
    fun createInput(hintRes: Int, inputType: Int, value: String): EditText {
        val input = EditText(this)
        input.setText(value)
        input.setHint(hintRes)
        input.inputType = inputType
        input.background = getDrawable(R.drawable.auth_field_background)
        input.setTextColor(0xFF0A3D91.toInt())
        input.setHintTextColor(0xFF7A8FB0.toInt())
        input.textSize = 15f
        input.setPadding((14 * density).toInt(), (10 * density).toInt(), (14 * density).toInt(), (10 * density).toInt())
        return input
    }

    /**
     * Places a bold label and then a full-width input in parent, one under the other.
     */
    fun addInputRow(labelRes: Int, value: String, hintRes: Int, inputType: Int, parent: ViewGroup = container): EditText {
        val label = getString(labelRes)
        addTextView(label, 14f, true, parent)
        val inlineEdit = createInput(hintRes, inputType, value)
        parent.addView(inlineEdit, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return inlineEdit
    }

    /**
     * Each call adds a weighted column with an 8dp end margin to row. The label resource also
     * serves as the input's hint, and the number is shown as its decimal text.
     */
    fun addTimeField(labelRes: Int, value: Int, row: LinearLayout): EditText {
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        params.marginEnd = (8 * density).toInt()
        row.addView(column, params)
        val label = getString(labelRes)
        addTextView(label, 13f, false, column)
        val input = createInput(labelRes, InputType.TYPE_CLASS_NUMBER, value.toString())
        column.addView(input, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return input
    }

    /**
     * Buttons share the row equally by weight; only buttons after the first get an 8dp start gap,
     * so the first sits flush with the row edge.
     */
    fun addActionButton(row: LinearLayout, user: JSONObject, textRes: Int, color: Int, mode: Int, title: String, message: String) {
        val button = TextView(this)
        button.setText(textRes)
        button.textSize = 15f
        button.gravity = Gravity.CENTER
        button.setTypeface(button.typeface, Typeface.BOLD)
        button.setTextColor(Color.WHITE)
        val background = GradientDrawable()
        background.cornerRadius = 22 * density
        background.setColor(color)
        button.background = background
        button.setPadding(0, (11 * density).toInt(), 0, (11 * density).toInt())
        button.setOnTouchListener(PressScaleTouchListener())
        // The click hands the user, mode, title and message to ReferralActionListener; this method
        // only builds the view.
        button.setOnClickListener(ReferralActionListener(this, user, mode, title, message))
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        if (row.childCount > 0) {
            layoutParams.marginStart = (8 * density).toInt()
        }
        row.addView(button, layoutParams)
    }

    /**
     * Adds a full-width rounded button 8dp below the previous child. The click listener receives
     * the button itself with body, action, this activity, mode and state.
     */
    fun addViewOptionButton(parent: LinearLayout, action: String, state: kotlin.jvm.internal.Ref.ObjectRef<*>, textRes: Int, textColor: Int, bgColor: Int, body: JSONObject, mode: Int) {
        val hideLock = TextView(this)
        hideLock.setText(textRes)
        hideLock.textSize = 15f
        hideLock.gravity = Gravity.CENTER
        hideLock.setTypeface(hideLock.typeface, Typeface.BOLD)
        hideLock.setTextColor(textColor)
        val button = GradientDrawable()
        button.cornerRadius = 24 * density
        button.setColor(bgColor)
        hideLock.background = button
        hideLock.setPadding(0, (12 * density).toInt(), 0, (12 * density).toInt())
        hideLock.setOnTouchListener(PressScaleTouchListener())
        hideLock.setOnClickListener(UserUpdateListener(hideLock, body, action, this, mode, state))
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.topMargin = (8 * density).toInt()
        parent.addView(hideLock, layoutParams)
    }

    /**
     * "lifetime" and "paid" get their own strings, and every other value, including a missing
     * kind, is described as free.
     */
    fun describeKind(user: JSONObject): String {
        val kind = user.optString("kind")
        val text = if (kind == "lifetime") {
            getString(R.string.admin_kind_lifetime)
        } else if (kind == "paid") {
            // The plan id loses its "h" prefix for display, while the raw id is used for the
            // lookup below.
            val planName = user.optString("plan").removePrefix("h")
            val plan = user.optString("plan")
            // Any missing level in config.plans.<plan> gives 0 seconds per day, and a missing
            // paidUntil reads as 0, which is formatted as the epoch date.
            val secondsPerDay = config?.optJSONObject("config")
                ?.optJSONObject("plans")
                ?.optJSONObject(plan)
                ?.optInt("secondsPerDay") ?: 0
            val paidUntil = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(user.optLong("paidUntil")))
            getString(R.string.admin_kind_paid, planName, SettingsUtils.formatDuration(secondsPerDay), paidUntil)
        } else {
            getString(R.string.admin_kind_free)
        }
        return text
    }

    companion object {
    /**
     * Index 0 is the summary tab in the list built in onCreate.
     */
    const val INITIAL_TAB = 0

    @JvmStatic
    fun renderUsers(list: LinearLayout, users: JSONArray, onlyPresent: Ref.BooleanRef, activity: AdminActivity, query: String) =
        activity.renderUsers(list, users, onlyPresent.element, query)

    @JvmStatic
    fun addOptionButton(parent: LinearLayout, activity: AdminActivity, userId: String, dialog: Ref.ObjectRef<*>, textRes: Int, textColor: Int, bgColor: Int, body: JSONObject, doneRes: Int) =
        activity.addViewOptionButton(parent, userId, dialog, textRes, textColor, bgColor, body, doneRes)

    /**
     * Same as addTextView with the arguments reordered and italic in place of bold; it defaults
     * to 14sp instead of 15sp.
     */
    @JvmStatic
    fun addLabel(activity: AdminActivity, parent: LinearLayout, text: String, color: Int = 0xFF1E1338.toInt(), size: Float = 14f, italic: Boolean = false) {
        val label = activity.addTextView(text, size, false, parent, color)
        if (italic) label.setTypeface(label.typeface, Typeface.ITALIC)
    }

    /**
     * Example: 5400 gives "1 h 30 min", 1800 gives "30 min" and 59 gives "0 min"; leftover seconds
     * are always dropped.
     */
    @JvmStatic
    fun formatDuration(duration: Long): String {
        val hours = if (duration >= 3600) duration / 3600 else 0L
        val minutes = if (duration >= 3600) duration % 3600 / 60 else duration / 60
        return if (duration >= 3600) "$hours h $minutes min" else "$minutes min"
    }

    @JvmStatic
    fun formatPrice(amount: Long): String {
        // Formats the amount as a whole number with the locale's grouping and appends " Ar", so
        // 150000 may read "150,000 Ar".
        return NumberFormat.getIntegerInstance().format(amount) + " Ar"
    }

    @JvmStatic
    fun formatDateTime(time: Long): String {
        // Uses the device locale's short date and time styles.
        val formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
        return formatter.format(Date(time))
    }

    /**
     * Appends to container, so cards stack in the order the render methods create them.
     */
    @JvmStatic
    fun newCardContainer(activity: AdminActivity): LinearLayout {
        return activity.addBadge(activity.container, Color.WHITE, 0xFFE6DCFB.toInt())
    }
    }

    /**
     * Appends a vertical card to parent, not to container, and returns it for
     * content: 18dp corners, a 1.5dp stroke, 2dp elevation and a 10dp gap below. renderUsers uses
     * it to put cards in its own list.
     */
    fun addBadge(parent: ViewGroup, fillColor: Int, strokeColor: Int): LinearLayout {
        val size2 = LinearLayout(this@AdminActivity)
        size2.orientation = LinearLayout.VERTICAL
        val index2 = GradientDrawable()
        index2.cornerRadius = 18 * density
        index2.setColor(fillColor)
        index2.setStroke((1.5f * density).toInt(), strokeColor)
        size2.background = index2
        size2.elevation = 2 * density
        size2.setPadding(
            (16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (12 * density).toInt()
        )
        val index3 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        index3.bottomMargin = (10 * density).toInt()
        parent.addView(size2, index3)
        return size2
    }

    /**
     * Read from the current resources on every access rather than cached.
     */
    val density: Float
        get() = resources.displayMetrics.density

    fun density(): Float = density

    // endregion
}
