/*
 * Spring bean that builds its VelocityEngine once, in afterPropertiesSet, from the settings
 * inherited from VelocityEngineFactory. VelocityLayoutView looks this bean up and uses its engine,
 * so getVelocityEngine returns null before initialisation.
 */
package org.melrevia.integration.spring.view.velocity;

import java.io.IOException;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.spring.VelocityEngineFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 持有视图共用的 VelocityEngine, 属性设置完成后创建
 */
public class VelocityConfigurer extends VelocityEngineFactory implements InitializingBean {

    private VelocityEngine velocityEngine;

    @Override
    public void afterPropertiesSet() throws IOException {
        this.velocityEngine = createVelocityEngine();
    }

    public VelocityEngine getVelocityEngine() {
        return velocityEngine;
    }
}
