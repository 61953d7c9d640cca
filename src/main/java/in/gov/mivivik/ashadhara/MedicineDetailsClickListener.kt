package `in`.gov.mivivik.ashadhara

import android.view.View
import android.widget.AutoCompleteTextView
import kotlin.jvm.internal.Ref

/**
 * Forwards each click to MedicineDetailsActivity.handleMedicineDetailsClick with the captured
 * views and Ref holders. Because the holders are shared boxes, the handler sees their contents at
 * click time, not at construction.
 */
class MedicineDetailsClickListener(
    refFirst: Ref.ObjectRef<*>,
    refSecond: Ref.ObjectRef<*>,
    firstView: AutoCompleteTextView,
    activity: MedicineDetailsActivity,
    secondView: AutoCompleteTextView,
    refThird: Ref.ObjectRef<*>
) : View.OnClickListener {

    @JvmField val refFirst: Ref.ObjectRef<*> = refFirst
    @JvmField val refSecond: Ref.ObjectRef<*> = refSecond
    @JvmField val firstView: AutoCompleteTextView = firstView
    @JvmField val activity: MedicineDetailsActivity = activity
    @JvmField val secondView: AutoCompleteTextView = secondView
    @JvmField val refThird: Ref.ObjectRef<*> = refThird
    override fun onClick(view: View) {

        MedicineDetailsActivity.handleMedicineDetailsClick(
            refFirst,
            refSecond,
            firstView,
            activity,
            secondView,
            refThird, view
        )
    }
}
