/*
 * Holds the mine list in one shared instance. PingConfig's fetch replaces the list, updateMine
 * edits it, and the nearest-mine queries answer over the mines of currentDimension. The list is
 * copy-on-write, so a query iterates a snapshot even while another thread changes the list.
 */
package app.pings;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The mines that PingConfig brings, and the nearest-mine look-ups. */
public class MineRegistry {
    private static final MineRegistry INSTANCE = new MineRegistry();

    /** The dimension whose mines are visible; all are while it is unset. */
    public static volatile String currentDimension = null;

    private final List<ColorRule> mines = new CopyOnWriteArrayList<>();

    public static MineRegistry getInstance() { return INSTANCE; }

    public void setMines(List<ColorRule> fetched) {
        mines.clear();
        mines.addAll(fetched);
    }

    public List<ColorRule> getVisibleMines() {
        // Read once so that the whole filter uses a single dimension even if the field changes
        // meanwhile.
        String dim = currentDimension;
        return mines.stream().filter(m -> dim == null || dim.equals(m.dimension)).toList();
    }

    public ColorRule findNearestMine(int x, int z) {
        return nearest(getVisibleMines(), x, z);
    }

    public ColorRule findNearestDefaultGroupMine(int x, int z) {
        return nearest(getVisibleMines().stream().filter(m -> m.group == null || m.group.isEmpty()).toList(), x, z);
    }

    /**
     * Compares squared distances, which sort the same as distances. For example, from (9,0) a mine
     * at (10,0) scores 1 and one at (0,0) scores 81. An empty candidate list gives null.
     */
    private static ColorRule nearest(List<ColorRule> candidates, int x, int z) {
        return candidates.stream()
                .min(Comparator.comparingDouble(m -> Math.pow(m.x - x, 2) + Math.pow(m.z - z, 2)))
                .orElse(null);
    }

    /** Moves the named mine, or adds it to the current dimension. */
    public void updateMine(String name, int x, int z) {
        for (ColorRule m : mines) {
            // Both names are trimmed and compared ignoring case, so a label " Mine " matches
            // "mine". Only the first match moves.
            if (m.getDisplayName().equalsIgnoreCase(name.trim())) {
                m.x = x;
                m.z = z;
                return;
            }
        }
        // A new mine is grey and has no group, so the default-group search counts it. While
        // currentDimension is unset, it gets a null dimension.
        mines.add(new ColorRule(name, 0xAAAAAA, "", currentDimension, x, z, null));
    }
}
