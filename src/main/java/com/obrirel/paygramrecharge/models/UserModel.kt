/*
 * Holds one customer's id, PIN, password, mobile number and type as read-only strings.
 */
package com.obrirel.paygramrecharge.models

class UserModel(val cus_id: String, val cus_pin: String, val cus_pass: String, val cus_mobile: String, val cus_type: String)
