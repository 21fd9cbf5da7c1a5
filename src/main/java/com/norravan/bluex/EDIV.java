/*
 * Six constants carrying the values 1, 2, 5, 10, 20 and 50, which can be looked up either by value
 * or by list position 0 to 5. getPosition undoes positionOf. Unknown input falls back to DIV2 or
 * to position 1, so valueOf(3) gives DIV2.
 */
package com.norravan.bluex;

enum EDIV {
    DIV1    (1),
    DIV2    (2),
    DIV5    (5),
    DIV10   (10),
    DIV20   (20),
    DIV50   (50);

    private int value;

    EDIV(int value){
        this.value = value;
    }

    protected static EDIV valueOf(int value){
        switch (value){
            case 1: return DIV1;
            case 2: return DIV2;
            case 5: return DIV5;
            case 10:return DIV10;
            case 20:return DIV20;
            case 50:return DIV50;
            default:return DIV2;
        }
    }

    /**
     * Positions follow declaration order, so positionOf(3) gives DIV10, and getPosition on DIV10
     * gives 3 again.
     */
    protected static EDIV positionOf(int position){
        switch (position){
            case 0: return DIV1;
            case 1: return DIV2;
            case 2: return DIV5;
            case 3: return DIV10;
            case 4: return DIV20;
            case 5: return DIV50;
            default:return DIV2;
        }
    }

    protected int getValue(){return value;}

    protected int getPosition(){
        switch (value){
            case 1: return 0;
            case 2: return 1;
            case 5: return 2;
            case 10:return 3;
            case 20:return 4;
            case 50:return 5;
            default:return 1;
        }
    }
}
