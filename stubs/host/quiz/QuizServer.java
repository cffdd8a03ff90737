/*
 * Starts the quiz-answer server stand-in (stubs/quiz/server.py) on a free loopback port for the
 * example and the tests, points the plug-in's query setting (answer.query.url) at it, and keeps
 * each request it reports.
 */
package quiz;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QuizServer implements AutoCloseable {
    public static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final Process process;

    public QuizServer(String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("python3",
                new File(STUBS, "quiz/server.py").getPath(), "--port", "0"));
        command.addAll(Arrays.asList(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.startsWith("PORT ")) {
            throw new IllegalStateException("quiz server did not start: " + first);
        }
        System.setProperty("answer.query.url", "http://127.0.0.1:" + first.substring(5) + "/rok/query");
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    requests.add(new JSONObject(line));
                }
            } catch (Exception ignore) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
