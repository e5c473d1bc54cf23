/*
 * Generates a repository source file for one table. A MetaObject is built once from the table
 * metadata and type handler, then put into a Velocity context with the entity and repository
 * packages and merged with repository.vm. The result is written as UTF-8 to the class name plus
 * "Repository.java" under the configured repository path, and each render call overwrites that
 * file.
 */
package org.melrevia.data.gener.mybatis;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.melrevia.common.util.TextUtils;
import org.melrevia.data.gener.Configuration;
import org.melrevia.data.gener.Template;
import org.melrevia.data.gener.TypeHandler;
import org.melrevia.data.metadata.TableMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RepositoryTemplate implements Template {

    private static final Logger logger = LoggerFactory.getLogger(EntityTemplate.class);

    private VelocityEngine velocityEngine;

    private MetaObject metaObject;

    public RepositoryTemplate(VelocityEngine velocityEngine, TableMetadata tableMetadata, TypeHandler typeHandler) {
        this.velocityEngine = velocityEngine;
        metaObject = new MetaObject(tableMetadata, typeHandler);
    }

    @Override
    public void render(Configuration configuration) {
        try {
            VelocityContext velocityContext = new VelocityContext();
            velocityContext.put("metaObject", metaObject);
            velocityContext.put("entityPackage", configuration.getEntityPackage());
            velocityContext.put("repositoryPackage", configuration.getRepositoryPackage());

            // The path is resolved by whatever resource loader the injected engine was configured
            // with.
            org.apache.velocity.Template template = velocityEngine.getTemplate("org/melrevia/data/gener/mybatis/repository.vm");
            StringWriter stringWriter = new StringWriter();
            template.merge(velocityContext, stringWriter);

            // For repository path "/out" and class name "Order" this names
            // "/out/OrderRepository.java"; the directory must already exist or FileOutputStream
            // fails.
            File file = new File(TextUtils.concat(new String[]{
                configuration.getRepositoryPath(),
                File.separator,
                metaObject.getClassName(),
                "Repository.java"}));
            logger.info("Generate repository for entity class [ {} ]", metaObject.getClassName());
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            template.merge(velocityContext, writer);
            writer.flush();
            writer.close();
        }
        catch (IOException e) {
            // File and template I/O errors surface as unchecked exceptions, aborting generation
            // for this table.
            throw new RuntimeException(e);
        }
    }
}
