// The test host: the Apache Slide 2.1 WebDAV servlet in embedded Tomcat on 127.0.0.1, with Basic auth.
import java.io.File;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.objectweb.asm.*;

/** Slide 2.1 WebdavServlet in embedded Tomcat. Usage: java -jar slide-server-1.jar PORT [CONF_DIR]; serves http://127.0.0.1:PORT/slide/ */
public class SlideServer {

    /** Slide 2.1 was built against a pre-1.0 commons-transaction where GenericLock/MultiLevelLock.release
     *  returned void; 1.1 returns boolean. Rewrite those call sites (release(..)V -> release(..)Z + POP). */
    public static void agentmain(String args, Instrumentation inst) {
        inst.addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader l, String name, Class<?> c, ProtectionDomain d, byte[] b) {
                if (name == null || !name.startsWith("org/apache/slide/")) return null;
                ClassReader r = new ClassReader(b);
                ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
                boolean[] hit = {false};
                r.accept(new ClassVisitor(Opcodes.ASM9, w) {
                    public MethodVisitor visitMethod(int a, String n, String ds, String s, String[] e) {
                        return new MethodVisitor(Opcodes.ASM9, super.visitMethod(a, n, ds, s, e)) {
                            public void visitMethodInsn(int op, String o, String n, String ds, boolean itf) {
                                if (o.startsWith("org/apache/commons/transaction/locking/")
                                        && n.equals("release") && ds.equals("(Ljava/lang/Object;)V")) {
                                    super.visitMethodInsn(op, o, n, "(Ljava/lang/Object;)Z", itf);
                                    super.visitInsn(Opcodes.POP);
                                    hit[0] = true;
                                } else {
                                    super.visitMethodInsn(op, o, n, ds, itf);
                                }
                            }
                        };
                    }
                }, 0);
                return hit[0] ? w.toByteArray() : null;
            }
        });
    }

    public static void main(String[] a) throws Exception {
        int port = Integer.parseInt(a[0]);
        File conf = new File(a.length > 1 ? a[1] : "conf").getAbsoluteFile(); // holds Domain.xml

        Tomcat t = new Tomcat();
        t.setBaseDir(new File("target/tomcat").getAbsolutePath()); // Tomcat work dir only
        Connector c = new Connector("HTTP/1.1");
        c.setPort(port);
        c.setProperty("address", "127.0.0.1");
        t.getService().addConnector(c);
        t.setConnector(c);
        for (String u : new String[] {"root", "john", "guest"}) t.addUser(u, u);

        Context ctx = t.addContext("/slide", conf.getPath());
        Wrapper w = Tomcat.addServlet(ctx, "webdav", "org.apache.slide.webdav.WebdavServlet");
        w.addInitParameter("domain", "/Domain.xml");
        w.setLoadOnStartup(1);
        ctx.addServletMappingDecoded("/", "webdav");

        // HTTP Basic auth required for every request (realm = the users added above)
        LoginConfig lc = new LoginConfig();
        lc.setAuthMethod("BASIC");
        lc.setRealmName("Slide");
        ctx.setLoginConfig(lc);
        SecurityConstraint sc = new SecurityConstraint();
        sc.setAuthConstraint(true);
        sc.addAuthRole("**");
        SecurityCollection col = new SecurityCollection();
        col.addPatternDecoded("/*");
        sc.addCollection(col);
        ctx.addConstraint(sc);
        ctx.getPipeline().addValve(new BasicAuthenticator());

        t.start();
        System.out.println("Slide WebDAV on http://127.0.0.1:" + port + "/slide/");
        t.getServer().await();
    }
}
