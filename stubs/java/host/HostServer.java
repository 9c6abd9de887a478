// Stand-in for the host platform's start: loads the host's stand-in context and the project's
// context, puts the glossary entities of glossary.json and the trained SmartDQ project of
// smartdq-projects.json into the store, and serves every @Manager bean as a REST resource on
// 127.0.0.1 at the port of the setting "port" (8080 when unset). Like the host, it answers in JSON
// where the client accepts any type.
package host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.smartdq.matching.common.SmartDQProjectEntity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class HostServer {

    /** Jersey warns, wrongly, that resources registered as instances are unused providers. */
    private static final Logger PROVIDER_CHECK = Logger.getLogger("org.glassfish.jersey.internal.inject.Providers");

    private HostServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(load(), Integer.getInteger("port", 8080));
        System.out.println("Serving on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static ClassPathXmlApplicationContext load() throws IOException {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("host-context.xml", "integration-context.xml");
        EntityManager entityManager = context.getBean(EntityManager.class);
        persistAll(entityManager, "/glossary.json", EntityDefinition[].class);
        persistAll(entityManager, "/smartdq-projects.json", SmartDQProjectEntity[].class);
        return context;
    }

    private static void persistAll(EntityManager entityManager, String resource, Class<? extends Object[]> type) throws IOException {
        try (InputStream entities = HostServer.class.getResourceAsStream(resource)) {
            for (Object entity : new ObjectMapper().readValue(entities, type)) {
                entityManager.persist(entity);
            }
        }
    }

    /** Port 0 takes a free port. */
    public static HttpServer start(ApplicationContext context, int port) {
        PROVIDER_CHECK.setLevel(Level.SEVERE);
        ResourceConfig resources = new ResourceConfig().register(JacksonFeature.class).register(JsonByDefault.class);
        context.getBeansWithAnnotation(Manager.class).values().forEach(resources::register);
        return JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), resources);
    }

    @PreMatching
    public static final class JsonByDefault implements ContainerRequestFilter {
        @Override
        public void filter(ContainerRequestContext request) {
            String accept = request.getHeaderString(HttpHeaders.ACCEPT);
            if (accept == null || accept.trim().equals(MediaType.WILDCARD)) {
                request.getHeaders().remove(HttpHeaders.ACCEPT);
                request.getHeaders().add(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON);
            }
        }
    }
}
