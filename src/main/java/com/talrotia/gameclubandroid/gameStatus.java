/*
 * Round states that decide what ScratchlotteryActivity's Next button does.
 */
package com.talrotia.gameclubandroid;

enum gameStatus
{
    Next, Play, End
}
