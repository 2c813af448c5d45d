package ru.dorrenia.heromania.types;

/**
 * One level of the guess game: a hero whose name is guessed from its picture. Besides the content
 * it carries the level's progress: the keyboard and the answer cells as left by the player, the
 * cells opened by hints and whether the half-word hint was used.
 */
public class Hero {

    private int id;
    private int partId;
    private int partOrder;
    private int index;
    private String answer;
    private String pic;
    private boolean completed;
    private boolean available;

    /**
     * Keyboard letters, one char a key; a used key holds LevelFragment's empty mark. Null until the
     * level is first shown.
     */
    private String lettersSave;
    /**
     * Answer cells, one char a cell; an empty cell holds LevelFragment's empty mark.
     */
    private String fieldsSave;
    /**
     * One char a cell: '1' where a hint opened the cell, '0' elsewhere.
     */
    private String hintMask;
    private boolean hintHalfWordUsed;

    public Hero(int id, int partOrder, String answer, String pic) {
        this.id = id;
        this.partOrder = partOrder;
        this.answer = answer;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public int getPartId() {
        return partId;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    /**
     * Position of the hero within its part, counted from 0.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Path of the picture inside the assets.
     */
    public String getPic() {
        return pic;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getLettersSave() {
        return lettersSave;
    }

    public void setLettersSave(String lettersSave) {
        this.lettersSave = lettersSave;
    }

    public String getFieldsSave() {
        return fieldsSave;
    }

    public void setFieldsSave(String fieldsSave) {
        this.fieldsSave = fieldsSave;
    }

    public String getHintMask() {
        return hintMask;
    }

    public void setHintMask(String hintMask) {
        this.hintMask = hintMask;
    }

    public boolean isHintHalfWordUsed() {
        return hintHalfWordUsed;
    }

    public void setHintHalfWordUsed(boolean hintHalfWordUsed) {
        this.hintHalfWordUsed = hintHalfWordUsed;
    }
}
