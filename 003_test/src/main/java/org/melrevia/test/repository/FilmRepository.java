/*
 * Gives Film entities the generic MyBatis-backed operations of RepositoryTemplate, such as the
 * selectLimit the service calls.
 */
package org.melrevia.test.repository;

import org.apache.ibatis.session.SqlSessionFactory;
import org.melrevia.data.access.mybatis.repository.RepositoryTemplate;
import org.melrevia.test.entity.Film;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 测试继承继承
 *
 */
@Repository
public class FilmRepository extends RepositoryTemplate<Film> {

    @Autowired
    public FilmRepository(SqlSessionFactory sqlSessionFactory) {
        // Film.class is passed explicitly because the generic type argument is erased at runtime.
        super(sqlSessionFactory, Film.class);
    }
}
