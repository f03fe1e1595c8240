/*
 * Declares no members and is visible only within this package.
 */
package com.talrotia.gameclubandroid.ViewModel;

class RewardConfig{
}
