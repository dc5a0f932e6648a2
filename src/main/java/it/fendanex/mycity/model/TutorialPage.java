/*
 * A plain data holder for one tutorial page, with a title, a description, an int image value and
 * an alignLeft flag; it has getters and setters only and no other logic.
 */
package it.fendanex.mycity.model;

/**
 * One page of a tutorial: an optional title, a description and an image.
 */
public class TutorialPage {
    private String title;
    private String description;
    private int image;
    private boolean alignLeft;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public boolean getAlignLeft() {
        return alignLeft;
    }

    public void setAlignLeft(boolean alignLeft) {
        this.alignLeft = alignLeft;
    }
}
