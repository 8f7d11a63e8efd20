/*
 * Defines the integer IDs that identify game controller sticks, buttons and triggers, all offset
 * from 1000, and a table that turns Android motion-axis and key codes into those IDs. It also
 * defines small motion action codes and one higher flag value.
 */
package com.android.openproject.inputmanagercompat;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GameControllerConst {
	public static final int KEY_BASE = 1000;
	/**
	 * Each stick takes two consecutive IDs, X then Y, so the left stick is 1000 and 1001 and the
	 * right stick 1002 and 1003; buttons start at 1004.
	 */
	public static final int JOYSTICK_LEFT = KEY_BASE;
	public static final int JOYSTICK_RIGHT = KEY_BASE + 2;
	public static final int JOYSTICK_LEFT_X = JOYSTICK_LEFT;
	public static final int JOYSTICK_LEFT_Y = JOYSTICK_LEFT +1;
	public static final int JOYSTICK_RIGHT_X = JOYSTICK_RIGHT;
	public static final int JOYSTICK_RIGHT_Y = JOYSTICK_RIGHT + 1;

	public static final int BUTTON_A = KEY_BASE + 4;
	public static final int BUTTON_B = KEY_BASE + 5;
	public static final int BUTTON_C = KEY_BASE + 6;
	public static final int BUTTON_X = KEY_BASE + 7;
	public static final int BUTTON_Y = KEY_BASE + 8;
	public static final int BUTTON_Z = KEY_BASE + 9;

	public static final int BUTTON_DPAD_UP = KEY_BASE + 10;
	public static final int BUTTON_DPAD_DOWN = KEY_BASE + 11;
	public static final int BUTTON_DPAD_LEFT = KEY_BASE + 12;
	public static final int BUTTON_DPAD_RIGHT = KEY_BASE + 13;
	public static final int BUTTON_DPAD_CENTER = KEY_BASE + 14;

	public static final int BUTTON_LEFT_SHOULDER = KEY_BASE + 15;
	public static final int BUTTON_RIGHT_SHOULDER = KEY_BASE + 16;
	public static final int AXIS_LEFT_TRIGGER = KEY_BASE + 17;
	public static final int AXIS_RIGHT_TRIGGER = KEY_BASE +18;
	public static final int BUTTON_LEFT_THUMBSTICK = KEY_BASE + 19;
	public static final int BUTTON_RIGHT_THUMBSTICK = KEY_BASE + 20;
	public static final int BUTTON_START = KEY_BASE + 21;
	public static final int BUTTON_SELECT = KEY_BASE + 22;
	public static final int BUTTON_PAUSE = KEY_BASE + 23;
	// Maps Android motion axes and key codes to the controller constants above
	public static final SparseIntArray KeyMap = new SparseIntArray() {{
		append(MotionEvent.AXIS_X,JOYSTICK_LEFT_X);
		append(MotionEvent.AXIS_Y,JOYSTICK_LEFT_Y);
		append(MotionEvent.AXIS_Z,JOYSTICK_RIGHT_X);
		append(MotionEvent.AXIS_RZ,JOYSTICK_RIGHT_Y);
		append(KeyEvent.KEYCODE_BUTTON_A, BUTTON_A);
		append(KeyEvent.KEYCODE_BUTTON_B, BUTTON_B);
		append(KeyEvent.KEYCODE_BUTTON_C, BUTTON_C);
		append(KeyEvent.KEYCODE_BUTTON_X, BUTTON_X);
		append(KeyEvent.KEYCODE_BUTTON_Y, BUTTON_Y);
		append(KeyEvent.KEYCODE_BUTTON_Z, BUTTON_Z);
		append(KeyEvent.KEYCODE_DPAD_UP, BUTTON_DPAD_UP);
		append(KeyEvent.KEYCODE_DPAD_DOWN, BUTTON_DPAD_DOWN);
		append(KeyEvent.KEYCODE_DPAD_LEFT, BUTTON_DPAD_LEFT);
		append(KeyEvent.KEYCODE_DPAD_RIGHT, BUTTON_DPAD_RIGHT);
		append(KeyEvent.KEYCODE_DPAD_CENTER, BUTTON_DPAD_CENTER);
		append(KeyEvent.KEYCODE_BUTTON_L1,BUTTON_LEFT_SHOULDER);
		append(KeyEvent.KEYCODE_BUTTON_R1,BUTTON_RIGHT_SHOULDER);
		// The L2 and R2 buttons map to the trigger IDs, so a trigger press and a trigger axis
		// report the same ID.
		append(KeyEvent.KEYCODE_BUTTON_L2,AXIS_LEFT_TRIGGER);
		append(KeyEvent.KEYCODE_BUTTON_R2,AXIS_RIGHT_TRIGGER);
		append(KeyEvent.KEYCODE_BUTTON_THUMBL,BUTTON_LEFT_THUMBSTICK);
		append(KeyEvent.KEYCODE_BUTTON_THUMBR,BUTTON_RIGHT_THUMBSTICK);
		append(KeyEvent.KEYCODE_BUTTON_START,BUTTON_START);
		append(KeyEvent.KEYCODE_BUTTON_SELECT,BUTTON_SELECT);
	}};

	public static final int ACTION_NONE = 0;
	public static final int ACTION_MOVE = 1;
	public static final int ACTION_HOVER_MOVE = 2;
	public static final int ACTION_SCROLL = 3;
	/**
	 * 0x1000 is far above the action values 0 to 3, so it can be OR-ed with one without overlap;
	 * for example, ACTION_MOVE combined with it gives 0x1001.
	 */
	public static final int ACTION_SINGLE_BIT = 0x1000;


}
