package com.pelroria.main;

/**
 * Home tab of the corporate manager: the corporate, the school chosen in the action-bar spinner,
 * and a shortcut to each of the manager's screens (CorporateManagerMainActivity.createHomeTab).
 */
public class CorporateManagerHomeFragment extends ParentEyeMainActivity.HomeTab {
}
