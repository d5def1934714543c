package unnamed;

public interface Drawable
{
    void refresh();
}
