/*
 * toString returns the label, so adapters that print items show the text; icon is read directly
 * from its field.
 */
package pelrator.membooster.db;

/**
 * A labelled icon row of the theme dialog.
 */
public class Item {
	private final String text;
	public final int icon;

	public Item(String text, int icon) {
		this.text = text;
		this.icon = icon;
	}

	@Override
	public String toString() {
		return text;
	}
}
