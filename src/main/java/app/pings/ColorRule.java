/*
 * Holds one mine as public mutable fields, which Gson fills by field name from the fetched mine
 * list and MineRegistry.updateMine moves in place.
 */
package app.pings;

/** A mine: its label and colour, the planet and dimension it lies in, its X and Z and its group. */
public class ColorRule {
    public String label;
    public int color;
    public String planet;
    public String dimension;
    public int x;
    public int z;
    public String group;

    public ColorRule(String label, int color, String planet, String dimension, int x, int z, String group) {
        this.label = label;
        this.color = color;
        this.planet = planet;
        this.dimension = dimension;
        this.x = x;
        this.z = z;
        this.group = group;
    }

    /**
     * Trimmed so that a label with stray spaces still matches in updateMine's case-insensitive
     * comparison.
     */
    public String getDisplayName() {
        return label.trim();
    }
}
