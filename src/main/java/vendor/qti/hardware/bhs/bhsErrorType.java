package vendor.qti.hardware.bhs;

public @interface bhsErrorType {
	/* Declare Error Codes for BHS module*/
	int BHS_ERR = 0;

	/**
	 * Success is 1 and failure 0, so a zero code means error.
	 */
	int BHS_OK = 1;
}
