/*
 * Shows the tour credits layout as a frameless dialog using DialogTheme. The close button and the
 * "got it" button both just dismiss it. newInstance creates the fragment with an empty arguments
 * bundle.
 */
package com.belvevan.detour.activities.store

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.belvevan.detour.R

class TourCreditsFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so it is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tour_credits, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()
        setupGotItButton()
    }

    private fun setupCloseButton() {
        // view is non-null here because both setup methods run from onViewCreated; calling them
        // before the view exists would throw.
        view!!.findViewById<ImageButton>(R.id.close_button).setOnClickListener { dismiss() }
    }

    private fun setupGotItButton() {
        view!!.findViewById<Button>(R.id.got_it_button).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * The arguments bundle is attached but holds no values.
         */
        fun newInstance() : TourCreditsFragment {
            val frag = TourCreditsFragment()
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }
}
