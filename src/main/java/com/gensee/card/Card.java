package com.gensee.card;

/**
 * An answer card as the engine publishes it: its id, its type ("single" or "multi") and how many
 * options (A, B, ...) it offers.
 */
public class Card {
    private int id;
    private String type;
    /**
     * Options run from A, so an optionCount of 4 offers A to D.
     */
    private int optionCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }
}
