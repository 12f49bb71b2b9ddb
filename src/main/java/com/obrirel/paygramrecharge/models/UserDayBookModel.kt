/*
 * Declares an empty model class with no fields or behaviour.
 */
package com.obrirel.paygramrecharge.models

class UserDayBookModel
