/*
 * Aggregates the controller's status: general state, plan, per-group and per-trolley alarms, card
 * alarms, received tables, forcings and pendings. Each set method takes an element number, an
 * active flag and a timestamp. It finds the matching element in the lists and passes the stored
 * value through getTimestamp, so an alarm field holds 0 while inactive and the earliest start seen
 * while active. Numbers with no matching element are ignored silently, so groups, trolleys and
 * cards must be in the lists before their alarms arrive.
 */
package art.library.model.devices.colors.controller.RTZ32.status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Estado del controlador RTZ32
 */
public class RTZ32_Status {

	public RTZ32_Status_General general;
	public RTZ32_Status_Plan plan;
	public List<RTZ32_Status_Group> groups = new ArrayList<>();
	public List<RTZ32_Status_GroupTrolley> trolleys = new ArrayList<>();
	public List<RTZ32_Status_Card> cards = new ArrayList<>();
	public HashMap<Integer, RTZ32_Status_Table> tables = new HashMap<>();
	public RTZ32_Status_Forcings forcings;
	public RTZ32_Status_Pendings pendings;

	//------------------------------------------------------------------------
	// ALARMAS POR ELEMENTO: 0 si no está activa, si no el inicio más antiguo

	public void setInout(int number, boolean value, long timestamp) {
		for (RTZ32_Status_Card card : cards) {
			// Inout numbers are 1-based with seven per card: number 9 gives card 8/7+1 = 2 and
			// slot 8%7 = 1. Every card with that number is updated, not only the first. Number 0
			// maps to card 1 and slot -1, which throws if card 1 exists.
			if (card.number == (number - 1) / 7 + 1) {
				card.alarm_inouts[(number - 1) % 7] = getTimestamp(card.alarm_inouts[(number - 1) % 7], timestamp, value);
			}
		}
	}

	public void setIncompatibilityGreen(int number, boolean value, long timestamp) {
		// Only the first group with that number is found, so later duplicates never receive
		// alarms.
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_incompatibility_green = getTimestamp(group.alarm_incompatibility_green, timestamp, value);
	}

	public void setIncompatibilityNoRed(int number, boolean value, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_incompatibility_no_red = getTimestamp(group.alarm_incompatibility_no_red, timestamp, value);
	}

	/**
	 * The three colors are updated independently, so one call can raise one alarm and clear
	 * another.
	 */
	public void setDamageGroup(int number, boolean green, boolean yellow, boolean red, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) {
			group.alarm_damage_green = getTimestamp(group.alarm_damage_green, timestamp, green);
			group.alarm_damage_yellow = getTimestamp(group.alarm_damage_yellow, timestamp, yellow);
			group.alarm_damage_red = getTimestamp(group.alarm_damage_red, timestamp, red);
		}
	}

	public void setFlashingRedLamp(int number, boolean value, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_flashing_red_lamp = getTimestamp(group.alarm_flashing_red_lamp, timestamp, value);
	}

	public void setBlownGreen(int number, boolean value, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_blown_green = getTimestamp(group.alarm_blown_green, timestamp, value);
	}

	public void setBlownYellow(int number, boolean value, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_blown_yellow = getTimestamp(group.alarm_blown_yellow, timestamp, value);
	}

	public void setBlownRed(int number, boolean value, long timestamp) {
		RTZ32_Status_Group group = getGroup(number);
		if (group != null) group.alarm_blown_red = getTimestamp(group.alarm_blown_red, timestamp, value);
	}

	public void setBlownTrolley(int number, boolean lamp1, boolean lamp2, boolean lamp3, long timestamp) {
		RTZ32_Status_GroupTrolley trolley = getTrolley(number);
		// The three flags fill the trolley's three lamp slots in order.
		if (trolley != null) setLamps(trolley.alarm_blown, new boolean[] {lamp1, lamp2, lamp3}, timestamp);
	}

	public void setBlownTrolleyOpposite(int number, boolean lamp1, boolean lamp2, boolean lamp3, long timestamp) {
		RTZ32_Status_GroupTrolley trolley = getTrolley(number);
		if (trolley != null) setLamps(trolley.alarm_blown_opposite, new boolean[] {lamp1, lamp2, lamp3}, timestamp);
	}

	/**
	 * values must be at least as long as lamps; both trolley arrays have three slots, matching the
	 * three flags built by the callers.
	 */
	private void setLamps(long[] lamps, boolean[] values, long timestamp) {
		for (int i = 0; i < lamps.length; i++) {
			lamps[i] = getTimestamp(lamps[i], timestamp, values[i]);
		}
	}

	private RTZ32_Status_Group getGroup(int number) {
		// Linear search that returns the first match or null when no group has that number.
		for (RTZ32_Status_Group group : groups) {
			if (group.number == number) return group;
		}
		return null;
	}

	private RTZ32_Status_GroupTrolley getTrolley(int number) {
		for (RTZ32_Status_GroupTrolley trolley : trolleys) {
			if (trolley.number == number) return trolley;
		}
		return null;
	}

	/**
	 * Alarm start rule: inactive clears to 0, newly active takes at, and still active keeps the
	 * earlier time. Example: stored 1000, active at 1500 gives 1000; active at 800 gives 800;
	 * inactive gives 0.
	 */
	private static long getTimestamp(long ant, long at, boolean value) {
		if (!value) return 0;
		return (ant == 0) ? at : Math.min(ant, at);
	}
}
