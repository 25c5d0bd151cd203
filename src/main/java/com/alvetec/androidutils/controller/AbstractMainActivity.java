/*
 * Abstract AppCompatActivity that carries one enum of integer request codes, each constant holding
 * a distinct value between 3 and 71, plus a lookup that tells whether a given integer belongs to
 * that set.
 */
package com.alvetec.androidutils.controller;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractMainActivity extends AppCompatActivity {
	public enum RequestCode {
		REQUEST_CODE_PICK_ACCOUNT(3),
		REQUEST_CODE_REQUEST_ACCOUNT_PERMISSION(5),
		REQUEST_CODE_PURCHASE_DONATION(10),
		REQUEST_CODE_REQUEST_APP_PERMISSION(15),
		REQUEST_CODE_SELECT_IMAGE_FROM_GALLERY(30),
		REQUEST_CODE_SELECT_IMAGE_FROM_CAMERA(31),
		REQUEST_CODE_QR_SCAN(50),
		REQUEST_CODE_CONTACTS_PHONE(60),
		REQUEST_CODE_CONTACTS_EMAIL(61),
		REQUEST_CODE_WRITE_FILE(70),
		REQUEST_CODE_READ_FILE(71);

		public final int requestCode;

		RequestCode(int requestCode) {
			this.requestCode = requestCode;
		}

		/**
		 * Linear scan over every constant, stopping at the first match; for example 30 returns
		 * true and 4 returns false.
		 */
		public static boolean hasRequestCode(int requestCode) {
			for (RequestCode code : RequestCode.values()) {
				if (code.requestCode == requestCode) {
					return true;
				}
			}
			return false;
		}
	}
}
