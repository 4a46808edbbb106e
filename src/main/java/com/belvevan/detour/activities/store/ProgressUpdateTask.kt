/*
 * Timer callback that posts a video preview progress refresh onto the activity's UI thread,
 * because Timer runs tasks on a background thread.
 */
package com.belvevan.detour.activities.store

import java.util.TimerTask

internal class ProgressUpdateTask(private val activity: TourDetailActivity) : TimerTask() {

	override fun run() {
		activity.runOnUiThread {
			activity.updateVideoPreviewProgress()
		}
	}
}
