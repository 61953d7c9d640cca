/*
 * Lists saved medicine entries, one row per SavedMedicineResponseDTO, showing the patient name,
 * medicine name and creation date. setMedicineDetailsList swaps in the caller's list and calls
 * notifyDataSetChanged. getView inflates saved_medicine_row only when no recycled row is offered,
 * and it keeps the three text views in a ViewHolder set as the row's tag.
 */
package `in`.gov.mivivik.ashadhara.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import `in`.gov.mivivik.ashadhara.R
import `in`.gov.mivivik.ashadhara.webservice.SavedMedicineResponseDTO
import java.util.ArrayList

class SavedMedicineDetailsAdapter : BaseAdapter {

    var medicineDetails: ArrayList<SavedMedicineResponseDTO> = ArrayList(1)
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
            row = LayoutInflater.from(context).inflate(R.layout.saved_medicine_row, parent, false)
            viewHolder.patientName = row.findViewById(R.id.patientNameTxt)
            viewHolder.medicineName = row.findViewById(R.id.medicineNameTxt)
            viewHolder.dateTxt = row.findViewById(R.id.dateTxt)
            row.setTag(viewHolder)
        } else {
            row = convertView
        }
        viewHolder = row?.getTag() as ViewHolder
        viewHolder.patientName.text = medicineDetails[position].patientName
        // Unlike the patient history adapter, this shows the medicine name exactly as the DTO
        // gives it, with no lookup in Utility.medicineArray.
        viewHolder.medicineName.text = medicineDetails[position].medicineName
        // createdAt is shown through toString, so the date format is whatever that type's toString
        // yields.
        viewHolder.dateTxt.text = medicineDetails[position].createdAt.toString()
        return row
    }

    fun setMedicineDetailsList(medicineDetailList: ArrayList<SavedMedicineResponseDTO>) {
        medicineDetails = medicineDetailList
        notifyDataSetChanged()
    }


    class ViewHolder {
        lateinit var patientName: TextView
        lateinit var medicineName: TextView
        lateinit var dateTxt: TextView
    }
}
