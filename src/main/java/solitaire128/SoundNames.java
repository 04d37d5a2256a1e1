/*
 * Lists the sound effect base names in a fixed order, so an index selects one name.
 */
package solitaire128;

public class SoundNames
{
    public static final String [] names = {
        "dropcard",
        "error",
        "jackpot",
        "menumovecursor",
        "menuvalidate",
        "score",
        "takeallcards",
        "takecard",
        "title",
        "turncard",
        "youlose",
        "youwin"
    };
}
