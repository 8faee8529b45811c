package com.ixsatro.gameshow.ui;

import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that BaseFragment keeps a field of; nothing shows it, so it adds nothing to
 * DialogFragment.
 */
public class MyDialogFragment extends DialogFragment {
}
