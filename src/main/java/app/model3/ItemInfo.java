package app.model3;

/**
 * Setters return this so calls can be chained.
 */
public class ItemInfo {
    public int count;
    public String name;
    public String details;

    public ItemInfo setTitle(String str) {
        this.name = str;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public ItemInfo setName(String str) {
        this.name = str;
        return this;
    }

    public int getCount() {
        return this.count;
    }

    public ItemInfo setCount(int i) {
        this.count = i;
        return this;
    }

    public String getDetails() {
        return this.details;
    }

    public ItemInfo setDetails(String str) {
        this.details = str;
        return this;
    }

    public ItemInfo setDescription(String str) {
        return setDetails(str);
    }

    /**
     * The drawable id is kept in count, which the help adapters pass to the image view.
     */
    public ItemInfo setImage(int i) {
        return setCount(i);
    }

    public ItemInfo setImageResource(int i) {
        return setCount(i);
    }
}
