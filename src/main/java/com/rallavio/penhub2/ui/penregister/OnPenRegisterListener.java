package com.rallavio.penhub2.ui.penregister;

/**
 * <p/>
 * Activities containing this fragment must implement its callbacks.
 */
public interface OnPenRegisterListener {
    
}
