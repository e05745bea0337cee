package game.actor;

import app.game.core.ScrollText;
import app.script.engine.ScriptInterpreter;
import game.GameCore;

/**
 * Mission loaded from resource data missionId + 14, whose lines are type, description, enemies and
 * bosses; progress lives in ScriptInterpreter.memoryTable at 99 + id.
 */
public final class Mission {

	private int id;
	private int type;
	private String name;
	private Hazard[] enemies;
	private int[] enemyCounts;
	private Hazard[] bosses;
	private int[] bossCounts;
	private String description;
	private int progress;

	public Mission() {
		id = -1;
	}

	/**
	 * If the load fails, the error is only logged and parsing goes on with whatever scrollText
	 * holds, so getLine or parseInt may still throw.
	 */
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
		// Types 10 and unknown values get an empty name.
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
		parseEnemies(scrollText.getLine(2));
		parseBosses(scrollText.getLine(3));
		// Writes the stored value back through saveProgress, so the field and the table agree from
		// the start.
		saveProgress(ScriptInterpreter.memoryTable[99 + id]);
	}

	public final int getId() {
		return id;
	}

	public final void setId(int i) {
		id = i;
	}

	public final boolean matchesId(int i) {
		return id == i;
	}

	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final Hazard[] getRequiredItems() {
		return enemies;
	}

	public final int[] getRequiredCounts() {
		return enemyCounts;
	}

	public final Hazard[] getRewardItems() {
		return bosses;
	}

	public final int[] getRewardCounts() {
		return bossCounts;
	}

	/**
	 * Format is "type-count|type-count"; each entry needs both parts or parseInt and the index
	 * throw.
	 */
	private void parseEnemies(String s) {
		String as[] = ScrollText.splitByString(s, "|");
		enemies = new Hazard[as.length];
		enemyCounts = new int[as.length];
		for (int i = 0; i < as.length; i++) {
			String as1[] = ScrollText.splitByString(as[i], "-");
			enemies[i] = new Hazard(Integer.parseInt(as1[0]));
			enemyCounts[i] = Integer.parseInt(as1[1]);
		}

	}

	private void parseBosses(String s) {
		String as[] = ScrollText.splitByString(s, "|");
		bosses = new Hazard[as.length];
		bossCounts = new int[as.length];
		for (int i = 0; i < as.length; i++) {
			String as1[] = ScrollText.splitByString(as[i], "-");
			bosses[i] = new Hazard(Integer.parseInt(as1[0]));
			bossCounts[i] = Integer.parseInt(as1[1]);
		}

	}

	public final int loadProgress() {
		progress = ScriptInterpreter.memoryTable[99 + id];
		return progress;
	}

	public final void saveProgress(int value) {
		progress = value;
		ScriptInterpreter.memoryTable[99 + id] = value;
	}
}
