/*
 * Builds the admin pages out of plain Android views, picking the page by the value of page inside
 * invoke, and for other values calls generateDialog, signOut or returnToAuth on other activities.
 * Each admin page reads the JSON held in AdminActivity.config and turns its fields into stat
 * grids, cards, inputs and buttons through the activity's helper methods. Views are appended to
 * activity.container in the order they are built, so the order of statements is the order on
 * screen. Interactive parts hand shared state to separate listener objects that act when the admin
 * taps or types: the user list and its filter flag, the referral form fields, and the settings
 * inputs with a version holder. Missing fields mostly fall back to zero, empty strings or empty
 * arrays through the opt* calls.
 */
package app.ui

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.zaltavik.mouta.AdminActivity
import com.zaltavik.mouta.DialogActivity
import com.zaltavik.mouta.ExamActivity
import com.zaltavik.mouta.MainActivity
import com.zaltavik.mouta.R
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bound reference to one of the screen builders; [page] picks which one runs on the receiver activity.
 */
class AdminScreenTask(
    arity: Int, receiver: Any?, owner: Class<*>, name: String, descriptor: String,
    @JvmField val page: Int
) : BoundReference(arity, receiver, owner, name, descriptor), () -> Unit {

    /**
     * Each branch casts receiver to the activity that page expects, so page and receiver must be
     * paired consistently. Any value outside 0 to 7 falls through to the MainActivity branch.
     */
    override fun invoke() {
        when (page) {
            // Overview page: eight stat cells in a two-column grid, then an optional card
            // describing the configured keys.
            0 -> {
                val activity = receiver as AdminActivity
                // With no config loaded, nothing is added and the page stays empty.
                val data = activity.config ?: return
                val users = data.optJSONArray("users") ?: JSONArray()
                // Both counters are needed before the grid is built, because the flagged value
                // both fills a cell and decides that cell's highlight.
                var flagged = 0
                var restricted = 0
                for (index in 0 until users.length()) {
                    val user = users.getJSONObject(index)
                    // The threshold is inclusive, so a user with exactly 3 violations counts. A
                    // missing status reads as "" and therefore counts as restricted, as does any
                    // status other than "active". For example, users
                    // [{violations:3,status:"active"},{status:"banned"}] give flagged 1 and
                    // restricted 1.
                    if (user.optInt("violations") >= 3) flagged++
                    if (user.optString("status") != "active") restricted++
                }
                // Each Triple is icon, string resource and value already formatted as text.
                // Revenue values go through formatPrice, and the user cell shows verified over
                // total, such as "12 / 40".
                val stats = listOf(
                    Triple("🟢", R.string.admin_online, data.optInt("online").toString()),
                    Triple("📱", R.string.admin_connected, data.optInt("connected").toString()),
                    Triple("👥", R.string.admin_total_users, "${data.optInt("verifiedUsers")} / ${data.optInt("totalUsers")}"),
                    Triple("⭐", R.string.admin_subscribers, data.optInt("activeSubscribers").toString()),
                    Triple("💰", R.string.admin_revenue_month, AdminActivity.formatPrice(data.optLong("revenueMonthAr"))),
                    Triple("🏦", R.string.admin_revenue_total, AdminActivity.formatPrice(data.optLong("revenueTotalAr"))),
                    Triple("\u26a0\ufe0f", R.string.admin_flagged, flagged.toString()),
                    Triple("⛔", R.string.admin_restricted, restricted.toString())
                )
                // Two stat cells per row
                var row: LinearLayout? = null
                // The eight entries fill four rows. Indexes 0, 2, 4 and 6 start a new row and the
                // odd ones join it.
                stats.forEachIndexed { index, (icon, label, value) ->
                    val column = index % 2
                    // Index 0 always takes this branch, so row is set before the first use of
                    // row!! below.
                    if (column == 0) {
                        // Each new row is added to the container full width and wrap-content high
                        // (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
                        row = LinearLayout(activity).also { view ->
                            view.orientation = LinearLayout.HORIZONTAL
                            activity.container.addView(view, LinearLayout.LayoutParams(-1, -2))
                        }
                    }
                    // Only the flagged cell can be highlighted, and only while at least one user
                    // has 3 or more violations.
                    val highlight = label == R.string.admin_flagged && flagged > 0
                    // The two numbers passed to addBadge switch together with highlight, as do the
                    // value text colour arguments further down.
                    val cell = activity.addBadge(row!!, if (highlight) -5138 else -1,
                        if (highlight) -1074534 else -1647365)
                    // Width 0 with weight 1 makes the two cells in a row share the width equally,
                    // whatever their text lengths.
                    val params = cell.layoutParams as LinearLayout.LayoutParams
                    params.width = 0
                    params.weight = 1f
                    // Only the right-hand cell gets a start margin, 10 dp converted to pixels
                    // through density(), which leaves a gap between the two cells.
                    if (column == 1) {
                        params.marginStart = (10 * activity.density()).toInt()
                    }
                    // Each cell stacks three lines: icon, value in bold and the localized label in
                    // smaller text.
                    activity.addTextView(icon, 22f, false, cell)
                    activity.addTextView(value, 22f, true, cell, if (highlight) -3790808 else -14806216)
                    activity.addTextView(activity.getString(label), 13f, false, cell, -10791824)
                }
                // The keys card appears only when the config carries a "keys" object.
                val keys = data.optJSONObject("keys")
                if (keys != null) {
                    val card = AdminActivity.newCardContainer(activity)
                    activity.addTextView(activity.getString(R.string.admin_keys_title), 17f, true, card)
                    val groups = keys.optJSONArray("groups") ?: JSONArray()
                    // A configured count of 0 shows the "none" text and skips the groups entirely,
                    // even if groups are listed.
                    if (keys.optInt("configured") == 0) {
                        activity.addTextView(activity.getString(R.string.admin_keys_none), 14f, false, card)
                    } else {
                        var paid = 0
                        var free = 0
                        // Any kind other than "paid" or "free", including a missing one, is
                        // counted as empty.
                        var empty = 0
                        for (index in 0 until groups.length()) {
                            when (groups.getJSONObject(index).optString("kind")) {
                                "paid" -> paid++
                                "free" -> free++
                                else -> empty++
                            }
                        }
                        // The summary string takes six format arguments in this order: configured
                        // count, paid, free and empty group counts, then the paid and free per-key
                        // values.
                        val summary = activity.getString(
                            R.string.admin_keys_summary,
                            keys.optInt("configured"),
                            paid,
                            free,
                            empty,
                            keys.optInt("paidPerKey"),
                            keys.optInt("freePerKey")
                        )
                        activity.addTextView(summary, 14f, false, card)
                        // The groups are walked a second time to write one line per group below
                        // the summary, after all counts are known.
                        for (index in 0 until groups.length()) {
                            val group = groups.getJSONObject(index)
                            // The same three-way split as the counting loop, so every group's
                            // label agrees with the group it was counted in.
                            val kind = when (group.optString("kind")) {
                                "paid" -> activity.getString(R.string.admin_keys_paid)
                                "free" -> activity.getString(R.string.admin_keys_free)
                                else -> activity.getString(R.string.admin_keys_empty)
                            }
                            // JSONObject.isNull is true both for an absent key and for an explicit
                            // null, and in either case no capacity suffix is added. Otherwise
                            // CapacityFormatter.format receives members, capacity and the two
                            // separator strings.
                            val capacity = if (group.isNull("capacity")) "" else CapacityFormatter.format(
                                group.optInt("members"),
                                group.optInt("capacity"),
                                " · ",
                                " / "
                            )
                            // The line reads as the formatted key label, " : ", the kind label,
                            // then the capacity suffix, which may be empty.
                            activity.addTextView(
                                activity.getString(
                                    R.string.admin_keys_key,
                                    group.optInt("key")
                                ) + " : " + kind + capacity,
                                13f, false, card
                            )
                        }
                    }
                }
            }
            // Users page: a tappable banner with counts, a search field, a hint and the user list.
            // Three callers share the list's data.
            1 -> {
                val activity = receiver as AdminActivity
                // A null config gives an empty list, so the banner shows zero counts instead of
                // leaving the page blank.
                val data = activity.config
                val users = data?.optJSONArray("users") ?: JSONArray()
                // The entries are copied out of the JSONArray into a Kotlin list, because
                // sortedWith needs a collection to sort with PresentComparator.
                val list = (0 until users.length()).map { users.getJSONObject(it) }
                val sorted = list.sortedWith(PresentComparator())
                // The sorted entries go back into a JSONArray, because the banner listener, the
                // search watcher and renderUsers all take that one array.
                val usersJson = JSONArray(sorted)
                // Both counts come from the same sorted list. The first line uses present and the
                // second uses online out of the total size.
                val present = sorted.count { it.optBoolean("present") }
                val online = sorted.count { it.optBoolean("online") }
                // The filter flag starts false. The banner listener and the search watcher hold
                // the same box, so a change made by one is seen by the other.
                val onlineFilter = Ref.BooleanRef()
                val banner = activity.addBadge(activity.container, -1245707, -9508937)
                val bannerRow = LinearLayout(activity)
                bannerRow.orientation = LinearLayout.HORIZONTAL
                bannerRow.gravity = Gravity.CENTER_VERTICAL
                val icon = TextView(activity)
                icon.text = "🟢"
                icon.textSize = 26f
                bannerRow.addView(icon)
                val texts = LinearLayout(activity)
                texts.orientation = LinearLayout.VERTICAL
                // getQuantityString uses present once to pick the plural form and again as the
                // format argument.
                activity.addTextView(
                    activity.resources.getQuantityString(R.plurals.admin_users_online, present, present),
                    19f, true, texts, -16359610
                )
                activity.addTextView(
                    activity.getString(R.string.admin_users_talking, online, sorted.size),
                    13f, false, texts, -16484265
                )
                // filterLabel is kept because the banner's click listener receives it along with
                // the filter flag.
                val filterLabel = activity.addTextView(
                    activity.getString(R.string.admin_users_filter_online),
                    12.5f, true, texts, -16411031
                )
                // Width 0 with weight 1 lets the text column fill the space after the icon.
                val textsParams = LinearLayout.LayoutParams(0, -2, 1f)
                textsParams.marginStart = (activity.density() * 12).toInt()
                bannerRow.addView(texts, textsParams)
                banner.addView(bannerRow)
                // The touch listener only adds a press-scale effect. The click itself is handled
                // by the listener attached further down.
                banner.setOnTouchListener(PressScaleTouchListener())
                // userList is created here but added to the container only after the search field
                // and the hint, so it appears below them.
                val userList = LinearLayout(activity)
                userList.orientation = LinearLayout.VERTICAL
                val search = activity.createInput(R.string.admin_search, 33, "")
                val searchParams = LinearLayout.LayoutParams(-1, -2)
                // 10 dp of space below the search field, scaled by density().
                searchParams.bottomMargin = (activity.density() * 10).toInt()
                activity.container.addView(search, searchParams)
                activity.addTextView(activity.getString(R.string.admin_users_hint), 13f, false, activity.container, -10791824)
                activity.container.addView(userList)
                // Tapping the banner gets the filter flag, the filter label, the search field, the
                // list and the data, so it can redraw the list.
                banner.setOnClickListener(ToggleFilterClickListener(onlineFilter, filterLabel, search, userList, usersJson, activity))
                // Every edit of the search text redraws the same list from the same data, using
                // the current filter flag.
                search.addTextChangedListener(SearchTextWatcher2(userList, usersJson, onlineFilter, activity))
                // The first render uses an empty query and the flag's starting value of false.
                AdminActivity.renderUsers(userList, usersJson, onlineFilter, activity, "")
            }
            // Payments page: one card per payment, in the order the JSON lists them.
            2 -> {
                val activity = receiver as AdminActivity
                val data = activity.config
                val payments = data?.optJSONArray("payments") ?: JSONArray()
                // With no payments, a single message is added and the loop below runs zero times.
                if (payments.length() == 0) activity.addTextView(activity.getString(R.string.admin_no_payments))
                for (index in 0 until payments.length()) {
                    val payment = payments.getJSONObject(index)
                    val card = AdminActivity.newCardContainer(activity)
                    // The amount comes first and is larger and bold, with the payer's email under
                    // it.
                    activity.addTextView(AdminActivity.formatPrice(payment.optLong("amountAr")), 18f, true, card)
                    activity.addTextView(payment.optString("email"), 14f, false, card)
                    // The plan id loses a leading "h", so "h2" shows as "2". A provider that is
                    // missing or null shows as "-".
                    activity.addTextView(activity.getString(
                        R.string.admin_payment_line,
                        AdminActivity.formatDateTime(payment.optLong("at")),
                        payment.optString("plan").removePrefix("h"),
                        if (payment.isNull("provider")) "-" else payment.optString("provider")
                    ), 13f, false, card)
                    // The reference line is added only when the key is present and not null.
                    if (!payment.isNull("operatorReference"))
                        activity.addTextView(activity.getString(
                            R.string.admin_payment_ref,
                            payment.optString("operatorReference")
                        ), 13f, false, card)
                }
            }
            // Referral page: six stats, the withdrawal requests, the settings form and the top
            // referrers, in that order.
            3 -> {
                val activity = receiver as AdminActivity
                val data = activity.config
                val referral = data?.optJSONObject("referral")
                // With no referral object, only the "missing" message is shown and none of the
                // sections below are built.
                if (referral == null) {
                    activity.addTextView(activity.getString(R.string.admin_referral_missing))
                } else {
                    // Six entries make three rows in the same two-column scheme as the overview
                    // page. Amounts go through formatPrice and counts are plain integers.
                    val stats = listOf(
                        Triple("🤝", R.string.admin_referral_links, referral.optInt("links").toString()),
                        Triple("🎯", R.string.admin_referral_referrers, referral.optInt("referrers").toString()),
                        Triple("💸", R.string.admin_referral_earned, AdminActivity.formatPrice(referral.optLong("earnedAr"))),
                        Triple("✅", R.string.admin_referral_paid, AdminActivity.formatPrice(referral.optLong("paidAr"))),
                        Triple("🧾", R.string.admin_referral_owed, AdminActivity.formatPrice(referral.optLong("owedAr"))),
                        Triple("⏳", R.string.admin_referral_pending, referral.optInt("pendingWithdrawals").toString())
                    )
                    // Two stat cells per row
                    var row: LinearLayout? = null
                    // Rows start on even indexes, so index 0 always creates row before row!! is
                    // used.
                    stats.forEachIndexed { index, (icon, label, count) ->
                        val column = index % 2
                        if (column == 0) {
                            row = LinearLayout(activity).also { view ->
                                view.orientation = LinearLayout.HORIZONTAL
                                activity.container.addView(view, LinearLayout.LayoutParams(-1, -2))
                            }
                        }
                        // Only the pending-withdrawals cell is highlighted, and only while that
                        // count is above zero.
                        val highlight = label == R.string.admin_referral_pending && referral.optInt("pendingWithdrawals") > 0
                        // As on the overview page, both numbers passed to addBadge switch together
                        // with highlight.
                        val cell = activity.addBadge(
                            row!!, if (highlight) -68665 else -1,
                            if (highlight) -278748 else -1647365
                        )
                        // The two cells in a row share the width equally, and the right-hand one
                        // gets a 10 dp start gap.
                        val params = cell.layoutParams as LinearLayout.LayoutParams
                        params.width = 0
                        params.weight = 1f
                        if (column == 1) {
                            params.marginStart = (activity.density() * 10).toInt()
                        }
                        activity.addTextView(icon, 20f, false, cell)
                        activity.addTextView(count, 19f, true, cell)
                        activity.addTextView(activity.getString(label), 13f, false, cell, -10791824)
                    }

                    // The withdrawals heading is always shown. When the list is empty, a grey
                    // "none" line follows it.
                    val withdrawals = referral.optJSONArray("withdrawals") ?: JSONArray()
                    activity.addTextView(activity.getString(R.string.admin_referral_withdrawals), 17f, true)
                    if (withdrawals.length() == 0) {
                        activity.addTextView(activity.getString(R.string.admin_referral_no_withdrawals), 14f, false, color = -10791824)
                    }
                    for (index in 0 until withdrawals.length()) {
                        val withdrawal = withdrawals.getJSONObject(index)
                        // The status string decides the card tint, which status button appears and
                        // whether the pending-only controls are added.
                        val status = withdrawal.optString("status")
                        val pending = status == "pending"
                        // These cards are added straight to the container, not inside a card
                        // container, and their tint depends on pending.
                        val card = activity.addBadge(
                            activity.container, if (pending) -1045 else -1,
                            if (pending) -278748 else -1647365
                        )
                        activity.addTextView(AdminActivity.formatPrice(withdrawal.optLong("amountAr")), 19f, true, card)
                        activity.addTextView(withdrawal.optString("email"), 14f, true, card)
                        // Any method other than "orange" or "airtel", a missing one included, is
                        // labelled with the mvola string.
                        val method = when (withdrawal.optString("method")) {
                            "orange" -> R.string.referral_method_orange
                            "airtel" -> R.string.referral_method_airtel
                            else -> R.string.referral_method_mvola
                        }
                        // The method label, phone and name are joined with " · " even when phone
                        // or name is empty, which leaves an empty slot between separators.
                        val mobileMoney = listOf(
                            activity.getString(method),
                            withdrawal.optString("phone"),
                            withdrawal.optString("name")
                        ).joinToString(" · ")
                        activity.addTextView(mobileMoney, 14f, false, card)
                        activity.addTextView(AdminActivity.formatDateTime(withdrawal.optLong("at")), 13f, false, card, -10791824)
                        // The status badge sits in its own horizontal row inside the card.
                        val statusRow = LinearLayout(activity)
                        statusRow.orientation = LinearLayout.HORIZONTAL
                        card.addView(statusRow)
                        // "paid" appends the "reference" field and "rejected" appends the "reason"
                        // field through optionalSuffix. "pending" has no suffix. Any other status
                        // adds no button.
                        when (status) {
                            "paid" -> activity.addButton(
                                statusRow,
                                activity.getString(R.string.referral_status_paid) + activity.optionalSuffix("reference", withdrawal),
                                -15368131,
                                -2294553
                            )
                            "rejected" -> activity.addButton(
                                statusRow,
                                activity.getString(R.string.referral_status_rejected) + activity.optionalSuffix("reason", withdrawal),
                                -4971752,
                                -72990
                            )
                            "pending" -> activity.addButton(
                                statusRow,
                                activity.getString(R.string.referral_status_pending),
                                -7192562,
                                -68665
                            )
                        }
                        // Only pending withdrawals show the balance line and the two action
                        // buttons.
                        if (pending) {
                            // The balance line shows earned and withdrawn amounts and is skipped
                            // when the withdrawal has no "balance" object.
                            val balance = withdrawal.optJSONObject("balance")
                            if (balance != null) {
                                activity.addTextView(
                                    activity.getString(
                                        R.string.admin_referral_balance,
                                        AdminActivity.formatPrice(balance.optLong("earnedAr")),
                                        AdminActivity.formatPrice(balance.optLong("withdrawnAr"))
                                    ),
                                    12.5f, false, card, -10791824
                                )
                            }

                            // The actions row spans the card width with 8 dp of space above it.
                            val actions = LinearLayout(activity)
                            actions.orientation = LinearLayout.HORIZONTAL
                            val actionsParams = LinearLayout.LayoutParams(-1, -2)
                            actionsParams.topMargin = (activity.density() * 8).toInt()
                            card.addView(actions, actionsParams)
                            // Each action button gets the withdrawal, its label, a prompt string,
                            // the field to ask for and the status to set: "reference" with "paid",
                            // and "reason" with "rejected".
                            activity.addActionButton(
                                actions,
                                withdrawal,
                                R.string.admin_referral_mark_paid,
                                -15293622,
                                R.string.admin_referral_ask_reference,
                                "reference",
                                "paid"
                            )
                            activity.addActionButton(
                                actions,
                                withdrawal,
                                R.string.admin_referral_reject,
                                -3790808,
                                R.string.admin_referral_ask_reason,
                                "reason",
                                "rejected"
                            )
                        }
                    }
                    // A missing config object becomes an empty one, so every field below falls
                    // back to its opt default.
                    val config = referral.optJSONObject("config") ?: JSONObject()
                    val card = AdminActivity.newCardContainer(activity)
                    activity.addTextView(activity.getString(R.string.admin_referral_settings), 17f, true, card)
                    val enabled = Switch(activity).apply {
                        setText(R.string.admin_referral_enabled)
                        setTextColor(-14806216)
                        // Enabled defaults to true when the key is absent. All the numeric fields
                        // below default to 0.
                        isChecked = config.optBoolean("enabled", true)
                    }
                    // The switch row is 52 dp high, scaled by density().
                    card.addView(enabled, LinearLayout.LayoutParams(-1, (activity.density() * 52).toInt()))
                    // Each addInputRow call gets a label, the current value as text, a hint and a
                    // value of 2, and adds the row to the card. The row is returned so the save
                    // listener can read it later.
                    val percent = activity.addInputRow(
                        R.string.admin_referral_percent,
                        config.optInt("percent").toString(), R.string.admin_referral_percent, 2, card
                    )
                    activity.addTextView(
                        activity.getString(R.string.admin_referral_percent_note),
                        12.5f, false, card, -10791824
                    )
                    val months = activity.addInputRow(
                        R.string.admin_referral_months,
                        config.optInt("months").toString(), R.string.admin_referral_months, 2, card
                    )
                    activity.addTextView(
                        activity.getString(R.string.admin_referral_months_note),
                        12.5f, false, card, -10791824
                    )
                    val bonusDays = activity.addInputRow(
                        R.string.admin_referral_bonus,
                        config.optInt("bonusDays").toString(), R.string.admin_referral_bonus, 2, card
                    )
                    activity.addTextView(
                        activity.getString(R.string.admin_referral_bonus_note),
                        12.5f, false, card, -10791824
                    )
                    val holdDays = activity.addInputRow(
                        R.string.admin_referral_hold,
                        config.optInt("holdDays").toString(), R.string.admin_referral_hold, 2, card
                    )
                    activity.addTextView(
                        activity.getString(R.string.admin_referral_hold_note),
                        12.5f, false, card, -10791824
                    )
                    // The minimum withdrawal is read with optLong, like the other amounts in Ar,
                    // and is shown without formatPrice so it can be edited as a plain number.
                    val minimum = activity.addInputRow(
                        R.string.admin_referral_minimum,
                        config.optLong("minWithdrawAr").toString(), R.string.admin_referral_minimum, 2, card
                    )
                    // Save button styled with the shared button drawable. The default elevation
                    // animation and all-caps text are turned off.
                    val save = Button(activity).apply {
                        setText(R.string.admin_save)
                        background = activity.getDrawable(R.drawable.button_kozi)
                        stateListAnimator = null
                        isAllCaps = false
                        setTextColor(-1)
                    }
                    val saveParams = LinearLayout.LayoutParams(-1, (activity.density() * 52).toInt())
                    saveParams.topMargin = (activity.density() * 14).toInt()
                    card.addView(save, saveParams)
                    // The save listener gets every input view and the button itself, so it reads
                    // the values only when the button is tapped.
                    save.setOnClickListener(
                        SaveReferralClickListener(enabled, percent, months, bonusDays, holdDays, minimum, save, activity)
                    )
                    // The "top" heading appears only when at least one referrer is listed.
                    val top = referral.optJSONArray("top") ?: JSONArray()
                    if (top.length() > 0)
                        activity.addTextView(activity.getString(R.string.admin_referral_top), 17f, true)
                    for (index in 0 until top.length()) {
                        val referrer = top.getJSONObject(index)
                        val referrerCard = AdminActivity.newCardContainer(activity)
                        activity.addTextView(referrer.optString("email"), 15f, true, referrerCard)
                        // held is cumulative here: it already includes available, and total adds
                        // requested on top. For example, available 1000, heldAr 500 and
                        // requestedAr 200 give held 1500 and total 1700.
                        val available = referrer.optLong("availableAr")
                        val held = referrer.optLong("heldAr") + available
                        val total = referrer.optLong("requestedAr") + held
                        // The line formats the referral code, the referee count, the earned amount
                        // and the combined total.
                        activity.addTextView(
                            activity.getString(
                                R.string.admin_referral_top_line,
                                referrer.optString("code"),
                                referrer.optInt("referees"),
                                AdminActivity.formatPrice(referrer.optLong("earnedAr")),
                                AdminActivity.formatPrice(total)
                            ),
                            13f, false, referrerCard, -10791824
                        )
                    }
                }
            }
            // Builds the settings page described below.
            4 -> buildSettingsPage()
            // Pages 5 to 7 and the fallback only cast receiver and call one method on that
            // activity.
            5 -> (receiver as DialogActivity).generateDialog()
            6 -> (receiver as DialogActivity).signOut()
            7 -> (receiver as ExamActivity).signOut()
            else -> (receiver as MainActivity).returnToAuth()
        }
    }

    /**
     * Settings page: free-usage and trial inputs, three plan cards, toggles, update controls,
     * lifetime emails and a Save button, then a collaborator card with its own add and remove
     * actions. Save is wired last so that its listener gets every input.
     */
    private fun buildSettingsPage() {
        val activity = receiver as AdminActivity
        // Reads the nested "config" object inside the activity's config and returns early, adding
        // nothing, if either level is missing.
        val data = activity.config?.optJSONObject("config") ?: return
        activity.addTextView(activity.getString(R.string.admin_free_title), 17f, true)
        // getJSONObject throws JSONException if "free" is absent, unlike the opt calls used
        // elsewhere.
        val free = data.getJSONObject("free")
        val amount = activity.addInputRow(
            R.string.admin_free_amount, free.optInt("amount").toString(), R.string.admin_free_amount, 2
        )
        // Each pair is the JSON unit key and its label resource. The same list is passed to the
        // save listener.
        val units = listOf(
            "minutes" to R.string.admin_unit_minutes,
            "hours" to R.string.admin_unit_hours,
            "days" to R.string.admin_unit_days
        )
        // The radio group is horizontal and is added straight to the container, not to a card.
        val unit = RadioGroup(activity)
        unit.orientation = LinearLayout.HORIZONTAL
        units.forEachIndexed { index, (key, label) ->
            unit.addView(RadioButton(activity).apply {
                // Ids run 1, 2 and 3 in the order of units.
                id = index + 1
                setText(label)
                setTextColor(-14806216)
                buttonTintList = ColorStateList.valueOf(-8635667)
                // A unit that matches none of the three keys leaves all buttons unchecked.
                isChecked = key == free.optString("unit")
            })
        }
        activity.container.addView(unit)
        activity.addTextView(activity.getString(R.string.admin_free_note), 13f)
        // The trial length defaults to 7 days when trialDays is absent.
        val trialDays = activity.addInputRow(
            R.string.admin_trial_days, data.optInt("trialDays", 7).toString(), R.string.admin_trial_days, 2
        )
        activity.addTextView(activity.getString(R.string.admin_trial_note), 13f)
        activity.addTextView(activity.getString(R.string.admin_plans_title), 17f, true)
        // Plans "h1", "h2" and "h3" must all exist, because getJSONObject throws for a missing
        // key.
        val plans = data.getJSONObject("plans")
        // Produces one PlanRow per plan, in the order h1, h2, h3, each holding the plan id, three
        // time fields and the price input.
        val planViews = listOf("h1", "h2", "h3").mapTo(ArrayList()) { planId ->
            val plan = plans.getJSONObject(planId)
            val card = AdminActivity.newCardContainer(activity)
            activity.addTextView(activity.getString(R.string.admin_plan_name, planId.removePrefix("h")), 15f, true, card)
            activity.addTextView(activity.getString(R.string.admin_plan_duration), 14f, true, card)
            // secondsPerDay is split into hours, minutes and seconds. For example, 3725 gives 1
            // hour, 2 minutes and 5 seconds, and 5400 gives 1 hour, 30 minutes and 0 seconds.
            val seconds = plan.optInt("secondsPerDay")
            // The three time fields share one horizontal row inside the plan card.
            val durationRow = LinearLayout(activity)
            durationRow.orientation = LinearLayout.HORIZONTAL
            card.addView(durationRow, LinearLayout.LayoutParams(-1, -2))
            PlanRow(
                planId,
                activity.addTimeField(R.string.admin_plan_hours, seconds / 3600, durationRow),
                activity.addTimeField(R.string.admin_plan_minutes, seconds % 3600 / 60, durationRow),
                activity.addTimeField(R.string.admin_plan_seconds, seconds % 60, durationRow),
                activity.addInputRow(
                    R.string.admin_plan_price, plan.optInt("priceAr").toString(), R.string.admin_plan_price, 2, card
                )
            )
        }
        // The subscription length field goes straight into the container after the three plan
        // cards.
        val subscriptionDays = activity.addInputRow(
            R.string.admin_days, data.optInt("subscriptionDays").toString(), R.string.admin_days, 2
        )
        val reminders = Switch(activity).apply {
            setText(R.string.admin_reminders)
            setTextColor(-14806216)
            isChecked = data.optBoolean("remindersEnabled")
        }
        // The reminders switch row is 56 dp high.
        activity.container.addView(reminders, LinearLayout.LayoutParams(-1, (activity.density() * 56).toInt()))
        val keysEnabled = Switch(activity).apply {
            setText(R.string.admin_own_keys)
            setTextColor(-14806216)
            isChecked = data.optBoolean("ownKeysEnabled")
        }
        val keysParams = LinearLayout.LayoutParams(-1, -2)
        keysParams.topMargin = (activity.density() * 6).toInt()
        activity.container.addView(keysEnabled, keysParams)
        activity.addTextView(activity.getString(R.string.admin_own_keys_note), 13f)
        // Filled in by the version request, read again when saving
        val latestVersion = Ref.IntRef()
        val forcedUpdate = Switch(activity).apply {
            setText(R.string.admin_update_forced)
            setTextColor(-14806216)
            // The switch starts checked when minVersionCode is above 0, and it is disabled at
            // first.
            isChecked = data.optInt("minVersionCode") > 0
            isEnabled = false
        }
        val forcedParams = LinearLayout.LayoutParams(-1, -2)
        forcedParams.topMargin = (activity.density() * 10).toInt()
        activity.container.addView(forcedUpdate, forcedParams)
        // This status line first shows the loading string. The reply object receives it along with
        // the switch.
        val versionStatus = activity.addTextView(activity.getString(R.string.admin_update_loading), 13f)
        // The request runs asynchronously, so the rest of the page, including Save, is built
        // before the reply arrives. The second argument is null.
        Api.get(
            "/version",
            null,
            UpdateCheckReply(latestVersion, forcedUpdate, data, versionStatus, activity)
        )
        // Lifetime emails are shown one per line in a single input, joined with "\n".
        val emails = data.optJSONArray("lifetimeEmails") ?: JSONArray()
        val lifetimeEmails = (0 until emails.length()).map { index -> emails.getString(index) }.joinToString("\n")
        // The fourth argument here is 131105 instead of the 2 used for the numeric rows.
        val lifetime = activity.addInputRow(R.string.admin_lifetime, lifetimeEmails, R.string.admin_lifetime, 131105)
        // Save is added to the container before the collaborator card, so it appears above that
        // card. Its click listener is attached at the end of this method.
        val save = Button(activity).apply {
            setText(R.string.admin_save)
            background = activity.getDrawable(R.drawable.button_kozi)
            stateListAnimator = null
            isAllCaps = false
            setTextColor(-1)
        }
        val saveParams = LinearLayout.LayoutParams(-1, (activity.density() * 52).toInt())
        saveParams.topMargin = (16 * activity.density()).toInt()
        saveParams.bottomMargin = (activity.density() * 24).toInt()
        activity.container.addView(save, saveParams)
        val collabCard = AdminActivity.newCardContainer(activity)
        activity.addTextView(activity.getString(R.string.admin_collab_title), 17f, true, collabCard)
        activity.addTextView(activity.getString(R.string.admin_collab_note), 13f, false, collabCard, -10791824)
        // Collaborators come from the top-level config, not from the nested "config" object that
        // data points to.
        val collaborators = activity.config?.optJSONArray("collaborators") ?: JSONArray()
        if (collaborators.length() == 0) {
            activity.addTextView(activity.getString(R.string.admin_collab_none), 14f, false, collabCard, -10791824)
        }
        // Each collaborator row shows the email on the left, filling the free width, and a bold
        // remove label on the right.
        for (index in 0 until collaborators.length()) {
            val email = collaborators.getString(index)
            val row = LinearLayout(activity)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            val rowParams = LinearLayout.LayoutParams(-1, -2)
            rowParams.topMargin = (activity.density() * 6).toInt()
            collabCard.addView(row, rowParams)
            val emailView = TextView(activity).apply {
                text = "👤  $email"
                textSize = 15f
                setTextColor(-14806216)
            }
            row.addView(emailView, LinearLayout.LayoutParams(0, -2, 1f))
            val remove = TextView(activity)
            remove.setText(R.string.admin_collab_remove)
            remove.textSize = 14f
            remove.setTypeface(remove.typeface, Typeface.BOLD)
            remove.setTextColor(-3790808)
            // The padding is 12 dp at the start, 4 dp at the end and 8 dp above and below, scaled
            // by density().
            remove.setPadding(
                (activity.density() * 12).toInt(),
                (activity.density() * 8).toInt(),
                (4 * activity.density()).toInt(),
                (8 * activity.density()).toInt()
            )
            remove.setOnTouchListener(PressScaleTouchListener())
            // The remove action gets the email string itself. The add action below gets the input
            // field instead, and the two differ in their last argument.
            remove.setOnClickListener(ActionClickListener4(email, remove, activity, 1))
            row.addView(remove)
        }
        // The email input for adding a collaborator sits at the bottom of the card with 10 dp of
        // space above it.
        val collabEmail = activity.createInput(R.string.admin_collab_hint, 33, "")
        val emailParams = LinearLayout.LayoutParams(-1, -2)
        emailParams.topMargin = (activity.density() * 10).toInt()
        collabCard.addView(collabEmail, emailParams)
        val add = Button(activity).apply {
            setText(R.string.admin_collab_add)
            background = activity.getDrawable(R.drawable.button_kozi)
            stateListAnimator = null
            isAllCaps = false
            setTextColor(-1)
        }
        val addParams = LinearLayout.LayoutParams(-1, (activity.density() * 48).toInt())
        addParams.topMargin = (activity.density() * 10).toInt()
        collabCard.addView(add, addParams)
        // Tapping Add passes the input view rather than its text, so the listener reads the text
        // at tap time.
        add.setOnClickListener(ActionClickListener4(collabEmail, add, activity, 0))
        // A 1-pixel-wide, 24 dp high empty view adds space at the end of the page.
        activity.container.addView(View(activity), LinearLayout.LayoutParams(1, (activity.density() * 24).toInt()))
        // The listener receives every settings input, the units list, the plan rows, the update
        // switch and the version box, and reads them all at tap time.
        save.setOnClickListener(
            SaveConfigClickListener(
                amount, units, unit, subscriptionDays, reminders, keysEnabled, trialDays, lifetime, save,
                activity, planViews, forcedUpdate, latestVersion
            )
        )
    }
}
