package com.torraria.maktechserve.makshoppe;

import com.torraria.maktechserve.makshoppe.model.ArraysClass;

/**
 * Callback that receives a status code, the result arrays, an error message and the total number of items
 */
public interface ResponseListener {
    /**
     * @param responseCode Status code of the execution
     * @param resultArray Data arrays of the result
     * @param errorMessage Error information
     * @param totalItems Total number of items
     */
    void onResponse(int responseCode, ArraysClass[][][]  resultArray, String errorMessage, int totalItems);
}
