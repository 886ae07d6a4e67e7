package evtevex.laboratorio.interfaceamento.interfaces.sysmex_uf1000i.messages;

/**
 * One item of a particle or comment block: a 4-character code (e.g. "0201") followed by its value
 * of the given width. The value is null when the message ends before it.
 */
public class Particle {
    /**
     * Width of the item code.
     */
    public static final int CODE_SIZE = 4;
    private String code;
    private String number;

    public Particle(String message, int pos, int size) {
        int inicio = pos;
        pos += CODE_SIZE;
        code = message.substring(inicio, pos);

        inicio = pos;
        pos += size;
        number = pos <= message.length() ? message.substring(inicio, pos).trim() : null;
    }

    public String getCode() {
        return code;
    }

    public String getNumber() {
        return number;
    }
}
