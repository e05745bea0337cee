/*
 * Builds a mission from a text resource. The constructor reads the type line and maps it to a
 * fixed name string. It keeps the description, then parses the required and reward lines into
 * parallel arrays of Hazard objects and counts. Progress is kept both in the progress field and in
 * the shared script memory slot. saveProgress writes both, and loadProgress refreshes the field
 * from the slot.
 */
package game.actor;

import app.game.core.ScrollText;
import app.script.engine.ScriptInterpreter;
import game.GameCore;

/**
 * Mission loaded from resource data missionId + 14, whose lines are type, description, required
 * items and rewards; progress lives in ScriptInterpreter.memoryTable at 99 + id.
 */
public final class Mission {

	private int id;
	private int type;
	private String name;
	private Hazard[] requiredItems;
	private int[] requiredCounts;
	private Hazard[] rewardItems;
	private int[] rewardCounts;
	private String description;
	private int progress;

	public Mission() {
		// An id of -1 leaves this mission with no name, description or item arrays.
		id = -1;
	}

	public Mission(int missionId) {
		ScrollText scrollText = new ScrollText();
		try {
			scrollText.loadText(GameCore.resources.seekStream(missionId + 14));
		} catch (Exception e) {
			System.out.println("===== load data for mission error! =====");
			System.out.println("mission id is : " + missionId);
			e.printStackTrace();
		}
		id = missionId;
		type = Integer.parseInt(scrollText.getLine(0));
		// Types without a case, such as 10, get an empty name.
		switch (type) {
		default:
			name = "";
			break;

		case 1: // '\001'
			name = "\u963F\u5446";
			break;

		case 2: // '\002'
			name = "\u52A8\u611F\u8D85\u4EBA";
			break;

		case 3: // '\003'
			name = "\u98CE\u95F4";
			break;

		case 4: // '\004'
			name = "\u5E7F\u5FD7";
			break;

		case 5: // '\005'
			name = "\u5409\u6C38\u8001\u5E08";
			break;

		case 6: // '\006'
			name = "\u7F8E\u82BD";
			break;

		case 7: // '\007'
			name = "\u59AE\u59AE";
			break;

		case 8: // '\b'
			name = "\u70E7\u70E4\u5E97\u8001\u677F";
			break;

		case 9: // '\t'
			name = "\u677E\u5742\u8001\u5E08";
			break;

		case 11: // '\013'
			name = "\u5E7C\u7A1A\u56ED\u56ED\u957F";
			break;

		case 12: // '\f'
			name = "\u6B63\u7537";
			break;

		case 13: // '\r'
			name = "\u690E\u9020\u8001\u5E08";
			break;
		}
		description = scrollText.getLine(1);
		parseRequired(scrollText.getLine(2));
		parseRewards(scrollText.getLine(3));
		// Writes the slot's current value back through saveProgress, so the field starts in step
		// with the memory table.
		saveProgress(ScriptInterpreter.memoryTable[99 + id]);
	}

	public final int getId() {
		return id;
	}

	public final void setId(int missionId) {
		id = missionId;
	}

	public final boolean matchesId(int missionId) {
		return id == missionId;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final Hazard[] getRequiredItems() {
		return requiredItems;
	}

	public final int[] getRequiredCounts() {
		return requiredCounts;
	}

	public final Hazard[] getRewardItems() {
		return rewardItems;
	}

	public final int[] getRewardCounts() {
		return rewardCounts;
	}

	private void parseRequired(String line) {
		// Entries are split on "|", and each entry is "id-count". For example, "12-3|5-1" gives
		// items 12 and 5 with counts 3 and 1, in matching positions.
		String entries[] = ScrollText.splitByString(line, "|");
		requiredItems = new Hazard[entries.length];
		requiredCounts = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String parts[] = ScrollText.splitByString(entries[i], "-");
			requiredItems[i] = new Hazard(Integer.parseInt(parts[0]));
			requiredCounts[i] = Integer.parseInt(parts[1]);
		}

	}

	private void parseRewards(String line) {
		String entries[] = ScrollText.splitByString(line, "|");
		rewardItems = new Hazard[entries.length];
		rewardCounts = new int[entries.length];
		for (int i = 0; i < entries.length; i++) {
			String parts[] = ScrollText.splitByString(entries[i], "-");
			rewardItems[i] = new Hazard(Integer.parseInt(parts[0]));
			rewardCounts[i] = Integer.parseInt(parts[1]);
		}

	}

	public final int loadProgress() {
		// Mission id 4 reads slot 103, the same slot saveProgress writes.
		progress = ScriptInterpreter.memoryTable[99 + id];
		return progress;
	}

	public final void saveProgress(int value) {
		progress = value;
		ScriptInterpreter.memoryTable[99 + id] = value;
	}
}
