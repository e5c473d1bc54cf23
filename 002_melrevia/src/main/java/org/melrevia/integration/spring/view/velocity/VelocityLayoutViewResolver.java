/*
 * Makes each view it builds a VelocityLayoutView and copies the resolver's layout template and
 * toolbox location onto it, so every view shares them. The constructor sets the view class from
 * requiredViewClass, which the cast in buildView depends on.
 */
package org.melrevia.integration.spring.view.velocity;

import org.springframework.web.servlet.view.AbstractTemplateViewResolver;
import org.springframework.web.servlet.view.AbstractUrlBasedView;

/**
 * 解析 {@link VelocityLayoutView}, 并将布局模板与 toolbox 配置交给每个视图
 */
public class VelocityLayoutViewResolver extends AbstractTemplateViewResolver {

    private String layoutUrl;

    private String toolboxConfigLocation;

    public VelocityLayoutViewResolver() {
        setViewClass(requiredViewClass());
    }

    public void setLayoutUrl(String layoutUrl) {
        this.layoutUrl = layoutUrl;
    }

    public void setToolboxConfigLocation(String toolboxConfigLocation) {
        this.toolboxConfigLocation = toolboxConfigLocation;
    }

    @Override
    protected Class<?> requiredViewClass() {
        return VelocityLayoutView.class;
    }

    @Override
    protected AbstractUrlBasedView buildView(String viewName) throws Exception {
        // super.buildView creates an instance of the view class set in the constructor and applies
        // the URL and the resolver's other settings.
        VelocityLayoutView view = (VelocityLayoutView) super.buildView(viewName);
        view.setLayoutUrl(this.layoutUrl);
        view.setToolboxConfigLocation(this.toolboxConfigLocation);
        return view;
    }
}
