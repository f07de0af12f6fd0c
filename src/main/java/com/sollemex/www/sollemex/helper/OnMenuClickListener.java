/*
 * Select_tool_Activity implements it to receive the tapped tool's position.
 */
package com.sollemex.www.sollemex.helper;

/**
 * Told the position of the tool picked in MainMenuAdapter.
 */
public interface OnMenuClickListener {
    void onMenuClick(int position);
}
