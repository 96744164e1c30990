/*
 * Holds a mutable value string and a display text string, both empty by default, with helpers that
 * grow the text word by word and compare the value ignoring case.
 */
package SelroTo;

public class ValueTextPair extends BaseItem
{
    private String value = "";
    private String text = "";

    public ValueTextPair() {
        this("", "");
    }

    public ValueTextPair(String value, String text) {
        super();
        this.value = value;
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * A space is added only when the text is already non-empty, so appending "a" then "b" gives "a
     * b".
     */
    public void appendWord(String word) {
        if (text.length() > 0) {
            text += " ";
        }
        text += word;
    }

    /**
     * With padding false the words are joined with no space, so "a" then "b" gives "ab".
     */
    public void appendWord(String word, boolean padding) {
        if (text.length() > 0 && padding) {
            text += " ";
        }
        text += word;
    }

    /**
     * The comparison ignores case and is called on the argument, so a null argument throws.
     */
    public boolean equalsValue(String value) {
        return value.equalsIgnoreCase(this.value);
    }
}
