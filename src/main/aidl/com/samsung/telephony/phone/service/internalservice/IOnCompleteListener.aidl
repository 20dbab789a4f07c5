package com.samsung.telephony.phone.service.internalservice;

/** Completion of a request to the phone process's internal service. */
oneway interface IOnCompleteListener {
    void onCompleted(boolean success, String error);
}
