/*
 * Renders in two passes on one context. The view template at getUrl() is merged into a string,
 * which is stored as screen_content, and then the layout template is merged into the response
 * writer. initApplicationContext fetches the shared engine and, only when a toolbox location is
 * set, configures a ToolManager. With that manager, rendering uses a ToolContext that also holds
 * the model, in place of a plain VelocityContext.
 */
package org.melrevia.integration.spring.view.velocity;

import java.io.StringWriter;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;
import org.apache.velocity.tools.ToolContext;
import org.apache.velocity.tools.ToolManager;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.web.servlet.view.AbstractTemplateView;

/**
 * 先以模型合并视图模板, 结果放入 screen_content, 再合并布局模板输出到响应;
 * 设置了 toolbox 配置时, 其中的工具在模板上下文中可用
 */
public class VelocityLayoutView extends AbstractTemplateView {

    private static final String SCREEN_CONTENT = "screen_content";

    private String layoutUrl;

    private String toolboxConfigLocation;

    private VelocityEngine velocityEngine;

    private ToolManager toolManager;

    public void setLayoutUrl(String layoutUrl) {
        this.layoutUrl = layoutUrl;
    }

    public void setToolboxConfigLocation(String toolboxConfigLocation) {
        this.toolboxConfigLocation = toolboxConfigLocation;
    }

    @Override
    protected void initApplicationContext() {
        super.initApplicationContext();
        // Searches this context and its parents; beanOfTypeIncludingAncestors throws when it finds
        // no VelocityConfigurer, or more than one.
        this.velocityEngine = BeanFactoryUtils.beanOfTypeIncludingAncestors(obtainApplicationContext(),
                VelocityConfigurer.class).getVelocityEngine();
        if (Objects.nonNull(toolboxConfigLocation)) {
            // Turns off auto-configuration and default tools, so only the tools named in the
            // configured file are available.
            this.toolManager = new ToolManager(false, false);
            this.toolManager.setVelocityEngine(velocityEngine);
            this.toolManager.configure(toolboxConfigLocation);
        }
    }

    @Override
    protected void renderMergedTemplateModel(Map<String, Object> model, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
        Context context = new VelocityContext(model);
        if (Objects.nonNull(toolManager)) {
            ToolContext toolContext = toolManager.createContext();
            // Copies the model in, so templates see both the tools and the model values.
            toolContext.putAll(model);
            context = toolContext;
        }
        StringWriter screenContent = new StringWriter();
        velocityEngine.getTemplate(getUrl()).merge(context, screenContent);
        // Set after the view pass, so only the layout can read screen_content, and any model entry
        // with that name is replaced for the layout.
        context.put(SCREEN_CONTENT, screenContent.toString());
        velocityEngine.getTemplate(layoutUrl).merge(context, response.getWriter());
    }
}
