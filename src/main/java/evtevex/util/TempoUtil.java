package evtevex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data e hora atuais da máquina como texto.
 */
public class TempoUtil {

    /** Data atual em dd/MM/yyyy. */
    public static String getCurrentDateBr() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    /** Hora atual em HH:mm:ss. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /** Data e hora atuais em dd/MM/yyyy HH:mm:ss.SSS. */
    public static String getCurrentMoment() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS").format(new Date());
    }
}
