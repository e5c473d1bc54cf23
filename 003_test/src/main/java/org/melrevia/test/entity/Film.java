/*
 * Mutable bean for one film row. Every field is a boxed Integer or a String, so a null field can
 * mean "not set". The repository tests use this to build probe objects that carry only an id or
 * only a title.
 */
package org.melrevia.test.entity;

import java.io.Serializable;

/**
 * film 表
 */
public class Film implements Serializable {

    /**
     * Stays null on a new object until a repository save fills in the generated key, as
     * FilmRepositoryTest checks.
     */
    private Integer filmId;

    private String title;

    private String description;

    private Integer releaseYear;

    private Integer length;

    public Integer getFilmId() {
        return filmId;
    }

    public void setFilmId(Integer filmId) {
        this.filmId = filmId;
    }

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

    public Integer getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(Integer releaseYear) {
        this.releaseYear = releaseYear;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }
}
