/*
 * Holds one recipe's text fields, its note, its ingredients and its related items, and builds each
 * of these from the current row of a database Cursor. Each fromCursor matches column names exactly
 * and case-sensitively, and skips columns it does not know. A field whose column is missing stays
 * null, and the caller must move the cursor to a row first. Recipe.fromCursor fills only the
 * scalar fields; ingredients, related items and the note are attached afterwards through
 * addIngredient, addRelatedItem and setNote. Both URLs are rebuilt from recipeId on every call.
 */
package com.garnorio.docbao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Recipe {
    /**
     * Shared prefix for getRecipeUrl and getNoteUrl.
     */
    public static final String BASE_URL = "http://recipe-site.example/recipe/";
    private String title;
    private String photo;
    private String description;
    private String prepTime;
    private Note note;
    /**
     * Both lists start empty and are never reassigned, so their getters never return null.
     */
    private List<Ingredient> ingredients = new ArrayList<Ingredient>();
    private List<RelatedItem> relatedItems = new ArrayList<RelatedItem>();
    /**
     * Has no setter: only the constructor or the "_id" column in fromCursor sets it.
     */
    private String recipeId;

    public Recipe(String recipeId) {
        this.recipeId = recipeId;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * For id "42" this gives BASE_URL + "42". A null id becomes the text "null" through string
     * concatenation.
     */
    public String getRecipeUrl() {
        return BASE_URL + recipeId;
    }

    /**
     * Adds "/note" to the recipe URL, so for id "42" it gives BASE_URL + "42/note".
     */
    public String getNoteUrl() {
        return BASE_URL + recipeId + "/note";
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrepTime() {
        return prepTime;
    }

    public void setPrepTime(String prepTime) {
        this.prepTime = prepTime;
    }

    /**
     * Returns the internal list itself, so changes made by a caller change this recipe.
     */
    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public void addIngredient(Ingredient ingredient) {
        this.ingredients.add(ingredient);
    }

    public List<RelatedItem> getRelatedItems() {
        return relatedItems;
    }

    public void addRelatedItem(RelatedItem relatedItem) {
        this.relatedItems.add(relatedItem);
    }

    /**
     * Starts with a null id, which stays null if the row has no "_id" column. The id is assigned
     * directly because there is no setter for it.
     */
    public static Recipe fromCursor(Cursor cursor) {
        Recipe recipe = new Recipe(null);
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String columnName = cursor.getColumnName(i);
            if (columnName.equals("_id")) {
                recipe.recipeId = cursor.getString(i);
            } else if (columnName.equals("title")) {
                recipe.setTitle(cursor.getString(i));
            } else if (columnName.equals("description")) {
                recipe.setDescription(cursor.getString(i));
            } else if (columnName.equals("photo")) {
                recipe.setPhoto(cursor.getString(i));
            } else if (columnName.equals("prep_time")) {
                recipe.setPrepTime(cursor.getString(i));
            }
        }
        return recipe;
    }

    /**
     * One ingredient line, built from the "amount" and "description" columns.
     */
    public static class Ingredient {
        private String amount;
        private String description;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Columns other than "amount" and "description" are ignored, so the cursor can come from a
         * join with more columns.
         */
        public static Ingredient fromCursor(Cursor cursor) {
            Ingredient ingredient = new Ingredient();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals("amount")) {
                    ingredient.setAmount(cursor.getString(i));
                } else if (columnName.equals("description")) {
                    ingredient.setDescription(cursor.getString(i));
                }
            }
            return ingredient;
        }
    }

    /**
     * A related entry with a photo and a description, both read by column name.
     */
    public static class RelatedItem {
        private String description;
        private String photo;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public static RelatedItem fromCursor(Cursor cursor) {
            RelatedItem relatedItem = new RelatedItem();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                if (columnName.equals("photo")) {
                    relatedItem.setPhoto(cursor.getString(i));
                } else if (columnName.equals("description")) {
                    relatedItem.setDescription(cursor.getString(i));
                }
            }
            return relatedItem;
        }
    }

    /**
     * Holds the recipe's note text, read from a "text" column.
     */
    public static class Note {
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * If the row has no "text" column, the note is still returned, with null text.
         */
        public static Note fromCursor(Cursor cursor) {
            Note note = new Note();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                if (cursor.getColumnName(i).equals("text")) {
                    note.setText(cursor.getString(i));
                }
            }
            return note;
        }
    }
}
