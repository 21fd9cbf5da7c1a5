/*
 * Four constants carrying 30, 60, 120 and 240, which can be looked up by value or by position 0 to
 * 3. Any unknown input falls back to the last one, so valueOf(90) and positionOf(7) both give
 * SLE240, whose position is 3.
 */
package com.norravan.bluex;

enum ESLE {
    SLE30   (30),
    SLE60   (60),
    SLE120  (120),
    SLE240  (240);

    private int value;

    ESLE(int value){
        this.value = value;
    }

    protected static ESLE valueOf(int value){
        switch (value){
            case 30: return SLE30;
            case 60: return SLE60;
            case 120:return SLE120;
            case 240:return SLE240;
            default:return SLE240;
        }
    }

    protected static ESLE positionOf(int position){
        switch (position){
            case 0: return SLE30;
            case 1: return SLE60;
            case 2: return SLE120;
            case 3: return SLE240;
            default:return SLE240;
        }
    }

    protected int getValue(){return value;}

    protected int getPosition(){
        switch (value){
            case 30:  return 0;
            case 60:  return 1;
            case 120: return 2;
            case 240: return 3;
            default:  return 3;
        }
    }
}
