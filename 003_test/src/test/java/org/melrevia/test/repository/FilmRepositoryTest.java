/*
 * Exercises the generic repository methods on film rows. The first test queries by example entity,
 * by map, by a criteria subclass, with offset limits and with pages. The second test writes single
 * rows and batches, then removes them again. It ends by checking that the count is back at five,
 * so the fixed counts in the first test still hold on later runs.
 */
package org.melrevia.test.repository;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.ibatis.session.ExecutorType;
import org.junit.jupiter.api.Test;
import org.melrevia.data.access.mybatis.CriteriaExample;
import org.melrevia.data.access.mybatis.Limit;
import org.melrevia.data.access.mybatis.Pageable;
import org.melrevia.data.access.mybatis.repository.ExecutorContext;
import org.melrevia.test.entity.Film;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * RepositoryTemplate through FilmRepository and FilmMapper.xml on the five films that
 * services.sh loads.
 */
@SpringBootTest
class FilmRepositoryTest {

    @Autowired
    private FilmRepository filmRepository;

    /**
     * A criteria object whose only extra value is a title prefix, exposed through a public getter.
     * The results below show it selecting titles that begin with the prefix; for example, "AF"
     * gives two films.
     */
    public static class FilmCriteria extends CriteriaExample {
        private final String titlePrefix;

        FilmCriteria(String titlePrefix) {
            this.titlePrefix = titlePrefix;
        }

        public String getTitlePrefix() {
            return titlePrefix;
        }
    }

    /**
     * Builds a probe with only id and title set; every other field stays null.
     */
    private static Film film(Integer id, String title) {
        Film film = new Film();
        film.setFilmId(id);
        film.setTitle(title);
        return film;
    }

    private static List<String> titles(List<Film> films) {
        return films.stream().map(Film::getTitle).collect(Collectors.toList());
    }

    @Test
    void findCountLimitPageAndCriteria() {
        // Only filmId is set, so the probe matches on the id alone.
        Film first = filmRepository.selectOne(film(1, null));
        assertThat(first.getTitle()).isEqualTo("ACADEMY DINOSAUR");
        assertThat(first.getReleaseYear()).isEqualTo(2006);
        assertThat(filmRepository.selectCount(new Film())).isEqualTo(5);
        assertThat(filmRepository.<Film>selectList(film(null, "ACE GOLDFINGER"))).hasSize(1);

        // Limit(1, 2) skips one row and takes two, which gives the second and third films.
        assertThat(titles(filmRepository.selectLimit(new Film(), new Limit(1, 2))))
                .containsExactly("ACE GOLDFINGER", "ADAPTATION HOLES");

        // five rows at two a page: three pages, the last with one row
        Pageable pageable = new Pageable(2, 3);
        // Pageable(2, 3) asks for page 3 at two rows a page, so the offset is (3 - 1) * 2 = 4 and
        // only the fifth row is returned. The call also fills in the totals read below.
        assertThat(titles(filmRepository.selectPage(new Film(), pageable))).containsExactly("AFRICAN EGG");
        assertThat(pageable.getTotalPage()).isEqualTo(3);
        assertThat(pageable.getTotalLine()).isEqualTo(5);
        // the entity's own values win over the map's
        Pageable none = new Pageable(2, 1);
        // If the map's title were used, AFRICAN EGG would come back. The empty result and zero
        // total pages show that the probe's title was used instead.
        assertThat(filmRepository.<Film>selectPage(film(null, "NO SUCH FILM"), ImmutableMap.of("title", "AFRICAN EGG"), none)).isEmpty();
        assertThat(none.getTotalPage()).isZero();

        FilmCriteria criteria = new FilmCriteria("AF");
        assertThat(titles(filmRepository.selectList(criteria))).containsExactly("AFFAIR PREJUDICE", "AFRICAN EGG");
        assertThat(filmRepository.selectCount(criteria)).isEqualTo(2);
        // Of the two criteria matches, offset 1 with room for five leaves only the second.
        assertThat(titles(filmRepository.selectLimit(criteria, new Limit(1, 5)))).containsExactly("AFRICAN EGG");
        Pageable criteriaPage = new Pageable(1, 1);
        assertThat(titles(filmRepository.selectPage(criteria, criteriaPage))).containsExactly("AFFAIR PREJUDICE");
        // Two matches at one row a page give two pages.
        assertThat(criteriaPage.getTotalPage()).isEqualTo(2);
    }

    @Test
    void saveUpdateDeleteAndTheirBatchForms() {
        Film saved = film(null, "ZZ SAVED");
        // save returns the affected row count and writes the generated id back into the entity.
        assertThat(filmRepository.save(saved)).isEqualTo(1);
        assertThat(saved.getFilmId()).isNotNull();
        saved.setLength(99);
        assertThat(filmRepository.update(saved)).isEqualTo(1);
        // Reading the row back by id confirms that the update reached the table.
        assertThat(filmRepository.<Film>selectOne(film(saved.getFilmId(), null)).getLength()).isEqualTo(99);
        assertThat(filmRepository.delete(saved)).isEqualTo(1);
        assertThat(filmRepository.<Film>selectOne(film(saved.getFilmId(), null))).isNull();

        List<Film> batch = Lists.newArrayList(film(null, "ZZ BATCH 1"), film(null, "ZZ BATCH 2"));
        // Clearing in finally ensures the batch executor setting does not outlive this block, even
        // if saveBatch throws.
        ExecutorContext.set(ExecutorType.BATCH);
        try {
            filmRepository.saveBatch(batch);
        } finally {
            ExecutorContext.clear();
        }
        List<Film> stored = filmRepository.selectList(new FilmCriteria("ZZ BATCH"));
        assertThat(titles(stored)).containsExactly("ZZ BATCH 1", "ZZ BATCH 2");
        // Changes the fetched entities in place, so updateBatch writes the new titles under the
        // same ids.
        stored.forEach(film -> film.setTitle(film.getTitle() + " NEW"));
        filmRepository.updateBatch(stored);
        assertThat(titles(filmRepository.selectList(new FilmCriteria("ZZ BATCH")))).containsExactly("ZZ BATCH 1 NEW", "ZZ BATCH 2 NEW");
        filmRepository.deleteBatch(stored);
        // The count being back at five shows that both batch rows and the single saved row are
        // gone.
        assertThat(filmRepository.selectCount(new Film())).isEqualTo(5);
    }
}
