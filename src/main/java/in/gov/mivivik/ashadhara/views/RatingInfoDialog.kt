package `in`.gov.mivivik.ashadhara.views

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import `in`.gov.mivivik.ashadhara.R

/**
 * Tells what each rating of Utility.ratingArray means for how a bleed answered the dose.
 */
class RatingInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
        builder.setTitle("Rating")
        builder.setMessage(R.string.rating_info)
        builder.setPositiveButton("OK") { dialog, id -> dialog.dismiss() }
        return builder.create()
    }
}
