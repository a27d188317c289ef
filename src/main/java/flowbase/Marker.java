package flowbase;

/** A named object that stands for a special value where any object, null included, may appear. */
public final class Marker {
    public final String name;

    public Marker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
