package vendor.qti.hardware.bhs;

public @interface bhsEventType {
    /* Declare Events that Subsystems can get disabled/enabled*/

    int BHS_SS_DISABLE = 0;

    int BHS_SS_ENABLE = 1;

    /**
     * Events are not a boolean flag; 2 is a third event beside disable and enable.
     */
    int BHS_BAT_DEFAULT = 2;
}
