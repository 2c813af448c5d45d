package ru.dorrenia.heromania.types;

import java.util.ArrayList;

/**
 * A part of the guess game: a named group of heroes that is opened as a whole.
 */
public class PartHero {

    private int id;
    private String name;
    private int index;
    private boolean available;
    private ArrayList<Hero> heroes = new ArrayList<Hero>();

    public PartHero(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Position of the part in the loaded list, counted from 0.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public ArrayList<Hero> getHeroes() {
        return heroes;
    }

    public void setHeroes(ArrayList<Hero> heroes) {
        this.heroes = heroes;
    }

    /**
     * True when every hero of the part is completed; a part without heroes counts as completed.
     */
    public boolean isCompleted() {
        for (Hero hero : heroes) {
            if (!hero.isCompleted())
                return false;
        }
        return true;
    }
}
