/*
 * Checks the Velocity auto-configuration together with Spring MVC's. Each test starts a web
 * context from a shared base of properties, resolves the view "hello" through the mvcViewResolver
 * bean, renders it with one model entry into mock servlet objects and compares the HTML. The base
 * properties load templates from classpath /velocity/, wrap each page in layout/page.vm and pass
 * resource.default_encoding=UTF-8 through the indexed props list.
 */
package org.melrevia.starter;

import static org.assertj.core.api.Assertions.assertThat;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.melrevia.starter.view.velocity.VelocityAutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
 * The view resolver that the auto-configuration registers renders a template inside its layout.
 */
class VelocityAutoConfigurationTest {

    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(VelocityAutoConfiguration.class, WebMvcAutoConfiguration.class))
            .withPropertyValues("melrevia.autoconfig.velocity.enabled=true",
                    "melrevia.autoconfig.velocity.resourceLoaderPath=classpath:/velocity/",
                    "melrevia.autoconfig.velocity.layoutUrl=layout/page.vm",
                    "melrevia.autoconfig.velocity.props[0].name=resource.default_encoding",
                    "melrevia.autoconfig.velocity.props[0].value=UTF-8");

    private String render(String... properties) {
        // A one-element array carries the body out of the lambda, because a local variable
        // captured by a lambda must be effectively final.
        String[] content = new String[1];
        // withPropertyValues returns a new runner, so the extra properties apply only to this call
        // and the shared field keeps its base set.
        runner.withPropertyValues(properties).run(context -> {
            View view = context.getBean("mvcViewResolver", ViewResolver.class).resolveViewName("hello", Locale.ROOT);
            MockHttpServletRequest request = new MockHttpServletRequest();
            // Sets the attribute that DispatcherServlet puts on a real request, so code that reads
            // the application context from the request finds this context.
            request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
            MockHttpServletResponse response = new MockHttpServletResponse();
            view.render(ImmutableMap.of("name", "世界"), request, response);
            // The content type must carry UTF-8, or the non-ASCII name in the model would not
            // survive rendering.
            assertThat(response.getContentType()).isEqualTo("text/html;charset=UTF-8");
            content[0] = response.getContentAsString();
        });
        return content[0];
    }

    @Test
    void rendersTheTemplateInsideTheLayout() {
        assertThat(render()).isEqualTo("<main>Hello 世界\n</main>\n");
    }

    @Test
    void toolboxToolsAreInTheContext() {
        // With tools.xml loaded, the same template also prints ", 3", which shows that the toolbox
        // entries reach the template's context.
        assertThat(render("melrevia.autoconfig.velocity.toolboxConfigLocation=velocity/tools.xml"))
                .isEqualTo("<main>Hello 世界, 3\n</main>\n");
    }
}
