/*
 * Chainable holder of a drawable id, a name and details; each setter returns the same instance so
 * values can be set in one expression.
 */
package app.model3;

public class ItemInfo {
    public int imageResource;
    public String name;
    public String details;

    /**
     * Writes the same field as setName, so whichever of the two runs last wins.
     */
    public ItemInfo setTitle(String title) {
        this.name = title;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public ItemInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The drawable id the help adapters show.
     */
    public int getImageResource() {
        return this.imageResource;
    }

    public ItemInfo setImageResource(int imageResource) {
        this.imageResource = imageResource;
        return this;
    }

    public String getDetails() {
        return this.details;
    }

    public ItemInfo setDetails(String details) {
        this.details = details;
        return this;
    }
}
