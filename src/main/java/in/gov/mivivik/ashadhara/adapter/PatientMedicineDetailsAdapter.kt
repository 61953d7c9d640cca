/*
 * Shows a patient's medicine history in an adapter-backed list, one row per
 * PatientMedicineResponseDTO with the medicine name, vial count and creation date. The list starts
 * empty, and setMedicineDetailsList replaces it with the caller's list itself and triggers a
 * redraw. getView inflates patient_medicine_row only when no recycled row is offered, and it
 * caches the row's three text views in a ViewHolder stored as the row's tag, so recycled rows skip
 * the lookups.
 */
package `in`.gov.mivivik.ashadhara.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import `in`.gov.mivivik.ashadhara.R
import `in`.gov.mivivik.ashadhara.Utility
import `in`.gov.mivivik.ashadhara.webservice.PatientMedicineResponseDTO
import java.util.ArrayList

class PatientMedicineDetailsAdapter : BaseAdapter {

    var medicineDetails: ArrayList<PatientMedicineResponseDTO> = ArrayList(1)
    var context: Context

    constructor(con: Context) {
        context = con
    }

    override fun getCount(): Int {
        return medicineDetails.size
    }

    override fun getItem(position: Int): Any? {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        lateinit var viewHolder: ViewHolder
        var row: View? = null
        if (convertView == null) {
            viewHolder = ViewHolder()
            row =
                LayoutInflater.from(context).inflate(R.layout.patient_medicine_row, parent, false)
            viewHolder.medicineName = row.findViewById(R.id.medicineNameTxt)
            viewHolder.doseTxt = row.findViewById(R.id.doseTxt)
            viewHolder.dateTxt = row.findViewById(R.id.dateTxt)

            row.setTag(viewHolder)

        } else {
            row = convertView
        }

        // Both branches leave a tagged row here, because new rows were tagged just above and
        // recycled rows come from this adapter with a tag already set.
        viewHolder = row?.getTag() as ViewHolder


        // medicine ids are 1-based indexes into Utility.medicineArray
        viewHolder.medicineName.text = Utility.medicineArray[(medicineDetails[position].medicineName.toInt()) - 1]
        viewHolder.doseTxt.text = medicineDetails[position].numberOfVials.toString() + " vials"
        viewHolder.dateTxt.text = medicineDetails[position].createdAt.toString()


        return row

    }

    fun setMedicineDetailsList(medicineDetailList: ArrayList<PatientMedicineResponseDTO>) {
        medicineDetails = medicineDetailList
        notifyDataSetChanged()
    }


    class ViewHolder {
        lateinit var medicineName: TextView
        lateinit var doseTxt: TextView
        lateinit var dateTxt: TextView

    }

}
