package app.model3;

/**
 * Setters return this so calls can be chained.
 */
public class ItemInfo {
    public int count;
    public String name;

    public ItemInfo setTitle(String str) {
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
}
