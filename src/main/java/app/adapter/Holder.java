/*
 * Wraps one mutable value of any type, exposed both as a public field and through a getter.
 */
package app.adapter;

public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
