/*
 * Six levels DCI0 to DCI5 that carry the ints 0 to 5. valueOf maps an int back to its constant,
 * and any other input, such as 9 or -1, gives DCI3.
 */
package com.norravan.bluex;

enum EDCI {
    DCI0    (0),
    DCI1    (1),
    DCI2    (2),
    DCI3    (3),
    DCI4    (4),
    DCI5    (5);

    private int value;

    EDCI(int value){
        this.value = value;
    }

    protected static EDCI valueOf(int value){
        switch (value){
            case 0: return DCI0;
            case 1: return DCI1;
            case 2: return DCI2;
            case 3: return DCI3;
            case 4: return DCI4;
            case 5: return DCI5;
            default:return DCI3;
        }
    }

    protected int getValue(){return value;}
}
