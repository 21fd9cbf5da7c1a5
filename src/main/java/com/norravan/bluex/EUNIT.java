/*
 * Four weight units with codes 0 to 3. valueOf maps an unknown code, such as 7, to Kg.
 */
package com.norravan.bluex;

enum EUNIT {
    Kg      (0),
    lb      (1),
    oz      (2),
    g       (3);

    private int value;

    EUNIT(int value){
        this.value = value;
    }

    protected static EUNIT valueOf(int value){
        switch (value){
            case 0: return Kg;
            case 1: return lb;
            case 2: return oz;
            case 3: return g;
            default:return Kg;
        }
    }

    protected int getValue(){return value;}

    /**
     * Every constant's code is between 0 and 3, so each gets a label that matches its constant
     * name; for example oz, with code 2, yields "oz".
     */
    protected String getUnit(){
        String  unit = "";
        switch (value){
            case 0: unit = "Kg"; break;
            case 1: unit = "lb"; break;
            case 2: unit = "oz"; break;
            case 3: unit = "g";  break;
            default:
                break;
        }

        return unit;
    }
}
