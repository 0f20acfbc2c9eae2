package click.nobiru.mycommon;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends lines to the file MyConstant.FILE_INI in the app's files directory.
 */
public class MyListiner {

    private final Activity activity;

    public MyListiner(Activity activity) {
        this.activity = activity;
    }

    /** Appends the date and time as one line, and shows how many lines the file now holds. */
    public void addLine() {
        Path path = new File(activity.getFilesDir(), MyConstant.FILE_INI).toPath();
        String line = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date()) + "\n";
        String message;
        try {
            Files.write(path, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            message = "lines: " + Files.readAllLines(path, StandardCharsets.UTF_8).size();
        } catch (IOException e) {
            message = e.toString();
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
