/*
 * Handles clicks on exam answer cards in mode 0 and on plan buttons in any other mode; token holds
 * the card list or the plan key. Selecting an answer records it and redraws every card's border.
 * Choosing a plan locks and dims the other plans and then posts a checkout request.
 */
package app.ui

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.zaltavik.mouta.ExamActivity
import com.zaltavik.mouta.PlansActivity
import com.zaltavik.mouta.R
import java.io.Serializable
import org.json.JSONObject

/**
 * Click listener for exam answer cards (mode 0) and plan buttons (other modes).
 */
class OptionClickListener(
    @JvmField val activity: Activity,
    @JvmField val id: Int,
    @JvmField val token: Serializable,
    @JvmField val mode: Int,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (mode) {
            0 -> { // highlight the chosen answer card
                val examActivity = activity as ExamActivity
                // The choice is stored first so the loop compares each card against the new id.
                // The id is therefore the card's position in the list.
                examActivity.choice = id

                var index = 0
                for (actived in token as ArrayList<LinearLayout>) {
                    val i = index
                    val background = actived.background as GradientDrawable
                    // The chosen card gets a 4 dp stroke and every other card gets 0, which clears
                    // a previous highlight.
                    background.setStroke(
                        if (i == examActivity.choice) {
                            examActivity.dp(4)
                        } else {
                            0
                        },
                        -16121,
                    )
                    index += 1
                }
            }
            else -> { // start the checkout for the chosen plan
                val key = token as String
                val id = id
                val activity = activity as PlansActivity
                val iterator = activity.plans.iterator()
                while (iterator.hasNext()) {
                    val actived = iterator.next()
                    // The first element of each plan pair is a view id. Every plan view is made
                    // unclickable, and all but the chosen one are dimmed to 0.4 alpha.
                    val i = actived.first
                    val planView = activity.findViewById<View>(i)!!
                    planView.isClickable = false
                    planView.alpha = if (i == id) 1f else 0.4f
                }
                activity.findViewById<Button>(id)!!.setText(R.string.plans_preparing)
                val payload = JSONObject().put("plan", key)
                val responseHandler = PlansReplyCallback(activity, 1)
                // The checkout request carries the plan key and the session token.
                // PlansReplyCallback in mode 1 handles the reply.
                Api.postJson("/billing/checkout", payload, activity.store.sessionToken, true, responseHandler)
            }
        }
    }
}
