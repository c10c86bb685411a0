/*
 * Reads the first line of a text file as a double. It returns null for an empty file, an
 * unparseable line or another I/O error, while a missing file escapes as an unchecked
 * FileNotFoundException.
 */
package fast.junk.cleaner.log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

public class FileNumberReader {
    public static Double readDoubleFromFile(String filePath) {
        Double value=null;
        try {
            File file = new File(filePath);
            FileInputStream stream = new FileInputStream(file);
            InputStreamReader inputReader = new InputStreamReader(stream);
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Only the first line is parsed: content "3.5\n12" gives 3.5.
            line = bufReader.readLine();
            bufReader.close();
            inputReader.close();
            stream.close();
            if (line != null) {

                try {
                    value = Double.parseDouble(line);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }
        } catch (FileNotFoundException e) {
            // rethrown without declaring the checked exception
            throw FileNumberReader.<RuntimeException>sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception leaves without a throws clause;
        // callers write throw sneakyThrow(e) so the compiler sees the statement end, and nothing
        // is ever returned.
        throw (T) thrown;
    }
}
