/*
 * Forwards a click to MedicineDetailsActivity.handleMedicineDetailsClick, passing the three Ref
 * boxes, the medicine and bleed-type text views, the activity and the clicked view.
 */
package `in`.gov.mivivik.ashadhara

import android.view.View
import android.widget.AutoCompleteTextView
import kotlin.jvm.internal.Ref

class MedicineDetailsClickListener(
    refVials: Ref.ObjectRef<*>,
    refLocation: Ref.ObjectRef<*>,
    medicineView: AutoCompleteTextView,
    activity: MedicineDetailsActivity,
    bleedTypeView: AutoCompleteTextView,
    refRemarks: Ref.ObjectRef<*>
) : View.OnClickListener {

    /**
     * The boxes themselves are kept, not their contents, so whatever they hold when the click
     * happens is what the handler receives.
     */
    @JvmField val refVials: Ref.ObjectRef<*> = refVials
    @JvmField val refLocation: Ref.ObjectRef<*> = refLocation
    @JvmField val medicineView: AutoCompleteTextView = medicineView
    @JvmField val activity: MedicineDetailsActivity = activity
    @JvmField val bleedTypeView: AutoCompleteTextView = bleedTypeView
    @JvmField val refRemarks: Ref.ObjectRef<*> = refRemarks
    override fun onClick(view: View) {

        MedicineDetailsActivity.handleMedicineDetailsClick(
            refVials,
            refLocation,
            medicineView,
            activity,
            bleedTypeView,
            refRemarks, view
        )
    }
}
