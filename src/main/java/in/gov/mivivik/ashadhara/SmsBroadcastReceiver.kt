/*
 * Receives the SMS Retriever broadcast and reports its outcome through an optional listener. A
 * SUCCESS status hands the consent intent from the extras to onSuccess, a TIMEOUT status calls
 * onFailure, and any other status or action is ignored. The owner sets
 * smsBroadcastReceiverListener before the broadcast arrives, and while it is null, results are
 * dropped.
 */
package `in`.gov.mivivik.ashadhara

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsBroadcastReceiver : BroadcastReceiver() {
    var smsBroadcastReceiverListener : SmsBroadcastReceiverListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if(SmsRetriever.SMS_RETRIEVED_ACTION == intent.action){
            val extras : Bundle? = intent.extras
            // Expects the extras to carry a Status under EXTRA_STATUS.
            val smsRetrieverStatus: Status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

            when(smsRetrieverStatus.statusCode){
                CommonStatusCodes.SUCCESS->{
                    val messageIntent: Intent? = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT)
                    smsBroadcastReceiverListener?.onSuccess(messageIntent)
                }

                CommonStatusCodes.TIMEOUT->{
                    smsBroadcastReceiverListener?.onFailure()
                }
            }
        }
    }

    interface  SmsBroadcastReceiverListener{
        fun onSuccess(intent: Intent?)
        fun onFailure()
    }
}
