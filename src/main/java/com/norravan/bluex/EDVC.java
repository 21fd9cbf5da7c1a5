/*
 * Eight device models, as an n and v pair for each product.
 */
package com.norravan.bluex;

enum EDVC {
    AITCOOLn,
    AITCOOLv,

    BlueTekn,
    BlueTekv,

    BlueScalen,
    BlueScalev,

    BlueLinkn,
    BlueLinkv
}
