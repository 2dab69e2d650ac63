/*
 * Single callback that receives the whole address list, not just the changed address.
 */
package com.welnelor.callback;

import com.welnelor.Model.Address;

import java.util.ArrayList;

/**
 * Told the address list after an address was checked or unchecked.
 */
public interface GetCheckedState {
    void onGettingCheckedState(ArrayList<Address> addresses);
}
