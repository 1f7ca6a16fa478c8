import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SetupTest {

	/**
	 * setup writes jf.sh, which starts JavaFaces from ./lib/javafaces.jar, with -d only when asked;
	 * a JavaMail jar joins the class path and -nojit goes to the program.
	 */
	@Test
	public void writesStartScript() throws Exception {
		new File("jf.sh").delete();
		setup.main(new String[0]);
		String script = new String(Files.readAllBytes(new File("jf.sh").toPath()));
		assertTrue(script, script.indexOf("CLASSPATH=./lib/javafaces.jar") >= 0);
		assertTrue(script, script.indexOf("java com.melnevan.javafaces.JavaFaces $1") >= 0);

		File mail = new File(Files.createTempDirectory("mail").toFile(), "mail.jar");
		mail.createNewFile();
		setup.main(new String[] {"-nojit", mail.getPath()});
		script = new String(Files.readAllBytes(new File("jf.sh").toPath()));
		assertTrue(script, script.indexOf("CLASSPATH=./lib/javafaces.jar:" + mail.getPath() + "\n") >= 0);
		assertTrue(script, script.indexOf("java com.melnevan.javafaces.JavaFaces -nojit $1") >= 0);
	}
}
