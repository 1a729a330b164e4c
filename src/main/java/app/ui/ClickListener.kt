/*
 * Runs one of several click actions chosen by the integer mode, casting the untyped host and
 * payload to whatever that mode expects. The actions are: reload the account, sign out, show a
 * moderation dialog for a user record, copy chat text, pick an exam level, open the chat, close a
 * dialog and then run a callback, forward a button to a callback, and copy a shown ID. onClick
 * never reads the clicked view. All context comes from host and payload, so whoever builds the
 * listener must pair them with the matching mode.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.zaltavik.mouta.AdminActivity
import com.zaltavik.mouta.AuthActivity
import com.zaltavik.mouta.ChatActivity
import com.zaltavik.mouta.ExamActivity
import com.zaltavik.mouta.HomeActivity
import com.zaltavik.mouta.R
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Click listener whose behaviour is selected by [mode].
 */
class ClickListener(
    @JvmField val host: Any?,
    @JvmField val payload: Any?,
    @JvmField val mode: Int,
) : android.view.View.OnClickListener {
    /**
     * Puts the activity in host and the dialog in payload, in that order, and fixes the mode at 1,
     * the sign-out branch.
     */
    constructor(dialog: Dialog, activity: Activity) : this(activity, dialog, 1)

    override fun onClick(view: android.view.View?) {
        when (mode) {
            0 -> { // reload the account of the signed-in user
                val activity = host as Activity
                // With no stored session token the click returns at once, so the button stays
                // enabled and no request is sent.
                val token = activity.getSharedPreferences("mouta", Context.MODE_PRIVATE)
                    .getString("session_token", null) ?: return
                val button = payload as Button
                // The button is disabled before the request and handed to ReplyHandler2, so the
                // reply handling can reach the same button.
                button.isEnabled = false
                Api.get("/account/me", token, ReplyHandler2(0, button))
            }
            1 -> { // sign out
                val activity = host as Activity
                val dialog = payload as Dialog
                dialog.dismiss()
                // Clears the shared current-dialog reference after dismissing, so the tracker no
                // longer points at a closed dialog.
                ActivityTracker.currentDialog = null
                val preferences = activity.getSharedPreferences("mouta", Context.MODE_PRIVATE)
                // Only the four session keys are removed and everything else in the "mouta"
                // preferences stays; apply() writes them asynchronously.
                preferences.edit()
                    .remove("session_token")
                    .remove("session_email")
                    .remove("is_admin")
                    .remove("collaborator")
                    .apply()
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                // sign-in screen cannot return to signed-in screens.
                activity.startActivity(Intent(activity, AuthActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            2 -> { // show the details and moderation actions of a user
                val activity = host as AdminActivity
                val actived = payload as JSONObject
                val id = actived.optString("id")
                val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
                AdminActivity.addLabel(
                    activity,
                    layout,
                    activity.describeKind(actived),
                )
                // optString returns "" for a missing key and the text "null" for a JSON null, so
                // both cases are filtered out before showing the public ID.
                val publicId = actived.optString("publicId").takeIf { it.isNotEmpty() && it != "null" }
                if (publicId != null) {
                    AdminActivity.addLabel(
                        activity,
                        layout,
                        activity.getString(R.string.admin_user_id, publicId),
                        -8635667,
                        italic = true,
                    )
                }
                AdminActivity.addLabel(
                    activity,
                    layout,
                    activity.getString(
                        R.string.admin_used,
                        AdminActivity.formatDuration(actived.optLong("usedTodaySeconds")),
                        AdminActivity.formatDuration(actived.optLong("totalUsedSeconds")),
                    ),
                    -10791824,
                    13f,
                )
                // isNull is true for a missing key as well as a JSON null, so the last-active line
                // appears only when a timestamp is present.
                if (!actived.isNull("lastActive")) {
                    val lastactive = activity.getString(
                        R.string.admin_last_active,
                        AdminActivity.formatDateTime(actived.optLong("lastActive")),
                    )
                    AdminActivity.addLabel(activity, layout, lastactive, -10791824, 13f)
                }
                // The message count is shown only to admins.
                if (activity.isAdmin) {
                    val admin = activity.getString(R.string.admin_messages_count, actived.optInt("messages"))
                    AdminActivity.addLabel(activity, layout, admin, -10791824, 13f)
                }
                // The key field is either the string "own" or a number. Any other present,
                // non-null value is read with optInt for the key label.
                if (actived.optString("key") == "own") {
                    val own = activity.getString(R.string.admin_user_own_key)
                    AdminActivity.addLabel(activity, layout, own, -10791824, 13f)
                } else if (actived.has("key") && !actived.isNull("key")) {
                    val key = activity.getString(R.string.admin_user_key, actived.optInt("key"))
                    AdminActivity.addLabel(activity, layout, key, -10791824, 13f)
                }
                // This count is used three times: for this summary, to offer the forgive button,
                // and to choose the dialog mood.
                val violations = actived.optInt("violations")
                if (violations > 0) {
                    val summary = activity.getString(
                        R.string.admin_violations_long,
                        violations,
                        AdminActivity.formatDateTime(actived.optLong("lastViolation")),
                    )
                    activity.addTextView(summary, 14f, true, layout, -3790808)
                    // A missing sample array becomes an empty one, so the loop runs zero times.
                    // Each sample's text is shown inside « ».
                    val samples = actived.optJSONArray("violationSamples") ?: JSONArray()
                    repeat(samples.length()) { i ->
                        val sample = samples.getJSONObject(i).optString("text")
                        AdminActivity.addLabel(activity, layout, "« $sample »", -8446691, 13f)
                    }
                }
                val warnings = actived.optInt("warnings")
                if (warnings > 0) {
                    val warned = activity.getString(
                        R.string.admin_warned,
                        actived.optInt("warnings"),
                        AdminActivity.formatDateTime(actived.optLong("warnedAt")),
                    )
                    AdminActivity.addLabel(activity, layout, warned, -7192562, 13f)
                }
                // The action panel is always built but set to GONE for non-admins, so it takes no
                // space and its buttons cannot be reached.
                val actions = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    if (!activity.isAdmin) {
                        visibility = View.GONE
                    }
                }
                // The 12 dp top margin is converted to pixels through density; for example, a
                // density of 2.75 gives 33 px.
                layout.addView(
                    actions,
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        .apply { topMargin = (activity.density * 12).toInt() },
                )
                // Filled in once the dialog is shown, so the action buttons can close it.
                val holder = Ref.ObjectRef<Dialog>()
                // Warn is always offered. Each option button gets the user id, the shared dialog
                // holder, the request body for its action and the text to confirm it.
                AdminActivity.addOptionButton(
                    actions,
                    activity,
                    id,
                    holder,
                    R.string.admin_action_warn,
                    Color.WHITE,
                    -680437,
                    JSONObject().put("action", "warn"),
                    R.string.admin_done_warn,
                )
                // An "active" status offers suspend (7 days) and block. Any other status,
                // including a missing one, offers restore instead.
                if (actived.optString("status") == "active") {
                    AdminActivity.addOptionButton(
                        actions,
                        activity,
                        id,
                        holder,
                        R.string.admin_action_suspend,
                        -8639214,
                        -4651,
                        JSONObject().put("action", "suspend").put("days", 7),
                        R.string.admin_done_suspend,
                    )
                    AdminActivity.addOptionButton(
                        actions,
                        activity,
                        id,
                        holder,
                        R.string.admin_action_block,
                        Color.WHITE,
                        -3790808,
                        JSONObject().put("action", "block"),
                        R.string.admin_done_block,
                    )
                } else {
                    AdminActivity.addOptionButton(
                        actions,
                        activity,
                        id,
                        holder,
                        R.string.admin_action_restore,
                        Color.WHITE,
                        -15293622,
                        JSONObject().put("action", "restore"),
                        R.string.admin_done_restore,
                    )
                }
                if (violations > 0) {
                    AdminActivity.addOptionButton(
                        actions,
                        activity,
                        id,
                        holder,
                        R.string.admin_action_forgive,
                        -8635667,
                        -1186561,
                        JSONObject().put("action", "forgive"),
                        R.string.admin_done_forgive,
                    )
                }
                // Three or more violations give the ANGRY mood; for example, 3 gives ANGRY and 2
                // gives LISTEN.
                val state = if (violations >= 3) {
                    Mood.ANGRY
                } else {
                    Mood.LISTEN
                }
                val title = actived.optString("email")
                val ok = activity.getString(R.string.exam_tips_close)
                val content = ScrollView(activity).apply {
                    addView(layout)
                    // The scroll area gets a fixed height of 45% of the screen height; for
                    // example, 2000 px gives 900 px.
                    val maxHeight = (resources.displayMetrics.heightPixels * 0.45f).toInt()
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        maxHeight,
                    )
                }
                // The dialog is stored in the holder only after it is created. The buttons were
                // made earlier and read the holder when clicked, so they can close this dialog.
                holder.element = OfferDialog.showMoodDialog(activity, state, title, "", ok, UnitSupplier(0), null, content, 0)
            }
            3 -> { // copy a chat message
                val text = payload as String?
                (host as ChatActivity).copyToClipboard(text!!)
            }
            4 -> { // pick the exam level
                val activity = host as ExamActivity
                val level = payload as String
                // The level is set on the activity and also saved through its store before the
                // level selection is redrawn.
                activity.level = level
                activity.store.setDialogLevel(level)
                activity.showLevelSelect()
            }
            5 -> { // open the chat
                val context = host as HomeActivity
                val store = payload as SessionStore
                val intent = Intent(context, ChatActivity::class.java)
                    .putExtra("admin", (store.store as android.content.SharedPreferences).getBoolean("is_admin", false))
                context.startActivity(intent)
            }
            6 -> { // close the dialog, then run the action
                val dialog = host as Dialog
                // The dialog is dismissed before the callback runs, so the callback acts with the
                // dialog already closed.
                dialog.dismiss()
                (payload as () -> Unit)()
            }
            7 -> {
                // Passes the button from payload, not the clicked view, to the callback held in
                // host.
                val onButtonClick = host as (Button) -> Unit
                val button = payload as Button
                onButtonClick(button)
            }
            else -> { // copy the shown ID
                val title = (host as TextView).text.toString()
                // Only text starting with "KZ-" is copied; any other text makes the click do
                // nothing.
                if (title.startsWith("KZ-")) {
                    val activity = payload as SettingsPanel
                    // The clipboard and toast both go through the activity held by the
                    // SettingsPanel in payload.
                    val clipboard = activity.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Kozi ID", title))
                    Toast.makeText(activity.activity, activity.activity.getString(R.string.chat_copied, title), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
